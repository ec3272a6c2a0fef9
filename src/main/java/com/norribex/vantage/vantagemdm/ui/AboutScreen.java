/*
 * Shows a read-only about page. onCreate fills one label with a resource prefix plus a fixed
 * suffix literal. It fills another label with the server name read from ConfigStore2, then sets up
 * the action bar so its back arrow reaches finish() through onOptionsItemSelected. onStart reports
 * the screen to AnalyticsHelper and writes a log line. Setup exceptions are caught and logged
 * through ErrorLogger, so the screen stays open with whatever was filled before the failure.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

public class AboutScreen extends AppCompatActivity {

    /**
     * UI Components
     */
    private TextView versionView;
    /**
     * App Context *
     */
    private Context appContext;

    /**
     * Enables the up arrow with a custom back icon, and does nothing when the theme gives no
     * support action bar, because getSupportActionBar returns null then.
     */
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
        setContentView(R.layout.activity_about_screen);
        try
        {
            appContext = getApplicationContext();

            versionView = findViewById(R.id.about_us_version);
            // The resource text and the literal are joined directly, with no separator added here.
            String val = getResources().getString(R.string.about_us_version)+"DROID-V-1.1.7";
            versionView.setText(val);

            TextView urlView=findViewById(R.id.website_url_tv);
            // Shown as "Server : " plus the stored value; string concatenation turns a null value
            // into the text "null".
            String server=ConfigStore2.getSelectedServer(this);
            urlView.setText("Server : "+server);
            // Last step inside the try, so an exception while filling the labels above skips it
            // and the back arrow is not set up.
            setToolbar();
        } catch (Exception e)
        {
            ErrorLogger.getInstance(this).log("[AboutScreen] inside onCreate() Exception : " + e.toString());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is acted on, yet every item returns true and is marked as
        // consumed.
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
        // Runs on every start, including returns from other activities, not only on first
        // creation.
        AnalyticsHelper.checkActivityPermission(this,getString(R.string.about_scr));
        try
        {
            ErrorLogger.getInstance(appContext).log("[AboutScreen] inside onStart() KNOX_LICENSE_KEY activation code started ");
        } catch (Exception e)
        {
            ErrorLogger.getInstance(appContext).log("[AboutScreen] inside onStart() Exception is :" +e.toString());
        }
    }
}
