/*
 * Abstract base activity whose only code is launchKiosk, which first enables a screen component
 * and then starts it.
 */
package com.norribex.vantage.vantagemdm.kiosk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

/**
 * Base of the kiosk home screen and the one place that starts it (or another kiosk screen).
 */
public abstract class KioskNavigator extends AppCompatActivity {

    /**
     * Enables the target component (SplashScreen disables KioskLauncherScreen on every start)
     * and starts it in a new task on top of the existing one.
     */
    public static void launchKiosk(Context context, Class<?> target) {
        try {
            AppLogger.logInfo("[KioskNavigator] inside launchKiosk() target " + target.getName());
            ComponentName componentName = new ComponentName(context, target);
            // A disabled component cannot be started, so it is enabled first. DONT_KILL_APP keeps
            // the app's process running through the change.
            context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            Intent intent = new Intent(context, target);
            // NEW_TASK lets a non-activity context, such as the application context, start the
            // activity. CLEAR_TOP finishes any activities above an existing instance of the target
            // in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[KioskNavigator] inside launchKiosk() Exception is : " + e.toString());
        }
    }
}
