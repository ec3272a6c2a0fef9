/*
 * Shows the emergency contacts stored in ConfigStore2 and places a phone call to one of them.
 * onStart runs the same sequence every time the screen becomes visible: it takes the application
 * context, loads names and numbers into the static arrays, builds the list, then marks position 0
 * as selected. Tapping a row dials that number immediately through ACTION_CALL. The call button
 * dials the currently selected number, which starts as the first entry. When no numbers are
 * loaded, the list and call button are hidden and the footer text stays shown.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.adapter.CallInfoAdapter;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.service.TaskProtector;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;

public class CallParrentActivity extends Activity
{
    /**
     * Assigned at the start of onStart, before loadAllowedNumbers and initializeViews read it.
     */
    Context context = null;

    /**
     * Static, so the values outlive a single instance. loadAllowedNumbers overwrites them only
     * when ConfigStore2 returns a list, so a null result keeps whatever an earlier load left.
     */
    public static String[] allowedNames, allowedNumbers;

    /**
     * The number the call button dials. It starts empty, is set to the first entry when the list
     * is built, and is set to a tapped row's number on click.
     */
    String selectedNumber = "";

    private ListView deviceListView;

    ArrayAdapter<String> listAdapter;

    private ProgressDialog progressDialog;

    /**
     * Expects ConfigStore2.getEmergencyNumbers to return a list whose element 0 is the names array
     * and element 1 the numbers array. A list of another shape throws a cast or index exception,
     * which is logged and leaves allowedNumbers unchanged.
     */
    private void loadAllowedNumbers() {

        try
        {
            AppLogger.logInfo(" allowedNumbersArray");

            ArrayList allArray = ConfigStore2.getEmergencyNumbers(context);

            if(allArray != null)
            {
                allowedNames = (String[]) allArray.get(0);
                allowedNumbers = (String[]) allArray.get(1);
            }
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "[CallParrentActivity]: Exception occured inside getallowedNumbersArray");

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.call_device_registration_success_screen);
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "[CallParrentActivity]: Exception occured inside onCreate");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void initializeViews() {

        try
        {
            RelativeLayout callBtnRelativeLayout = (RelativeLayout) findViewById(R.id.call_btn_relative_layout);
            TextView footerText = (TextView) findViewById(R.id.register_device_checkbox_text);
            footerText.setText(Html.fromHtml(getResources().getString(R.string.call_info_text)));
            deviceListView = (ListView) findViewById(R.id.device_already_register_list_view);

            // Only allowedNumbers is tested. An empty array passes this check and then throws at
            // index 0, which sends control to the catch below before the click listener is set.
            if (allowedNumbers != null)
            {
                footerText.setVisibility(View.GONE);
                selectedNumber = allowedNumbers[0];
                listAdapter = new CallInfoAdapter(CallParrentActivity.this, R.layout.call_device_listitem,allowedNumbers,allowedNames);
                deviceListView.setAdapter(listAdapter);
                deviceListView.setItemChecked(0, true);
                deviceListView.setBackgroundResource(R.drawable.rounded_corners_selected);

                deviceListView.setCacheColorHint(0);
                deviceListView.setSelector(R.drawable.list_selector);
                // Set to -99 only briefly: onStart calls selectItem(0) right after this method, so
                // the first row ends up highlighted.
                CallInfoAdapter.selectedPosition = -99;
                deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
                    {
                        // A tap both updates the selection and dials at once. The position indexes
                        // allowedNumbers directly, so the adapter's rows must line up with that
                        // array.
                        selectedNumber = allowedNumbers[position];

                        try
                        {
                            AppLogger.logInfo("inside CAllParentActivity selected number is :" + selectedNumber);
                            listAdapter.notifyDataSetChanged();
                            // A stored " 5551234 " becomes "tel:5551234" after trim. ACTION_CALL
                            // places the call directly rather than opening the dialer, which needs
                            // the CALL_PHONE permission.
                            String numberToDial = "tel:" + selectedNumber.trim() ;

                            Intent myCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse(numberToDial));
                            startActivity(myCallIntent);
                            // The label is set after the call is launched. AdvanceOptionsActivity
                            // writes the same field with the settings title before it opens system
                            // settings.
                            TaskProtector.lastAppLabel = "Phone";

                        }
                        catch (Exception e)
                        {
                            ErrorLogger.getInstance(context).log(e.toString() + "[CallParrentActivity]: Exception occured inside onItemClick");
                           e.printStackTrace();
                        }
                    }
                });
            }
            else
            {
                deviceListView.setVisibility(View.GONE);
                callBtnRelativeLayout.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "[CallParrentActivity]: Exception occured inside intializeViews");
        }

    }
    @Override
    protected void onStart() {
        super.onStart();
        context = getApplicationContext();

        loadAllowedNumbers();
        initializeViews();
        selectItem(0);

    }
    /**
     * Stores the position in the adapter's static field and redraws the list if one exists.
     * listAdapter stays null until contacts have been shown once.
     */
    private void selectItem(int position)
    {
        CallInfoAdapter.selectedPosition = position;
        if (listAdapter != null)
        {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void pressBackButton(View v)
    {
        try
        {
            finish();

        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "[CallParrentActivity]: Exception occured inside pressBackButton");
        }
    }

    /**
     * Dials selectedNumber only when numbers are loaded, so with no contacts the call button does
     * nothing.
     */
    public void createDeviceMapping(View v)
    {
        try
        {
            if(allowedNumbers != null)
            {
                String numberToDial = "tel:" + selectedNumber.trim() ;
                Intent myCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse(numberToDial));
                startActivity(myCallIntent);
                TaskProtector.lastAppLabel = "Phone";

            }
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "[CallParrentActivity]: Exception occured inside createDeviceMapping");

            if (this.progressDialog != null)
                this.progressDialog.dismiss();
        }
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        try
        {
            AppLogger.logInfo("inside onBackPressed  :");
            finish();
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "[CallParrentActivity]: Exception occured inside onBackPressed");
        }
    }
}
