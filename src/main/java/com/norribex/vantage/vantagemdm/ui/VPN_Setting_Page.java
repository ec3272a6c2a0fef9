/*
 * Shows a searchable list of web categories read from the local database, with select-all and
 * deselect-all actions and an action-bar switch that starts or stops the DNS VPN service. onCreate
 * binds an empty adapter and then runs loadTask, which fetches the full list off the main thread
 * and rebuilds the adapter when it finishes. Each search keystroke and each bulk selection change
 * goes through updateAdapter, which queries the database again with the current filter and
 * replaces the adapter outright. The switch sends start and stop requests to a transparent screen
 * and records the chosen state in ConfigStore2.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.adapter.VpnSettingAdapter;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.dnsvpn.VpnImpl;
import com.norribex.vantage.vantagemdm.model.AppInfo;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.vpn.VpnConnectionTransparentScreen;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;

public class VPN_Setting_Page extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Replaced rather than updated on every refresh, so it always holds the list it was built
     * with.
     */
    private VpnSettingAdapter adapter;
    /**
     * Starts empty so the adapter built in onCreate has a non-null list before loadTask finishes;
     * loadApps, onPostExecute and updateAdapter all reassign it.
     */
    private List<AppInfo> apps = new ArrayList<>();
    RecyclerView appList;
    private Context context;
    private ProgressBar progressBar;

    /**
     * Created once per activity instance, and an AsyncTask can run only once, so onCreate is its
     * only caller; being an anonymous inner class it keeps a reference to the activity, which is
     * what the lint suppression covers.
     */
    @SuppressLint("StaticFieldLeak")
    AsyncTask loadTask = new AsyncTask<Object, Void, List<AppInfo>>() {
        @Override
        protected List<AppInfo> doInBackground(Object... params) {
            try {
                // Runs on a background thread; loadApps catches its own database exceptions, so
                // this catch only sees failures outside that call.
                return loadApps();
            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VPN_Setting_Page] inside doInBackground() Exception is :" + e.toString());
                // A null result tells onPostExecute that loading failed, so it logs instead of
                // replacing the list.
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the bar shows while the list
            // loads; it relies on onCreate having assigned progressBar before execute.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(List<AppInfo> aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (aVoid != null) {
                    // The parameter named aVoid carries the loaded list.
                    apps = aVoid;
                    // Passing null queries the database again with no filter instead of reusing
                    // the list just loaded, then swaps in a new adapter.
                    updateAdapter(null);
                } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VPN_Setting_Page] inside onPostExecute() aVoid is null");
                }
                // Hidden in both the success case and the null case; it stays visible only if an
                // exception is thrown above.
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VPN_Setting_Page] inside onPostExecute() Exception is :" + e.toString());
            }
        }
    };

    /**
     * newText goes straight to getWebCategories as the filter, and null asks for the unfiltered
     * list; each call builds a new adapter around the returned list.
     */
    private void updateAdapter(String newText) {
        try {
            apps = DatabaseHelper.getInstance(this).getWebCategories(newText);
            adapter = new VpnSettingAdapter(context, apps);
            appList.setAdapter(adapter);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VPN_Setting_Page] inside updateAdapter() Exception is :" + e.toString());
        }
    }

    private void setToolbar() {
        try {
            // Skips all toolbar setup when the theme provides no action bar.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[VPN_Setting_Page] inside setToolbar() Exception : " + e.toString());
        }
    }

    /**
     * Fires on every text change, so each keystroke runs a database query on the main thread;
     * returning false leaves the SearchView's default handling in place.
     */
    @Override // SearchView.OnQueryTextListener
    public boolean onQueryTextChange(String newText) {
        try {
            AppLogger.logInfo("[VPN_Setting_Page] inside onQueryTextChange() newText : " + newText);
            updateAdapter(newText);
            AppLogger.logInfo("[VPN_Setting_Page] inside onQueryTextChange() " + apps.size());
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VPN_Setting_Page] inside onQueryTextChange() Exception is :" + e.toString());
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only logs, because filtering already happened on each change; false lets the SearchView
        // apply its default submit behaviour.
        AppLogger.logInfo("[VPN_Setting_Page] inside onQueryTextSubmit() query : " + query);
        return false;
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs; clears
     * the selected flag on every category.
     */
    public void deSelectAll(View view) {
        try {
            updateStatus(false);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VPN_Setting_Page] inside deSelectAll() Exception is :" + e.toString());
        }
    }

    /**
     * Called from loadTask's background thread; on a database exception it returns whatever apps
     * already held (the empty initial list on first load) rather than null.
     */
    List<AppInfo> loadApps() {
        try {
            apps = DatabaseHelper.getInstance(this).getWebCategories(null);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VPN_Setting_Page] inside web_set() Exception is :" + e.toString());
        }
        return apps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the try so the catch below can log through it even if setContentView
        // fails.
        this.context = this;
        try {
            setContentView(R.layout.activity_vpn__setting__page);
            AppLogger.logInfo("[VPN_Setting_Page] START onCreate() ");

            setToolbar();

            appList = (RecyclerView) findViewById(R.id.application_list);
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);

            LinearLayoutManager llManager = new LinearLayoutManager(getApplicationContext());
            appList.setLayoutManager(llManager);
            appList.setItemAnimator(new DefaultItemAnimator());

            // Bound to the empty initial list so the RecyclerView has an adapter before the
            // background load completes.
            adapter = new VpnSettingAdapter(context, apps);
            appList.setAdapter(adapter);

            // Must come after appList and progressBar are assigned, because onPreExecute and
            // onPostExecute use both.
            loadTask.execute();

            AppLogger.logInfo("[VPN_Setting_Page] END onCreate() ");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[VPN_Setting_Page] inside onCreate() Exception is :" + e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vpn_setting_menu, menu);
        // The search item's action view is a support SearchView, and this activity receives its
        // text events.
        SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);

        MenuItem menuItem = menu.findItem(R.id.vpn_menu);
        View view = menuItem.getActionView();
        final Switch switchAB = view.findViewById(R.id.switchAB);

        // The switch's starting position reflects whether the VpnImpl service is running, not the
        // flag stored in ConfigStore2.
        if(MpcUtil.isServiceRunning(VpnImpl.class)) {
            switchAB.setChecked(true);
        } else {
            switchAB.setChecked(false);
        }

        // Attached after setChecked, so setting the starting position does not send a start or
        // stop request.
        switchAB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Start and stop both go through VpnConnectionTransparentScreen, with the
                    // action carried in the "vpn_activity_intent_msg_key" extra; the enabled flag
                    // is saved right after the screen is launched, without waiting for its result.
                    Intent registerIntent = new Intent(VPN_Setting_Page.this, VpnConnectionTransparentScreen.class);
                    registerIntent.putExtra("vpn_activity_intent_msg_key", "vpn_activity_intent_msg_start");
                    VPN_Setting_Page.this.startActivity(registerIntent);
                    ConfigStore2.setVpnEnabled(MyApplication.getAppContext(), true);
                    // Returns so the stop branch below does not also run.
                    return;
                }
                Intent registerIntent = new Intent(VPN_Setting_Page.this, VpnConnectionTransparentScreen.class);
                registerIntent.putExtra("vpn_activity_intent_msg_key", "vpn_activity_intent_msg_stop");
                VPN_Setting_Page.this.startActivity(registerIntent);
                ConfigStore2.setVpnEnabled(MyApplication.getAppContext(), false);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the page; every item, known or not, is reported as handled by returning
        // true.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    /**
     * Layout onClick handler; sets the selected flag on every category.
     */
    public void selectAll(View view) {
        try {
            updateStatus(true);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VPN_Setting_Page] inside selectAll() Exception is :" + e.toString());
        }
    }

    /**
     * Writes 1 or 0 to all categories in one database call, then reloads with no filter, so any
     * active search text stops applying: with "news" typed in the search field, selectAll leaves
     * the full list on screen.
     */
    private void updateStatus(boolean isSelected) {
        try {
            DatabaseHelper.getInstance(this).updateAllCategories(isSelected ? 1 : 0);
            updateAdapter(null);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VPN_Setting_Page] inside updateStatus() Exception is :" + e.toString());
        }
    }
}
