/*
 * Guides the user into choosing this app as the default home screen and closes itself once that is
 * done. isMyLauncherDefault2 resolves the HOME intent to see which package currently owns it.
 * launchLauncherIfNotDefault, reached from both guide buttons, enables the kiosk home activity,
 * briefly enables FakeHome and fires the HOME intent so the system offers a choice. onResume
 * checks the default again each time the screen returns to the front and finishes as soon as this
 * app holds it.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.kiosk.FakeHome;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

public class SelectDefaultLauncherGuideScreen extends AppCompatActivity {

    /**
     * Back is swallowed, so the screen can be left only through the cancel button, the toolbar
     * arrow or by becoming the default home.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Returns true only when the activity resolved for the HOME intent with MATCH_DEFAULT_ONLY
     * belongs to this package. When the resolved entry belongs to any other package the comparison
     * is false. Any exception, such as a null resolve result, is logged and also yields false.
     */
    private boolean isMyLauncherDefault2() {
        try {
            PackageManager packageManager = getPackageManager();
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            String defaultHome = packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
            AppLogger.logInfo("SelectDefaultLauncherGuideScreen inside isMyLauncherDefault str " + defaultHome);
            return defaultHome.equals(getPackageName());
        } catch (Exception ex) {
            ErrorLogger.getInstance(this).log(
                    "[KioskLauncherScreen] inside isMyLauncherDefault() Exception is : "
                            + ex.toString());
        }
        return false;
    }

    private void launchLauncherIfNotDefault() {
        try {
            if (!isMyLauncherDefault2()) {
                // The kiosk home activity is enabled first so that it is among the home candidates
                // when the HOME intent fires.
                ComponentName kioskHome = new ComponentName(getApplicationContext(), KioskLauncherScreen.class);
                getPackageManager().setComponentEnabledSetting(kioskHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                PackageManager packageManager = getPackageManager();
                // FakeHome is a second home activity of this app that is switched on only while
                // the HOME intent is started. This gives the system more than one home candidate
                // to choose between. It is disabled again right after startActivity returns, and
                // DONT_KILL_APP keeps this process running through each component change.
                ComponentName fakeHome = new ComponentName(this, FakeHome.class);
                packageManager.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                Intent homeIntent = new Intent("android.intent.action.MAIN");
                homeIntent.addCategory("android.intent.category.HOME");
                startActivity(homeIntent);
                packageManager.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } else {
                // This app is already the default, so there is nothing to set: a toast says so and
                // the guide closes.
                Toast.makeText(this, getString(R.string.app_name) + " already set as a default home.",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(
                    "[KioskLauncherScreen] inside launchLauncherIfNotDefault() Exception is :" + ex.toString());
        }
    }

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


    /**
     * Closes the guide without changing the default home, after writing the tap to ErrorLogger.
     */
    public void cancelDefaultHomeGuide(View view) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(
                    "[SelectDefaultLauncherGuideScreen] inside cancelDefaultHomeGuide() ");
            finish();
        } catch (Exception ex) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(
                    "[SelectDefaultLauncherGuideScreen] inside cancelDefaultHomeGuide() Exception is :" + ex.toString());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_default_launcher_screen);

        try {
            setToolbar();
        } catch (Exception ex) {
            ErrorLogger.getInstance(this).log(
                    "[AboutScreen] inside onCreate() Exception : "
                            + ex.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the screen is first shown and again when the user comes back from the home
        // chooser; once this app is the default, the guide closes.
        if (isMyLauncherDefault2()) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen visit, using the about_scr string as the screen name.
        AnalyticsHelper.checkContextPermission(this, getString(R.string.about_scr));
    }

    /**
     * Handler for the text button. It logs the tap and runs the same launchLauncherIfNotDefault
     * flow as the image handler below.
     */
    public void setDefaultHomeGuide(View view) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(
                    "[SelectDefaultLauncherGuideScreen] inside setDefaultHomeGuide() ");
            launchLauncherIfNotDefault();
        } catch (Exception ex) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(
                    "[SelectDefaultLauncherGuideScreen] inside setDefaultHomeGuide() Exception is :" + ex.toString());
        }
    }

    /**
     * Same flow as setDefaultHomeGuide, bound to the guide image.
     */
    public void setDefaultHomeGuideImage(View view) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(
                    "[SelectDefaultLauncherGuideScreen] inside setDefaultHomeGuideImage() ");
            launchLauncherIfNotDefault();
        } catch (Exception ex) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(
                    "[SelectDefaultLauncherGuideScreen] inside setDefaultHomeGuideImage() Exception is :" + ex.toString());
        }
    }
}
