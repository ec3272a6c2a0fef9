/*
 * Shows a form for changing the kiosk password and saves the new password together with an email
 * address used as the username. onCreate binds the four input fields and pre-fills the email from
 * ConfigStore2 once ConfigStore reports that a password has been set. changePassword runs a fixed
 * chain of checks, stops at the first one that fails with a toast, and only when all pass writes
 * the password, the flag and the username. The public handlers take a View so they match the
 * signature of a layout click handler.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

public class ChangePasswordScreen extends AppCompatActivity {

    /**
     * Application context for toasts and ConfigStore calls; set in onCreate before any click
     * handler can run.
     */
    private Context appContext;
    /**
     * Bound once in onCreate and read again on every changePassword call, so they always hold the
     * current text.
     */
    private EditText oldPasswordField, newPasswordField, confirmPasswordField, emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_screen);
        try{
            appContext = getApplicationContext();
            //go back button on actionbar
            setupToolbar();

            oldPasswordField = (EditText) findViewById(R.id.old_password);
            newPasswordField = (EditText) findViewById(R.id.new_password);
            confirmPasswordField = (EditText) findViewById(R.id.new_password2);
            emailField = (EditText) findViewById(R.id.forgot_password_email);

            // The flag is set to true by a successful changePassword, so after the first change
            // this screen always opens with the saved username.
            if (ConfigStore.getPasswordSetOnServer()) {
                String username = ConfigStore2.getUsername(appContext);
                emailField.setText(username);
            }

        }catch (Exception e)
        {
            // Setup errors are logged and not rethrown, so the activity still shows its layout.
            ErrorLogger.getInstance(this).log("[AboutScreen] inside onCreate() Exception : " + e.toString());
        }
    }


    /**
     * Only shows a short toast; it reads no field and changes no state.
     */
    public void showEmailPasswordToast(View v) {

        Toast.makeText(appContext, getString(R.string.forgot_pasword_email_toast), Toast.LENGTH_SHORT).show();
    }

    public void changePassword(View v) {

        try{
            // The checks run in this order and each one returns on failure, so the user sees only
            // one message per tap. Emptiness is tested on the raw text, so a field holding only
            // spaces passes.
            if (oldPasswordField.getText().toString().isEmpty()) {

                //old password must not be empty
                Toast.makeText(appContext, R.string.ol_password_should_not_be_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (newPasswordField.getText().toString().isEmpty()) {

                //new password must not be empty
                Toast.makeText(appContext, R.string.new_password_should_not_mpty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (confirmPasswordField.getText().toString().isEmpty()) {

                //confirm password must not be empty
                Toast.makeText(appContext, R.string.confirm_password_should_not_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (emailField.getText().toString().isEmpty()) {

                //show toast - email address should not be empty
                Toast.makeText(appContext, R.string.confirm_password_email_should_not_empty, Toast.LENGTH_SHORT).show();
                return;
            }

            // The email passes through two checks: MpcUtil.isEmailValid first, then the local
            // isEmailValid, each with its own toast.
            if (!MpcUtil.isEmailValid(emailField.getText().toString())) {

                Toast.makeText(appContext, R.string.confirm_password_email_should_not_empty, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!isEmailValid(emailField.getText().toString())) {

                Toast.makeText(appContext,R.string.signin_activity_emailusername_invalid_error_message, Toast.LENGTH_SHORT).show();
                return;
            }
            // Exact, case-sensitive match against the stored kiosk password, with no trimming.
            if (!oldPasswordField.getText().toString().equals(ConfigStore.getKioskPassword(appContext))) {

                //old password must match the stored one
                Toast.makeText(appContext, R.string.old_password_incorrect,Toast.LENGTH_SHORT).show();
                return;
            }
            if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {

                //force conform password to be entered same as new password
                Toast.makeText(appContext, R.string.new_pass_equals_confirm_pass, Toast.LENGTH_SHORT).show();
                return;
            }

            // Written only after every check passes: password first, then the flag that makes
            // onCreate pre-fill the email, then the username.
            ConfigStore.setKioskPassword(appContext, newPasswordField.getText().toString());
            ConfigStore.setPasswordSetOnServer(true);
            ConfigStore2.setUsername(appContext,emailField.getText().toString());

            Toast.makeText(appContext,R.string.password_updated_sucessfully, Toast.LENGTH_SHORT).show();

        }catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("ChangePasswordScreen inside changePassword ");
        }
    }


    //function to check weather email id is valid or not
    private boolean isEmailValid(String emailId) {
        try{
            AppLogger.logInfo("ChangePasswordScreen inside isEmailIDValid email : "+emailId);
            if (emailId.contains("@")) {
                String[] parts = emailId.split("@");
                // String.split drops trailing empty strings, so "abc@" yields ["abc"] (length 1)
                // and is rejected. "@abc" yields ["","abc"], which passes this test but then fails
                // the length test.
                if(parts.length==2){

                    if(parts[0].length() >= 3)
                    return true;
                    AppLogger.logInfo("ChangePasswordScreen inside isEmailIDValid emailId size is less then 3");
                    return false;
                }else{
                    AppLogger.logInfo("ChangePasswordScreen inside isEmailIDValid issue in splitting");
                    return false;
                }
            }else {
                AppLogger.logInfo("ChangePasswordScreen inside isEmailIDValid email doesn't contain @ ");
                return false;
            }
        }catch (Exception e){
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("ChangePasswordScreen inside isEmailIDValid "+e.toString());
            return false;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu events are consumed here. Only the home arrow
        // closes the screen.
        if (item.getItemId() == android.R.id.home)
            finish();

        return true;
    }

    // shows the back button on the title bar
    private void setupToolbar() {
        try{
            // The action bar can be null, depending on the theme; the calls below are skipped in
            // that case.
            if(getSupportActionBar()!=null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            }
        }catch (Exception e)
        {
            ErrorLogger.getInstance(this).log("[AboutScreen] inside setToolbar() Exception : " + e.toString());
        }
    }

}
