/*
 * Waits on a background thread for the user to turn on an accessibility service for this app's own
 * package, then sends them to DeviceRegisterationSuccessActivity. onCreate starts usageCheckTask
 * at once. The button only opens the system accessibility settings, and the polling thread notices
 * the change when the user enables it there. In both polling outcomes the screen ends on the
 * success activity; only the analytics event text differs. Back presses are ignored, so the screen
 * is left only through the polling task or the button's failure path.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

@SuppressLint("HandlerLeak")
public class AccessibilityUsageActivitorActivity extends Activity
{
    /**
     * Application context, assigned in onCreate before the polling thread is started; the task
     * reads it for every service check and for the error logger.
     */
    Context context = null;

    /**
     * Opens the system accessibility settings. If that launch throws, it logs and goes straight to
     * DeviceRegisterationSuccessActivity, closing this screen, so registration can still finish
     * without the service.
     */
    public void gotoCreateDeviceRegisterSuccess(View v)
    {
        try
        {
            AnalyticsHelper.checkContextPermission(this, "Accessibility Activator Button");
            Intent in = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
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
     * Empty override swallows the back key, so the user cannot leave before the polling task picks
     * the next screen.
     */
    @Override
    public void onBackPressed()
    {

    }

    // Polls for up to 120 seconds until the accessibility service is enabled, then moves on
    Runnable usageCheckTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                AppLogger.logInfo("[AccessibilityUsageActivitorActivity]:  ");
                // Counts one-second sleeps. With the break at 120 the loop gives up after about
                // two minutes: if the user never enables the service, i reaches 120 while accstats
                // is still false.
                int i = 0;
                // Checked once before any sleep, so a service that is already enabled skips the
                // loop and moves on with no delay.
                boolean accstats = MpcUtil.isAccessibilityServiceEnabled(context,context.getPackageName());
                while (accstats == false)
                {
                    AppLogger.logInfo("[AccessibilityUsageActivitorActivity]: sleeping");
                    Thread.sleep(1000);
                    AppLogger.logInfo("[AccessibilityUsageActivitorActivity]: sleeping over");

                    accstats = MpcUtil.isAccessibilityServiceEnabled(context,context.getPackageName());
                    if (++i == 120)
                        break;

                }

                // Both branches open the same success screen and finish; they differ only in the
                // event text passed to AnalyticsHelper, which records whether the service ended up
                // enabled.
                if (accstats == true)
                {
                    AnalyticsHelper.checkContextPermission(AccessibilityUsageActivitorActivity.this, "Accessibility Usage option: enabled");
                    Intent intent = MpcUtil.buildIntent(AccessibilityUsageActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    AnalyticsHelper.checkContextPermission(AccessibilityUsageActivitorActivity.this, "Accessibility Usage option: disabled");
                    Intent intent = MpcUtil.buildIntent(AccessibilityUsageActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            catch (Exception e)
            {
                // Any failure in the loop, including an InterruptedException from the sleep, is
                // logged three ways and still opens the success screen; this path does not call
                // finish().
                AppLogger.logException(e, getClass().getName());
                AppLogger.logInfo("[AccessibilityUsageActivitorActivity]: error in uploading DEBUG file");
                ErrorLogger.getInstance(context).log(e.toString() + "\r\n[AccessibilityUsageActivitorActivity]: Exception occuered inside appusageTask");
                Intent intent = MpcUtil.buildIntent(AccessibilityUsageActivitorActivity.this, DeviceRegisterationSuccessActivity.class);
                startActivity(intent);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessibility_usage_activitor);
        context = getApplicationContext();

        try
        {
            // The check runs on its own thread because the loop can sleep for about two minutes,
            // which would block the UI thread. The thread is not stored, so nothing in this class
            // stops it early.
            Thread appUsageCheckThread = new Thread(null, usageCheckTask, "LandingActivity");
            appUsageCheckThread.start();
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[AccessibilityUsageActivitorActivity]: Exception occured inside onCreate");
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
        // Sends a screen-view event to AnalyticsHelper each time the activity becomes visible.
        AnalyticsHelper.checkActivityPermission(this, "Accessibility Usage Activitor Screen");
    }
}
