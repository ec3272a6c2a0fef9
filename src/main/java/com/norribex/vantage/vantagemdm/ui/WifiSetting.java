/*
 * Shows the current Wi-Fi connection and a list of nearby networks the user can join. onCreate
 * reads config flags and puts the connected SSID in the header. When location permission and
 * location services allow scanning, it also builds the list; otherwise it asks for them, and the
 * list is filled later from onActivityResult, the settings-check callback or a restart. Between
 * onResume and onPause the activity listens to WiFiManager, and each callback rereads scan results
 * and runs refreshViews. The connected network is dropped from the list and shown in the header
 * instead, and a tapped row is joined through WiFiManager.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.adapter.WifiListAdapter;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.manager.PermissionManager;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.wifi.SecurityType;
import com.norribex.vantage.vantagemdm.wifi.WiFiManager;
import com.norribex.vantage.vantagemdm.wifi.listener.ConnectionListener;
import com.norribex.vantage.vantagemdm.wifi.listener.ScanResultsListener;
import com.norribex.vantage.vantagemdm.wifi.listener.WifiEventListener;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;

public class WifiSetting extends AppCompatActivity implements WifiEventListener, ConnectionListener, ScanResultsListener {

    /**
     * Obtained with getInstance in onCreate. The null checks in onResume, onPause and
     * onActivityResult cover the case where onCreate failed before this was assigned.
     */
    private WiFiManager wifiManager;

    private ListView wifiListView;

    private TextView ssidText;
    /**
     * toggleLayout takes the tap, toggleImage shows the on or off state, and toggleView is the
     * whole row, shown or hidden by the toggle flag.
     */
    private LinearLayout toggleLayout;
    private ImageView toggleImage;
    private LinearLayout toggleView;
    /**
     * Latest scan, shared by the click listener, onCreate and every callback. refreshViews removes
     * the connected network in place from the list it is given, and it is always given this field,
     * so after a refresh this list no longer holds the connected network.
     */
    private List<ScanResult> scanResults;

    /**
     * Joins the tapped network, set on the list wherever its adapter is made.
     */
    private final AdapterView.OnItemClickListener networkClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes scanResults directly. This lines up with the rows because each
            // refresh refills the adapter, in the same order, from a copy of this same list.
            ScanResult selectedResult = scanResults.get(position);
            // Looked up by SSID alone. A non-null result is a saved configuration whose networkId
            // can be enabled without asking for a password.
            WifiConfiguration selectedWifiConfig = wifiManager.getConfigFromConfiguredNetworksBySsid(selectedResult.SSID);
            SecurityType type = wifiManager.getSecurityType(selectedResult);
            // Secured types reuse a saved network by its id when one
            // exists and otherwise ask for a password. OPEN goes straight
            // to joinOpenNetwork with the SSID. Any other type does
            // nothing.
            if (type == SecurityType.WPA2 || type == SecurityType.WPA || type == SecurityType.WEP) {

                if (selectedWifiConfig != null) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onItemClick() selectedWifiConfig.SSID : " + selectedWifiConfig.SSID);
                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onItemClick() selectedWifiConfig.networkId : " + selectedWifiConfig.networkId);


                    // enableNetwork's boolean is only logged. The header and list change only if a
                    // connection callback arrives later.
                    boolean performConnection = wifiManager.enableNetwork(selectedWifiConfig.networkId);
                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onItemClick() connected : " + performConnection);
                } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onItemClick() selectedWifiConfig is NULL");

                    // The dialog builds the connection itself from the same ScanResult, so nothing
                    // else runs here after it opens.
                    showDialogForPassword(selectedResult);
                }

            } else if (type == SecurityType.OPEN) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onItemClick() connecting to OPEN Network  " + selectedResult.SSID);

                wifiManager.joinOpenNetwork(selectedResult.SSID);
            }
        }
    };

    /**
     * Application context, not the activity, assigned early in onCreate and used for config reads,
     * the list adapter and error logging.
     */
    private Context context;

    /**
     * Created once, either in onCreate when scan results exist or lazily in refreshViews. After
     * that it is only emptied and refilled, never replaced.
     */
    WifiListAdapter adapter;

    /**
     * Built while the activity is constructed, so it runs on the main thread, and connection
     * callbacks post their SSID here to set the header text. Only code 32 changes the view and
     * other codes are ignored. An exception, such as a failed String cast of obj, is logged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                super.handleMessage(message);
                switch (message.what) {
                    case 32: // connection succeeded
                        String connectedName = (String) message.obj;
                        ssidText.setText(connectedName);
                        break;

                }
            } catch (Exception e) {
                ErrorLogger.getInstance(context).logError("[WifiSetting] inside handleMessage() Exception is :" + e.toString());
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used when the location settings dialog is shown in
        // displayLocationSettingsRequest. Other codes are ignored.
        switch (requestCode) {
            case 1: // location settings resolution
                // The answer to the location dialog. OK scans and refreshes, since scanning can
                // now work, while Cancel closes the screen because the list cannot be filled
                // without location.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // User agreed to make required location settings changes.
                        try {
                            AppLogger.logInfo("[WifiSetting] User agreed to make required location settings changes.");

                            if (wifiManager != null) {
                                scanResults = wifiManager.getScanResults();
                                refreshViews(scanResults);
                            }
                        } catch (Exception e) {
                            ErrorLogger.getInstance(context).logError("[WifiSetting] inside onActivityResult() Exception : " + e.toString());
                        }

                        break;

                    case Activity.RESULT_CANCELED:
                        // User chose not to make required location settings changes.
                        try {
                            AppLogger.logInfo("[WifiSetting] User chose not to make required location settings changes.");

                            finish();
                        } catch (Exception e) {
                            ErrorLogger.getInstance(context).logError("[WifiSetting] inside onActivityResult() Exception : " + e.toString());
                        }

                        break;

                }
                break;

            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set outside the try, so a failure to inflate it is not caught by the
        // logging below.
        setContentView(R.layout.activity_wifi_setting);
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] START onCreate() ");

            // Only the application context is stored. Dialogs, the permission request and the
            // location resolution use the activity itself, because they need a window or a result.
            context = this.getApplicationContext();

            // Enables the up arrow. Its taps reach onOptionsItemSelected as android.R.id.home and
            // finish the activity.
            setToolBarProperties();

            // Only the GPS provider is checked. Later, on Android 6 and up, this flag decides
            // whether location settings are requested before scanning.
            boolean location = ((LocationManager) this.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);

            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() location : " + location);

            toggleView = (LinearLayout) findViewById(R.id.wifi_toggle_view);
            toggleLayout = (LinearLayout) findViewById(R.id.wifi_toggle_image_view_layout);
            toggleImage = (ImageView) findViewById(R.id.wifi_toggle_image_view);
            wifiListView = (ListView) findViewById(R.id.wifi_lv);
            ssidText = (TextView) findViewById(R.id.wifi_ssid_tv);

            wifiManager = WiFiManager.getInstance(MyApplication.getAppContext());

            // The toggle row's visibility comes from ConfigStore. The click listener below is
            // attached whether or not the row is shown.
            boolean showWifiToggle = ConfigStore.getToggleWifi(this);
            if (showWifiToggle) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() show Wireless Toggle button");

                toggleView.setVisibility(View.VISIBLE);

                if (wifiManager.isWifiEnabled()) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() WiFi enabled");

                    toggleImage.setImageResource(R.drawable.toggle_on_100);
                } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() WiFi disabled");

                    toggleImage.setImageResource(R.drawable.toggle_off_100);
                }

            } else {
                toggleView.setVisibility(View.GONE);
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() not show Wireless Toggle button");
            }

            toggleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image flips as soon as closeWifi or openWifi is called, without waiting
                    // for the radio to report its new state.
                    if (wifiManager.isWifiEnabled()) {
                        wifiManager.closeWifi();
                        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onClick() closing WiFi");
                        toggleImage.setImageResource(R.drawable.toggle_off_100);

                    } else {
                        wifiManager.openWifi();
                        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onClick() opening WiFi");
                        toggleImage.setImageResource(R.drawable.toggle_on_100);
                    }
                }
            });


            // Read before the permission and location checks, so the header shows the current
            // network even when the list cannot be built yet.
            WifiInfo connectInfo = wifiManager.getConnectionInfo();

            String connectedSSID = connectInfo.getSSID();

            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() connectedSSID : " + connectedSSID);

            // TextUtils.isEmpty also treats a null SSID as empty, so a missing connection shows
            // no_wifi_connected.
            if (!TextUtils.isEmpty(connectedSSID)) {

                // getSSID may wrap the name in double quotes, which ScanResult.SSID lacks. Cutting
                // the first and last character turns the 8-character quoted "Office" into the
                // 6-character Office, so the two can be compared.
                if (connectedSSID.startsWith("\"")) {
                    connectedSSID = connectedSSID.substring(1, connectedSSID.length() - 1);
                }

                AppLogger.logInfo("[WifiListAdapter] connectedSSID : " + connectedSSID);

                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() connectedSSID after subString : " + connectedSSID);

                ssidText.setText(connectedSSID);

            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() No NetworkConnected");
                ssidText.setText(R.string.no_wifi_connected);

            }


            // With this flag off the screen shows only the header and toggle: no permission
            // request, no location prompt and no list.
            boolean showwifi = ConfigStore.getShowWifi(context);

            if (showwifi) {
                // Location permission
                if (!PermissionManager.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {

                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() Location permission not granted showing permission dialog");
                    // Request code 122 is matched in onRequestPermissionsResult. On grant that
                    // method restarts the activity, so this branch is checked again with the
                    // permission in place.
                    PermissionManager.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 122);

                } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() permission granted already");

                    // From Android 6, WiFi scanning needs location services on. With GPS off the
                    // user is asked to turn it on first, and the list is filled from
                    // onActivityResult or the settings check callback.
                    if (!location && PermissionManager.isMarshmallowOrLater()) {

                        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() Display Location Settings Request");

                        displayLocationSettingsRequest(context);

                    } else {

                        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() location permission enabled");

                        connectInfo = wifiManager.getConnectionInfo();
                        connectedSSID = connectInfo.getSSID();

                        // May be null. A null list skips both the removal of the connected network
                        // and the adapter setup below.
                        scanResults = wifiManager.getScanResults();

                        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() wifiScanResults size is : " + (scanResults == null ? "NULL" : scanResults.size()));

                        if (!TextUtils.isEmpty(connectedSSID)) {

                            if (connectedSSID.startsWith("\"")) {
                                connectedSSID = connectedSSID.substring(1, connectedSSID.length() - 1);
                            }

                            AppLogger.logInfo("[WifiListAdapter] connectedSSID : " + connectedSSID);

                            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() connectedSSID : " + connectedSSID);

                            ssidText.setText(connectedSSID);


                            if (scanResults != null) {
                                // Removing an item shifts later items left, so i is stepped back
                                // to recheck the same index. With [A, B, B] and B connected: at
                                // i=1, B is removed, leaving [A, B]; i drops to 0 and comes back
                                // to 1, B is removed again, leaving [A], and the loop ends at size
                                // 1.
                                for (int i = 0; i < scanResults.size(); i++) {
                                    ScanResult result = scanResults.get(i);
                                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() SSID : " + result.SSID);

                                    if (result.SSID.equals(connectedSSID)) {
                                        scanResults.remove(i);
                                        i--;
                                    }
                                }
                            } else {
                                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onCreate() wifiScanResults : NULL");

                            }

                        } else {
                            // Unlike refreshViews, this branch resets the header when nothing is
                            // connected.
                            ssidText.setText(R.string.no_wifi_connected);
                        }


                        // With no scan results the adapter and click listener stay unset.
                        // refreshViews creates both the first time it runs.
                        if (scanResults != null) {
                            adapter = new WifiListAdapter(scanResults, context);
                            wifiListView.setAdapter(adapter);
                            wifiListView.setOnItemClickListener(networkClickListener);
                        } else {
                            ErrorLogger.getInstance(context).logError("[WifiSetting] inside onCreate() wifiScanResults : NULL");
                        }

                    }

                }


            } else {
                ErrorLogger.getInstance(context).logError("[WifiSetting] inside onCreate() Show Wireless Status is : false");

            }


        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[WifiSetting] inside onCreate() Exception : " + e.toString());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // true is returned for every item, marking each as handled here, though only the up arrow
        // does anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Clears the three listeners set in onResume, so this activity is no longer registered
        // with WiFiManager while paused or finishing.
        super.onPause();
        try {
            if (wifiManager != null) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onPause() ");

                wifiManager.clearEventListener();
                wifiManager.clearConnectionListener();
                wifiManager.clearScanListener();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[WifiSetting] inside onPause() Exception : " + e.toString());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 122 matches the request made in onCreate. For other codes only the superclass call runs.
        if (requestCode == 122) {

            try {
                // An empty grantResults, as when the request is interrupted, counts as a denial
                // and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ErrorLogger.getInstance(context).logError("[WifiSetting] inside onRequestPermissionsResult() Permission Enabled !");

                    // Finishing and starting the same intent reruns onCreate. This time it takes
                    // the granted-permission path, which checks location settings and builds the
                    // list.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);

                } else {
                    ErrorLogger.getInstance(context).logError("[WifiSetting] inside onRequestPermissionsResult() Permission Denied !");
                    finish();
                }
            } catch (Exception e) {
                ErrorLogger.getInstance(context).logError("[WifiSetting] inside onRequestPermissionsResult() Exception : " + e.toString());
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (wifiManager != null) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onResume() ");
                // Registering here, after onCreate, means callbacks only refresh views that
                // onCreate has already looked up.
                wifiManager.setEventListener(this);
                wifiManager.setConnectionListener(this);
                wifiManager.setScanListener(this);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[WifiSetting] inside onResume() Exception : " + e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the restart after permission is granted.
        AnalyticsHelper.checkActivityPermission(this, getString(R.string.wifi_setting_screen));

    }




    @Override
    public void onWifiEnabled(boolean result) {
        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onWifiEnabled() " + result);
        // Only a true result rescans. A false one is only logged and leaves the old list on
        // screen.
        if (result) {
            try {
                scanResults = wifiManager.getScanResults();
                refreshViews(scanResults);
            } catch (Exception e) {
                ErrorLogger.getInstance(context).logError("[WifiSetting] inside onWifiEnabled() Exception is : " + e.toString());
            }
        }
    }


    @Override
    public void onWiFiConnectFailure(String result) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onWiFiConnectFailure() " + result);
            Message message = handler.obtainMessage();
            message.what = 33; // connection failed
            // Quotes are stripped as in onCreate before the name is posted. The list is then
            // rescanned and redrawn whether or not the handler acts on the message.
            if (!TextUtils.isEmpty(result)) {
                if (result.startsWith("\"")) {
                    result = result.substring(1, result.length() - 1);
                }
            }
            message.obj = result;
            handler.sendMessage(message);

            scanResults = wifiManager.getScanResults();
            refreshViews(scanResults);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[WifiSetting] inside onWiFiConnectFailure() Exception : " + e.toString());
        }
    }

    @Override
    public void onWiFiConnectSuccess(String result) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onWiFiConnectSuccess() " + result);
            Message message = handler.obtainMessage();
            // The connected name goes through the handler as code 32 to set the header.
            // refreshViews then also sets the header from getConnectionInfo and removes that
            // network from the list.
            message.what = 32; // connection succeeded
            if (!TextUtils.isEmpty(result)) {
                if (result.startsWith("\"")) {
                    result = result.substring(1, result.length() - 1);
                }
            }
            message.obj = result;

            handler.sendMessage(message);

            scanResults = wifiManager.getScanResults();
            refreshViews(scanResults);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[WifiSetting] inside onWiFiConnectSuccess() Exception : " + e.toString());
        }
    }



    @Override
    public void onWiFiConnectLog(String result) {
        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onWiFiConnectLog() " + result);

    }

    @Override
    public void onScanResults(List<ScanResult> results) {
        try {
            // The field now points at the callback's own list, so refreshViews' in-place removal
            // of the connected network changes that list too.
            scanResults = results;
            refreshViews(scanResults);
            if (results != null && results.size() > 0) {
                for (ScanResult result : results) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside onScanResults() " + result.SSID);
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[WifiSetting] inside onScanResults() Exception is : " + e.toString());
        }
    }

    /**
     * Redraws the list from results. It sets the header to the connected SSID, removes that SSID
     * from results in place, and copies what is left into the adapter. Every caller passes the
     * scanResults field. If nothing is connected, the header keeps its earlier text and nothing is
     * removed.
     */
    private void refreshViews(List<ScanResult> results) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] START refreshViews() ");

            WifiInfo connectInfo = wifiManager.getConnectionInfo();

            String connectedSSID = connectInfo.getSSID();

            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside refreshViews() connectedSSID : " + connectedSSID);
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside refreshViews() scanResults size : " + (results == null ? "NULL" : results.size()));


            if (!TextUtils.isEmpty(connectedSSID)) {
                if (connectedSSID.startsWith("\"")) {
                    connectedSSID = connectedSSID.substring(1, connectedSSID.length() - 1);
                }

                AppLogger.logInfo("[WifiListAdapter] connectedSSID : " + connectedSSID);

                ssidText.setText(connectedSSID);

                if (results != null) {
                    // Same step-back removal as in onCreate, so every entry matching the connected
                    // SSID is dropped, not just the first.
                    for (int i = 0; i < results.size(); i++) {
                        ScanResult result = results.get(i);
                        if (result.SSID.equals(connectedSSID)) {
                            results.remove(i);
                            i--;
                        }
                    }
                }

            }

            // Read again on each refresh. With the flag off the list is left untouched.
            boolean showwifi = ConfigStore.getShowWifi(context);

            // If results is null, the copy below throws a NullPointerException that the catch
            // logs, so the adapter keeps its old rows.
            if (showwifi) {
                // Built from the scanResults field rather than the results argument. In every call
                // here the two are the same list.
                if (adapter == null) {
                    adapter = new WifiListAdapter(scanResults, context);
                    wifiListView.setAdapter(adapter);
                    wifiListView.setOnItemClickListener(networkClickListener);
                }

                // The adapter's list is emptied and refilled rather than replaced, so the list
                // view keeps the same adapter. It is refilled from a copy, because the adapter may
                // wrap results itself (as when built just above), and clearing would empty both.
                List<ScanResult> shown = new ArrayList<>(results);
                adapter.getWifiList().clear();
                adapter.getWifiList().addAll(shown);
                adapter.notifyDataSetChanged();
                // invalidateViews redraws the rows already on screen, on top of the adapter's
                // change notice.
                wifiListView.invalidateViews();
                wifiListView.refreshDrawableState();
            } else {
                ErrorLogger.getInstance(context).logError("[WifiSetting] inside refreshViews() show wireless status is : false");

            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[WifiSetting] inside refreshViews() Exception : " + e.toString());
        }

    }

    /**
     * Asks for a password in a non-cancelable dialog, so back presses and outside taps do not
     * close it; only OK or Cancel does.
     */
    private void showDialogForPassword(final ScanResult result) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] START showDialogForPassword() ");


            final EditText passwordInput = new EditText(this);

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("Please enter password");
            builder.setView(passwordInput);
            builder.setInverseBackgroundForced(true);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String password = passwordInput.getText().toString();

                    // The type is recomputed at tap time from the same ScanResult. WEP goes to
                    // connectNetwork, and WPA2 and WPA both go to connectWpa2Network. For any
                    // other type nothing is joined, though the dialog still closes.
                    SecurityType type = wifiManager.getSecurityType(result);

                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] inside showDialogForPassword() inside onClick() " + type.name());

                    if (type == SecurityType.WEP) {
                        wifiManager.connectNetwork(result.SSID, password);
                    } else if (type == SecurityType.WPA2) {
                        wifiManager.connectWpa2Network(result.SSID, password);
                    } else if (type == SecurityType.WPA) {
                        wifiManager.connectWpa2Network(result.SSID, password);

                    }
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();

        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[WifiSetting] inside showDialogGPS() Exception : " + e.toString());
        }

    }


    /**
     * Asks the user to turn on location. Only the resolvable outcome opens a dialog, whose answer
     * returns to onActivityResult with request code 1. A satisfied check fills the list, and the
     * other outcomes only log.
     */
    private void displayLocationSettingsRequest(Context context) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WifiSetting] START displayLocationSettingsRequest() ");

            // connect is not awaited. The settings check below is issued right after it on the
            // same client.
            com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient.Builder(context);
            builder.addApi((com.google.android.gms.common.api.Api) com.google.android.gms.location.LocationServices.API);
            final com.google.android.gms.common.api.GoogleApiClient googleApiClient = builder.build();
            googleApiClient.connect();

            // High-accuracy updates every 10000 ms, at most every 5000 ms. This request is only
            // checked against the device settings below and is never used to request locations.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            com.google.android.gms.location.LocationSettingsRequest.Builder builder2 = new com.google.android.gms.location.LocationSettingsRequest.Builder();
            builder2.addLocationRequest(locationRequest);
            builder2.setAlwaysShow(true);

            // The outcome is handled only in the ResultCallback below. This method itself fills
            // nothing.
            com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder2.build())
                    .setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {
                @Override
                public void onResult(com.google.android.gms.location.LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // Any other status code falls out of the switch with no log and no list.
                    switch (status.getStatusCode()) {
                        case 0:
                            // All location settings are satisfied. The client can
                            // initialize location requests here.
                            AppLogger.logInfo("[WifiSetting] All location settings are satisfied.");
                            // The same scan and refresh as a confirmed dialog in onActivityResult.
                            scanResults = wifiManager.getScanResults();
                            refreshViews(scanResults);

                            break;
                        case 6:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            AppLogger.logInfo("[WifiSetting] Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                            // Request code 1 is what onActivityResult switches on. If the intent
                            // cannot be sent, that is only logged and the list is not filled here.
                            try {
                                // Show the dialog and check the result in onActivityResult().
                                status.startResolutionForResult(WifiSetting.this, 1);
                            } catch (IntentSender.SendIntentException e) {
                                AppLogger.logInfo("[WifiSetting] PendingIntent unable to execute request.");

                            }
                            break;
                        case 8502:
                            // Location settings are inadequate, and cannot be fixed here. Dialog
                            // not created.
                            AppLogger.logInfo("[WifiSetting] Location settings are inadequate, and cannot be fixed here. Dialog not created.");

                            break;
                    }
                }
            });

        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[WifiSetting] inside displayLocationSettingsRequest() Exception : " + e.toString());
        }
    }


    private void setToolBarProperties() {
        try {
            // Each call is behind this null check, since getSupportActionBar returns null when the
            // activity has no action bar.
            if (getSupportActionBar() != null) {

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
            }

        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[WifiSetting] inside setToolBarProperties() Exception : " + e.toString());
        }
    }

}
