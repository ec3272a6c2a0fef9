/*
 * Serves as a menu that sends the user to separate pages for app settings, web URLs, miscellaneous
 * options, password and Wi-Fi. Most handlers first call AnalyticsHelper.checkContextPermission
 * with a label string. The app, web URL and miscellaneous handlers show a notice dialog instead of
 * their page while ConfigStore2.getUpgradeStatus() is true. onCreate must run first, as it sets
 * the context field used for logging and decides whether the Wi-Fi row appears.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

/**
 * Entry point to the kiosk's settings pages.
 */
public class KioskSecureSettingScreen extends AppCompatActivity{
    /**
     * Row for the Wi-Fi entry; onCreate decides whether it is shown.
     */
    private RelativeLayout wifiSettingLayout;
    private Context context;

    /**
     * The arrow added here reaches onOptionsItemSelected as android.R.id.home. Nothing is set when
     * the theme gives no action bar.
     */
    private void setupToolbar(){

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            }
        }catch (Exception e){
           ErrorLogger.getInstance(this).log("[KioskSecureSettingScreen] inside setToolbar() Exception : " + e.toString());
        }

    }


    // Alert
    public void showAlert(String title, String msg) {
        // Builds a single-button dialog whose handler is empty, so pressing the button just
        // dismisses it. Linkify makes links in the message tappable, and it runs after show()
        // because the message view exists only once the dialog is shown.
        try {
            AlertDialog ad = new AlertDialog.Builder(KioskSecureSettingScreen.this)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            TextView textView = (TextView) ad.findViewById(android.R.id.message);
            Linkify.addLinks(textView, Linkify.ALL);
        }catch (Exception e){
            // Logs through the context field, which onCreate sets.
            ErrorLogger.getInstance(context).log("[KioskSecureSettingScreen] inside showAlert() Exception is :" +e.toString());
        }
    }

    /**
     * Opens the app settings page unless an upgrade is flagged, in which case the notice is shown.
     * The View argument is not used.
     */
    public void manageApps(View view){
        try {
            AnalyticsHelper.checkContextPermission(KioskSecureSettingScreen.this,getString(R.string.manage_apps));
            if (ConfigStore2.getUpgradeStatus()){
                showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.open_setting_admin));
            }
            else {
                Intent intent = new Intent(KioskSecureSettingScreen.this, App_Setting_Page.class);
                startActivity(intent);
            }
        }catch (Exception e){
            ErrorLogger.getInstance(KioskSecureSettingScreen.this).log("[KioskSecureSettingScreen] inside manageApps() Exception is : " + e.toString());
        }
    }

    /**
     * Never opens a page: after the check it always shows the notice.
     */
    public void manageWebCat(View view){
        try {
            AnalyticsHelper.checkContextPermission(KioskSecureSettingScreen.this,getString(R.string.manage_vpn_cat));
            showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.open_setting_admin));
        }catch (Exception e){
            ErrorLogger.getInstance(KioskSecureSettingScreen.this).log("[KioskSecureSettingScreen] inside manageApps() Exception is : " + e.toString());
        }
    }

    /**
     * Uses the same upgrade gate as manageApps, with the web URL screen as the target.
     */
    public void manageWebURL(View view){
        try {
            AnalyticsHelper.checkContextPermission(KioskSecureSettingScreen.this,getString(R.string.manage_apps));
            if (ConfigStore2.getUpgradeStatus())
                showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.open_setting_admin));
            else{
                Intent intent = new Intent(KioskSecureSettingScreen.this, ViewWebURLScreen.class);
                startActivity(intent);
            }
        }catch (Exception e){
            ErrorLogger.getInstance(KioskSecureSettingScreen.this).log("[KioskSecureSettingScreen] inside manageApps() Exception is : " + e.toString());
        }
    }
    /**
     * Logs on entry and skips the permission check, then applies the upgrade gate.
     */
    public void miscSettings(View view){
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskSecureSettingScreen] inside miscSettings() ");
            if (ConfigStore2.getUpgradeStatus())
                showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.open_setting_admin));
            else{
                Intent intent = new Intent(KioskSecureSettingScreen.this, Misc_Setting_Page.class);
                startActivity(intent);
            }
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[KioskSecureSettingScreen] inside miscSettings() Exception is :" +e.toString());
        }
    }

    /**
     * Delegates to the default, which finishes the screen without relaunching the kiosk.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk_secure_setting_screen);
        try {
            // Assigned first so later error logging here and in showAlert has a context.
            context = this;
            setupToolbar();
            wifiSettingLayout = (RelativeLayout) findViewById(R.id.wifi_setting_rl);
            // Either flag is enough to show the row. With both false the row is set to GONE and
            // takes no space.
            if (ConfigStore.getShowWifi(this) || ConfigStore.getToggleWifi(context))
                wifiSettingLayout.setVisibility(View.VISIBLE);
            else
                wifiSettingLayout.setVisibility(View.GONE);
        }catch (Exception e){
            ErrorLogger.getInstance(this).log("[KioskSecureSettingScreen] inside onCreate() Exception is :" +e.toString());
        }

    }

    /**
     * Returns true for every item; only the home arrow acts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
    /**
     * Opens the password screen with no permission check or upgrade gate.
     */
    public void updatePassword(View view) {
        try {
            Intent intent = new Intent(KioskSecureSettingScreen.this, ChangePasswordScreen.class);
            startActivity(intent);
        }catch (Exception e){
            ErrorLogger.getInstance(this).log("[KioskSecureSettingScreen] inside updatePassword() Exception is : " + e.toString());
        }
    }
    /**
     * Starts WifiSetting with FLAG_ACTIVITY_NEW_TASK after the permission check. The upgrade
     * status does not gate it.
     */
    public void wifi_setting(View view){
        try {
            AnalyticsHelper.checkContextPermission(KioskSecureSettingScreen.this,getString(R.string.kiosk_wifi_set));
            Intent intent = new Intent(KioskSecureSettingScreen.this, WifiSetting.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch (Exception e){
            ErrorLogger.getInstance(this).log("[KioskSecureSettingScreen] inside wifi_setting() Exception is : " + e.toString());
        }

    }
}
