package com.norribex.vantage.vantagemdm.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

/**
 * the activity is used to show information about device rules. on call of this activity, no
 * functionality will be executed. this activity will just show information inside this. it will set
 * advance button on click of this a web page will be opened where actual functionality
 * will take place.
 */
public class SetDeviceRulesActivity extends Activity {
    TextView detailTextView = null;
    TextView detailLineTwoTextView = null;
    TextView detailLineThreeTextView = null;
    TextView topBarTextView = null;
    Context appContext = null;

    /*
           initializing UI components for setting device rules
     */
    protected void initializeViews() {
        try {
            detailTextView =
                    (TextView) findViewById(R.id.view_child_activity_detail_textView);
            topBarTextView =
                    (TextView) findViewById(R.id.sign_in_top_bar_text_view);
            topBarTextView.setText(getResources().getString(R.string.device_rule_activity_top_bar_text));
            detailLineTwoTextView =
                    (TextView) findViewById(R.id.view_child_activity_detail_textViewlineTwo);
            detailLineThreeTextView =
                    (TextView) findViewById(R.id.view_child_activity_detail_textViewlineThree);
            // setting details of the activity.
            detailTextView.setText(
                    getResources().getString(R.string.device_rule_activity_detail_text));
            detailLineTwoTextView.setText(
                    getResources().getString(R.string.device_rule_activity_detail_text_line_two));
            detailLineThreeTextView.setText(
                    getResources().getString(R.string.device_rule_activity_detail_text_line_three));
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[SetDeviceRulesActivity]: Exception occured inside initializeReferenceOfViews");
        }

    }

    /**
     * on click go back button on this page, activity SettingsActivity is called
     *
     * @param view
     */
    public void goToBackScreen(View view) {
        // super.onBackPressed() finishes this activity first; the code below still runs.
        super.onBackPressed();
        Intent intent = new Intent(appContext, SettingsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application context,
        // not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        finish();
    }

    /**
     * on button click of advance button, a web page from device manager is opened and actual device
     * rules are set.
     *
     * @param view
     */
    public void goToDashBoard(View view) {
        try {
            AnalyticsHelper.checkContextPermission(appContext,
                    getResources().getString(R.string.set_device_rule_screen_Advance));
            String mapping_Id = ConfigStore2.getMappingId(appContext);
            // Without a mapping id no page is opened. The case is only logged and the screen stays
            // open.
            if (mapping_Id != null) {
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                openUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only the email address is encoded with Uri.encode; the mapping id is inserted as
                // stored.
                openUrlIntent.setData(Uri.parse("https://www.portal.example/login.php?user_name="
                        + Uri.encode(ConfigStore2.getRegisteredEmailAddress(appContext)) +
                        "&mappingId=" + mapping_Id + "&page=setRules"));
                // Started through appContext, hence the NEW_TASK flag above. If no app handles
                // ACTION_VIEW, startActivity throws and the exception is logged below.
                appContext.startActivity(openUrlIntent);
                finish();
            } else {
                ErrorLogger.getInstance(appContext).logError("\r\n[SetDeviceRulesActivity]: Mapping Id is null");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).
                    logError(e.toString() + "\r\n" + "[SetDeviceRulesActivity]: Exception occured inside goToDashBoard");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(MpcUtil.buildIntent(appContext, SettingsActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_set_device_rules);
            appContext = getApplicationContext();
            initializeViews();

        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[SetDeviceRulesActivity]: Exception occured inside onCreate");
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
        // Leaving the screen for any reason, including the help screen or the browser, finishes
        // it. Coming back always creates it again.
        finish();
    }

    /**
     * on click of mark (at the top corner of the activity ) main help options activity is called.
     *
     * @param view
     */
    public void onPressingHelpBtn(View view) {
        try {
            AnalyticsHelper.checkContextPermission(appContext,
                    getResources().getString(R.string.set_device_rule_screen_help));
            // callerActivity is set to this activity before help starts, and onPause then finishes
            // it once help comes to the front.
            HelpOptionsActivity.callerActivity = this;
            Intent intent = MpcUtil.buildIntent(getApplicationContext(), HelpOptionsActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[SetDeviceRulesActivity]: Exception occured inside onPressingHelpBtn");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate too, so the texts are set twice on first start and again on each
        // later start.
        initializeViews();
        AnalyticsHelper.checkActivityPermission(this, getResources().getString(R.string.set_device_rule_activity_screen));
    }
}
