/*
 * Main status screen: it shows whether app blocking is on and routes the user to the other
 * screens. onStart first lets MpcUtil.checkScreenTimeReenable act on any stored schedule, then
 * initViews reads the blocking status from ConfigStore2 into MpcUtil.isAppRegistered. initViews
 * then sets the texts, the status image and the TopeBar or Backgroundred backgrounds to match. The
 * toggle opens SettingOptionsActivity when blocking is on; otherwise it turns blocking on in
 * place. onPause finishes the activity, so each return builds a fresh instance.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

public class SettingsActivity extends Activity {
    TextView enableDisableText = null;
    TextView topBarText = null;
    TextView lineOneText = null;
    TextView lineTwoText = null;
    TextView lineThreeText = null;


    ImageView statusImage = null;
    RelativeLayout disableLayout = null;
    RelativeLayout disableTextLayout = null;
    LinearLayout topBarLayout = null;
    /**
     * Application context set in onCreate. Each intent this class builds itself for a start
     * through it sets FLAG_ACTIVITY_NEW_TASK; the others come from MpcUtil.buildIntent.
     */
    Context context = null;

    /**
     * Called from onStart rather than onCreate, so the views reflect the stored status at each
     * start, including any change checkScreenTimeReenable has just made.
     */
    private void initViews() {
        try {
            enableDisableText = (TextView) findViewById(R.id.enabledisabletextView);

            statusImage = (ImageView) findViewById(R.id.settingsScreenActiveImage);
            topBarText = (TextView) findViewById(R.id.sign_in_top_bar_text_view);

            lineOneText = (TextView) findViewById(R.id.text_line_one);
            lineTwoText = (TextView) findViewById(R.id.text_line_two);
            lineThreeText = (TextView) findViewById(R.id.text_line_third);

            disableLayout = (RelativeLayout) findViewById(R.id.disable);
            topBarLayout = (LinearLayout) findViewById(R.id.signin_topbar_linear_layout);
            disableTextLayout = (RelativeLayout) findViewById(R.id.disable_text_layout);

            // The stored blocking status overwrites the shared MpcUtil flag, which the
            // time-picking screen also sets directly.
            MpcUtil.isAppRegistered = ConfigStore2.getAppBlockingStatus(getApplicationContext());
            if (MpcUtil.isAppRegistered) {
                enableDisableText.setText(R.string.disable_option_text);
                statusImage.setBackgroundResource(R.drawable.protection_active_bg);
                topBarText.setText(R.string.viewActivity_topbar_active_text);
                lineOneText.setText(R.string.viewActivity_app_blocking_enable_text);
                lineTwoText.setText(R.string.viewActivity_app_blocking_enable_second_line_text);
                lineThreeText.setText(R.string.viewActivity_app_blocking_enable_third_line_text);

                // The active state puts the TopeBar color on all three layouts; the inactive
                // branch uses Backgroundred on the same three.
                disableLayout.setBackgroundResource(R.color.TopeBar);
                topBarLayout.setBackgroundResource(R.color.TopeBar);
                disableTextLayout.setBackgroundResource(R.color.TopeBar);
            } else {
                enableDisableText.setText(R.string.reenable_option_text);
                statusImage.setBackgroundResource(R.drawable.protection_inactive_bg);
                topBarText.setText(R.string.viewActivity_topbar_inactive_text);
                lineOneText.setText(R.string.viewActivity_app_blocking_disable_text);
                lineTwoText.setText(R.string.viewActivity_app_blocking_enable_second_line_inactive_text);
                // The third line shows the same text in both states.
                lineThreeText.setText(R.string.viewActivity_app_blocking_enable_third_line_text);

                disableLayout.setBackgroundResource(R.color.Backgroundred);
                topBarLayout.setBackgroundResource(R.color.Backgroundred);
                disableTextLayout.setBackgroundResource(R.color.Backgroundred);
            }

            // A long press on the status image shows a toast with build details. Returning false
            // leaves the long click unconsumed.
            statusImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(getApplicationContext(), "Developer: J.Doe\r\nBuild: DROID-V-1.1.7", Toast.LENGTH_LONG).show();
                    return false;
                }
            });
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingsActivity]: Exception occured inside initializeReferenceOfViews");
        }
    }

    /**
     * The callFromActivity extra tells the uninstall screen which screen opened it. This screen is
     * not finished here; onPause finishes it once the new screen covers it.
     */
    public void UninstallApp(View view) {
        try {
            Intent uninstallOption = new Intent(context, UninstallOptionsActivity.class);
            uninstallOption.putExtra("callFromActivity", "SettingsActivity");
            uninstallOption.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(uninstallOption);
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingsActivity]: Exception occured inside UninstallApp");
        }
    }

    public void goToAdvanceOptions(View view) {
        try {
            //Analytics
            AnalyticsHelper.checkContextPermission(context, getResources().getString(R.string.event_main_screen_view_child_activity));
            Intent advanceOptionIntent = new Intent(context, AdvanceOptionsActivity.class);
            advanceOptionIntent.putExtra("callFromActivity", "SettingsActivity");
            advanceOptionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(advanceOptionIntent);
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingsActivity]: Exception occured inside goToAdvanceOptions");
        }
    }

    /**
     * Opens ViewChildActivityDetailsActivity through MpcUtil.buildIntent and finishes this screen.
     */
    public void goToDeviceRuleActivity(View view) {
        try {
            //Analytics
            AnalyticsHelper.checkContextPermission(context, getResources().getString(R.string.event_main_screen_Advance));
            startActivity(MpcUtil.buildIntent(context, ViewChildActivityDetailsActivity.class));
            finish();
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingsActivity]: Exception occured inside goToDeviceRuleActivity");
        }
    }

    public void goToSettingsOptionActivity(View view) {
        try {
            //Analytics
            AnalyticsHelper.checkContextPermission(context, getResources().getString(R.string.event_main_screen_disable_protection));
            // When blocking is on, the toggle leads to SettingOptionsActivity; when it is off, it
            // turns blocking on right here without leaving.
            if (MpcUtil.isAppRegistered) {
                Intent i = new Intent(context, SettingOptionsActivity.class);

                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                finish();
            } else {
                // This branch sets the same views as the active branch of initViews. It then
                // stores true with schedule "-1" (the value the time-picking screen stores when it
                // turns blocking back on), replacing any stored schedule.
                MpcUtil.isAppRegistered = true;
                enableDisableText.setText(R.string.disable_option_text);
                statusImage.setBackgroundResource(R.drawable.protection_active_bg);
                topBarText.setText(R.string.viewActivity_topbar_active_text);
                lineOneText.setText(R.string.viewActivity_app_blocking_enable_text);
                lineTwoText.setText(R.string.viewActivity_app_blocking_enable_second_line_text);
                lineThreeText.setText(R.string.viewActivity_app_blocking_enable_third_line_text);

                disableLayout.setBackgroundResource(R.color.TopeBar);
                topBarLayout.setBackgroundResource(R.color.TopeBar);
                disableTextLayout.setBackgroundResource(R.color.TopeBar);

                ConfigStore2.setAppBlockingStatus(getApplicationContext(), true);
                ConfigStore2.setReenableSchedule(getApplicationContext(), "-1");
            }
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingsActivity]: Exception occured inside goToSettingsOptionActivity");
        }
    }

    /**
     * Opens SetDeviceRulesActivity through MpcUtil.buildIntent and finishes this screen.
     */
    public void goToViewChildActivity(View view) {
        try {
            //Analytics
            AnalyticsHelper.checkContextPermission(context, getResources().getString(R.string.event_main_screen_set_device_rule));
            startActivity(MpcUtil.buildIntent(context, SetDeviceRulesActivity.class));
            finish();
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingsActivity]: Exception occured inside goToViewChildActivity");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_settings);

            context = getApplicationContext();

            AppLogger.logInfo("[SettingsActivity] inside onCreate() ");
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingsActivity]: Exception occured inside onCreate");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Finishing on every pause means this screen never stays in the back stack. Coming back to
        // it creates a new instance, which reruns onCreate and onStart.
        finish();
    }

    public void onPressingCloseBtn(View view) {
        try {
            MpcUtil.launchHomeScreen(SettingsActivity.this);
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingsActivity]: Exception occured inside onPressingCloseBtn");
        }
    }

    public void onPressingHelpBtn(View view) {
        try {
            //Analytics
            AnalyticsHelper.checkContextPermission(context, getResources().getString(R.string.event_main_screen_help));
            // The help screen reads its caller from this static field. Unlike the other routes,
            // this intent is started from the activity itself rather than the application context.
            HelpOptionsActivity.callerActivity = SettingsActivity.this;
            Intent i = MpcUtil.buildIntent(getApplicationContext(), HelpOptionsActivity.class);
            startActivity(i);
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingsActivity]: Exception occured inside onPressingHelpBtn");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Must run before initViews, so that any status change it stores is what initViews reads
        // and shows.
        MpcUtil.checkScreenTimeReenable(context);
        initViews();

        AnalyticsHelper.checkActivityPermission(SettingsActivity.this, getResources().getString(R.string.main_screen));
    }
}
