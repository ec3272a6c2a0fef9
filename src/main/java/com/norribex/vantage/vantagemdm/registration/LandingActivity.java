/*
 * Shows the landing screen with two image buttons and routes the user into registration. onCreate
 * first measures the screen width into MpcUtil.activeRuleCount, then sets the layout, captures the
 * application context, finds the two image views and attaches their click listeners, in that
 * order, because the listeners are attached to the fields that the view lookup fills. Each click
 * checks ConfigStore2.isFirstLaunch and opens SignUPINActivity for sign-up or sign-in, opens
 * ListViewMultipleSelectionActivity, or shows an alert. Every path that leaves the screen finishes
 * it. Exceptions during setup are caught and written to ErrorLogger rather than thrown on.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.service.OneTimeFileCreatorService;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

/**
 * this activity is the front screen of the application. on click of new user, SignUPINActivity
 * is opened for sign-up, on click of existing user it is opened for sign-in.
 */
public class LandingActivity extends Activity {

    /**
     * Both image views stay null until initializeViews runs after setContentView, and the click
     * listeners are attached to these fields.
     */
    ImageView existingUserImageView = null;
    ImageView newUserImageView = null;
    /**
     * Application context used for services, intents and logging; it is null until onCreate
     * assigns it.
     */
    Context appContext = null;

    /**
     * reads the real size of the screen and logs it.
     *
     * @return the screen width in pixels
     */
    private int getScreenWidth() {
        // Stays 0, and is returned as 0, if an exception escapes before the metrics are read.
        int widthPixels = 0;
        try {
            Display display = getWindowManager().getDefaultDisplay();

            DisplayMetrics displayMetrics = new DisplayMetrics();

            // getMetrics gives the first estimate, which can leave out system bars; the version
            // checks below may overwrite it with the full display size.
            display.getMetrics(displayMetrics);

            widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;

            // On API 14 to 16, getRawWidth and getRawHeight are looked up by reflection. If that
            // call fails, the exception is swallowed and the getMetrics values are kept.
            if (android.os.Build.VERSION.SDK_INT >= 14 && android.os.Build.VERSION.SDK_INT < 17) {
                try {
                    widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                    heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                } catch (Exception ignored) {
                }
            }

            // On API 17 and above, getRealSize fills the Point, so a real size of 1080 by 1920
            // gives widthPixels 1080 and heightPixels 1920. The two version ranges don't overlap,
            // so at most one branch runs, and a failure keeps the earlier values.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                try {
                    Point realSize = new Point();
                    Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                    widthPixels = realSize.x;
                    heightPixels = realSize.y;
                } catch (Exception ignored) {
                }
            }
            // The height is only logged; only the width is returned.
            AppLogger.logInfo("[LandingActivity]:widthPixels:" + widthPixels +
                    "heightPixels:" + heightPixels);
            ErrorLogger.getInstance(appContext).logError("\r\n[LandingActivity]:widthPixels:" + widthPixels +
                    "heightPixels:" + heightPixels);
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).
                    logError(e.toString() + "\r\n" + "[LandingActivity]: Exception occurred inside getScreenDimensions");
        }
        return widthPixels;
    }

    /**
     * initializing all the listeners of the activity.. on click of new user, it will check whether
     * the device is already registered or not. on first launch it will call SignUPINActivity for
     * sign-up, else it will show the dialog that device is already registered.
     * on click of existing user it will call SignUPINActivity or ListViewMultipleSelectionActivity depending on the cases.
     */
    private void initializeListeners() {
        try {

            newUserImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.checkContextPermission(appContext,
                            getResources().getString(R.string.event_landing_screen_register));
                    // On first launch, OneTimeFileCreatorService is started before
                    // SignUPINActivity opens with "signup" under "launchActivity", and finish()
                    // keeps back from returning here. Otherwise only an alert is shown and the
                    // user stays on this screen.
                    if (ConfigStore2.isFirstLaunch(appContext) == true) {
                        appContext.startService(new Intent(appContext, OneTimeFileCreatorService.class));
                        Intent intent = MpcUtil.buildIntent(appContext, SignUPINActivity.class);
                        intent.putExtra("launchActivity", "signup");
                        startActivity(intent);
                        ErrorLogger.getInstance(appContext).logError("[LandingActivity]:launching Activity for sign-up");
                        finish();
                    } else {
                        showAlertDialog("MDM", "Already Registered");
                    }
                }
            });


            existingUserImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event fires only on the first-launch branch. That branch opens
                    // SignUPINActivity with "signin"; the other opens
                    // ListViewMultipleSelectionActivity with the same extra. Both finish this
                    // activity.
                    if (ConfigStore2.isFirstLaunch(appContext) == true) {
                        AnalyticsHelper.checkContextPermission(appContext,
                                getResources().getString(R.string.event_register_create_acc));
                        Intent intent = MpcUtil.buildIntent(appContext, SignUPINActivity.class);
                        intent.putExtra("launchActivity", "signin");
                        startActivity(intent);
                        ErrorLogger.getInstance(appContext).logError("[LandingActivity]:launching Activity for sign-in");
                        finish();
                    } else {
                        Intent intent = MpcUtil.buildIntent(appContext, ListViewMultipleSelectionActivity.class);
                        intent.putExtra("launchActivity", "signin");
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            // If newUserImageView is null, the exception also skips attaching the second listener,
            // and only one error is logged.
            ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[LandingActivity]: Exception occurred inside initializeListners");
        }
    }

    /*
    initializing the image views of the landing screen
    */
    private void initializeViews() {
        try {
            // Needs setContentView to have run first, otherwise both lookups return null.
            existingUserImageView = (ImageView) findViewById(R.id.exsisting_user_imageView_landing_screen);
            newUserImageView = (ImageView) findViewById(R.id.new_user_imageView_landing_screen);

        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).logError(e.toString() + "[LandingActivity]: Exception occured inside initializeReferenceOfViews");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView and before appContext is assigned; the measured width goes
        // into the static MpcUtil.activeRuleCount.
        MpcUtil.activeRuleCount = getScreenWidth();

        ErrorLogger.getInstance(appContext).logError("\r\n[LandingActivity]:ScreenDimensions width : " + MpcUtil.activeRuleCount);

        setContentView(R.layout.activity_landing);

        // Must be set before initializeViews and initializeListeners, which log through it, and
        // before any click, since the listeners build intents with it.
        appContext = getApplicationContext();
        initializeViews();
        initializeListeners();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the screen's analytics event is recorded each time the screen
        // becomes visible, not only when it is created.
        AnalyticsHelper.checkActivityPermission(this, getResources().getString(R.string.landing_screen));
    }

    /**
     * method to show alert dialog for already registered devices.
     *
     * @param title
     * @param message
     */
    public void showAlertDialog(String title, String message) {
        // Builds a dialog with one button. The empty click handler means pressing the button only
        // dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }


}
