/*
 * Lists stored raw log entries newest first and lets the user filter them by name through the
 * toolbar search view, clear them all, reload them or mark every entry as blocked. An AsyncTask
 * loads the entries once at creation while a progress bar shows. After that, updateAdapter runs on
 * the main thread for every search change and action, queries the DAO again and installs a new
 * RawLogAdapter on the RecyclerView. The logs field holds the latest query result and is what each
 * new adapter receives.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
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
import com.norribex.vantage.vantagemdm.adapter.RawLogAdapter;
import com.norribex.vantage.vantagemdm.model.DaoSession;
import com.norribex.vantage.vantagemdm.model.RawLogEntry;
import com.norribex.vantage.vantagemdm.model.RawLogModelDao;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class RawLogs_Page extends AppCompatActivity implements SearchView.OnQueryTextListener {
    DaoSession daoSession;
    RecyclerView recyclerView;
    RawLogModelDao rawLogDao;
    private Context context;
    private RawLogAdapter adapter;
    /**
     * Starts as an empty list so the adapter set in onCreate has data before the load task
     * finishes.
     */
    private List<RawLogEntry> logs = new ArrayList<>();
    private ProgressBar progressBar;

    private void setupToolbar() {
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).logError("[App_Setting_Page] inside setToolbar() Exception : " + e.toString());
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            AppLogger.logInfo("[App_Setting_Page] inside onQueryTextChange() newText : " + newText);
            updateAdapter(newText);
            AppLogger.logInfo("[App_Setting_Page] inside onQueryTextChange() " + logs.size());
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[App_Setting_Page] inside onQueryTextChange() Exception is :" + e.toString());
        }
        // Returning false leaves the SearchView to apply its default handling of text changes.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        AppLogger.logInfo("[App_Setting_Page] inside onQueryTextSubmit() query : " + query);
        // The query is only logged, since filtering already happened as the text changed; false
        // lets the SearchView run its default submit action.
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    AsyncTask loadTask = new AsyncTask<Object, Void, List<RawLogEntry>>() {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<RawLogEntry> doInBackground(Object[] objects) {
            try {
                return loadLogs();
            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[App_Setting_Page] inside doInBackground() Exception is :" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<RawLogEntry> aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (aVoid != null) {
                    // The loaded list is replaced, because updateAdapter(null) queries again on
                    // the main thread and builds a new adapter.
                    logs = aVoid;
                    updateAdapter(null);
                } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[App_Setting_Page] inside onPostExecute() aVoid is null");
                }
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[App_Setting_Page] inside onPostExecute() Exception is :" + e.toString());
            }
        }
    };

    /**
     * Takes a View so it can act as a click callback; it sets every stored entry's status to
     * "blocked".
     */
    public void deSelectAll(View view) {
        try {
            updateStatus(false);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[App_Setting_Page] inside deSelectAll() Exception is :" + e.toString());
        }
    }

    /**
     * Runs on the background thread. On a query failure it returns whatever list logs already
     * held, which starts as the empty list, rather than null.
     */
    List<RawLogEntry> loadLogs() {
        try {
            QueryBuilder<RawLogEntry> builder = rawLogDao.queryBuilder();
            builder.orderDesc(RawLogModelDao.Properties.TimeMillis);
            logs = builder.build().list();
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[App_Setting_Page] inside web_set() Exception is :" + e.toString());
        }
        return logs;
    }

    /**
     * A null filter lists all entries; any other text keeps only entries whose Name contains it,
     * so "cam" becomes the pattern "%cam%". Both branches order results newest first by
     * TimeMillis, and a new adapter replaces the old one instead of updating it.
     */
    private void updateAdapter(String newText) {
        try {
            if (newText == null) {
                QueryBuilder<RawLogEntry> builder = rawLogDao.queryBuilder();
                builder.orderDesc(RawLogModelDao.Properties.TimeMillis);
                logs = builder.build().list();
            } else {
                QueryBuilder<RawLogEntry> builder = rawLogDao.queryBuilder();
                builder.where(RawLogModelDao.Properties.Name.like("%" + newText + "%"));
                builder.orderDesc(RawLogModelDao.Properties.TimeMillis);
                logs = builder.build().list();
            }
            // The DAO is handed to the adapter together with the list.
            adapter = new RawLogAdapter(context, logs, rawLogDao);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[App_Setting_Page] inside updateAdapter() Exception is :" + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the try block so the catch handler has a context for the error logger.
        context = this;
        try {
            setContentView(R.layout.activity_raw_logs__page);
            AppLogger.logInfo("[App_Setting_Page] START onCreate() ");
            // The application context is cast to MyApplication to reach the shared DAO session.
            daoSession = ((MyApplication) MyApplication.getAppContext()).getDaoSession();
            rawLogDao = daoSession.getRawLogModelDao();
            setupToolbar();
            recyclerView = (RecyclerView) findViewById(R.id.application_list);
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(manager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter = new RawLogAdapter(context, logs, rawLogDao);
            recyclerView.setAdapter(adapter);
            // Started after the adapter and progress bar exist, because onPreExecute and
            // onPostExecute use them.
            loadTask.execute();
            AppLogger.logInfo("[App_Setting_Page] END onCreate() ");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[App_Setting_Page] inside onCreate() Exception is :" + e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_raw_logs_menu, menu);
        // The listener is attached to the menu item's search view here, so filtering works only
        // once the options menu has been created.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_clear:
                try {
                    // Removes every row from the table, so the following reload shows an empty
                    // list.
                    rawLogDao.deleteAll();
                    updateAdapter(null);
                } catch (Exception e) {
                    ErrorLogger.getInstance(this).logError("[RawLogs_Page] inside onOptionsItemSelected() Exception is :" + e.toString());
                }
                break;
            case android.R.id.home:
                this.finish();
                break;
        }
        // Returns true for every item, including ones neither case matches.
        return true;
    }

    public void refreshView(View view) {
        try {
            updateAdapter(null);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[App_Setting_Page] inside selectAll() Exception is :" + e.toString());
        }
    }

    /**
     * Loads all entries with no filter, writes the status to each one with a separate update, then
     * reloads the list; true gives "allowed" and false gives "blocked".
     */
    private void updateStatus(boolean isAllow) {
        try {
            List<RawLogEntry> enabledApps = rawLogDao.queryBuilder().list();
            for (RawLogEntry entry : enabledApps) {
                entry.setStatus(isAllow ? "allowed" : "blocked");
                rawLogDao.update(entry);
            }
            updateAdapter(null);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[App_Setting_Page] inside updateStatus() Exception is :" + e.toString());
        }
    }
}
