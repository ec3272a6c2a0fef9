/*
 * Shows progress for a four-step device sync (installed apps, device information, location and app
 * usage) and marks each step with a green tick or a red mark as results arrive. onCreate wires the
 * views and registers syncReceiver for three local broadcast actions. If a network is connected,
 * sendCommands then starts all four steps; if not, an alert closes the screen instead. Every
 * result, whether broadcast by background work or decided here (location permission denied, usage
 * access off), goes through stopProgress, which updates that step's views and the shared
 * successCount and failureCount. Tapping a failed step's icon reruns just that step.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.app.usage.AppsUsageRunnable;
import com.norribex.vantage.vantagemdm.command.CommandProcessor;
import com.norribex.vantage.vantagemdm.command.CommandQueue;
import com.norribex.vantage.vantagemdm.job.SecureLocationJob;
import com.norribex.vantage.vantagemdm.location.SecureTeenLocationService;
import com.norribex.vantage.vantagemdm.network.NetworkUtil;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

public class SyncDeviceInfoScreen extends AppCompatActivity {

    /**
     * One spinner per step. stopProgress hides a step's spinner when its result arrives, and the
     * installed apps, device information and location retries show it again.
     */
    private ProgressBar installedAppsProgressBar, deviceInfoProgressBar, locationProgressBar, appUsageProgressBar;
    /**
     * Result icons paired with the spinners above. The "..._fail" tag that stopProgress puts on an
     * icon is what its click listener checks before allowing a retry.
     */
    private ImageView installedAppsTick, deviceInfoTick, locationTick, appUsageTick;
    private TextView syncedMessage;
    /**
     * Number of steps that reported success; stopProgress shows the layout's success message only
     * when this reaches exactly 4.
     */
    private int successCount = 0;
    /**
     * Number of steps currently failed. A retry lowers it before the step reruns, so a step that
     * fails twice counts once. Example: three successes and one installed apps failure give 3 + 1
     * = 4 and the failure text. A tap makes failureCount 0, and a later success makes successCount
     * 4.
     */
    private int failureCount = 0;
    /**
     * The summary view's text and colours as loaded from the layout, captured in initViews so the
     * success path can put them back after the failure text replaced them.
     */
    private CharSequence syncedText;
    private ColorStateList syncedColors;
    /**
     * Set at the start of onCreate; the catch blocks log through it.
     */
    private Context activityContext;

    /**
     * One success and one failure value for each of the four steps; the total of 4 checked in
     * stopProgress relies on there being exactly four steps.
     */
    private enum SyncStep {
        LOCATION_SUCCESS,
        LOCATION_FAIL,
        DEVICE_INFORMATION_SUCCESS,
        DEVICE_INFORMATION_FAIL,
        INSTALLED_APPS_SUCCESS,
        INSTALLED_APPS_FAIL,
        APPS_USAGE_SUCCESS,
        APPS_USAGE_FAIL,

    }

    /**
     * Looks up every view, saves the summary's original text and colours, then installs one click
     * listener per result icon. Each listener follows the same pattern: a retry lowers
     * failureCount, clears the tag so further taps do nothing until the next failure, and restarts
     * only that step. If any lookup or setup step throws, the exception is logged and the setup
     * after it is skipped.
     */
    private void initViews() {
        try {
            installedAppsProgressBar = (ProgressBar) findViewById(R.id.installed_apps_progressbar);
            deviceInfoProgressBar = (ProgressBar) findViewById(R.id.device_info_progressbar);
            locationProgressBar = (ProgressBar) findViewById(R.id.device_location_progressbar);
            appUsageProgressBar = (ProgressBar) findViewById(R.id.device_appusage_progressbar);
            installedAppsTick = (ImageView) findViewById(R.id.installed_apps_tick);
            deviceInfoTick = (ImageView) findViewById(R.id.device_info_tick);
            locationTick = (ImageView) findViewById(R.id.device_location_tick);
            appUsageTick = (ImageView) findViewById(R.id.device_appusage_tick);
            syncedMessage = (TextView) findViewById(R.id.device_synced_msg);
            // Read before any code changes the view, so it holds the text defined in the layout.
            syncedText = syncedMessage.getText();
            syncedColors = syncedMessage.getTextColors();

            installedAppsTick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry only runs once stopProgress has tagged the icon as failed; clicks
                    // in any other state only log the tag.
                    if (installedAppsTick.getTag() != null && installedAppsTick.getTag().equals("installed_apps_fail")) {
                        AppLogger.logInfo("[SyncDeviceInfoScreen] inside onClick() install_app_fail clicked");
                        // Takes back this step's earlier failure; the rerun's result will add to
                        // one of the counters again, keeping the total at four.
                        failureCount--;
                        installedAppsTick.setTag(null);
                        // A fresh queue holding only this command, followed by the same "STOP"
                        // entry that sendCommands enqueues after its commands.
                        CommandQueue commandQueue = new CommandQueue();
                        commandQueue.enqueue("InstalledApplicationList");
                        commandQueue.enqueue("STOP");
                        // syncReceiver picks up this rerun's result from the
                        // sync_installed_apps_KEY extra of a sync_bc_action broadcast.
                        Thread commandProcessor = new Thread(new CommandProcessor(MyApplication.getAppContext(), commandQueue));
                        commandProcessor.start();
                        // Swaps the icon back to a spinner while the step reruns.
                        installedAppsProgressBar.setVisibility(View.VISIBLE);
                        installedAppsTick.setVisibility(View.GONE);
                    }
                    AppLogger.logInfo("[SyncDeviceInfoScreen] inside onClick() tag : " + installedAppsTick.getTag());
                }
            });

            deviceInfoTick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceInfoTick.getTag() != null && deviceInfoTick.getTag().equals("device_info_fail")) {
                        AppLogger.logInfo("[SyncDeviceInfoScreen] inside onClick() device_info_fail clicked");
                        failureCount--;
                        deviceInfoTick.setTag(null);
                        CommandQueue commandQueue = new CommandQueue();
                        commandQueue.enqueue("DeviceInformation");
                        commandQueue.enqueue("STOP");
                        // syncReceiver reads the rerun's result from the sync_device_info_KEY
                        // extra of a sync_bc_action broadcast.
                        Thread commandProcessor = new Thread(new CommandProcessor(MyApplication.getAppContext(), commandQueue));
                        commandProcessor.start();
                        deviceInfoProgressBar.setVisibility(View.VISIBLE);
                        deviceInfoTick.setVisibility(View.GONE);
                    }
                    AppLogger.logInfo("[SyncDeviceInfoScreen] inside onClick() tag : " + deviceInfoTick.getTag());
                }
            });

            locationTick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locationTick.getTag() != null && locationTick.getTag().equals("location_fail")) {
                        AppLogger.logInfo("[SyncDeviceInfoScreen] inside onClick() location_fail clicked");
                        failureCount--;
                        locationTick.setTag(null);
                        // A location retry needs fine location permission. Without it, the
                        // permission dialog opens with request code 1129 and
                        // onRequestPermissionsResult decides the outcome, either starting the
                        // location service or failing the step again.
                        if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            SecureLocationJob.startJobNow();
                            locationProgressBar.setVisibility(View.VISIBLE);
                            locationTick.setVisibility(View.GONE);
                        } else {
                            ActivityCompat.requestPermissions(SyncDeviceInfoScreen.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1129);
                        }
                    }
                    AppLogger.logInfo("[SyncDeviceInfoScreen] inside onClick() tag : " + locationTick.getTag());
                }
            });

            appUsageTick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appUsageTick.getTag() != null && appUsageTick.getTag().equals("device_appusage_fail")) {
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SyncDeviceInfoScreen] inside onClick() ");
                        failureCount--;
                        appUsageTick.setTag(null);
                        // Without usage access the step fails at once: stopProgress re-tags the
                        // icon and adds back the failure taken away above, so the counters end
                        // where they were.
                        if(MpcUtil.isAppUsageStatusEnabled(MyApplication.getAppContext())) {
                            // Same runnable and argument as in sendCommands; its result is read
                            // from a sync_appusage_action broadcast.
                            new Thread(new AppsUsageRunnable(0)).start();
                        }else{
                            stopProgress(SyncStep.APPS_USAGE_FAIL);
                            Toast.makeText(SyncDeviceInfoScreen.this, "Apps Usage is permission disabled on phone.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    AppLogger.logInfo("[SyncDeviceInfoScreen] inside onClick() tag : " + appUsageTick.getTag());
                }
            });
        } catch (Exception e) {
            ErrorLogger.getInstance(activityContext).log("[SyncDeviceInfoScreen] inside init() Exception is :" + e.toString());
        }
    }

    /**
     * Starts all four steps together, and they may finish in any order. Installed apps and device
     * information share one queue on a worker thread. Location runs through SecureLocationJob or
     * waits on the permission dialog. App usage runs on its own thread or fails at once when usage
     * access is off. Only the app usage failure is reported straight away, through stopProgress on
     * the main thread; the other results come back later through syncReceiver or
     * onRequestPermissionsResult.
     */
    private void sendCommands() {
        try {
            AppLogger.logInfo("[SecureSecondService] inside scheduleCommandReceptionOnPushNotification");
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SyncDeviceInfoScreen] START sendCommandToProcessor() ");
            CommandQueue commandQueue = new CommandQueue();
            // Both commands go into one queue handed to a single CommandProcessor thread, with
            // "STOP" enqueued after them.
            commandQueue.enqueue("InstalledApplicationList");
            commandQueue.enqueue("DeviceInformation");
            commandQueue.enqueue("STOP");
            Thread commandProcessor = new Thread(new CommandProcessor(MyApplication.getAppContext(), commandQueue));
            commandProcessor.start();
            if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                SecureLocationJob.startJobNow();
                // The global sync mode is set to "checkIn" only on this path, when permission was
                // already granted.
                MpcUtil.syncMode = "checkIn";
            } else {
                // Uses the same request code 1129 as the location retry, so
                // onRequestPermissionsResult treats both requests alike.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1129);
            }
            // Checks usage access with this activity as the context; the retry listener passes the
            // application context instead.
            if(MpcUtil.isAppUsageStatusEnabled(this)) {
                new Thread(new AppsUsageRunnable(0)).start();
            }else{
                // Runs during onCreate, so the app usage icon can show a failure before any other
                // step has reported.
                stopProgress(SyncStep.APPS_USAGE_FAIL);
                Toast.makeText(this, "Apps Usage is permission disabled on phone.", Toast.LENGTH_SHORT).show();
            }
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SyncDeviceInfoScreen] END sendCommandToProcessor() ");
        } catch (Exception e) {
            ErrorLogger.getInstance(activityContext).log("[SyncDeviceInfoScreen] inside sendCommandToProcessor() Exception is :" + e.toString());
        }

    }

    /**
     * Turns on the action bar's up button with a custom back icon; onOptionsItemSelected handles
     * the press. If there is no action bar, nothing changes.
     */
    private void setupToolbar() {
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[PermissionEnablerScreen] inside setToolbar() Exception : " + e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the try block because initViews looks up views in it.
        setContentView(R.layout.activity_sync_device_info_screen);
        try {
            // Assigned before anything else because the catch blocks of initViews, sendCommands
            // and stopProgress log through this field.
            activityContext = this;
            setupToolbar();
            initViews();
            // Registered before the steps start, so a result that comes back at once is seen
            IntentFilter filter = new IntentFilter();
            filter.addAction("sync_bc_action");
            filter.addAction("location_bc_action");
            filter.addAction("sync_appusage_action");
            LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter);
            // With no connection no step starts, the counters stay at zero, and the alert's button
            // finishes the screen.
            if (NetworkUtil.isConnected(this)) {
                sendCommands();

            } else {
                showAlert(getResources().getString(R.string.connection_error_message_title), getResources().getString(R.string.connection_error_message));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[KioskSettingScreen] inside onCreate() Exception is :" + e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button finishes the screen, but every item is reported as handled because
        // the method returns true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1129) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant starts the location service here, not SecureLocationJob; the
                    // location icon only changes when a location_bc_action broadcast arrives.
                    startService(new Intent(this, SecureTeenLocationService.class));
                    MpcUtil.isKioskActive = true;
                } else {
                    stopProgress(SyncStep.LOCATION_FAIL);
                }
            } catch (Exception e) {
                ErrorLogger.getInstance(activityContext).log("[SyncDeviceInfoScreen] inside onRequestPermissionsResult() Exception is :" + e.toString());
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The receiver is registered in onCreate and removed here; the screen finishes, so a later
        // visit creates it again and restarts the sync from onCreate. Results sent after this
        // point are not seen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        SyncDeviceInfoScreen.this.finish();
    }

    /* Receives the results of the sync tasks and marks each one as complete or failed on the UI */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main thread, so stopProgress can touch the views
        // directly from here.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Chooses a branch by action, ignoring case. location_bc_action carries the location
            // result. sync_bc_action may carry the device information result, the installed apps
            // result or both. sync_appusage_action carries the app usage result. An extra with any
            // other value, or a missing extra in the null-checked branches, changes nothing on
            // screen.
            try {
                if(intent != null) {
                    String action = intent.getAction();
                    if(action != null) {
                        if (action.equalsIgnoreCase("location_bc_action")) {
                            String value = intent.getStringExtra("location_bc_KEY");
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[MainScreen] inside onReceive() value : " + value);
                            // This branch uses value without a null check, so a location broadcast
                            // without location_bc_KEY throws NullPointerException, which the outer
                            // catch logs.
                            if (value.equals("location_bc_rep_succ_value")) {
                                stopProgress(SyncStep.LOCATION_SUCCESS);
                            }
                            // A separate if rather than else-if; the two values differ, so at most
                            // one of them matches.
                            if (value.equals("location_bc_rep_excep_value")) {
                                stopProgress(SyncStep.LOCATION_FAIL);
                            }
                        } else if (action.equalsIgnoreCase("sync_bc_action")) {
                            // Both extras are read from the same intent, so one broadcast can
                            // settle device information and installed apps together.
                            String value = intent.getStringExtra("sync_device_info_KEY");
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[MainScreen] inside onReceive() value : " + value);
                            if (value != null && value.equals("sync_device_info_succ_value")) {
                                stopProgress(SyncStep.DEVICE_INFORMATION_SUCCESS);
                            } else if (value != null && value.equals("sync_device_info_exc_value")) {
                                stopProgress(SyncStep.DEVICE_INFORMATION_FAIL);
                            }


                            String values = intent.getStringExtra("sync_installed_apps_KEY");
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[MainScreen] inside onReceive() value : " + values);
                            if (values != null && values.equals("sync_installed_apps_succ_value")) {
                                stopProgress(SyncStep.INSTALLED_APPS_SUCCESS);
                            } else if (values != null && values.equals("sync_installed_apps_exc_value")) {
                                stopProgress(SyncStep.INSTALLED_APPS_FAIL);
                            }
                        } else if (action.equalsIgnoreCase("sync_appusage_action")) {
                            String value = intent.getStringExtra("sync_app_usage_key");
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SyncDeviceInfoScreen] inside onReceive() value : " + value);
                            if (value != null && value.equals("sync_app_usage_succ_value")) {
                                stopProgress(SyncStep.APPS_USAGE_SUCCESS);
                            } else if (value != null && value.equals("sync_app_usage_exc_value")) {
                                stopProgress(SyncStep.APPS_USAGE_FAIL);
                            }
                        } else {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SyncDeviceInfoScreen] inside onReceive() else action is : "+action);
                        }

                    }else{
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SyncDeviceInfoScreen] inside onReceive() action is null");
                    }
                }else{
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SyncDeviceInfoScreen] inside onReceive() intent is null");
                }
            } catch (Exception e) {
                ErrorLogger.getInstance(SyncDeviceInfoScreen.this.activityContext).log("[SyncDeviceInfoScreen] inside onReceive() Exception is :" + e.toString());
            }
        }
    };

    /* This method is used to update each sync functions complete/failure on UI*/
    private void stopProgress(SyncStep action) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SyncDeviceInfoScreen] START stopProgress() ");
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SyncDeviceInfoScreen] inside stopProgress() action : " + action.name());
            switch (action) {
                case LOCATION_SUCCESS: {
                    locationProgressBar.setVisibility(View.GONE);
                    locationTick.setVisibility(View.VISIBLE);
                    locationTick.setImageResource(R.drawable.green_tick);
                    locationTick.setTag("location_success");
                    successCount++;

                }
                break;
                case LOCATION_FAIL: {
                    locationProgressBar.setVisibility(View.GONE);
                    locationTick.setVisibility(View.VISIBLE);
                    locationTick.setImageResource(R.drawable.red_exclamation);
                    locationTick.setTag("location_fail");
                    failureCount++;

                }
                break;
                case INSTALLED_APPS_SUCCESS: {
                    installedAppsProgressBar.setVisibility(View.GONE);
                    installedAppsTick.setVisibility(View.VISIBLE);
                    installedAppsTick.setImageResource(R.drawable.green_tick);
                    successCount++;

                }
                break;
                case INSTALLED_APPS_FAIL: {
                    installedAppsProgressBar.setVisibility(View.GONE);
                    installedAppsTick.setVisibility(View.VISIBLE);
                    installedAppsTick.setImageResource(R.drawable.red_exclamation);
                    installedAppsTick.setTag("installed_apps_fail");
                    failureCount++;

                }
                break;
                case DEVICE_INFORMATION_SUCCESS: {
                    deviceInfoProgressBar.setVisibility(View.GONE);
                    deviceInfoTick.setVisibility(View.VISIBLE);
                    deviceInfoTick.setImageResource(R.drawable.green_tick);
                    successCount++;

                }
                break;
                case DEVICE_INFORMATION_FAIL: {
                    deviceInfoProgressBar.setVisibility(View.GONE);
                    deviceInfoTick.setVisibility(View.VISIBLE);
                    deviceInfoTick.setImageResource(R.drawable.red_exclamation);
                    deviceInfoTick.setTag("device_info_fail");
                    failureCount++;

                }
                break;
                case APPS_USAGE_SUCCESS: {
                    appUsageProgressBar.setVisibility(View.GONE);
                    appUsageTick.setVisibility(View.VISIBLE);
                    appUsageTick.setImageResource(R.drawable.green_tick);
                    successCount++;

                }
                break;
                case APPS_USAGE_FAIL: {
                    appUsageProgressBar.setVisibility(View.GONE);
                    appUsageTick.setVisibility(View.VISIBLE);
                    appUsageTick.setImageResource(R.drawable.red_exclamation);
                    appUsageTick.setTag("device_appusage_fail");
                    failureCount++;

                }
                break;
            }

            // update message for success sync
            if (successCount == 4) {
                syncedMessage.setVisibility(View.VISIBLE);
                syncedMessage.setText(syncedText);
                syncedMessage.setTextColor(syncedColors);
                // update message for failed sync
            } else if ((successCount + failureCount) == 4) {
                syncedMessage.setVisibility(View.VISIBLE);
                // The failure path replaces the text and colour; the all-success path restores
                // the message exactly as the layout defines it.
                syncedMessage.setText("Device Synced Failed!");
                syncedMessage.setTextColor(getResources().getColor(R.color.DarkRed));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(activityContext).log("[SyncDeviceInfoScreen] inside stopProgress() Exception is :" + e.toString());
        }
    }

    /* Shows an alert that closes this screen when its button is pressed */
    public void showAlert(String title, String message) {
        try {
            // The dialog's single button finishes this activity; onCreate uses it when no network
            // is connected.
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SyncDeviceInfoScreen.this.finish();
                        }
                    })
                    .show();
        } catch (Exception e) {
            ErrorLogger.getInstance(activityContext).log("[SyncDeviceInfoScreen] inside showAlert() Exception is :" + e.toString());
        }
    }


}
