/*
 * Waits on a background thread for the user to grant usage access to this app, then continues
 * registration. onCreate starts usageCheckTask, and the button opens the system usage-access
 * settings where the user grants it. If access is granted on Android M or later, the next step is
 * AccessibilityUsageActivitorActivity. Below M, or if access never arrives within the polling
 * limit, the flow jumps straight to DeviceRegisterationSuccessActivity. Back is ignored, so the
 * polling task decides when the screen ends.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

@SuppressLint("HandlerLeak")
public class AppUsageActivitorActivity extends Activity
{
    /**
     * Application context, set in onCreate before the thread starts; the task reads it for every
     * usage check.
     */
    Context context = null;

    /**
     * Opens the usage-access settings. On failure it logs and goes directly to the success screen,
     * so registration can finish without the permission.
     */
    public void gotoCreateDeviceRegisterSuccess(View v)
    {
        try
        {
            AnalyticsHelper.checkContextPermission(this, "AppUsage Activator Button");

            Intent in = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivity(in);
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[AppUsageActivitorActivity]: Exception occured inside intializeViews");
            Intent intent = new Intent(this, DeviceRegisterationSuccessActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Swallows the back key while the polling task is still deciding where to go.
     */
    @Override
    public void onBackPressed()
    {

    }

    // Polls for up to 120 seconds until usage access is granted, then moves on
    Runnable usageCheckTask = new Runnable()
    {

        @Override
        public void run()
        {
            try
            {
                AppLogger.logInfo("[AppUsageActivitorActivity]: inside appusageTask");
                int i = 0;
                // The first check happens before any sleep, so if access was already granted the
                // loop body never runs and the screen moves on at once.
                boolean appStatus = MpcUtil.isAppUsageStatusEnabled(context);
                while (appStatus == false)
                {
                    AppLogger.logInfo("[AppUsageActivitorActivity]: sleeping");
                    Thread.sleep(1000);
                    AppLogger.logInfo("[AppUsageActivitorActivity]: sleeping over");
                    appStatus = MpcUtil.isAppUsageStatusEnabled(context);
                    // Stops after 120 one-second sleeps. If access is still off, the flow goes
                    // on to registration success.
                    if (++i == 120)
                        break;

                }

                // For example, access granted on an API 23 device takes the M branch to the
                // accessibility step. The same result on API 22 sends the "AppUsage option:
                // disabled" event and skips that step.
                if (appStatus == true)
                {
                    if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M))
                    {
                        AnalyticsHelper.checkContextPermission(AppUsageActivitorActivity.this, "AppUsage option: enabled");
                        Intent intent = MpcUtil.buildIntent(AppUsageActivitorActivity.this, AccessibilityUsageActivitorActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        AnalyticsHelper.checkContextPermission(AppUsageActivitorActivity.this, "AppUsage option: disabled");
                        Intent intent = MpcUtil.buildIntent(AppUsageActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                else
                {
                    // The timeout path sends no analytics event, unlike the matching branch on the
                    // accessibility screen.
                    Intent intent = MpcUtil.buildIntent(AppUsageActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            catch (Exception e)
            {
                // Failures inside the loop, such as an interrupted sleep, are logged and still
                // open the success screen; this path does not call finish().
                AppLogger.logException(e, getClass().getName());
                AppLogger.logInfo("[AppUsageActivitorActivity]: error in file");
                ErrorLogger.getInstance(context).log(e.toString() + "\r\n[AppUsageActivitorActivity]: Exception inside appusageTask");
                Intent intent = MpcUtil.buildIntent(AppUsageActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage_activitor);
        context = getApplicationContext();

        try
        {
            // Runs off the UI thread because the loop may block for about two minutes of
            // one-second sleeps.
            Thread appUsageCheckThread = new Thread(null, usageCheckTask, "LandingActivity");
            appUsageCheckThread.start();
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[AppUsageActivitorActivity]: Exception occured inside onCreate");
        }
    }

    @Override
    protected void onDestroy()
    {
        AppLogger.logInfo("SubUserSelectionActivity] inside onDestroy ");
        super.onDestroy();

    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Sends a screen-view event to AnalyticsHelper on each start.
        AnalyticsHelper.checkActivityPermission(this, "App Usage Activitor Screen");
    }
}
