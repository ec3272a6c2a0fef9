/*
 * Lets the user choose between two server presets, edit the server URL and enter a screen size,
 * then save them. The radio group's listener and onCreate both write the chosen preset into the
 * static MpcUtil.LIVE_SERVER_URL and MpcUtil.WEBSITE_URL fields, which other code reads as shared
 * state. The listener also saves the choice through ConfigStore2. saveChanges validates the three
 * fields, stores the typed URL and a doubled resolution, then closes the screen.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

public class ServerPreferenceScreen extends AppCompatActivity {
    /**
     * Set in onCreate to the application context and used for every ConfigStore2 read and write on
     * this screen.
     */
    private Context context;
    private RadioGroup serverRadioGroup;
    private EditText urlEditText;
    private EditText widthEditText;
    private EditText heightEditText;

    private void setToolbar() {
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance(this).log(
                    "[AboutScreen] inside setToolbar() Exception : "
                            + ex.toString());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_pref_screen);

        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(
                    "[ServerPreferenceScreen] inside onCreate() ");
            context = getApplicationContext();


            serverRadioGroup = (RadioGroup) findViewById(R.id.serverRG);

            urlEditText = (EditText) findViewById(R.id.serverUrl);

            // Stored server type. onCreate acts only on "LIVE" or "NS", ignoring case, so any
            // other value leaves no radio button checked and the URL field as the layout sets it.
            // A null value throws on equalsIgnoreCase and skips the rest of the block.
            String serverType = ConfigStore2.getSelectedServer(context);

            // The listener is attached before the saved type is applied, so when check below
            // changes the selection the listener fires as well and saves the same type again.
            serverRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    switch (checkedId) {
                        // Each choice saves the server type and sets LIVE_SERVER_URL and
                        // WEBSITE_URL together, so the pair always matches the selected server.
                        case R.id.liveRB:

                            ConfigStore2.setSelectedServer(context, "LIVE");

                            urlEditText.setText("https://live-server.mdm.example");
                            MpcUtil.LIVE_SERVER_URL = "https://live-server.mdm.example";
                            MpcUtil.WEBSITE_URL = "https://www.mdm.example";
                            break;
                        case R.id.nsRB:

                            ConfigStore2.setSelectedServer(context, "NS");

                            urlEditText.setText("https://ns-server.mdm.example");
                            MpcUtil.LIVE_SERVER_URL = "https://ns-server.mdm.example";
                            MpcUtil.WEBSITE_URL = "https://ns-cp.mdm.example";
                            break;

                    }

                }
            });
            // Mirrors the listener, so the URL field and the MpcUtil fields are set even when
            // check leaves the selection unchanged and the listener stays silent.
            if (serverType.equalsIgnoreCase("LIVE")) {

                serverRadioGroup.check(R.id.liveRB);

                urlEditText.setText("https://live-server.mdm.example");
                MpcUtil.LIVE_SERVER_URL = "https://live-server.mdm.example";
                MpcUtil.WEBSITE_URL = "https://www.mdm.example";
            } else if (serverType.equalsIgnoreCase("NS")) {

                serverRadioGroup.check(R.id.nsRB);

                urlEditText.setText("https://ns-server.mdm.example");
                MpcUtil.LIVE_SERVER_URL = "https://ns-server.mdm.example";
                MpcUtil.WEBSITE_URL = "https://ns-cp.mdm.example";
            }
            widthEditText = (EditText) findViewById(R.id.editTextNumber);
            heightEditText = (EditText) findViewById(R.id.editTextNumber2);
            String heightwidth = ConfigStore.getScreenResolution();
            if (heightwidth != null) {
                heightwidth.split("x");
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance(this).log(
                    "[AboutScreen] inside onCreate() Exception : "
                            + ex.toString());
        }
        // setToolbar sits outside the try block, so the toolbar is set up even when the preference
        // loading above fails.
        setToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    public void saveChanges(View view) {
        // Fields are checked in the order URL, width, height. The first empty one shows a toast,
        // and nothing is saved and the screen stays open.
        if (urlEditText.getText().toString().isEmpty()) {
            Toast.makeText(this, "URL should not be empty", Toast.LENGTH_SHORT)
                    .show();
        } else if (widthEditText.getText().toString().isEmpty()) {
            Toast.makeText(this, "Width should not be empty", Toast.LENGTH_SHORT)
                    .show();
        } else if (heightEditText.getText().toString().isEmpty()) {
            Toast.makeText(this, "Height should not be empty",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The typed URL replaces LIVE_SERVER_URL and is stored as the server setting that
            // MpcUtil.getServerUrl reads. WEBSITE_URL and the stored server type are left unchanged.
            MpcUtil.LIVE_SERVER_URL = urlEditText.getText().toString();
            ConfigStore2.setFtpServerIp(context, MpcUtil.LIVE_SERVER_URL);

            // Width and height are each doubled before storing; for example 540 and 960 give
            // "1080x1920". Both fields must hold decimal integers, because parseInt throws
            // NumberFormatException otherwise and nothing here catches it.
            ConfigStore.setScreenResolution( Integer.parseInt(widthEditText.getText().toString()) * 2
                    + "x"
                    + Integer.parseInt(heightEditText.getText().toString())
                    * 2);
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(
                    "[ServerPreferenceScreen] inside saveChanges() "
                            + MpcUtil.LIVE_SERVER_URL);
            // The screen closes only after a successful save.
            finish();
        }
    }

}
