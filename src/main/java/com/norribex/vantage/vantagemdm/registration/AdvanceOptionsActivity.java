/*
 * Advanced-settings screen where a toggle grants or removes device-admin rights, and buttons lead
 * to help, uninstall, time management, accessibility settings, or a reset back to
 * SettingsActivity. onStart reads the stored admin-rights status from ConfigStore2 to set the
 * toggle. onToggleClicked either opens the system add-admin prompt or asks MpcUtil to remove the
 * rights. Most navigation handlers start the next screen from the application context with
 * FLAG_ACTIVITY_NEW_TASK and finish this one. onPause also finishes the activity whenever it
 * leaves the foreground, so it never waits in the back stack. Most handlers catch their own
 * exceptions and log them to ErrorLogger.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.service.TaskProtector;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

public class AdvanceOptionsActivity extends Activity
{
    /**
     * Looked up in onStart, which also sets its checked state from the stored admin-rights status
     * each time the screen is shown.
     */
    ToggleButton toggleButton = null;
    /**
     * Application context from onCreate. It is used for ConfigStore2, ErrorLogger and for starting
     * activities, which is why those launches add FLAG_ACTIVITY_NEW_TASK.
     */
    Context context = null;

    /**
     * The superclass call finishes this activity; SettingsActivity is then reopened explicitly, so
     * back always lands on settings regardless of what was beneath this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        finish();
    }

    /**
     * Checked means the user wants admin rights, so it opens the system prompt. Unchecked sets the
     * off drawable and asks MpcUtil.applyDeviceLockAction to remove them. Both branches store
     * "yes" as the blocking-status-launch flag. The toggle's shown state is re-derived from
     * ConfigStore2 the next time onStart runs.
     */
    public void onToggleClicked(View view)
    {
        try
        {
            if (((ToggleButton) view).isChecked())
            {
                enableAdminRights();
                ConfigStore2.setBlockingStatusLaunch(context, "yes");
                ErrorLogger.getInstance(context).log("[AdvanceOptionActivity]: Blocking  status launch to activate: ");
            }
            else
            {
                // The off background is applied by hand here and in onStart; the code sets no
                // drawable for the checked state.
                view.setBackgroundResource(R.drawable.off);
                ConfigStore2.setBlockingStatusLaunch(context, "yes");
                MpcUtil.applyDeviceLockAction("REMOVE_ADMIN_RIGHTS", context);
                ErrorLogger.getInstance(context).log("[AdvanceOptionActivity]: Blocking  status launch to deactivate : " + true);
                ConfigStore2.setBlockingStatusLaunch(context, "yes");
            }
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[AdvanceOptionsActivity]: Exception occured inside onToggleClicked");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.advance_setting);
            context = getApplicationContext();
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[AdvanceOptionsActivity]: Exception occured inside onCreate");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    /**
     * Records this activity in the static HelpOptionsActivity.callerActivity field before
     * launching the help screen.
     */
    public void onPressingHelpBtn(View v)
    {
        try
        {
            HelpOptionsActivity.callerActivity = AdvanceOptionsActivity.this;
            Intent intent = MpcUtil.buildIntent(getApplicationContext(), HelpOptionsActivity.class);
            startActivity(intent);
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[AdvanceOptionsActivity]: Exception occured inside onPressingHelpBtn");
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        try
        {
            TextView enableTxt = (TextView) findViewById(R.id.enable_now);
            // The enable-accessibility string is formatted with an empty argument and rendered as
            // HTML.
            enableTxt.setText(Html.fromHtml(getResources().getString(R.string.advance_option_screen_settings_accessibility_enable_text, "")));

            toggleButton = (ToggleButton) findViewById(R.id.toggleButton1);
            String blockstaus = ConfigStore2.getAdminRightStatus(context);

            // Sends a screen-view event to analytics using the localized screen name.
            AnalyticsHelper.checkActivityPermission(this, getResources().getString(
                    R.string.advance_settings_screen));

            // Only "enabled", in any letter case, shows the toggle as on; any other value shows it
            // off. A null status throws here and is caught below, leaving the toggle as the layout
            // defined it.
            if (blockstaus.equalsIgnoreCase("enabled"))
            {
                toggleButton.setChecked(true);
                AnalyticsHelper.checkContextPermission(context, "Advance Settings Screen: AdminRights: enabled");
            }
            else
            {
                toggleButton.setChecked(false);
                toggleButton.setBackgroundResource(R.drawable.off);
                AnalyticsHelper.checkContextPermission(context, "Advance Settings Screen: AdminRights: disabled");
            }
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[AdvanceOptionActivity]: Exception occured inside onStart");
        }
    }

    /**
     * Request code 1 separates this result from request code 0, which goToAccessibilityScreen uses
     * for the accessibility settings.
     */
    private void enableAdminRights()
    {
        try
        {
            // Opens the system add-device-admin screen for DeviceOwnerReceiver with request code 1,
            // showing administrator_pop_text as the explanation.
            ComponentName deviceAdminReceiver = new ComponentName(this.context, DeviceOwnerReceiver.class);
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminReceiver);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, this.getResources().getString(R.string.administrator_pop_text));
            this.startActivityForResult(intent, 1);
        }
        catch (Exception e1)
        {
            // If the add-admin prompt cannot be started, it logs and stores false through
            // ConfigStore2.setErrorOccured.
            ErrorLogger.getInstance(context).log("[DeviceRegisterationSuccessActivity]: Exception occuered inside enableAdminRights");
            boolean isErrorOccured = false;
            ConfigStore2.setErrorOccured(this.context, isErrorOccured);
        }
    }

    /**
     * Finishing on every pause means that opening the admin prompt, help, accessibility settings
     * or any other screen closes this activity. Returning needs a fresh launch, which re-runs
     * onStart and re-reads the admin status.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        finish();
    }

    /**
     * Resets the applied-settings state before returning. It clears MpcUtil.isAppRegistered, marks
     * settings as not applied, and sets the selected setting id to "-1". CLEAR_TOP closes
     * activities above an existing SettingsActivity in the task, and NO_HISTORY keeps the new one
     * out of the history once the user leaves it.
     */
    public void performSettingandGoBackToSettingsActivity(View v)
    {
        try
        {
            MpcUtil.isAppRegistered = false;
            ConfigStore2.setSettingsApplied(getApplicationContext(), false);
            ConfigStore2.setSelectedSettingId(getApplicationContext(), "-1");
            Intent intent = new Intent(context, SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            finish();
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[AdvanceOptionsActivity]: Exception occured inside performSettingandGoBackToSettingsActivity");
        }
    }

    /**
     * Routes the on-screen back button through onBackPressed, so it behaves like the hardware back
     * key.
     */
    public void pressBackButton(View view)
    {
        try
        {
            onBackPressed();
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[AdvanceOptionsActivity]: Exception occured inside pressBackButton");
        }
    }

    /**
     * Passes "SettingsActivity" as the callFromActivity extra. Unlike the other navigation
     * handlers it does not call finish(), but onPause finishes this screen once the uninstall
     * screen covers it.
     */
    public void UninstallApp(View v)
    {
        try
        {
            Intent intent = new Intent(this, UninstallOptionsActivity.class);
            intent.putExtra("callFromActivity", "SettingsActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[SettingsActivity]: Exception occured inside UninstallApp");
        }
    }

    /**
     * Goes to the same destination as onBackPressed, but without the superclass call; exceptions
     * are swallowed without logging.
     */
    public void goToBackScreen(View v)
    {
        try
        {
            Intent intent = new Intent(context, SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            finish();
        }
        catch (Exception e){}
    }

    /**
     * Stores MpcUtil.settingsTitle in TaskProtector.lastAppLabel before leaving for system
     * settings. CallParrentActivity sets the same field to "Phone" around its calls.
     */
    public void goToAccessibilityScreen(View v)
    {
        try
        {
            TaskProtector.lastAppLabel = MpcUtil.settingsTitle;
            Intent in = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivityForResult(in, 0);
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[AdvanceOptionActivity]: Exception occured inside goToAccessibilityScreen");
        }
    }

    /**
     * Opens SettingTimeManagingActivity with the same flags as the reset path and finishes this
     * screen.
     */
    public void goToSettingTimeManagmentActivity(View v)
    {
        try
        {
            Intent intent = new Intent(context, SettingTimeManagingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            finish();
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[AdvanceOptionsActivity]: Exception occured inside goToSettingTimeManagmentActivity");
        }
    }
}
