/*
 * Shows a small settings menu over the kiosk. From it the user can open the Wi-Fi settings screen
 * or, after entering the kiosk password, turn kiosk mode off. A touch on the parent view closes
 * the screen, and the Wi-Fi button is hidden when ConfigStore says Wi-Fi should not be shown.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.manager.DeviceRestrictionManager;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

public class SettingsScreen extends Activity {
    private Button wifiSettingButton;

    /**
     * Shows a dialog titled s with a numeric text field; input type 2 is
     * InputType.TYPE_CLASS_NUMBER. The positive button compares the entry with the stored kiosk
     * password and disables the kiosk only on an exact match. A wrong entry just closes the dialog
     * with no message, and Cancel only dismisses it.
     */
    public void showPasswordDialog(String s, String s1) {
        final EditText passwordInput = new EditText(this);
        passwordInput.setInputType(2);
        new AlertDialog.Builder(this).setTitle(s).setView(passwordInput).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                if (passwordInput.getText().toString().equals(ConfigStore.getKioskPassword(getApplicationContext()))) {
                    AppLogger.logEvent("DEVTAG", "OK!!!!!!!!!!!!!");
                    DeviceRestrictionManager.getInstance(SettingsScreen.this).disableKiosk();
                }
            }
        }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
            }
        }).show();
    }

    public void disable_kiosk_setting(View view) {
        try {
            showPasswordDialog("Please Kiosk Password", "Message");
        } catch (Exception exception) {
            ErrorLogger.getInstance(this).log((new StringBuilder("[SettingsScreen] inside disable_kiosk_setting() Exception is : ")).append(exception.toString()).toString());
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppLogger.logInfo("[SettingsScreen] inside onCreate() ");
        setContentView(R.layout.activity_settings_screen);
        try {
            wifiSettingButton = (Button)findViewById(R.id.wifi_setting);
            if (!ConfigStore.getShowWifi(this)) {
                // 8 is View.GONE, so the button also takes no space in the layout.
                wifiSettingButton.setVisibility(8);
            }
            setupUI(findViewById(R.id.parent));
            return;
        } catch (Exception exception) {
            ErrorLogger.getInstance(this).log((new StringBuilder("[SettingsScreen] inside onCreate() Exception : ")).append(exception.toString()).toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume, replacing the touch listener set in onCreate with a new
        // identical one.
        setupUI(findViewById(R.id.parent));
    }

    /**
     * Attaches a close-on-touch listener unless the view is a LinearLayout, in which case nothing
     * is attached. Returning false leaves the touch unconsumed after finish is called.
     */
    public void setupUI(View view) {
        if (!(view instanceof LinearLayout)) {
            view.setOnTouchListener(new android.view.View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionevent) {
                    finish();
                    return false;
                }
            });
        }
    }

    public void wifi_setting(View view) {
        try {
            // This screen finishes after launching WifiSetting, so going back from there does not
            // return here.
            startActivity(new Intent(this, WifiSetting.class));
            finish();
        } catch (Exception exception) {
            ErrorLogger.getInstance(this).log((new StringBuilder("[SettingsScreen] inside disable_kiosk_setting() Exception is : ")).append(exception.toString()).toString());
        }
    }
}
