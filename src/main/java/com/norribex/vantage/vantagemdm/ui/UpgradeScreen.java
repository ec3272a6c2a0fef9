/*
 * Shows the premium features and the current licence state, and lets the user upgrade to premium
 * or downgrade to trial. onCreate fills the feature list and, unless DpcUtil.isEnabledByDefault is
 * set, runs asyncTaskInfo, which fetches the user's licences and rewrites the status texts and the
 * upgrade flag in ConfigStore2. The upgrade and downgrade click handlers run asyncTaskUpgrade and
 * asyncTaskDownGrade. Their network calls go through sendUpgradeNoticeWithRetry and
 * fetchJsonWithRetry on a background thread, while their pre and post steps show and dismiss the
 * shared progressDialog on the UI thread. An action-bar switch reads and writes the same
 * ConfigStore2 upgrade flag.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.adapter.PremiumFeatureAdapter;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.network.NetworkUtil;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeScreen extends AppCompatActivity {

    private RelativeLayout upgradeLayout;
    private ListView featureList;
    /**
     * Shared by all three tasks: each onPreExecute stores a new dialog here, and each
     * onPostExecute dismisses whichever dialog is stored at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * statusText is also read back by upgradeToPremium, whose branch depends on the text that
     * asyncTaskInfo last put here.
     */
    private TextView statusText, premiumText, downgradeText;


    /**
     * Sets up the action bar.
     */
    private void setupToolbar() {
        try {
            // getSupportActionBar returns null when the theme supplies no action bar; the whole
            // setup is then skipped rather than failing.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                // Replaces the default up arrow with this image; a tap still arrives as
                // android.R.id.home, which onOptionsItemSelected turns into finish().
                getSupportActionBar().setHomeAsUpIndicator(R.mipmap.premium_upgrade_graph);
            }

        } catch (Exception e) {
            // Any failure is only logged, so onCreate goes on to build the rest of the screen.
            ErrorLogger.getInstance(this).log("[AboutScreen] inside setToolbar() Exception : " + e.toString());
        }
    }

    /**
     * Click handler that downgrades the license to trial.
     */
    public void downgradeToTrail(View view) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside downgradeToTrail() ");
            // An AsyncTask instance can run only once, so a second tap makes execute throw
            // IllegalStateException, which the catch below logs.
            asyncTaskDownGrade.execute();
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside downgradeToTrail() Exception is :" + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept outside the try, so a failure to inflate the layout is not swallowed by the logging
        // catch.
        setContentView(R.layout.activity_upgrade_screen);
        try {
            setupToolbar();

            featureList = findViewById(R.id.premium_feature_lv);
            // Every feature row gets a tick flag, and all of the flags are true, so the adapter is
            // given the same state for each row.
            boolean[] premiumFeatureTick = {true, true, true, true, true, true};
            String[] featureList_text = getResources().getStringArray(R.array.upgrade_feature_list);
            PremiumFeatureAdapter adapter = new PremiumFeatureAdapter(featureList_text, premiumFeatureTick, this);
            featureList.setAdapter(adapter);
            upgradeLayout = findViewById(R.id.upgrade_rl);
            statusText = findViewById(R.id.upgrade_text);
            premiumText = findViewById(R.id.premium_text);
            downgradeText = findViewById(R.id.downgrade_to_trail);
            // The licence status decides what the upgrade button does outside the stand-alone kiosk.
            if (!DpcUtil.isEnabledByDefault)
                asyncTaskInfo.execute();


        } catch (Exception e) {
            // The activity stays open with whatever views were assigned before the failure.
            ErrorLogger.getInstance(this).log("[AboutScreen] inside onCreate() Exception : " + e.toString());
        }

    }

    /**
     * Sets the option menu in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.upgrade_setting_menu, menu);

        MenuItem item = menu.findItem(R.id.vpn_menu);
        // The switch lives inside the action view of the vpn_menu item. Its initial state is
        // copied from the stored upgrade flag before the listener is attached, so this first
        // setChecked does not write back to ConfigStore2.
        Switch switchAB = (Switch) item.getActionView().findViewById(R.id.switchAB);
        if (ConfigStore2.getUpgradeStatus())
            switchAB.setChecked(true);
        else
            switchAB.setChecked(false);

        /**
         * registering a new listener for the switch button here.
         * */
        switchAB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside onCheckedChanged() " + isChecked);
                    // Each toggle only rewrites the stored upgrade flag; no server call is made
                    // from here.
                    if (isChecked)
                        ConfigStore2.setUpgradeStatus(true);
                    else
                        ConfigStore2.setUpgradeStatus(false);

                } catch (Exception e) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside onCheckedChanged() Exception is :" + e.toString());
                }
            }
        });
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Handles the back (home) button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Only the home button closes the screen, but returning true marks every item as
            // handled.
            finish();
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another activity, and passes this screen's
        // name resource.
        AnalyticsHelper.checkActivityPermission(this, getString(R.string.upgrade_scr));
    }


    /**
     * Click handler for the upgrade button: starts the premium sign-up, opens the
     * control panel, or notifies the server of the upgrade.
     */
    public void upgradeToPremium(View view) {
        try {
            // When DpcUtil.isEnabledByDefault is set, onCreate fetched no licence info, so the
            // button always opens the sign-up activity with launchActivity set to "signup".
            if (DpcUtil.isEnabledByDefault) {
                Intent intent = new Intent(this, PremiumSignUPINActivity.class);
                intent.putExtra("launchActivity", "signup");
                // NO_HISTORY keeps the sign-up activity out of the back stack once the user leaves
                // it. CLEAR_TOP removes any activities above an existing instance of it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                // The expired branches of asyncTaskInfo set statusText to
                // R.string.login_to_control_panel. This test matches only if that resource reads
                // the same as this literal, ignoring case; otherwise the upgrade request is sent
                // instead.
                if (statusText.getText().toString().equalsIgnoreCase("Login to Control Panel")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the page in whichever app handles ACTION_VIEW for this address.
                    intent.setData(Uri.parse("https://www.control-panel.example"));
                    startActivity(intent);
                } else {
                    // The connection is checked before the task starts. When offline, an alert is
                    // shown whose OK button closes the screen.
                    if (NetworkUtil.isNetworkAvailable(this))
                        asyncTaskUpgrade.execute();
                    else
                        showAlert(getResources().getString(R.string.connection_error_message_title), getResources().getString(R.string.connection_error_message));
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside upgradeToPremium() Exception is :" + e.toString());
        }
    }


    /**
     * Notifies the server of the premium upgrade.
     */
    @SuppressLint("StaticFieldLeak")
    AsyncTask asyncTaskUpgrade = new AsyncTask<Object, Void, Boolean>() {

        @Override
        protected void onPostExecute(Boolean upgradeToPremium) {
            try {
                super.onPostExecute(upgradeToPremium);
                if (progressDialog != null)
                    progressDialog.dismiss();
                // doInBackground returns only true or false and never null, so unboxing here
                // cannot throw. On success the flag is stored, the success screen opens, and
                // finish() keeps back navigation from returning here.
                if (upgradeToPremium) {
                    ConfigStore2.setUpgradeStatus(true);
                    startActivity(new Intent(UpgradeScreen.this, PremiumSuccessScreen.class));
                    finish();
                } else
                    showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.general_error_message));


            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside onPostExecute() Exception is :" + e.toString());
                // Exceptions in the UI update end in the same error alert as a failed request, so
                // the screen closes once the alert is confirmed.
                showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.general_error_message));
            }

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate dialog with cancelable set to false, so back cannot dismiss it
            // while the request runs; only onPostExecute does.
            progressDialog = ProgressDialog.show(UpgradeScreen.this, getResources().getString(R.string.premium_progress_title),
                    getResources().getString(R.string.premium_progress_message), true, false);

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside doInBackground() ");
                String request = MpcUtil.buildLicenseUrl(MyApplication.getAppContext(), "361");
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside doInBackground() request is : " + request);
                // Yields true only when the server's ErrorCode is "100".
                return sendUpgradeNoticeWithRetry(UpgradeScreen.this, request);
            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside doInBackground() Exception is :" + e.toString());
            }
            // Reached only when building the URL or the request threw.
            return false;
        }
    };

    /**
     * Makes at most two attempts, and only a null response is retried. For example, null then null
     * sleeps twice, about two seconds in all, and returns false. A first response with ErrorCode
     * "100" returns true at once; any other code returns false at once.
     */
    private boolean sendUpgradeNoticeWithRetry(Context context, String request) {

        for (int i = 0; i < 2; i++) {
            try {
                JSONObject result = HttpsClient.getWithBasicAuth(context, request);
                if (result == null) {
                    try {
                        // The sleep also runs after a null second attempt, just before the loop
                        // ends, so a double failure still waits the extra second.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        ErrorLogger.getInstance(context).log("[FalcoVPNCommandReceiver]: Exception in upgradeNotifyToServer : " + e.toString());
                    }
                    continue;
                }

                // Once ErrorCode is present it decides the result immediately, with no retry:
                // "100" gives true, and any other value such as "200" gives false.
                if (!result.isNull("ErrorCode"))
                    return result.getString("ErrorCode").equals("100");
                else
                    ErrorLogger.getInstance(context).log("[UpgradeScreen] inside upgradeNotifyToServer() response code is NULL");
            } catch (Exception e) {
                ErrorLogger.getInstance(context).log("[UpgradeScreen] inside upgradeNotifyToServer() Exception is : " + e.toString());
            }
            // Reached after a missing ErrorCode or an exception, so those cases end at once with
            // false instead of retrying.
            break;
        }

        return false;
    }


    /**
     * Downgrades the license to trial and updates the UI.
     */
    @SuppressLint("StaticFieldLeak")
    AsyncTask asyncTaskDownGrade = new AsyncTask<Object, Void, JSONObject>() {

        @Override
        protected void onPostExecute(JSONObject jsonResponse) {
            try {
                super.onPostExecute(jsonResponse);
                if (progressDialog != null)
                    progressDialog.dismiss();
                // fetchJsonWithRetry returns a non-null object only when its code is "100", so for
                // any non-null response the check below always passes.
                if (jsonResponse != null) {
                    String responseCode = jsonResponse.getString("code");
                    if (responseCode.equalsIgnoreCase("100")) {
                        ConfigStore2.setUpgradeStatus(false);
                        statusText.setText(getResources().getString(R.string.trail_preium_fro_free2));
                        premiumText.setVisibility(View.GONE);
                        // The licence type is set to Trial locally, without fetching the licence
                        // info again.
                        ConfigStore2.setLicenseType("Trial");
                        // The texts changed above are visible only until the screen closes here.
                        finish();
                    }
                } else
                    showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.general_error_message));


            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside onPostExecute() Exception is :" + e.toString());
                // Confirming this alert also closes the screen, through showAlert's button.
                showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.general_error_message));
            }

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(UpgradeScreen.this, getResources().getString(R.string.premium_progress_title),
                    getResources().getString(R.string.premium_progress_message), true, false);

        }

        @Override
        protected JSONObject doInBackground(Object... params) {
            try {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside doInBackground() inside asyncTaskDownGrade");
                // The URL is the server base, then "/user/", then the stored licence key, then
                // "/downgrade".
                String downgradeUrl = MpcUtil.getServerUrl(MyApplication.getAppContext()) + "/user/" + ConfigStore2.getLicenseKey() + "/downgrade";
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside doInBackground() inside asyncTaskDownGrade request is : " + downgradeUrl);
                return fetchJsonWithRetry(UpgradeScreen.this, downgradeUrl);

            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside doInBackground() asyncTaskDownGrade Exception is :" + e.toString());
            }
            return null;
        }
    };


    /**
     * Fetches the license info and updates the UI to match the current license.
     */
    @SuppressLint("StaticFieldLeak")
    AsyncTask asyncTaskInfo = new AsyncTask<Object, Void, JSONObject>() {

        @Override
        protected void onPostExecute(JSONObject jsonResponse) {
            try {
                super.onPostExecute(jsonResponse);
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (jsonResponse != null) {
                    // If "licenses" is missing, getJSONArray throws JSONException, which the catch
                    // below turns into the error alert.
                    JSONArray licenses = jsonResponse.getJSONArray("licenses");
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside onPostExecute() licenses.length() : " + licenses.length());
                    for (int i = 0; i < licenses.length(); i++) {
                        String serverLicenseKey = licenses.getJSONObject(i).getString("licenseKey");
                        // Only entries whose key matches the stored one, ignoring case, change
                        // anything. If none match, the screen keeps its layout texts and only the
                        // dialog is dismissed. If several match, each is applied in order and the
                        // last one wins.
                        if (serverLicenseKey.equalsIgnoreCase(ConfigStore2.getLicenseKey())) {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside onPostExecute() licenseKey match with info ");
                            String licenseType = licenses.getJSONObject(i).getString("licenseType");
                            ConfigStore2.setLicenseType(licenseType);
                            int remainingDays = licenses.getJSONObject(i).getInt("remainingDays");
                            String status = licenses.getJSONObject(i).getString("status");
                            // The status is stored before any branching, so it is saved even for
                            // values other than ACTIVATED or EXPIRED, which leave the UI
                            // unchanged.
                            ConfigStore2.setLicenseStatus(MyApplication.getAppContext(), status);

                            // Active premium and premium-trial licences lock the upgrade area and
                            // show the remaining days; an active Trial licence only clears the
                            // upgrade flag.
                            if (status.equalsIgnoreCase("ACTIVATED")) {
                                if (licenseType.equalsIgnoreCase("Premium Trial")) {
                                    showPremiumStatus(remainingDays, "You are using Free Premium.");
                                } else if (licenseType.equalsIgnoreCase("Premium")) {
                                    showPremiumStatus(remainingDays, "You are using Premium.");
                                } else if (licenseType.equalsIgnoreCase("Trial")) {
                                    ConfigStore2.setUpgradeStatus(false);
                                }
                            } else if (status.equalsIgnoreCase("EXPIRED")) {
                                // An expired premium or premium-trial licence shows the expiry
                                // message and turns statusText into the control-panel text, so the
                                // next tap on the upgrade button opens the control panel. It also
                                // reveals the downgrade option and keeps the upgrade flag true.
                                if (licenseType.equalsIgnoreCase("Premium Trial")) {
                                    premiumText.setVisibility(View.VISIBLE);
                                    premiumText.setText(R.string.your_14_day_expired);
                                    statusText.setText(R.string.login_to_control_panel);
                                    downgradeText.setVisibility(View.VISIBLE);
                                    ConfigStore2.setUpgradeStatus(true);
                                } else if (licenseType.equalsIgnoreCase("Premium")) {
                                    premiumText.setVisibility(View.VISIBLE);
                                    premiumText.setText(R.string.you_premium_license_expired);
                                    statusText.setText(R.string.login_to_control_panel);
                                    downgradeText.setVisibility(View.VISIBLE);
                                    ConfigStore2.setUpgradeStatus(true);
                                } else if (licenseType.equalsIgnoreCase("Trial")) {
                                    ConfigStore2.setUpgradeStatus(false);
                                }
                            }
                        }
                    }

                } else
                    showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.general_error_message));


            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside onPostExecute() Exception is :" + e.toString());
                showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.general_error_message));
            }

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(UpgradeScreen.this, getResources().getString(R.string.premium_progress_title),
                    getResources().getString(R.string.premium_progress_message), true, false);

        }

        @Override
        protected JSONObject doInBackground(Object... params) {
            try {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside doInBackground() inside AsyncTaskInfo");
                // The stored user name is appended as the userName query parameter exactly as
                // ConfigStore2 returns it.
                String upgradeToPremiumUrl = MpcUtil.getServerUrl(MyApplication.getAppContext()) +
                        "/info/get/new?userName=" + ConfigStore2.getUsername(MyApplication.getAppContext());
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside doInBackground() inside AsyncTaskInfo request is : " + upgradeToPremiumUrl);
                return fetchJsonWithRetry(UpgradeScreen.this, upgradeToPremiumUrl);
            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside doInBackground() inside AsyncTaskInfo Exception is :" + e.toString());
            }
            return null;
        }
    };

    /**
     * Returns the response only when its code is "100"; otherwise it returns null, and only a null
     * response is retried, after a one-second sleep. For example, null then {"code":"100"} returns
     * the second object. A first {"code":"300"} returns null without a second attempt.
     */
    private JSONObject fetchJsonWithRetry(Context context, String request) {
        JSONObject result = null;

        for (int i = 0; i < 2; i++) {
            try {
                result = HttpsClient.getJson(context, request);
                if (result == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        ErrorLogger.getInstance(context).log("[FalcoVPNCommandReceiver]: Exception in checkServerForCommands : " + e.toString());
                    }
                    continue;
                } else {
                    if (!result.isNull("code")) {
                        String responseCode = result.getString("code");
                        // Any other code discards the object, so callers can treat a non-null
                        // result as success.
                        if (responseCode.equals("100"))
                            return result;
                        else
                            result = null;
                    } else {
                        ErrorLogger.getInstance(context).log("[UpgradeScreen] inside upgrageNotifyToServer() response code is NULL");
                        result = null;
                    }
                }
            } catch (Exception e) {
                ErrorLogger.getInstance(context).log("[UpgradeScreen] inside upgrageNotifyToServer() Exception is : " + e.toString());
                result = null;
            }
            // Reached after a non-success code, a missing code or an exception, ending the loop
            // with result already null.
            break;
        }
        return result;
    }


    /**
     * Locks the upgrade area so it ignores clicks, then writes the remaining days after the
     * remaining_days text. For example, 12 shows that text followed by "12". It also shows
     * validityStatus in premiumText and sets the upgrade flag.
     */
    private void showPremiumStatus(int remainingDays, String validityStatus) {
        try {
            upgradeLayout.setClickable(false);
            upgradeLayout.setEnabled(false);
            statusText.setText(getString(R.string.remaining_days) + remainingDays);
            premiumText.setVisibility(View.VISIBLE);
            premiumText.setText(validityStatus);
            ConfigStore2.setUpgradeStatus(true);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[UpgradeScreen] inside updateUIwithPremiumLicenseType() Exception is :" + e.toString());
        }
    }

    /**
     * The OK button calls finish(), so every error alert closes the screen once confirmed.
     * Dismissing the dialog with back leaves the screen open, because the dialog stays cancelable
     * and onClick does not run.
     */
    public void showAlert(String title, String message) {
        AlertDialog aDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }


}
