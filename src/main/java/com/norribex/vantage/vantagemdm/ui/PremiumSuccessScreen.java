/*
 * Shows the result of a premium trial sign-up: the stored login email and password, a portal
 * address derived from the company name, and a FAQ list. On the first start it shows a one-time
 * welcome message and records that it was shown. On later starts a background thread fetches
 * licence data from the server, and parseResult turns the reply's code into a message for the
 * main-thread handler. The handler then stores the remaining device count and updates the welcome
 * and active-status text. Leaving by back or by gotoPermissionScreen opens the kiosk launcher and
 * finishes this activity.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.adapter.GroupedListAdapter;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.registration.MainUserInfo;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.util.ServerMessageUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PremiumSuccessScreen extends AppCompatActivity {
    private TextView activeText;
    private TextView userText;
    private TextView loginText;
    private TextView userNameView;
    private TextView passwordView;
    private TextView loginUrlView;
    private ProgressBar progressBar;
    /**
     * Last server reply. The fetch thread writes it and the handler reads it, so the handler
     * relies on the message being sent after this field is assigned, which parseResult does.
     */
    private JSONObject response=null;

    ExpandableListView expandableListView;
    ExpandableListAdapter expandableAdapter;
    List<String> groupTitles;
    /**
     * Maps each FAQ group title to its child lines, as returned by FaqContent.buildFaqs.
     */
    HashMap<String, List<String>> groupChildren;

    /**
     * Takes a View so it can act as a click callback; it opens the kiosk launcher and finishes
     * this screen so it leaves the back stack.
     */
    public void gotoPermissionScreen(View view) {

        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[PremiumSuccessScreen] inside gotoPermissionScreen() ");
            startActivity(new Intent(PremiumSuccessScreen.this, KioskLauncherScreen.class));
            finish();
        }catch(Exception e){
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[PremiumSuccessScreen] inside gotoPermissionScreen() Exception is :"+e.toString());
        }
    }
    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity, and the launcher is then started
        // explicitly, so back leads to the kiosk launcher rather than whatever screen came before
        // this one.
        super.onBackPressed();
        startActivity(new Intent(PremiumSuccessScreen.this, KioskLauncherScreen.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_success_screen);
        try {
            progressBar=findViewById(R.id.progress_bar);
            ImageView activeView = findViewById(R.id.active_screen);

            activeText = findViewById(R.id.premium_active_text);
            userText = findViewById(R.id.usertextView);
            loginText = findViewById(R.id.login_text);
            userNameView=findViewById(R.id.userNameValueView);
            passwordView=findViewById(R.id.passwordValueView);
            loginUrlView=findViewById(R.id.loginUrlValueView);
            // Lets links in the login text respond to taps.
            loginText.setMovementMethod(LinkMovementMethod.getInstance());

            expandableListView = findViewById(R.id.expandableListView);
            groupChildren = FaqContent.buildFaqs();
            // Titles come from the map's key set, so their order follows HashMap iteration order,
            // not the order the FAQs were added.
            groupTitles = new ArrayList<String>(groupChildren.keySet());
            expandableAdapter = new GroupedListAdapter(this, groupTitles, groupChildren);
            expandableListView.setAdapter(expandableAdapter);
            expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                }
            });
            expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {

                }
            });
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                    // Returning false leaves the child click unconsumed.
                    return false;
                }
            });
        }catch (Exception e){
            ErrorLogger.getInstance(this).logError("[PremiumSuccessScreen] inside onCreate() Exception : "+e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Credentials are filled in on every start, not only the first, so they show the
            // current stored values.
            userNameView.setText(ConfigStore2.getConfiguration(PremiumSuccessScreen.this,"premiumTrialUserEmail"));
            passwordView.setText(ConfigStore2.getConfiguration(PremiumSuccessScreen.this,"premiumTrialUserPassword"));
            boolean isSuccessMessageShown=ConfigStore2.getBooleanConfiguration(PremiumSuccessScreen.this,"isSuccessMessageShown",false);
        /*
        Once the one-time message was shown, request the remaining devices from the server; otherwise show the one-time message only
         */
            if(isSuccessMessageShown) {
                AppLogger.logInfo("[PremiumSuccessScreen] inside onCreate() isSuccessMessageShown found true");
                // Network work runs off the main thread; the result reaches the views only through
                // the handler.
                new Thread(){
                    public void run(){
                        super.run();
                        // fetchFromServer later prefixes this path with the server base URL.
                        String url= "/info/get/new?userName="+ConfigStore2.getConfiguration(MyApplication.getAppContext(),"premiumTrialUserEmail");
                        fetchFromServer(MyApplication.getAppContext(),null,url);
                    }
                }.start();
            }else {
                progressBar.setVisibility(View.GONE);
                // The full name is HTML-escaped before insertion because the string is rendered
                // with Html.fromHtml.
                String userTextValue = getResources().getString(R.string.premium_singup_success_onetime_message, TextUtils.htmlEncode(ConfigStore2.getConfiguration(PremiumSuccessScreen.this,"fullName")));
                userText.setText(Html.fromHtml(userTextValue));
                // Because the flag is saved here, the next onStart, including a return to this
                // screen, takes the server-fetch branch instead.
                ConfigStore2.setBooleanConfiguration(PremiumSuccessScreen.this, "isSuccessMessageShown", true);
                AppLogger.logInfo("[PremiumSuccessScreen] inside onCreate() isSuccessMessageShown saved");
            }
        /*
         * for getting fully qualified domain name
         */
            String userName = ConfigStore2.getConfiguration(PremiumSuccessScreen.this, "companyName");
            AppLogger.logInfo("[JsonHandler] inside createPremiumSIGNUPJsonObject() " + "");
            // Example: company "Acme  Corp " is trimmed to "Acme  Corp", all whitespace is removed
            // to give "AcmeCorp", and the suffix gives "AcmeCorp.portal.example".
            userName = userName.trim().replaceAll("\\s+","")+ ".portal.example";
            loginUrlView.setText(userName);
            loginUrlView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.colorAccent));
        }catch (Exception e){
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[PremiumSuccessScreen] inside onStart() Exception is :"+e.toString());
        }
    }
    public void openUrl(View view) {
        try {
            String userName = MpcUtil.WEBSITE_URL+ConfigStore2.getUsername(PremiumSuccessScreen.this);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(userName));
            startActivity(i);
        }catch(Exception e){
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[] inside openUrl() Exception is :"+e.toString());
        }
    }
    /**
     * Runs on the fetch thread and prepends the server base URL. It calls HttpsClient.getJson up
     * to MpcUtil.refreshIntervalMinutes times and stops at the first non-null reply. If every
     * attempt returns null, no message is sent and the handler never runs.
     */
    private JSONObject fetchFromServer(Context context,JSONObject requestParams,String url) {
        try {
            AppLogger.logInfo("[PremiumSuccessScreen]: inside CheckFromServer");
            url = MpcUtil.getServerUrl(context) + url;
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[PremiumSuccessScreen] inside registerOnServer() url"+ url);
            // The loop count is a retry limit; there is no delay between attempts.
            for (int i = 0; i < MpcUtil.refreshIntervalMinutes; i++) {
                 response = HttpsClient.getJson(context, url);
                if (response != null) {
                    break;
                }
            }
            if (response != null) {
                // Only a non-null reply is parsed; its code becomes a message for the handler.
                parseResult(response);
            }
            return response;
        } catch (Exception e) {
            ErrorLogger.getInstance(getApplicationContext()).logError(e.toString()+ "\r\n[SignUPINActivity]: Exception occured inside registerOnServer");
            progressBar.setVisibility(View.GONE);
            return null;
        }
    }
    /**
     * Turns the reply's code into the message's what value: {"code":"200"} and {"code":200} both
     * send 200, and a missing or JSON-null code is treated as 200. A non-numeric code makes
     * parseInt throw, which is logged, and no message is sent.
     */
    private void parseResult(final JSONObject jObject) {
        try {
            if (!jObject.isNull("code")) {
                String code = (jObject.get("code")).toString();
                int codeVal = Integer.parseInt(code);
                handler.sendEmptyMessage(codeVal);
            } else {
                // Default to 200 code
                handler.sendEmptyMessage(200);
                ErrorLogger.getInstance(getApplicationContext()).logError("PremiumSuccessScreen Inside parseResultReceivedFromServer code object not found ");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(getApplicationContext()).logError(e.toString()+ "\r\n[PremiumSuccessScreen]: Exception occured inside parseResultReceivedFromServer");
        }
    }
    /**
     * Created during activity construction on the main thread, so it is bound to the main looper.
     * Its handleMessage can therefore touch views even though messages come from the fetch thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            try {
                AppLogger.logInfo("PremiumSuccessScreen code is :"+msg.what);
                AppLogger.logInfo("\r\n[PremiumSuccessScreen]: Class name "+getClass().getName().toString());
                /*
                verify the response code from server
                 */
                boolean result=ServerMessageUtil.handleErrorCode(PremiumSuccessScreen.this,msg.what);
                // Stays empty when the call succeeds but the reply has no usable licence data, in
                // which case the welcome text is set to nothing.
                String userTextValue = "";
                if (result) {
                    /*
                    if remaining devices exist in the server response, store the value and show it
                     */
                    if(response.has("licenses")) {
                        // The array is kept in the static MainUserInfo.licenses field; only the
                        // first licence's remainingDevices is used here.
                        MainUserInfo.licenses = response.getJSONArray("licenses");
                        if(MainUserInfo.licenses.length() !=0 && !MainUserInfo.licenses.getJSONObject(0).isNull("remainingDevices")){
                            String remainingDevices = MainUserInfo.licenses.getJSONObject(0).getString("remainingDevices");
                            AppLogger.logInfo("[PremiumSuccessScreen] inside handleMessage() remainingDevices "+remainingDevices);
                            ConfigStore2.setConfiguration(MyApplication.getAppContext(), "remainingDevices", remainingDevices);
                            /*
                        show message based on remaining devices
                             */
                            userTextValue = getResources().getString(R.string.premium_singup_success_message, TextUtils.htmlEncode(ConfigStore2.getConfiguration(MyApplication.getAppContext(), "fullName")), TextUtils.htmlEncode(ConfigStore2.getConfiguration(MyApplication.getAppContext(), "remainingDevices")));
                            // Example: "3" or "0" shows the active text and "-1" shows the
                            // inactive text. A non-numeric value throws here, after the message
                            // string is built but before it is displayed, so the catch logs it and
                            // the text and progress bar stay as they were.
                            int remainingDevicesInt = Integer.parseInt(remainingDevices);
                        /*
                         *if remaining devices are zero or more the account is shown as active, otherwise as inactive
                         */
                            if (remainingDevicesInt >= 0) {
                                activeText.setText(getResources().getString(R.string.premium_active_text));
                            } else {
                                activeText.setText(getResources().getString(R.string.premium_inactive_text));
                            }
                        }
                    }
                }else {
                    /*
                    if the response is not successful show only the success message without remaining devices
                     */
                    userTextValue = getResources().getString(R.string.premium_singup_success_message, TextUtils.htmlEncode(ConfigStore2.getConfiguration(MyApplication.getAppContext(), "fullName")), "");
                }
                // Reached from both result branches unless an exception was thrown above.
                userText.setText(Html.fromHtml(userTextValue));
                progressBar.setVisibility(View.GONE);
            }catch(Exception e){
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[PremiumSuccessScreen] inside handleMessage() Exception is :"+e.toString());
            }
        }
    };
}
