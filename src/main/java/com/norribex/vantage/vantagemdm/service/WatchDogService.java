/*
 * Foreground service that runs a polling thread while started. About every 300 ms the thread
 * checks a registered device that is neither device owner nor Knox-licensed. It compares the
 * foreground app with the allowed list in MpcUtil.exceptionDomains and relaunches the kiosk screen
 * when the app is not allowed. When the matching setting is on, it also collapses the status-bar
 * panels, and it asks MpcUtil to start the VPN when needed. As a volume listener, it resets the
 * music volume to a stored level when volume locking is on. The static running flag and the
 * watchThread field are how onDestroy and later start commands stop or reuse the thread.
 */
package com.norribex.vantage.vantagemdm.service;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.kiosk.KioskNavigator;
import com.norribex.vantage.vantagemdm.model.EnrollmentInfo;
import com.norribex.vantage.vantagemdm.model.KioskFeature;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.volume.VolumeController;
import com.norribex.vantage.vantagemdm.volume.listener.VolumeListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import com.norribex.vantagemdm.kiosk.R;

public class WatchDogService extends Service implements VolumeListener {

    /**
     * Pause between polling passes: 300 ms, since converting milliseconds to milliseconds leaves
     * the value unchanged.
     */
    private static final long checkIntervalMillis = TimeUnit.MILLISECONDS.toMillis(300);

    /**
     * Static, so it is shared by every instance. It is set true on each start command and false in
     * onDestroy, and the polling thread reads it after each sleep.
     */
    public static boolean running = false;
    /**
     * Filled lazily by getDefaultCameraPackageName. It stays null when the lookup fails, so the
     * lookup is tried again on later passes.
     */
    public static String defaultCameraPackage = null;

    /**
     * Volatile so the polling thread sees the new value written by onDestroy or a later start. A
     * thread exits once this field no longer refers to it.
     */
    private volatile Thread watchThread = null;
    /**
     * Assigned to this service in onStartCommand; the polling thread and the helper methods read
     * it.
     */
    private Context context = null;
    /**
     * Created lazily and registered only when the app is enabled by default and the device is
     * registered for push notifications.
     */
    private VolumeController volumeController;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The service enters the foreground first. API 26 and later need a notification channel, which
     * startMyOwnForeground creates; older versions use an empty notification with id 1. Volume
     * changes on the music stream are then delivered to onVolumeChanged.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try{

            AppLogger.logInfo("[WatchDogService] inside onCreate() isDeviceOwner disabled  " + DpcUtil.isDeviceOwner(MyApplication.getAppContext()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startMyOwnForeground();
            } else {
                startForeground(1, new Notification());
            }
            if(DpcUtil.isEnabledByDefault) {
               boolean isPushNotificationRegistered = ConfigStore.getPushNotificationRegistered(context);
               if(isPushNotificationRegistered) {
                   if (volumeController == null) {
                       volumeController = new VolumeController(this);
                   }
                   volumeController.registerObserver(AudioManager.STREAM_MUSIC, this);
               }
            }

        }
        catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[WatchDogService] inside onCreate() Exception is : "+e.toString());

        }
    }
    /**
     * Clearing both fields makes the polling thread exit after its current sleep, roughly within
     * one 300 ms interval.
     */
    @Override
    public void onDestroy() {
        AppLogger.logInfo("Stopping service 'WatchDogService'");
        running = false;
        watchThread = null;
        super.onDestroy();
    }
    /**
     * running and context are set before the alive check, so a repeated start refreshes them even
     * when the existing thread is kept.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.logInfo("Starting service 'WatchDogService'");
        running = true;
        context = this;

        // A start command creates a polling thread only when none is alive. A thread stops through
        // the shared running flag, when it is no longer this service's current thread, or the
        // early exits below.
        if (watchThread != null && watchThread.isAlive()) {
            return START_NOT_STICKY;
        }
        watchThread = new Thread(new Runnable() {
            public void run() {

                try{
                    // Each pass runs the exit checks first. Knox support stops the service, while
                    // profile-owner mode only ends this thread. Enforcement then runs only for a
                    // registered device that is not device owner and has no Knox license.
                    while (true) {
                        if (DpcUtil.isKnoxSupported) {
                            stopSelf();
                            break;
                        }
                        if (DpcUtil.isProfileOwnerMode) {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[WatchDogService] inside run() SHOW_BYOD_PERMISSIONS_AND_SCREENS and not profile owner");
                            break;
                        }
                        boolean isRegistered = ConfigStore.getPushNotificationRegistered(context);
                        if (isRegistered && !DpcUtil.isDeviceOwner(MyApplication.getAppContext()) && !ConfigStore.getKnoxLicenseStatus(MyApplication.getAppContext())) {
                            if (DpcUtil.isEnabledByDefault) {
                                // The foreground-app check runs only while
                                // MpcUtil.isAppUsageStatusEnabled reports true.
                                if (MpcUtil.isAppUsageStatusEnabled(context)) {
                                    handleKioskMode();
                                }
                            }
                            // Collapsing the panels on every pass closes a pulled-down shade
                            // within one interval.
                            if (ConfigStore2.getMiscSetting(KioskFeature.LOCK_NOTIFICATION_BAR)) {
                                disableStatusBar();
                            }

                            MpcUtil.startVpnIfNeeded(MyApplication.getAppContext());
                        }
                        try {
                            Thread.sleep(checkIntervalMillis);
                        } catch (InterruptedException e) {
                            AppLogger.logInfo("Thread interrupted: 'WatchDogService'");
                        }
                        // Another start replaced this thread, or onDestroy cleared the field, so
                        // this thread ends without stopping the service.
                        if (watchThread != Thread.currentThread()) {
                            break;
                        }
                        if (!running) {
            	    	    /*Flag has been cleared, so the thread doesn't need to run anymore.*/
                            AppLogger.logInfo("[WatchDogService] inside run() running status " + running);

                            stopSelf();
                            break;
                        }
                    }
                }
                catch(Exception ex)
                {
                    ErrorLogger.getInstance(context).log("[WatchDogService] inside onStartCommand()->run() Exception : "+ex.toString());
                }
            }
        });

        watchThread.start();
        return START_NOT_STICKY;
    }

    /**
     * In profile-owner mode enforcement needs actual profile ownership. Otherwise it makes sure
     * the allowed list exists, checks the foreground app and relaunches the kiosk when that app is
     * not allowed.
     */
    private void handleKioskMode() {
        try{
            if (DpcUtil.isProfileOwnerMode) {
                boolean isProfileOwner = DpcUtil.isProfileOwner(MyApplication.getAppContext());
                if (!isProfileOwner) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[WatchDogService] inside run() SHOW_BYOD_PERMISSIONS_AND_SCREENS and not profile owner");
                    return;
                }
            }
            initAllowedApps();
            boolean foregroundAppAllowed = isForegroundAppAllowed();
            if (!foregroundAppAllowed) {
                restoreApp();
            }
        }
        catch (Exception e) {
            ErrorLogger.getInstance(context).log("[WatchDogService] inside handleKioskMode() Exception : "+e.toString());
        }

    }
    /**
     * Builds the shared static allowed list. When the list is null, it loads the "kioskMode"
     * preference map of EnrollmentInfo values, adds each entry's getDeviceId value unless the
     * device is owner, then adds the fixed packages. When the list is empty, only the fixed
     * packages are added and stored entries are not read. A non-empty list is reused as it is on
     * every pass. Duplicates are not filtered.
     */
    private void initAllowedApps()
    {
        try {

            if (MpcUtil.exceptionDomains == null) {
                MpcUtil.exceptionDomains = new ArrayList<String>();
                PreferenceStore store = new PreferenceStore(context);
                Map<Integer, Object> preferenceList = store.getObjectMap("kioskMode", EnrollmentInfo.class);
                if(preferenceList != null) {
                    for (Map.Entry<Integer, Object> entry : preferenceList.entrySet()) {
                        EnrollmentInfo instance = (EnrollmentInfo) entry.getValue();
                        // The device-owner check is repeated for each entry; as device owner, no
                        // stored entry is added.
                        if (!DpcUtil.isDeviceOwner(MyApplication.getAppContext())) {
                            AppLogger.logInfo("[KioskLauncherScreen]  isDeviceOwner thats why addAppsInAllowedApps2() not showing apps in vantage kiosk screen");
                            MpcUtil.exceptionDomains.add(instance.getDeviceId());
                        }
                    }
                }
                // This app, Google Play services, the system package, the package installer, the
                // VPN dialog, the permission controller and Settings are always allowed. Screens
                // from these packages therefore do not trigger a kiosk relaunch.
                MpcUtil.exceptionDomains.add(MyApplication.getAppContext().getPackageName());
                MpcUtil.exceptionDomains.add("com.google.android.gms");
                MpcUtil.exceptionDomains.add("android");
                MpcUtil.exceptionDomains.add("com.google.android.packageinstaller");
                MpcUtil.exceptionDomains.add("com.android.vpndialogs");
                MpcUtil.exceptionDomains.add("com.google.android.permissioncontroller");
                MpcUtil.exceptionDomains.add("com.android.settings");
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[WatchDogService] inside initAllowedApps() "+MpcUtil.exceptionDomains.size());
            }
            else if(MpcUtil.exceptionDomains.size() == 0){
                MpcUtil.exceptionDomains.add(MyApplication.getAppContext().getPackageName());
                MpcUtil.exceptionDomains.add("com.google.android.gms");
                MpcUtil.exceptionDomains.add("android");
                MpcUtil.exceptionDomains.add("com.google.android.packageinstaller");
                MpcUtil.exceptionDomains.add("com.android.vpndialogs");
                MpcUtil.exceptionDomains.add("com.google.android.permissioncontroller");
                MpcUtil.exceptionDomains.add("com.android.settings");
            }
        }
        catch (Exception e) {
        ErrorLogger.getInstance(context).log("[WatchDogService] inside initAllowedApps() Exception : "+e.toString());
    }
    }
    /**
     * As device owner every app counts as allowed. Before Lollipop the package of the top running
     * task is used. From Lollipop on, the first process with importance 100 is used. When that
     * lookup gives null, this app's own package or the "package.not.found" placeholder, the latest
     * event of type 1 from usage stats is used instead.
     */
    private boolean isForegroundAppAllowed(){

        try
        {
            if(DpcUtil.isDeviceOwner(MyApplication.getAppContext())) {
                return true;
            }
            String pkgName = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ActivityManager.RunningTaskInfo info = taskInfo.get(0);
                pkgName = info.topActivity.getPackageName();
            } else {
                String foreground = getRunningProcessPackageName();
                if (foreground == null || foreground.equalsIgnoreCase(getApplication().getPackageName()) || foreground.contains("not.found"))
                    foreground = getUsageStatsForegroundPackage();
                pkgName = foreground;

            }
            AppLogger.logEvent("ULTRA_PETAL", "package name is : " + pkgName);
            // Above API 28, with auto re-enable off, the default camera app is treated as not
            // allowed even when it is in the list.
            if (Build.VERSION.SDK_INT > 28 && !MpcUtil.isAutoReenableEnabled) {
                if (defaultCameraPackage == null) {
                    getDefaultCameraPackageName();
                }
                // A null package name throws here, and the catch returns false, so a foreground
                // app that cannot be detected is treated as not allowed and the kiosk is
                // relaunched.
                boolean isDefaultCamera = pkgName.equalsIgnoreCase(defaultCameraPackage);
                if (isDefaultCamera) {
                    return false;
                }
            }
            boolean isDefaultCamera = pkgName.equalsIgnoreCase(defaultCameraPackage);
            // Allowed when the package is in the shared list or is this app itself.
            return MpcUtil.exceptionDomains.contains(pkgName) || pkgName.equalsIgnoreCase(MyApplication.getAppContext().getPackageName());
        }
        catch (Exception e) {
            ErrorLogger.getInstance(context).log("[WatchDogService] inside isInBackground() Exception : " + e.toString());
        }
        return false;
    }

    /**
     * Relaunches the kiosk screen only while the device is registered for push notifications.
     */
    private void restoreApp(){

        try
        {
            if(ConfigStore.getPushNotificationRegistered(MyApplication.getAppContext()))
            {
                KioskNavigator.launchKiosk(context, KioskLauncherScreen.class);
            }
        }
        catch (Exception e) {
            ErrorLogger.getInstance(context).log("[WatchDogService] inside restoreApp() Exception : "+e.toString());

        }
    }
    /**
     * Checks the usage-stats app op for this app's own uid. Only MODE_ALLOWED counts as granted.
     * Only NameNotFoundException is caught here; other exceptions reach the caller's catch.
     */
    private boolean hasUsageStatsPermission() {
        boolean hasPermission = false;
        try {

            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            hasPermission = (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.getInstance(context).log("[WatchDogService] Exception occurred in getAppUsageStatusEnableOrDisable() : "+e.toString());
        }

        return hasPermission;

    }
    /**
     * The channel uses IMPORTANCE_NONE, so the ongoing notification stays out of view, and it is
     * posted with id 2. Creating a channel that already exists with the same id does not add a
     * second one. On failure the error is logged and the service is not moved to the foreground.
     */
    private void startMyOwnForeground() {

        try
        {
            String NOTIFICATION_CHANNEL_ID = "com.norribex.vantagemdm.vantage";
            String channelName = "Kiosk WatchDog";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setShowBadge(false);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            int    notf_icon            = R.drawable.ic_notification;
            String notf_text            = "App is running in background";
            String notf_category        = "service";
            int    notf_priority        = 1;

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(notf_icon);
            notificationBuilder.setContentTitle((CharSequence) notf_text);
            notificationBuilder.setPriority(notf_priority);
            notificationBuilder.setCategory(notf_category);
            Notification notification = notificationBuilder.build();
            int notificationId = 2;
            startForeground(notificationId, notification);
        }
        catch ( Exception e ) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[WatchDogService] inside startMyOwnForeground() Exception is :"+e.toString());
        }
    }


    /**
     * StatusBarManager is reached through reflection. It calls collapsePanels from API 17 and
     * collapse on older versions. Because it runs on every pass, a failure is logged on every pass
     * too.
     */
    private void disableStatusBar() {

        try {
            Object service = getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapse;
            if (Build.VERSION.SDK_INT >= 17) {
                collapse = statusbarManager.getMethod("collapsePanels");
            }else{
                collapse = statusbarManager.getMethod("collapse");
            }
            collapse.setAccessible(true);
            collapse.invoke(service);


        }
        catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[WatchDogService] inside disableStatusBar() Exception is :"+e.toString());
        }
    }
    /**
     * Resolves the activity for an image-capture intent. When no activity handles it,
     * resolveActivity returns null, the call on it throws and the field stays null.
     */
    private void getDefaultCameraPackageName(){

        try
        {
            PackageManager packageManager = getPackageManager();
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            ComponentName find = cameraIntent.resolveActivity(packageManager);
            defaultCameraPackage = find.getPackageName();
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[WatchDogService] inside getDefaultCameraPackageName() " + defaultCameraPackage);
        }
        catch (Exception e) {
            ErrorLogger.getInstance(WatchDogService.this).log("[WatchDogService] inside getDefaultCameraPAckageName() Exception is :"+e.toString());
        }
    }


    /**
     * Returns the process name of the first running process whose importance is 100. When none is
     * found, it returns the "package.not.found" placeholder that isForegroundAppAllowed checks
     * for.
     */
    String getRunningProcessPackageName() {
        String topPackageName =  "package.not.found";
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            new HashSet().clear();
            List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
            if (runningApps != null) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningApps) {
                    if (runningAppProcessInfo.importance == 100) {
                        topPackageName = runningAppProcessInfo.processName;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return topPackageName;
    }

    /**
     * Scans usage events from the last hour (1000 * 3600 ms) and keeps the package of the last
     * event of type 1. It returns null without usage-stats permission or when no such event is
     * found.
     */
    public String getUsageStatsForegroundPackage()
    {
        String topPackageName = null;
        try {
            if(!hasUsageStatsPermission())
            {

                return null;
            }
            UsageStatsManager mUsageStatsManager = (UsageStatsManager)getSystemService(Context.USAGE_STATS_SERVICE);

            long time = System.currentTimeMillis();
            UsageEvents usageEvents = mUsageStatsManager.queryEvents(time - 1000*3600, time);
            UsageEvents.Event event = new UsageEvents.Event();
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == 1)
                    topPackageName = event.getPackageName();
            }
        }
        catch (Exception exception)
        {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[WatchDogService] inside getPKGNameLollipop() Exception is :"+exception.toString());
        }

        return topPackageName;
    }

    /**
     * While the volume-lock setting is on, any reported change resets the music stream to the
     * stored level. Flag 0 shows no volume UI.
     */
    @Override
    public void onVolumeChanged(int volumeType, int currentLevel) {
        try{
            AppLogger.logInfo("[WatchDogService] inside onAudioVolumeChanged() currentVolume: " + volumeType + " maxVolume: " + currentLevel);
            boolean volumeChanged = ConfigStore2.getMiscSetting(KioskFeature.LOCK_DEVICE_VOLUME_CONTROL);
            if(volumeChanged){
                int volumeValue = ConfigStore.getVolumeValue();
                AudioManager mLocalAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                mLocalAudio.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue, 0);
            }
        }
        catch (Exception e){
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[WatchDogService] inside onAudioVolumeChanged() Exception is :"+e.toString());
        }
    }
}
