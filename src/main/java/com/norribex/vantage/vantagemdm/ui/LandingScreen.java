package com.norribex.vantage.vantagemdm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

/**
 * Lets the user choose whether they have a code before going on to sign up / sign in.
 */

public class LandingScreen extends AppCompatActivity{

  /**
   * Static, so the choice survives this activity and stays until reset for the life of the
   * process.
   */
  public static boolean codeChosen = false;

    // call when dont have code button clicked
    public void dontHavecode(View view) {
        try {
            Intent intent = new Intent(LandingScreen.this, SignUPINActivity.class);
            startActivity(intent);
            // Set after startActivity, but the started screen is created only after this handler
            // returns.
            codeChosen = false;
            // Finishing keeps back from returning to this choice.
            finish();
        }catch (Exception e){
            ErrorLogger.getInstance(this).log("[LandingScreen] inside dontHavecode() Exception is :" + e.toString());
        }

    }
    // call when have a code button clicked
    public void haveCode(View view) {
        try {
            Intent intent = new Intent(LandingScreen.this, SignUPINActivity.class);
            startActivity(intent);
            codeChosen = true;
            finish();
        }catch (Exception e){
            ErrorLogger.getInstance(this).log("[LandingScreen] inside haveCode() Exception is :" + e.toString());
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_screen);
    }
}
