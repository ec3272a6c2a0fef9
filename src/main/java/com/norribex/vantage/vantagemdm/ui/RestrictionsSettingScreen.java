/*
 * Toggles three device restrictions from one settings screen and keeps a check icon for each in
 * step with its state. Wi-Fi and cellular data go through Knox policy objects when
 * AdminPolicyStatus reports Knox support. Bluetooth always uses a flag saved in ConfigStore, and
 * so does Wi-Fi when Knox is not supported. onCreate hides each icon whose restriction is
 * currently off, and each click handler reads the current state, flips it and shows or hides the
 * matching icon. The handlers and onCreate wrap their work in try blocks whose exceptions are only
 * logged through ErrorLogger.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.knox.AdminPolicyStatus;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.wifi.WiFiManager;
import com.norribex.vantagemdm.kiosk.R;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.net.wifi.WifiPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public class RestrictionsSettingScreen extends AppCompatActivity {
    private Context context;

    private ImageView wifiIcon;
    private ImageView bluetoothIcon;
    private ImageView cellularDataIcon;
    private RelativeLayout allowCellDataLayout;

    /**
     * Set in onCreate only when Knox is supported and stays null otherwise, so every use of it
     * sits behind the same Knox check.
     */
    private EnterpriseDeviceManager deviceManager;
    /**
     * wifiPolicy and restrictionPolicy are read only by onCreate; the click handlers fetch fresh
     * policy objects from deviceManager instead.
     */
    private WifiPolicy wifiPolicy;
    private RestrictionPolicy restrictionPolicy;


    private void setToolbar() {
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance(this).log(
                    "[PermissionEnablerScreen] inside setToolbar() Exception "
                            + ": " + ex.toString());
        }
    }

    /**
     * Click handler for the cellular data row. If cellular data is currently blocked it is allowed
     * and the icon shown; otherwise it is blocked and the icon hidden. Without Knox it only shows
     * a toast and changes nothing, and onCreate already hides this row in that case.
     */
    public void AllowCellData(View view) {
        try {
            if (AdminPolicyStatus.getInstance().isKnoxSupported()) {
                RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
                if (!restrictionPolicy.isCellularDataAllowed()) {
                    cellularDataIcon.setVisibility(View.VISIBLE);
                    restrictionPolicy.setCellularData(true);
                } else {
                    cellularDataIcon.setVisibility(View.GONE);
                    restrictionPolicy.setCellularData(false);
                }
            } else {
                Toast.makeText(this, "Device is not supported Knox", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance(this).log(
                    "[KioskLauncherScreen] inside wifi_setting() Exception is : "
                            + ex.toString());
        }
    }

    /**
     * Flips the stored Bluetooth access flag, showing the icon when access becomes allowed and
     * hiding it when access becomes denied. No Knox call is made, so the effect rests on whatever
     * code reads ConfigStore.getBtAccess.
     */
    public void allowBT(View v) {
        try {
            if (!ConfigStore.getBtAccess(MyApplication
                    .getAppContext())) {
                ConfigStore.setBtAccess(
                        MyApplication.getAppContext(), true);
                bluetoothIcon.setVisibility(View.VISIBLE);
            } else {
                ConfigStore.setBtAccess(
                        MyApplication.getAppContext(), false);
                bluetoothIcon.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance(this).log(
                    "[KioskLauncherScreen] inside wifi_setting() Exception is : "
                            + ex.toString());
        }
    }

    /**
     * Flips Wi-Fi access. With Knox the policy's permission to change Wi-Fi state is toggled;
     * without Knox the ConfigStore flag is toggled instead.
     */
    public void allowWifi(View view) {
        try {
            if (AdminPolicyStatus.getInstance().isKnoxSupported()) {
                WifiPolicy wifiPolicy = deviceManager.getWifiPolicy();
                if (!wifiPolicy.isWifiStateChangeAllowed()) {
                    wifiIcon.setVisibility(View.VISIBLE);
                    wifiPolicy.setWifiStateChangeAllowed(true);
                } else {
                    wifiIcon.setVisibility(View.GONE);
                    wifiPolicy.setWifiStateChangeAllowed(false);
                }
            } else {
                if (!ConfigStore.getWifiAccess(MyApplication
                        .getAppContext())) {
                    ConfigStore.setWifiAccess(
                            MyApplication.getAppContext(), true);
                    wifiIcon.setVisibility(View.VISIBLE);
                } else {
                    ConfigStore.setWifiAccess(
                            MyApplication.getAppContext(), false);
                    wifiIcon.setVisibility(View.GONE);
                    // Only in the non-Knox path does turning access off also close Wi-Fi at once
                    // through WiFiManager; the Knox path changes the permission alone.
                    WiFiManager.getInstance(MyApplication.getAppContext()).closeWifi();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance(this).log(
                    "[KioskLauncherScreen] inside disable_kiosk_setting() Exception is : "
                            + ex.toString());
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restrictions_setting_screen);
        try {
            context = this;
            setToolbar();

            // The icons are only ever hidden here, never made visible, so each one keeps the
            // visibility the layout gives it unless its restriction is currently off.
            wifiIcon = (ImageView) findViewById(R.id.wifi_icon);
            bluetoothIcon = (ImageView) findViewById(R.id.bluetooth_icon);
            cellularDataIcon = (ImageView) findViewById(R.id.cellular_data_icon);
            allowCellDataLayout = (RelativeLayout) findViewById(R.id.allw_cell_data_rl);
            // The policies are fetched before the checks below, which dereference them whenever
            // Knox is supported.
            if (AdminPolicyStatus.getInstance().isKnoxSupported()) {
                deviceManager = EnterpriseDeviceManager.getInstance(context);
                wifiPolicy = deviceManager.getWifiPolicy();
                restrictionPolicy = deviceManager.getRestrictionPolicy();
            }
            if (AdminPolicyStatus.getInstance().isKnoxSupported()) {
                if (!wifiPolicy.isWifiStateChangeAllowed()) {
                    wifiIcon.setVisibility(View.GONE);
                }
            } else {

                if (!ConfigStore.getWifiAccess(MyApplication
                        .getAppContext())) {
                    wifiIcon.setVisibility(View.GONE);
                }
            }
            if (!ConfigStore.getBtAccess(MyApplication
                    .getAppContext())) {
                bluetoothIcon.setVisibility(View.GONE);
            }
            if (AdminPolicyStatus.getInstance().isKnoxSupported()) {
                if (!restrictionPolicy.isCellularDataAllowed()) {
                    cellularDataIcon.setVisibility(View.GONE);
                }
            } else {
                // Without Knox there is no cellular control, so the whole row is hidden rather
                // than just its icon.
                allowCellDataLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance(this).log(
                    "[KioskSettingScreen] inside onCreate() Exception is :"
                            + ex.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home arrow closes the screen. True is returned for every item, so no
        // item falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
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
