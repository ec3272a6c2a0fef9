/*
 * Admin menu with two public View-taking click handlers, each of which first records the click
 * with AnalyticsHelper. RestrictionsSetting opens RestrictionsSettingScreen. disable_kiosk_setting
 * acts only when ConfigStore reports push notifications registered: it passes a ProfileState
 * marked enabled to DeviceRestrictionManager.enableKiosk and closes the screen. Otherwise it shows
 * a toast asking for server configuration. Each handler catches and logs its own exceptions, and
 * the back arrow finishes the activity.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.model.ProfileState;
import com.norribex.vantage.vantagemdm.manager.DeviceRestrictionManager;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

/**
 * Admin menu that opens the restriction settings or hands a ProfileState to enableKiosk.
 */
public class AdminSettingScreen extends AppCompatActivity {

    /**
     * App Context
     */
    private Context context;


    /**
     * Same action-bar setup as the other screens; skipped when no support action bar exists.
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
            ErrorLogger.getInstance(this).log("[PermissionEnablerScreen] inside setToolbar() Exception : " + e.toString());
        }
    }

    /**
     * Records the restriction click, then starts the restrictions screen with
     * FLAG_ACTIVITY_NEW_TASK; this activity is not finished, so it is still there after the
     * launch.
     */
    public void RestrictionsSetting(View view)
    {
        try
        {
            AnalyticsHelper.checkContextPermission((Context)this,getString(R.string.restriction_click));

            Intent intent=new Intent(this,RestrictionsSettingScreen.class);
            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (Exception e)
        {
            ErrorLogger.getInstance(this).log("[KioskLauncherScreen] inside wifi_setting() Exception is : " + e.toString());

        }
    }

    /**
     * The push-registration check gates the whole action: nothing on the device changes unless it
     * passes.
     */
    public void disable_kiosk_setting(View view)
    {
        try
        {
            AnalyticsHelper.checkContextPermission((Context)this,getString(R.string.kiosk_disable));
            if (ConfigStore.getPushNotificationRegistered(context))

            {
                ProfileState state = new ProfileState();
                // The profile carries only the enabled flag, set to true, before enableKiosk
                // receives it.
                state.setEnabled(true);
                DeviceRestrictionManager.getInstance(this).enableKiosk(state);
                // Reached only when enableKiosk returns without throwing; a throw is logged below
                // and the screen stays open.
                finish();
            }
            else
            {

                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[AdminSettingScreen] inside disable_kiosk_setting() Show : Kiosk dialog ->No kiosk settings so app not launching kiosk");
                // In the unregistered case the user gets a short toast, and a log entry records
                // that nothing was launched.
                Toast.makeText(this, "Please configure it from server first.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e)
        {
            ErrorLogger.getInstance(this).log("[KioskLauncherScreen] inside disable_kiosk_setting() Exception is : " + e.toString());

        }

    }

    /**
     * onBackPressed, onPause and onResume only call through to the superclass.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_setting_screen);
        try
        {
            // Must run before any click handler that reads context.
            context=this;
            setToolbar();
        } catch (Exception e)
        {
            ErrorLogger.getInstance(this).log("[KioskSettingScreen] inside onCreate() Exception is :"+e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item finishes the screen; every item reports as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
