/*
 * Shows the signed-in account. onCreate reads the username from ConfigStore2, prefixes it with the
 * account_email resource and puts it in one label. It then enables the action-bar back arrow,
 * which onOptionsItemSelected maps to finish(). An error while filling the label is logged through
 * ErrorLogger and does not close the screen.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

public class AccountScreen extends AppCompatActivity {

    /**
     * UI component
     */
    private TextView emailView;

    private void setToolbar()
    {
        try
        {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[AboutScreen] inside setToolbar() Exception : " + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_screen);
        try
        {
            emailView = findViewById(R.id.account);
            // The username is appended to the prefix with no separator; a null value appears as
            // the text "null".
            String email = ConfigStore2.getUsername(this);
            String val = getResources().getString(R.string.account_email)+email;
            emailView.setText(val);
        } catch (Exception e)
        {
            ErrorLogger.getInstance(this).log("[AboutScreen] inside onCreate() Exception : " + e.toString());
        }
        // Outside the try, so the back arrow is set up even when filling the label throws.
        setToolbar();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item finishes the screen; true is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports under the same about_scr key that the about screen uses.
        AnalyticsHelper.checkActivityPermission(this,getString(R.string.about_scr));
    }
}
