/*
 * Starts, restarts or stops the VpnImpl service on request and then closes itself, without setting
 * any content view of its own. onCreate reads the string extra "vpn_activity_intent_msg_key" and
 * hands off to restartVpn, startVpn or stopVpn; a missing or unknown value finishes at once. Start
 * and restart ask VpnService.prepare for consent. When no consent is needed, they call
 * onActivityResult directly with RESULT_OK, so the dialog path and the no-dialog path end in the
 * same startService call. The static VpnImpl.mInstance is the shared state that restart and stop
 * tear down through onDestroy.
 */
package com.norribex.vantage.vantagemdm.vpn;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.dnsvpn.VpnImpl;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

public class VpnConnectionTransparentScreen extends Activity {

    /**
     * Unlike startVpn there is no already-running check: the live instance is torn down first,
     * then the consent and start path runs again.
     */
    private void restartVpn() {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VpnConnectionTransparentScreen] inside restartVPN() ");
            if (VpnImpl.mInstance != null) {
                VpnImpl.mInstance.onDestroy();
            }
            // prepare returns null when this app already holds VPN consent, otherwise an intent
            // for the system consent dialog whose answer comes back to onActivityResult with
            // request code 0.
            Intent intent = VpnService.prepare(getApplicationContext());
            if (intent != null) {
                startActivityForResult(intent, 0);
            } else {
                // Calling onActivityResult here with RESULT_OK makes the no-dialog case follow
                // exactly the same start path as an accepted dialog.
                onActivityResult(0, RESULT_OK, null);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(VpnConnectionTransparentScreen.this).log("[VpnConnectionTransparentScreen] inside restartVPN() Exception is :" + e.toString());
            finish();
        }
    }

    /**
     * Stopping only calls onDestroy on the static instance; when that instance is null nothing is
     * stopped and the screen just closes.
     */
    private void stopVpn() {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VpnConnectionTransparentScreen] inside stopVPN() ");

            if (VpnImpl.mInstance != null) {
                VpnImpl.mInstance.onDestroy();
            }
            finish();
        } catch (Exception e) {
            ErrorLogger.getInstance(VpnConnectionTransparentScreen.this).log("[VpnConnectionTransparentScreen] inside stopVPN() Exception is :" + e.toString());
            finish();
        }
    }

    public void startVpn() {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VpnConnectionTransparentScreen] inside startVpn() ");
            // If VpnImpl is already listed as running, no consent is asked and nothing is started.
            if (isServiceRunning(VpnConnectionTransparentScreen.this, VpnImpl.class)) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VpnConnectionTransparentScreen] inside startVpn() service was already running");
                finish();
                return;
            }
            Intent intent = VpnService.prepare(getApplicationContext());
            if (intent != null) {
                startActivityForResult(intent, 0);
            } else {
                onActivityResult(0, RESULT_OK, null);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(VpnConnectionTransparentScreen.this).log("[VpnConnectionTransparentScreen] inside onStartClick() Exception is :" + e.toString());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VpnConnectionTransparentScreen] inside onActivityResult() ");
            // Only RESULT_OK and RESULT_CANCELED are handled; any other result code leaves the
            // activity open.
            if (result == RESULT_OK) {
                startService(new Intent(this, VpnImpl.class));
                MyApplication.currentActivity = null;
                finish();
            } else if (result == Activity.RESULT_CANCELED) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VpnConnectionTransparentScreen] inside onActivityResult() [PermissionEnablerScreen] inside onActivityResult() Activity.RESULT_CANCELED User not agreed to make required vpn settings changes.");
                finish();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VpnConnectionTransparentScreen] inside onActivityResult() Exception is :" + e.toString());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VpnConnectionTransparentScreen] inside onCreate() ");
            Intent extraIntent = getIntent();
            // The extra is checked for null before being read again, so the equals calls below
            // cannot hit a null message.
            if (extraIntent != null && extraIntent.getStringExtra("vpn_activity_intent_msg_key") != null) {
                String msg = extraIntent.getStringExtra("vpn_activity_intent_msg_key");
                if (msg.equals("vpn_activity_intent_msg_restart")) {
                    restartVpn();
                } else if (msg.equals("vpn_activity_intent_msg_start")) {
                    startVpn();
                } else if (msg.equals("vpn_activity_intent_msg_stop")) {
                    stopVpn();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VpnConnectionTransparentScreen] inside onCreate() Exception is :" + e.toString());
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after the consent dialog returns; whenever VpnImpl is listed as
        // running the screen closes, while an exception here is only logged and does not finish
        // it.
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VpnConnectionTransparentScreen] inside onResume() ");
            if (isServiceRunning(VpnConnectionTransparentScreen.this, VpnImpl.class)) {
                AppLogger.logInfo("[VpnConnectionTransparentScreen] inside startVpn() service was already running");
                finish();
                return;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VpnConnectionTransparentScreen] inside onResume() Exception is :" + e.toString());
        }
    }

    /**
     * Matches the fully qualified class name against every entry getRunningServices returns, with
     * Integer.MAX_VALUE asking for no limit; any exception is logged and reported as false, so
     * callers treat an error as not running.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VpnConnectionTransparentScreen] inside isServiceRunning() Exception is :" + e.toString());
            return false;
        }
    }
}
