/*
 * Shows the device's web clips and web filter URLs as a grid and opens the tapped entry in
 * WebClipWebViewScreen. onCreate builds two lists from the stored "webClips" map and icon table:
 * one for when WatchDogService is running, one for when it is not. It binds only the list that
 * matches the running flag. onItemClick re-reads the same flag to index the matching list, then
 * stores the entry in static MpcUtil fields before starting the viewer. onResume reapplies the
 * stored background color each time the screen returns.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.adapter.AppGridAdapter;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.model.EnrollmentInfo;
import com.norribex.vantage.vantagemdm.model.WebClip;
import com.norribex.vantage.vantagemdm.service.WatchDogService;
import com.norribex.vantagemdm.kiosk.R;
import com.norribex.vantage.vantagemdm.ui.webfilter.WebUrlItem;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebClipsScreen extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private GridView appsGridView;
    private List<EnrollmentInfo> kioskItems;
    private List<EnrollmentInfo> dashboardItems;
    private AppGridAdapter gridAdapter;
    private PreferenceStore localStore;
    private TextView loginText;
    private TextView loginTextSecondary;
    private RelativeLayout backgroundLayout;

    /**
     * Reads the stored wallpaper color, where -1 means none is set. In that case it writes white
     * back so later reads get a real color. Any failure is only logged, so the background keeps
     * its layout default.
     */
    private void applyBackgroundColor() {
        try {
            int colorValue = ConfigStore.getWallpaperColorValue(MyApplication.getAppContext());
            if (colorValue == -1) {
                colorValue = Color.WHITE;
                ConfigStore.setWallpaperColorValue(MyApplication.getAppContext(), colorValue);
            }
            backgroundLayout.setBackgroundColor(colorValue);
        } catch ( Exception e ) {
            ErrorLogger.forContext(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside setColorBG() Exception is :" + e.toString());
        }
    }

    private void setupToolbar() {
        try {
            // The support action bar can be null if the theme has none, so the back arrow is set
            // up only when it exists.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            }
        }catch ( Exception e ) {
            ErrorLogger.forContext(this).log("[PermissionEnablerScreen] inside setToolbar() Exception : " + e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Calling finish() after super ensures the activity ends even if super's back handling did
        // not finish it.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_clips_screen);
        try {
            backgroundLayout = (RelativeLayout) findViewById(R.id.activity_kiosk_launcher_screen);
            setupToolbar();
            loginText = (TextView) findViewById(R.id.login_text);
            loginTextSecondary  = (TextView) findViewById(R.id.login_text2);
            loginTextSecondary.setText(ConfigStore.getEnrollCompanyUrl());
            loginText.setMovementMethod(LinkMovementMethod.getInstance());
            // Both lists are filled once here and then read by position in onItemClick, so their
            // order must match what the grid shows.
            kioskItems = new ArrayList<>();
            dashboardItems = new ArrayList<>();
            byte[] webClipIcon = null;
            localStore = new PreferenceStore(MyApplication.getAppContext());
            Map<Integer, Object> allowedAppsMap = localStore.getObjectMap("webClips", WebClip.class);
            Map<String, byte[]> webClipIconMap = DatabaseHelper.getInstance(MyApplication.getAppContext()).getWebClipIcons();
            ErrorLogger.forContext(MyApplication.getAppContext()).log("[WebClipsScreen] inside onCreate() allowedAppsMap size : " + ( allowedAppsMap == null ? "NULL" : allowedAppsMap.size() ));
            if (allowedAppsMap != null && allowedAppsMap.size() > 0) {
                for (Map.Entry<Integer, Object> entry : allowedAppsMap.entrySet()) {
                    Integer key = entry.getKey();
                    WebClip webClip = (WebClip) entry.getValue();
                    // A clip goes to the kiosk list only while the watchdog runs and the clip is
                    // enabled. Otherwise a visible clip goes to the dashboard list. For example,
                    // with running=true, enabled=false and visible=true, the clip lands in the
                    // dashboard list, which is not displayed while the watchdog runs.
                    if (WatchDogService.running && webClip.isEnabled()) {
                        ErrorLogger.forContext(MyApplication.getAppContext()).log("[WebClipsScreen] inside onCreate() WatchDogService.running && webClip.isShowInKiosk()" + WatchDogService.running + " && " + webClip.isEnabled());
                        // An icon is looked up by the clip's icon UUID only when the icon map has
                        // entries. A UUID with no match yields null.
                        if (webClipIconMap != null && webClipIconMap.size() > 0) {
                            webClipIcon = webClipIconMap.get(webClip.getIconUuid());
                        } else {
                            ErrorLogger.forContext(MyApplication.getAppContext()).log("[WebClipsScreen] inside onCreate() webClipIconMap size : " + (webClipIconMap == null ? "NULL" : webClipIconMap.size()));
                        }
                        EnrollmentInfo enrollmentInfo = new EnrollmentInfo(webClip.getUrl(),webClip.getLabel(), false, false, true, webClipIcon);
                        kioskItems.add(enrollmentInfo);
                    } else if (webClip.isVisible()) {
                        ErrorLogger.forContext(MyApplication.getAppContext()).log("[WebClipsScreen] inside onCreate() webClip.isShowOnDashboard() : " + webClip.isVisible());
                        if (webClipIconMap != null && webClipIconMap.size() > 0) {
                            webClipIcon = webClipIconMap.get(webClip.getIconUuid());
                        } else {
                            ErrorLogger.forContext(MyApplication.getAppContext()).log("[WebClipsScreen] inside onCreate() webClipIconMap size : " + (webClipIconMap == null ? "NULL" : webClipIconMap.size()));
                        }
                        EnrollmentInfo enrollmentInfo = new EnrollmentInfo(webClip.getUrl(),webClip.getLabel(), false, false, true, webClipIcon);
                        dashboardItems.add(enrollmentInfo);
                    } else {
                        ErrorLogger.forContext(MyApplication.getAppContext()).log("[WebClipsScreen] inside onCreate() webClip.isShowOnDashboard() : " + webClip.isVisible() + " webClip.isShowInKiosk() : " + webClip.isEnabled());
                    }

                }
            }

            // Web filter URLs from the database are always appended to the kiosk list, after the
            // web clips. So they appear only in the grid shown while the watchdog runs.
            List<WebUrlItem> webUrlItems = DatabaseHelper.getInstance(MyApplication.getAppContext()).getWebUrlList();
            if (webUrlItems != null && webUrlItems.size() > 0) {
                for (int i=0;i<webUrlItems.size();i++) {
                    EnrollmentInfo enrollmentInfo = new EnrollmentInfo(webUrlItems.get(i).getUrl(),webUrlItems.get(i).getTitle(), false, false, true, webClipIcon);
                    kioskItems.add(enrollmentInfo);
                }
            }
            // The login texts are hidden based only on the kiosk list's size, even when the
            // dashboard list is the one displayed.
            if ( kioskItems.size() > 0 ) {
                loginText.setVisibility(View.GONE);
                loginTextSecondary.setVisibility(View.GONE);
            }
            appsGridView = (GridView) findViewById(R.id.apps_list_grid_view);
            // The running flag is read here and again on each click. If it changes while this
            // screen is open, clicks index the other list, which the grid is not showing.
            if (WatchDogService.running) {
                gridAdapter = new AppGridAdapter(this, kioskItems, 1);
            } else {
                gridAdapter = new AppGridAdapter(this, dashboardItems, 1);
            }
            appsGridView.setAdapter(gridAdapter);
            appsGridView.setOnItemClickListener(this);
        } catch ( Exception e ) {
            ErrorLogger.forContext(MyApplication.getAppContext()).log("[WebClipsScreen] inside onCreate() Exception is :" + e.toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {

            // The position comes from the adapter built in onCreate, so the same running-flag test
            // selects the same list. The intent carries no extras, so the chosen entry is passed
            // only through these static MpcUtil fields.
            if(!WatchDogService.running) {
                MpcUtil.serverAddress = dashboardItems.get(position).getDeviceId();
                MpcUtil.baseServerUrl = dashboardItems.get(position).getSerialNumber();
            }  else {
                MpcUtil.serverAddress = kioskItems.get(position).getDeviceId();
                MpcUtil.baseServerUrl = kioskItems.get(position).getSerialNumber();
            }
            Intent loadWebClipIntent = new Intent(this,WebClipWebViewScreen.class);
            // CLEAR_TOP with SINGLE_TOP removes activities above an existing viewer and reuses it
            // rather than stacking a second copy.
            loadWebClipIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(loadWebClipIntent);
        } catch ( Exception e ) {
            ErrorLogger.forContext(MyApplication.getAppContext()).log("[WebClipsScreen] inside onItemClick() Exception is :" + e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's home arrow closes the screen. Every menu item is reported as handled,
        // because the method returns true regardless of the id.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reapplying on each resume picks up a wallpaper color changed while this screen was
            // in the background.
            applyBackgroundColor();
        } catch ( Exception e ) {
            ErrorLogger.forContext(MyApplication.getAppContext()).log("[WebClipsScreen] inside onResume() Exception is :" + e.toString());
        }
    }

}
