/*
 * Lists the restriction names stored under the "restrictions" key as a read-only list. onCreate
 * reads the stored strings, drops repeats and binds them to a simple list adapter. onStart runs
 * the analytics permission check for this screen.
 */
package com.norribex.vantage.vantagemdm.ui.policies;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.HashSet;

public class RestrictionPolicyScreen extends AppCompatActivity {

    private ListView restrictionList;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restriction_policy_screen);
        try {
            // Set first so the catch block below has a context for the logger even when a later
            // step throws.
            context = getApplicationContext();
            PreferenceStore preferenceStore = new PreferenceStore(context);
            restrictionList = (ListView) findViewById(R.id.restriction_list);

            ArrayList<String> arrListMod = preferenceStore.getStringList("restrictions");

            // drop duplicate entries
            HashSet hs = new HashSet();
            // A HashSet keeps no order, so rows can appear in a different order from the stored
            // list; e.g. ["wifi", "camera", "wifi"] becomes two rows in hash order. A null stored
            // list makes addAll throw, which the catch logs.
            hs.addAll(arrListMod);
            ArrayList finalmodes = new ArrayList(hs);


            ArrayAdapter<String> mModeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, finalmodes);
            restrictionList.setAdapter(mModeAdapter);

        }catch (Exception e){
            ErrorLogger.getInstance(context).log("["+RestrictionPolicyScreen.class.getSimpleName()+"] inside onCreate() Exception : " + e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.checkActivityPermission(RestrictionPolicyScreen.this,getString(R.string.rest_pol_scr));
    }
}
