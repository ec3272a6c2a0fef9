/*
 * Shows the entries of MpcUtil.restrictedPackages as a multiple-choice list. When the button is
 * pressed, it gathers the checked entries into a String array stored under "selectedItems" in a
 * Bundle. onCreate must call initializeViews before it wires the adapter and the button listener,
 * since both use the fields that initializeViews fills.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;

public class ListViewMultipleSelectionActivity extends Activity implements View.OnClickListener {

    ListView listView;
    ArrayAdapter<String> itemAdapter;
    Button testButton;

    private void initializeViews() {
        listView = (ListView) findViewById(R.id.list);
        testButton = (Button) findViewById(R.id.testbutton);
    }

    @Override
    public void onClick(View arg0) {
        // The SparseBooleanArray may keep false entries for rows that were checked and then
        // unchecked, so valueAt is tested. For example, checking rows 0 and 2 and then unchecking
        // row 0 gives {0:false, 2:true}, and only row 2 is collected.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        ArrayList<String> selectedItems = new ArrayList<String>();
        for (int i = 0; i < checked.size(); i++) {
            // Item position in adapter
            int position = checked.keyAt(i);
            // Add item if it is checked
            if (checked.valueAt(i))
                selectedItems.add(itemAdapter.getItem(position));
        }

        String[] outputStrArr = new String[selectedItems.size()];

        for (int i = 0; i < selectedItems.size(); i++) {
            outputStrArr[i] = selectedItems.get(i);
        }

        // Put the selected items into a bundle
        Bundle conData = new Bundle();
        conData.putStringArray("selectedItems", outputStrArr);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view_multiple_selection);

        initializeViews();

        itemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, MpcUtil.restrictedPackages);
        // Assign adapter to ListView
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(itemAdapter);
        testButton.setOnClickListener(this);
    }

}
