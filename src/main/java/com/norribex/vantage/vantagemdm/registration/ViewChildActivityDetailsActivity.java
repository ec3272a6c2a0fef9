package com.norribex.vantage.vantagemdm.registration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

/**
 * Tells how to view the child's activity on this device; its button opens the dashboard, where
 * the activity is shown. Back, help and leaving the screen work as in SetDeviceRulesActivity.
 */
public class ViewChildActivityDetailsActivity extends SetDeviceRulesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_view_child_activity_details);
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[ViewChildActivityDetailsActivity]: Exception occured inside onCreate");
        }
    }

    /**
     * The texts are the layout's own.
     */
    @Override
    protected void initializeViews() {
    }

    /**
     * Opens the dashboard (the stored dashboard URL) logged in for this device.
     */
    @Override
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
}
