/*
 * Shows the end-user licence agreement before work-profile setup. onCreate loads the layout, sets
 * up the toolbar and renders an HTML string resource into a scrollable TextView. startProvisioning
 * records acceptance under "eulaAgrement" in ConfigStore2 and replaces the task with
 * SetupManagementActivity. The toolbar home arrow and onNavigateBack leave the screen without
 * recording anything.
 */
package com.norribex.vantage.vantagemdm.enterprise.provision;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

public class EULAActivity extends AppCompatActivity {


    TextView eulaText = null;
    /**
     * The application context, assigned in onCreate after setupToolbar has run. It is used only
     * for error logging.
     */
    Context context = null;

    private void setupToolbar() {
        try {
            AppLogger.logInfo("[EULAActivity] inside setToolbar() ");
            // The action bar can be absent, for example under a theme without one, so every
            // toolbar call is guarded.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
                getSupportActionBar().setTitle(R.string.set_up_work_profile_eula_title);
            }
            AppLogger.logInfo("[EULAActivity] inside setToolbar() done");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).writeLog("[EULAActivity] inside setToolbar() Exception : " + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.eula);
            setupToolbar();
            context = MyApplication.getAppContext();
            eulaText = (TextView) findViewById(R.id.eula_text);
            // The movement method lets the TextView scroll its own text, so a long agreement is
            // readable without a surrounding ScrollView.
            eulaText.setMovementMethod(new ScrollingMovementMethod());
            // The string resource holds HTML markup, which fromHtml turns into styled text. Legacy
            // mode keeps the older block spacing.
            eulaText.setText(Html.fromHtml(getResources().getString(R.string.eulaString), Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            ErrorLogger.getInstance(context).writeLog("[EULAActivity] inside onCreate() Exception is :" + e.toString());
        }
    }

    /**
     * Handle tapping the navigation arrow.
     */
    public void onNavigateBack(View view) {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so all menu selections count as handled, not only the home
        // arrow.
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stores the EULA agreement and opens the managed profile setup screen.
     */
    public void startProvisioning(View view) {
        try {

            // The agreement flag is written before the next screen is launched, so it is stored
            // even if startActivity throws.
            ConfigStore2.setBooleanConfiguration(this, "eulaAgrement", true);
            Intent i = new Intent(this, SetupManagementActivity.class);
            // setFlags replaces any flags already on the intent; CLEAR_TASK takes effect only
            // together with NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).writeLog("[EULAActivity] inside startProvisioning() Exception is :" + e.toString());
        }
    }


}
