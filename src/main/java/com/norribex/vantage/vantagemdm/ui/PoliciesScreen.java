/*
 * Shows a fixed two-entry list of policy categories and opens the matching policy screen when an
 * entry is tapped, recording an analytics event first. The list is built in onCreate, the
 * toolbar's up arrow closes the screen, and each start records a screen-view event.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norribex.vantage.vantagemdm.adapter.PolicyListAdapter;
import com.norribex.vantage.vantagemdm.ui.policies.PassCodePolicyScreen;
import com.norribex.vantage.vantagemdm.ui.policies.RestrictionPolicyScreen;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;

public class PoliciesScreen extends AppCompatActivity {
    private ListView listView;
    /**
     * Application context, assigned at the start of onCreate's try block so the catch handler can
     * pass it to the error logger.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policies_screen);
        try {
            context=getApplicationContext();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            }
            // The order of these strings sets the list positions that the click listener maps to
            // screens: index 0 opens restriction policies and index 1 opens password policies.
            // Reordering or inserting an entry needs the position checks changed too.
            ArrayList<String> policies = new ArrayList<>();
            policies.add("Restriction Policies(Need Discussion)");
            policies.add("Password Policies(Need Discussion)");
            listView = findViewById(R.id.policies_listview);
            PolicyListAdapter adapter = new PolicyListAdapter(policies, this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Any position other than 0 or 1 matches neither check and does nothing.
                    if (position == 0) {
                        AnalyticsHelper.checkContextPermission(PoliciesScreen.this, getString(R.string.policy_click_rest));
                        startActivity(new Intent(PoliciesScreen.this, RestrictionPolicyScreen.class));
                    }
                    if (position == 1) {
                        AnalyticsHelper.checkContextPermission(PoliciesScreen.this, getString(R.string.policy_click_pass));
                        startActivity(new Intent(PoliciesScreen.this, PassCodePolicyScreen.class));
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[PoliciesScreen] inside onCreate() Exception : "+e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
        }
        // Returns true for every item, so the menu event is reported as handled even when it is
        // not the home button.
        return true;
    }
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.checkActivityPermission(this,getString(R.string.policies_screen));
    }
}
