package com.norribex.vantage.vantagemdm.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

/**
 * Tells how to view the child's activity on this device; its button opens the dashboard, where
 * the activity is shown. The sibling of SetDeviceRulesActivity.
 */
public class ViewChildActivityDetailsActivity extends Activity {
    Context appContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_view_child_activity_details);
            appContext = getApplicationContext();
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[ViewChildActivityDetailsActivity]: Exception occured inside onCreate");
        }
    }

    /**
     * Back to SettingsActivity.
     */
    public void goToBackScreen(View view) {
        Intent intent = new Intent(appContext, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        finish();
    }

    /**
     * Opens the dashboard (the stored dashboard URL) logged in for this device.
     */
    public void goToDashBoard(View view) {
        try {
            String mappingId = ConfigStore2.getMappingId(appContext);
            // Without a mapping id no page is opened; the case is only logged.
            if (mappingId != null) {
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                openUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openUrlIntent.setData(Uri.parse(ConfigStore2.getDashboardUrl(appContext) + "/login.php?user_name="
                        + Uri.encode(ConfigStore2.getRegisteredEmailAddress(appContext)) + "&mappingId=" + mappingId));
                appContext.startActivity(openUrlIntent);
                finish();
            } else {
                ErrorLogger.getInstance(appContext).logError("\r\n[ViewChildActivityDetailsActivity]: Mapping Id is null");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[ViewChildActivityDetailsActivity]: Exception occured inside goToDashBoard");
        }
    }

    /**
     * Opens the help options; they come back here through HelpOptionsActivity.callerActivity.
     */
    public void onPressingHelpBtn(View view) {
        try {
            HelpOptionsActivity.callerActivity = this;
            startActivity(MpcUtil.buildIntent(getApplicationContext(), HelpOptionsActivity.class));
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[ViewChildActivityDetailsActivity]: Exception occured inside onPressingHelpBtn");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(MpcUtil.buildIntent(appContext, SettingsActivity.class));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // As in SetDeviceRulesActivity: leaving the screen finishes it; it is created anew on return.
        finish();
    }
}
