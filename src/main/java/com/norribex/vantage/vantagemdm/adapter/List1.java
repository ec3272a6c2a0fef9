/*
 * Activity that lists the strings in the static headerValues, one row each. The statics are read
 * only in onCreate, so a change after the screen is created shows only when it is created again;
 * adapterName is only logged.
 */
package com.norribex.vantage.vantagemdm.adapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

/**
 * Shows the header lines (name, age, gender) of the entry chosen in the list that opened it;
 * the opener sets headerValues and its adapterName before starting it.
 */
public class List1 extends AppCompatActivity {

    public static String[] headerValues;
    public static String adapterName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_list1);
            AppLogger.logInfo("[List1] inside onCreate() opened from " + adapterName);
            ListView listView = (ListView) findViewById(R.id.list1_list_view);
            // With headerValues unset the list is shown empty instead of the adapter failing on a
            // null array.
            String[] lines = headerValues != null ? headerValues : new String[0];
            listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list1_item, R.id.list1_item_tv, lines));
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[List1] inside onCreate() Exception is : " + e.toString());
        }
    }
}
