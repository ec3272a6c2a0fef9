/*
 * Hosts a navigation drawer of policy views. Each drawer item either builds a fragment that
 * replaces the content frame or starts a separate activity, and in the second case the current
 * content stays as it is. Kiosk mode and app blocking open the same App_Setting_Page, told apart
 * by a static statusMode field set just before startActivity. The drawer toggle wired in onCreate
 * also handles the action bar's home button.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;

import com.norribex.vantage.vantagemdm.ui.fragments.ApnListFragment;
import com.norribex.vantage.vantagemdm.ui.fragments.AppConfigFragment;
import com.norribex.vantage.vantagemdm.ui.fragments.AuditLogFragment;
import com.norribex.vantage.vantagemdm.ui.fragments.EmailListFragment;
import com.norribex.vantage.vantagemdm.ui.fragments.FirewallFragment;
import com.norribex.vantage.vantagemdm.ui.fragments.LocationPolicyFragment;
import com.norribex.vantage.vantagemdm.ui.fragments.WebClipFragment;
import com.norribex.vantage.vantagemdm.ui.fragments.WirelessNetworksFragment;
import com.norribex.vantage.vantagemdm.ui.policies.PassCodePolicyScreen;
import com.norribex.vantage.vantagemdm.ui.policies.RestrictionPolicyScreen;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

public class ViewPolicyScreen extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Public and assigned in onCreate; both selection handlers use it without a null check.
     */
    public DrawerLayout drawer;
    public ActionBarDrawerToggle drawerToggle;

    /**
     * fragment stays null either when the item launched an activity or when the id is unknown, and
     * in both cases only the drawer closes; returning true marks the item as selected in the
     * NavigationView.
     */
    @Override // NavigationView.OnNavigationItemSelectedListener
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Fragment fragment;
        switch (menuItem.getItemId()) {
            case R.id.audit_logs:
                fragment = AuditLogFragment.newInstance();
                break;
            case R.id.password:
                Intent pass = new Intent(this, PassCodePolicyScreen.class);
                startActivity(pass);
                fragment = null;
                break;
            case R.id.email:
                fragment = EmailListFragment.newInstance(0);
                break;
            case R.id.location:
                fragment = LocationPolicyFragment.newInstance();
                break;
            case R.id.apns:
                fragment = ApnListFragment.newInstance(0);
                break;
            case R.id.kiosk_mode:
                // statusMode is a static field on App_Setting_Page, so it is set before
                // startActivity: false for kiosk mode here, true for app blocking below.
                App_Setting_Page.statusMode = false;
                Intent kiosk = new Intent(this,App_Setting_Page.class);
                startActivity(kiosk);
                fragment = null;
                break;
            case R.id.app_blocking:
                App_Setting_Page.statusMode = true;
                Intent appblock = new Intent(this,App_Setting_Page.class);
                startActivity(appblock);
                fragment = null;
                break;
            case R.id.outlook_config:
                // The Outlook, Gmail and Chrome items share AppConfigFragment and differ only in
                // the package name passed.
                fragment = AppConfigFragment.newInstance(0,"com.microsoft.office.outlook");
                break;
            case R.id.gmail:
                fragment = AppConfigFragment.newInstance(0,"com.google.android.gm");
                break;
            case R.id.chrome_settings:
                fragment = AppConfigFragment.newInstance(0,"com.android.chrome");
                break;
            case R.id.restrictions:
                Intent restrictions = new Intent(this,RestrictionPolicyScreen.class);
                startActivity(restrictions);
                fragment = null;
                break;
            case R.id.wireless_networks:
                fragment = WirelessNetworksFragment.newInstance(0);
                break;
            case R.id.firewall:
                fragment = FirewallFragment.newInstance(0);
                break;
            case R.id.internet_filtering:
                // Internet filtering opens VPN_Setting_Page as its own activity instead of a
                // fragment.
                Intent intent = new Intent(this, VPN_Setting_Page.class);
                startActivity(intent);
                fragment = null;
                break;
            case R.id.web_clips:
                fragment = WebClipFragment.newInstance(0);
                break;
            default:
                fragment = null;
        }

        if (fragment != null) {
            // replace removes any fragment already in content_frame, and with no addToBackStack
            // Back leaves the activity instead of returning to the previous fragment.
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.replace(R.id.content_frame, fragment);
            fm.commit();
        }
        // Runs for every selection, including those that started another activity.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_view_policy_screen);

            drawer = (DrawerLayout) findViewById(R.id.my_drawer_layout);
            // The toggle animates the drawer icon and, through onOptionsItemSelected, opens and
            // closes the drawer when the home button is tapped.
            drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.nav_open, R.string.nav_close);
            drawer.addDrawerListener(drawerToggle);
            // Matches the icon to whether the drawer is currently open or closed.
            drawerToggle.syncState();

            // Throws if there is no action bar; the catch then logs, and the navigation listener
            // below is never set.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
            navigationView.setNavigationItemSelectedListener(this);
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[] inside onCreate() Exception is :" + e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button, and every other item falls through to the default
        // handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
