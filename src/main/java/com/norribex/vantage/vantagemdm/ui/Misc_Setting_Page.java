/*
 * Builds the settings list at runtime: for each entry of SETTING_TITLES it inflates a
 * misc_setting_row, labels the switch with the title, shows the matching text from
 * MpcUtil.settingDescriptions and sets the switch from ConfigStore2.getMiscSetting. Each flip of a
 * switch is written straight through ConfigStore2.setMiscSetting, with no save step. The up arrow
 * closes the screen.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.model.KioskFeature;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Miscellaneous kiosk settings: one switch per setting described in MpcUtil.settingDescriptions,
 * read and saved through ConfigStore2's misc settings.
 */
public class Misc_Setting_Page extends AppCompatActivity {

    // The settings' titles, the keys of MpcUtil.settingDescriptions and of the stored settings map
    private static final Map<KioskFeature, String> SETTING_TITLES = new LinkedHashMap<KioskFeature, String>() {
        {
            // A LinkedHashMap keeps these entries in insertion order, which becomes the order of
            // the rows on screen; each title must match a key of settingDescriptions exactly, or
            // its row is left out.
            put(KioskFeature.LOCK_HOME_BUTTON, "Lock home button");
            put(KioskFeature.START_ON_DEVICE_REBOOT, "Start on device reboot");
            put(KioskFeature.WIFI_TOGGLE, "Wifi Toggle");
            put(KioskFeature.LOCK_NOTIFICATION_BAR, "Lock Notification Bar");
            put(KioskFeature.ALLOW_INTERNET_CONNECTION, "Allow internet connection");
            put(KioskFeature.LOCK_DEVICE_VOLUME_CONTROL, "Lock device volume control");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_misc_setting_page);
            if (getSupportActionBar() != null) {
                // The up arrow turned on here is handled in onOptionsItemSelected.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            LinearLayout settingsList = (LinearLayout) findViewById(R.id.misc_setting_list);
            LayoutInflater inflater = getLayoutInflater();
            for (Map.Entry<KioskFeature, String> setting : SETTING_TITLES.entrySet()) {
                // Declared final so that each row's listener captures its own feature, not the
                // loop's last one.
                final KioskFeature feature = setting.getKey();
                String title = setting.getValue();
                // A title missing from settingDescriptions gets no row; one present with a null
                // value gets a row with its description hidden.
                if (!MpcUtil.settingDescriptions.containsKey(title)) {
                    continue;
                }
                // attachToRoot is false, so the row is added to the list only at the end of the
                // iteration, once its views are filled in.
                View row = inflater.inflate(R.layout.misc_setting_row, settingsList, false);
                Switch settingSwitch = (Switch) row.findViewById(R.id.misc_setting_switch);
                TextView description = (TextView) row.findViewById(R.id.misc_setting_description);
                settingSwitch.setText(title);
                String descriptionText = MpcUtil.settingDescriptions.get(title);
                if (descriptionText != null) {
                    description.setText(descriptionText);
                } else {
                    description.setVisibility(View.GONE);
                }
                // The stored state is set before the listener is attached, so loading it does not
                // trigger a save.
                settingSwitch.setChecked(ConfigStore2.getMiscSetting(feature));
                settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppLogger.logInfo("[Misc_Setting_Page] inside onCheckedChanged() " + feature + " " + isChecked);
                        // Saved on every toggle.
                        ConfigStore2.setMiscSetting(feature, isChecked);
                    }
                });
                settingsList.addView(row);
            }
        } catch (Exception e) {
            // An exception ends the loop: rows added so far stay on screen and later settings get
            // none.
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[Misc_Setting_Page] inside onCreate() Exception is : " + e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finish returns to the previous
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
