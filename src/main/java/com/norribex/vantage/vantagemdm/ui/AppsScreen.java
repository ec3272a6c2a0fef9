/*
 * Lists the managed apps saved in PreferenceStore under the "ManagedApplicationList" key. onCreate
 * copies them into apps and hides the two login texts when at least one app exists. It then passes
 * the list to MpcUtil.manageOpenOrDownAndSort and binds it to a ListView through AppsListAdapter.
 * Setup errors are logged through ErrorLogger and leave the screen partly built. The back arrow
 * finishes the activity, and onStart reports the screen to AnalyticsHelper.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.adapter.AppsListAdapter;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.model.AppDetails;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;

public class AppsScreen extends AppCompatActivity {

    /**
     * UI components
     */
    private ListView appsListView;
    private TextView loginText;
    private TextView loginText2;
    /**
     * Apps Listing *
     */
    private List<AppDetails> apps = new ArrayList<>();
    /**
     * App Context
     */
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_screen);
        try {
            // A builder with no detections enabled produces an empty VM policy, which is applied
            // process-wide and replaces any VM policy set earlier.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            appContext = getApplicationContext();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            }
            loginText2 = findViewById(R.id.login_text2);
            // The company URL from ConfigStore goes into the second login text.
            loginText2.setText(ConfigStore.getEnrollCompanyUrl());
            loginText = findViewById(R.id.login_text);
            // Makes links inside the first login text clickable.
            loginText.setMovementMethod(LinkMovementMethod.getInstance());
            // The stored list is read back as AppDetails objects; a null or empty result leaves
            // apps empty, so both login texts stay visible.
            ArrayList<Object> managedApps = new PreferenceStore(MyApplication.getAppContext()).getObjectList("ManagedApplicationList", AppDetails.class);
            if (managedApps != null && managedApps.size() > 0) {
                // The raw double cast only changes the static type, so the loop can take each
                // element as AppDetails.
                for (AppDetails app : (ArrayList<AppDetails>) (ArrayList) managedApps) {
                    apps.add(app);
                }
            }
            // The login texts are hidden only when there is at least one managed app.
            if (apps.size() > 0) {
                loginText.setVisibility(View.GONE);
                loginText2.setVisibility(View.GONE);
            }
            MpcUtil.manageOpenOrDownAndSort(apps);
            appsListView = findViewById(R.id.apps_listview);
            // This activity is passed to the adapter twice, in both arguments after the list.
            AppsListAdapter appsListAdapter = new AppsListAdapter(apps, this, this);
            appsListView.setAdapter(appsListAdapter);
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[AppsScreen] inside onCreate() Exception : " + e.toString());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        // Reported under the policies_screen key on every start.
        AnalyticsHelper.checkActivityPermission(this, getString(R.string.policies_screen));
    }
}
