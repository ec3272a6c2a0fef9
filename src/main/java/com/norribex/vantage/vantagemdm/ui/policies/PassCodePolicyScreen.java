/*
 * Shows the stored passcode policy as a read-only list. onCreate loads the DeviceSettings saved
 * under the "passcode" key, turns each field not set to -1 into a "label   value" row, and hands
 * the rows to a simple list adapter. onStart then runs the analytics permission check for this
 * screen. A failure while building the list is logged, and the screen stays open.
 */
package com.norribex.vantage.vantagemdm.ui.policies;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.model.DeviceSettings;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;

public class PassCodePolicyScreen extends AppCompatActivity {


    private ListView passcodeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_code_policy_screen);
        try {
            passcodeList = (ListView) findViewById(R.id.passcode_list);
            PreferenceStore preferenceStore = new PreferenceStore(this);

            // Null when nothing is stored under "passcode"; the list is then bound with no rows.
            DeviceSettings hoursetting = preferenceStore.getObject("passcode", DeviceSettings.class);
            List mylist = new ArrayList<>();
            if (hoursetting != null) {
                // -1 marks a field as unset, so its row is left out; e.g. a poll interval of 5
                // gives the row "AutoLock   5", while -1 gives no row.
                if (hoursetting.getPollInterval() != -1) {

                    mylist.add("AutoLock   "+hoursetting.getPollInterval());
                }

                if (hoursetting.getBatteryLevel() != -1) {

                    mylist.add("FailedAttempts   "+hoursetting.getBatteryLevel());
                }

                if (hoursetting.getTimeout() != -1) {

                    mylist.add("MaximumPasscodeAge   "+hoursetting.getTimeout());
                }

                if (hoursetting.getBrightness() != -1) {

                    mylist.add("MinimumComplexCharacter   "+hoursetting.getBrightness());
                }

                if (hoursetting.getMaxRetries() != -1) {

                    mylist.add("PasscodeHistory   "+hoursetting.getMaxRetries());
                }

                if (hoursetting.getVolumeLevel() != -1) {

                    mylist.add("MinimumPasscodeLenght   "+hoursetting.getVolumeLevel());
                }
            }


            // Rows appear in the fixed order of the checks above, at most six.
            ArrayAdapter<String> mModeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mylist);
            passcodeList.setAdapter(mModeAdapter);


        } catch (Exception e) {
            // Catches failures from the view lookup, the preference read or the adapter, so a
            // throw before setAdapter leaves the list without rows.
            ErrorLogger.getInstance(this).
                    log("[" + PassCodePolicyScreen.class.getSimpleName() + "] inside onCreate() Exception : " + e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.checkActivityPermission(PassCodePolicyScreen.this, getString(R.string.pass_pol_scr));

    }
}
