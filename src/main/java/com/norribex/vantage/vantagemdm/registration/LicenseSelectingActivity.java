/*
 * Lets the user pick one license from a list and records the choice in MainUserInfo. onCreate sets
 * the layout and fills the list from MainUserInfo.licenseLabels. It then loads details for the
 * index held in MainUserInfo.licenseCount. Each row tap writes the new index back to
 * MainUserInfo.licenseCount and LicenseAdapter.coloredPosition, then reloads the details from the
 * matching JSON entry in MainUserInfo.licenses, which fills licenseDetails and
 * MainUserInfo.selectedLicenseKey. The next button moves on to DeviceRegisterActivity only when a
 * network is available. Both the hardware and the on-screen back action return to SignUPINActivity
 * for sign-in.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantage.vantagemdm.adapter.LicenseAdapter;
import com.norribex.vantage.vantagemdm.network.NetworkUtil;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import org.json.JSONObject;

/**
 * this activity is mainly used to select a license which is to be used with a device.
 */
public class LicenseSelectingActivity extends Activity {
    private ListView licenseListView;
    ArrayAdapter<String> licenseAdapter;
    /**
     * Holds the label, expiration date and remaining devices of the selected license at indexes 0,
     * 1 and 2. An empty string is stored when a field is missing or null.
     */
    String [] licenseDetails = new String[3];
    /**
     * Null until onCreate assigns it.
     */
    Context appContext=null;


    /**
     * on click of next button (button at bottom of the screen), deviceRegister activity is called
     * @param view
     */
    public void goToUserSelectionActivity(View view) {
        try {
            // Without a network, shows the connection error dialog and stays on this screen. With
            // one, opens DeviceRegisterActivity and finishes this activity.
            if (NetworkUtil.isNetworkAvailable(this)) {
                Intent intent = MpcUtil.buildIntent(appContext, DeviceRegisterActivity.class);
                startActivity(intent);
                finish();
            } else {
                String title = getResources().getString(R.string.connection_error_message_title);
                String message = getResources().getString(R.string.connection_error_message);
                showAlertDialog(title, message);

            }
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[LicenseSelectingActivity]: Exception occured inside goToUserSelectionActivity");
        }
    }

    /**
     * on phone's back button click, SignupIn Activity will be called
     */

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity by default. The sign-in screen is
        // then started explicitly, so back always leads to SignUPINActivity in sign-in mode.
        super.onBackPressed();
        try {
            AppLogger.logInfo("LicenseSelectingActivity inside onBackPressed  :");
            Intent intent = MpcUtil.buildIntent(appContext, SignUPINActivity.class);
            intent.putExtra("launchActivity", "signin");
            startActivity(intent);
            finish();
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[LicenseSelectingActivity]: Exception occured inside onBackPressed");
        }
    }

    /**
     * here activity_license_selecting content view is set and calling initialisation of all the UI components in this activity
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_license_selecting);
            appContext = getApplicationContext();
            initializeViews();
            // Loads details for the index kept from an earlier selection, so MainUserInfo.licenses
            // must already hold that index. Otherwise the lookup throws and the error is logged
            // inside loadLicenseDetails.
            loadLicenseDetails(MainUserInfo.licenseCount);

        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[LicenseSelectingActivity]: Exception occured inside onCreate");
        }
    }

    /**
     * on click of the back button on the screen, SignupIn Activity will be called for sign-in
     * @param view
     */

    public void pressBackButton(View view) {
        // Same navigation as onBackPressed, but without the default back handling.
        try {
            AppLogger.logInfo("LicenseSelectingActivity inside pressBackButton  :");
            Intent intent = MpcUtil.buildIntent(appContext, SignUPINActivity.class);
            intent.putExtra("launchActivity", "signin");
            startActivity(intent);
            finish();
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[LicenseSelectingActivity]: Exception occured inside pressBackButton");
        }
    }

    /**
     * initializing all the UI components of this screen.
     */
    private void initializeViews() {
        try {

            licenseListView = (ListView) findViewById(R.id.license_list_view);
            // The row order must match MainUserInfo.licenses, because a tapped position is used
            // directly as an index into that array.
            licenseAdapter = new LicenseAdapter(this, R.layout.license_list_item_textview, MainUserInfo.licenseLabels);
            licenseListView.setAdapter(licenseAdapter);
            licenseListView.setItemChecked(0, true);
            licenseListView.setBackgroundResource(R.drawable.rounded_corners_selected);
            licenseListView.setCacheColorHint(0);
            // The static LicenseAdapter.coloredPosition receives the same saved index that
            // onCreate then loads details for.
            LicenseAdapter.coloredPosition = MainUserInfo.licenseCount;
            licenseListView.setSelector(R.drawable.list_selector);
            LicenseAdapter.coloredPosition = MainUserInfo.licenseCount;
            // A tap stores the position in both static fields and calls notifyDataSetChanged, so
            // the adapter redraws its rows with the new coloredPosition, then reloads the details.
            // For example, tapping the third row sets both fields to 2 and reads entry 2 of
            // MainUserInfo.licenses.
            licenseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AppLogger.logInfo("Inside setOnItemClickListener coloredPosition" + position);
                    MainUserInfo.licenseCount = position;
                    LicenseAdapter.coloredPosition = MainUserInfo.licenseCount;
                    licenseAdapter.notifyDataSetChanged();
                    loadLicenseDetails(position);
                }
            });
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).logError(e.toString() + "[DeviceAlreadyRegisterActivity]: Exception occured inside intializeViews");
        }
    }

    /**
     * method to show alert dialog.
     *
     * @param title
     * @param message
     */
    public void showAlertDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }
    /**
     * this method will get all the details of the license which is currently selected by the user like lisense label , expiration date etc.
     */
    private void loadLicenseDetails(int coloredPosition) {
        try {
            AppLogger.logInfo("inside getLicenseDetails :" + MainUserInfo.licenses.length());

            // get throws if coloredPosition is outside the array, and the cast throws if the entry
            // is not a JSONObject. In either case the catch logs the error, and licenseDetails and
            // selectedLicenseKey keep their earlier values.
            JSONObject map = (JSONObject) MainUserInfo.licenses.get(coloredPosition);

            AppLogger.logInfo("Map :" + map.length());

            // licenseLabel is required: getString throws when it is missing, which skips every
            // update below.
            licenseDetails[0] = map.getString("licenseLabel");

            // isNull is true both for a missing key and for an explicit JSON null, so either gives
            // an empty string. For example, {"licenseLabel":"A","remainingDevices":5} yields ["A",
            // "", "5"] and an empty selectedLicenseKey.
            if (!map.isNull("expirationDate")) {
                licenseDetails[1] = map.getString("expirationDate");
            } else {
                licenseDetails[1] = "";
            }

            if (!map.isNull("remainingDevices")) {
                licenseDetails[2] = map.getString("remainingDevices");
            } else {
                licenseDetails[2] = "";
            }

            if (!map.isNull("licenseKey")) {
                // The key goes into the static MainUserInfo.selectedLicenseKey, which changes only
                // when this method gets past the label read.
                MainUserInfo.selectedLicenseKey = map.getString("licenseKey");
            } else {
                MainUserInfo.selectedLicenseKey = "";
            }

            AppLogger.logInfo("licenseLabel in adapter detected:" + licenseDetails[0]);
            AppLogger.logInfo("expirationDate :" + licenseDetails[1]);
            AppLogger.logInfo("remainingDevices :" + licenseDetails[2]);
            AppLogger.logInfo("selectedLicenseKey :" + MainUserInfo.selectedLicenseKey);

        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[LicenseSelectingActivity]: Exception occured inside getLicense Detail");
        }

    }
}
