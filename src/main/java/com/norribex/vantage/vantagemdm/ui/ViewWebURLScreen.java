/*
 * Hosts WebUrlFragment in a content frame under a back-arrow toolbar and adds an action-bar switch
 * that reads and writes the kiosk browser status in ConfigStore. Each toggle stores the new state
 * at once and does nothing else on this screen.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.ui.webfilter.WebUrlFragment;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

public class ViewWebURLScreen extends AppCompatActivity {

    /**
     * Set once in onCreate and placed into content_frame there.
     */
    Fragment fragment = null;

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
            ErrorLogger.getInstance(this).log("[ViewWebURLScreen] inside setToolbar() Exception : " + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_view_web_url_screen);
            setToolbar();

            fragment = WebUrlFragment.newInstance(0);

            if (fragment != null) {
                // The transaction has no back stack entry, so Back finishes the activity instead
                // of removing the fragment.
                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                fm.replace(R.id.content_frame, fragment);
                fm.commit();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[ViewWebURLScreen] inside onCreate() Exception is :" + e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.kiosk_browser_setting_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.kiosk_browser_menu);
        View view = menuItem.getActionView();
        final Switch switchAB = view.findViewById(R.id.switchAB);

        // The switch starts from the stored status, and its listener is attached after this so the
        // initial setChecked is not written back.
        if(ConfigStore.getKioskBrowserStatus()) {
            switchAB.setChecked(true);
        } else {
            switchAB.setChecked(false);
        }

        switchAB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the switch position directly; both branches amount to saving isChecked.
                if (isChecked) {
                    ConfigStore.setKioskBrowserStatus(true);
                } else {
                    ConfigStore.setKioskBrowserStatus(false);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen; every item is reported as handled.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }
}
