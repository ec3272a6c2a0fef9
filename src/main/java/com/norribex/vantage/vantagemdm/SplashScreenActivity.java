/*
 * Shows the splash layout and then opens the next screen once: LandingActivity when ConfigStore2
 * reports a first launch, otherwise SignUPINActivity with a launchActivity extra of signin. A
 * background thread waits about a second before doing this. Detaching from the window tries the
 * same navigation if the thread has not done so yet. claimNavigation lets only the first of these
 * two paths proceed for an instance, and the static launched flag also stops the detach path once
 * the thread has navigated.
 */
package com.norribex.vantage.vantagemdm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.registration.LandingActivity;
import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

public class SplashScreenActivity extends Activity {


    /**
     * Application context set in onCreate, used by both the thread and the detach callback for
     * config lookups, intents and logging.
     */
    Context context = null;

    /**
     * Static, so it outlives a single instance. It is written by the splash thread and read on the
     * detach callback, hence volatile.
     */
    private static volatile boolean launched = false;

    private Thread splashThread;

    private boolean navigated = false;

    /**
     * Returns true to exactly one caller per instance: the first call sets the flag, and every
     * later call sees it set and gets false. It locks on the activity, so the thread and the
     * detach callback cannot both win.
     */
    private synchronized boolean claimNavigation() {
        if (navigated) {
            return false;
        }
        navigated = true;
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        setContentView(R.layout.splash);
        launchSplashScreen();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Taken when the window goes away before the thread has navigated. A false from
            // claimNavigation means the thread already claimed it.
            if (!launched && claimNavigation()) {
                if (ConfigStore2.isFirstLaunch(context)) {

                    startActivity(MpcUtil.buildIntent(context, LandingActivity.class));

                } else {

                    Intent launch = MpcUtil.buildIntent(context, SignUPINActivity.class);
                    launch.putExtra("launchActivity", "signin");
                    startActivity(launch);

                }
                finish();
            }
        } catch (Exception e) {
        }
    }

    private void launchSplashScreen() {


        try {
            splashThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // wait requires holding the thread object's own monitor, hence this block.
                        // It returns after about 1000 ms unless interrupted.
                        synchronized (this) {
                            wait(1000);
                        }
                    } catch (InterruptedException ex) {

                        // An interrupt is only logged, and navigation still goes ahead below.
                        ErrorLogger.getInstance(context).log("[SplashScreenActivity]: Exception occuered inside mSplashThread");

                    }

                    // Stops here if the detach path already navigated for this instance.
                    if (!claimNavigation()) {
                        return;
                    }
                    if (ConfigStore2.isFirstLaunch(context)) {

                        Intent launch = MpcUtil.buildIntent(context, LandingActivity.class);
                        startActivity(launch);
                        // Set after starting the next screen, so a later detach in any instance
                        // skips its own navigation.
                        launched = true;
                        ErrorLogger.getInstance(context).log("[SplashScreenActivity]: Device is not mapped yet so launching LandingActivity ");
                        finish();


                    } else {
                        Intent launch = MpcUtil.buildIntent(context, SignUPINActivity.class);
                        launch.putExtra("launchActivity", "signin");
                        startActivity(launch);
                        launched = true;
                        ErrorLogger.getInstance(context).log("[SplashScreenActivity]: Device is  mapped so launching SignUPINActivity ");
                        finish();

                    }
                }
            };

            splashThread.start();

        } catch (Exception ex) {

            ErrorLogger.getInstance(context).log("[SplashScreenActivity]: Exception occuered inside launchSplashScreen");

        }


    }

}
