/*
 * Lists installed apps from a greenDAO table so each can be marked "allowed" or "blocked" in its
 * description field. onCreate binds an empty adapter and starts loadTask, whose background step
 * loadInstalledApps fills the table or merges into it. On completion, updateAdapter re-queries the
 * table and rebuilds the adapter. Search, select-all and deselect-all also end in updateAdapter,
 * so the table rather than the in-memory list decides what is shown. When the static statusMode
 * flag is true, updateAdapter first overwrites descriptions from ConfigStore2's suspended-app
 * list.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.ProgressBar;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.adapter.AppSettingAdapter;
import com.norribex.vantage.vantagemdm.app.detail.InstalledAppsLoader;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.model.AppIdentifier;
import com.norribex.vantage.vantagemdm.model.AppInfo3;
import com.norribex.vantage.vantagemdm.model.DaoSession;
import com.norribex.vantage.vantagemdm.model.InstalledAppDetailsDao;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class App_Setting_Page extends AppCompatActivity implements SearchView.OnQueryTextListener{
    /**
     * Taken from MyApplication in onCreate; every query and write on this screen goes through
     * installedAppDetailsDao from this session.
     */
    DaoSession session;
    InstalledAppDetailsDao installedAppDetailsDao;

    RecyclerView appList;
    /**
     * Replaced whole by each query in updateAdapter; it starts empty, so the first adapter shows
     * no rows until loadTask finishes.
     */
    private List<AppInfo3> installedApps = new ArrayList<>();
    private AppSettingAdapter adapter;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Static and public, so every instance shares it and code outside this class can set it; false
     * by default, which shows descriptions as stored.
     */
    public static boolean statusMode = false;

    /**
     * Made once per activity instance, and an AsyncTask may be executed only once. onPreExecute
     * and onPostExecute run on the UI thread, and doInBackground runs off it.
     */
    @SuppressLint("StaticFieldLeak")
    AsyncTask loadTask = new AsyncTask() {

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            try
            {
                // The result is null when doInBackground caught an exception or
                // InstalledAppsLoader returned null; the progress bar is hidden in both cases.
                if (o != null) {
                    List<AppInfo3> result = (List<AppInfo3>) o;
                    installedApps = result;
                    // The task result is stored, but updateAdapter(null) reads the table again, so
                    // the display follows the stored rows in Status, AppName order.
                    updateAdapter(null);
                } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[App_Setting_Page] inside onPostExecute() aVoid is null");
                }
                progressBar.setVisibility(View.GONE);

            } catch (Exception e)
            {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[App_Setting_Page] inside onPostExecute() Exception is :"+e.toString());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressBar is assigned in onCreate before execute is called, so it exists here.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {

            try
            {
                // Any exception is logged and turned into a null result for onPostExecute.
                return loadInstalledApps();

            } catch (Exception e)
            {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[App_Setting_Page] inside doInBackground() Exception is :"+e.toString());
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        try
        {
            setContentView(R.layout.activity_app__setting__page);
            AppLogger.logInfo("[App_Setting_Page] START onCreate() ");
            session =((MyApplication)MyApplication.getAppContext()).getDaoSession();
            installedAppDetailsDao=session.getInstalledAppDetailsDao();
            setToolbar();
            appList = findViewById(R.id.application_list);
            progressBar = findViewById(R.id.progress_bar);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            appList.setLayoutManager(mLayoutManager);
            appList.setItemAnimator(new DefaultItemAnimator());
            // An adapter over the empty list gives the RecyclerView an adapter before the data
            // arrives.
            adapter = new AppSettingAdapter(context,installedApps,installedAppDetailsDao);
            appList.setAdapter(adapter);
            // Started only after appList and progressBar are found, because the task's UI
            // callbacks use both.
            loadTask.execute();
            AppLogger.logInfo("[App_Setting_Page] END onCreate() ");

        } catch (Exception e)
        {
            ErrorLogger.getInstance(context).log("[App_Setting_Page] inside onCreate() Exception is :"+e.toString());
        }

    }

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
            ErrorLogger.getInstance(this).log("[App_Setting_Page] inside setToolbar() Exception : " + e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_setting_menu, menu);
        MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(myActionMenuItem);
        // Each text change in the search box now reaches onQueryTextChange.
        searchView.setOnQueryTextListener(this);
        return true;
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

    public void selectAll(View view)
    {
        try
        {
            AppLogger.logInfo("[App_Setting_Page] inside selectAll() ");
            // Marks every stored row allowed; deSelectAll does the same with false, marking them
            // blocked.
            updateStatus(true);

        } catch (Exception e)
        {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[App_Setting_Page] inside selectAll() Exception is :"+e.toString());
        }
    }

    public void deSelectAll(View view)
    {
        try
        {
            AppLogger.logInfo("[App_Setting_Page] inside deSelectAll() ");
            updateStatus(false);

        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[App_Setting_Page] inside deSelectAll() Exception is :" + e.toString());
        }
    }

    /**
     * With no query, all rows are ordered by Status and then AppName. With a query, rows whose
     * AppName contains it anywhere, through LIKE with % on both sides, are ordered by AppName
     * only. For example, "cam" matches "Webcam", and an empty query becomes "%%", which matches
     * every row.
     */
    private void updateAdapter(String query)
    {
        try {
            if (query == null)
              {
                QueryBuilder<AppInfo3> query3 = installedAppDetailsDao.queryBuilder();
                query3.orderAsc(InstalledAppDetailsDao.Properties.Status, InstalledAppDetailsDao.Properties.AppName);
                installedApps = query3.build().list();
            }
            else
            {
                QueryBuilder query3 = installedAppDetailsDao.queryBuilder();
                query3.where(InstalledAppDetailsDao.Properties.AppName.like("%" + query + "%"));
                query3.orderAsc(InstalledAppDetailsDao.Properties.AppName);
                installedApps = query3.build().list();
            }

            if(statusMode)
            {
                // The suspended list is read on each call. An app is "allowed" when an
                // AppIdentifier built from its name is in that list, so matching relies on
                // AppIdentifier equality. Every other app, and all apps when the items list is
                // null, becomes "blocked". These changes are made in memory only and are not
                // written to the table.
                List<AppIdentifier> allowedAppsNamesList = ConfigStore2.getSuspendedAppsList(context).getItems();
                for (int i = 0; i < installedApps.size(); i++)
                {
                    if (allowedAppsNamesList != null && allowedAppsNamesList.contains(new AppIdentifier(installedApps.get(i).getName())))
                    {
                        installedApps.get(i).setDescription("allowed");
                    } else {
                        installedApps.get(i).setDescription("blocked");
                    }
                }

            }
            // A fresh adapter is built on every refresh instead of updating the old one, so the
            // adapter field always wraps the current list.
            adapter = new AppSettingAdapter(context,installedApps,installedAppDetailsDao);
            appList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[App_Setting_Page] inside updateAdapter() Exception is :" +ex.toString());
        }

    }



    @Override
    public boolean onQueryTextSubmit(String query) {
        AppLogger.logInfo("[App_Setting_Page] inside onQueryTextSubmit() query : "+query);
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        try
        {
            AppLogger.logInfo("[App_Setting_Page] inside onQueryTextChange() newText : "+newText);
            // Each change in the search text runs a new database query on the UI thread.
            updateAdapter(newText);
            AppLogger.logInfo("[App_Setting_Page] inside onQueryTextChange() "+installedApps.size());

        } catch (Exception e)
        {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[App_Setting_Page] inside onQueryTextChange() Exception is :"+ e.toString());
        }
        return false;
    }

    /**
     * Loads every row without a filter and sets each description to "allowed" for true or
     * "blocked" for false. Each row is written with its own update call, then the list is
     * refreshed from the table. With statusMode on, updateAdapter then overrides these values in
     * the display from the suspended list.
     */
    private void updateStatus(boolean status) {
        try
        {
            QueryBuilder<AppInfo3> query =installedAppDetailsDao.queryBuilder();
            List<AppInfo3> installedAppsList = query.list();

            for(AppInfo3 app:installedAppsList)
            {
                app.setDescription(status ? "allowed" : "blocked");
                AppLogger.logInfo("[App_Setting_Page] inside updateStatus() "+app.getDescription());
                installedAppDetailsDao.update(app);
            }
            updateAdapter(null);
        } catch (Exception e)
        {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[App_Setting_Page] inside updateStatus() Exception is :" + e.toString());
        }
    }

    /**
     * Writes one app's row back to the installed-app table.
     */
    static void updateAppInfo(AppInfo3 app) {
        ((MyApplication) MyApplication.getAppContext()).getDaoSession().getInstalledAppDetailsDao().update(app);
    }

    /**
     * Runs on loadTask's background thread. An empty table is filled straight from the device's
     * app list; otherwise the stored allowed rows are merged with a fresh device list and written
     * back.
     */
    List<AppInfo3> loadInstalledApps() {
        List<AppInfo3> installedApps = new ArrayList<>();
        try
        {
                QueryBuilder<AppInfo3> query = installedAppDetailsDao.queryBuilder();
                query.orderAsc(InstalledAppDetailsDao.Properties.Status, InstalledAppDetailsDao.Properties.AppName);

                installedApps = query.build().list();
                // On first use the table is empty, so the device list is stored as it is.
                if (installedApps == null || installedApps.size() == 0)
                {
                    installedApps=InstalledAppsLoader.getInstalledApps(MyApplication.getAppContext());

                    // A null loader result is left as the return value, and onPostExecute logs it.
                    if (installedApps != null)
                    {
                        installedAppDetailsDao.insertOrReplaceInTx(installedApps);
                        AppLogger.logInfo( "[App_Setting_Page] inside web_set() installedApps Size : "+installedApps.size());
                    } else {
                        AppLogger.logInfo( "[App_Setting_Page] inside web_set() InstalledApps list is NULL");
                    }
                }
                else
                    {

                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[App_Setting_Page] inside web_set() installedApps.size() : "+ installedApps.size());
                        // On every later load the device list is read again to pick up newly
                        // installed apps.
                        List<AppInfo3> installedApps2 = InstalledAppsLoader.getInstalledApps(MyApplication.getAppContext());
                        AppLogger.logInfo("App_Setting_Page inside web_set "+installedApps2.size());

                        // Only stored rows whose description equals "allowed", ignoring case, take
                        // part in the merge; stored blocked rows drop out.
                        List<AppInfo3> dummyList = installedApps.stream().filter(x -> x.getDescription().equalsIgnoreCase("allowed")).collect(Collectors.toList());
                        AppLogger.logInfo("App_Setting_Page inside web_set "+dummyList.size());

                        // Stored "allowed" entries win over freshly loaded ones with the same name
                        installedApps = new ArrayList<>(
                                Stream.of(dummyList, installedApps2)
                                        .flatMap(Collection::stream)
                                        .collect(Collectors.toMap(
                                                AppInfo3::getName,
                                                app -> app,
                                                (o1,o2) -> o1 == null ? o2 :  o1)).values());
                        // Keyed by name with the allowed list first, and the merge keeps o1, which
                        // is set. For example, stored allowed {A} plus device {A, B} gives the
                        // stored A and a fresh B. A stored blocked A would give the fresh device A
                        // instead, and allowed apps no longer on the device stay. values() comes
                        // in HashMap order, not sorted.
                        AppLogger.logInfo("App_Setting_Page inside web_set "+installedApps.size());
                        // insertOrReplaceInTx writes the merged rows in one transaction; it
                        // deletes nothing, so table rows missing from the merge are not removed by
                        // this call.
                        installedAppDetailsDao.insertOrReplaceInTx(installedApps);
                    }
        } catch (Exception e)
        {
            // On an exception the method returns whatever installedApps held at that point, which
            // may be the unmerged table rows.
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[App_Setting_Page] inside web_set() Exception is :" +e.toString());

        }
        return installedApps;
    }
}
