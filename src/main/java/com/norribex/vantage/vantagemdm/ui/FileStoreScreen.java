/*
 * Lists managed documents in a grid and opens a tapped one in whatever app handles its file type.
 * onCreate reads the stored "InstallDocument" list, keeps entries with status 0, and pairs each
 * with an icon from the database map keyed by label. It then gives the resulting EnrollmentInfo
 * list to AppGridAdapter. onItemClick indexes that same list by grid position to build a file
 * path. Back and the toolbar arrow reopen the kiosk launcher while WatchDogService.running is set.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.adapter.AppGridAdapter;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.kiosk.KioskNavigator;
import com.norribex.vantage.vantagemdm.model.AppDetails;
import com.norribex.vantage.vantagemdm.model.EnrollmentInfo;
import com.norribex.vantage.vantagemdm.service.WatchDogService;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the managed documents in a grid and opens the selected one in a viewer.
 */

public class FileStoreScreen extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Documents in adapter order, so a grid position from onItemClick maps straight to its entry.
     */
    private List<EnrollmentInfo> items;
    private AppGridAdapter adapter;
    private GridView gridView;
    private RelativeLayout rootLayout;
    private TextView loginText,loginTextSecond;
    private PreferenceStore docStore;

    /**
     * A stored -1 is treated as unset, and white is written back as the default. The layout still
     * gets -1, which as an ARGB int equals Color.WHITE, so the screen shows white either way.
     * Failures, including a null rootLayout after an early onCreate error, are only logged.
     */
    private void applyBgColor(){
        try {
            int bgColor;
            bgColor = ConfigStore.getWallpaperColorValue(MyApplication.getAppContext());
            if (bgColor == -1) {
                ConfigStore.setWallpaperColorValue(MyApplication.getAppContext(), Color.WHITE);
            }
            rootLayout.setBackgroundColor(bgColor);
        }
        catch (Exception e){
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[FileStoreScreen] inside setColorBG() Exception is :" + e.toString());
        }
    }

    /**
     * The back arrow this adds reaches onOptionsItemSelected as android.R.id.home. Nothing is set
     * when the theme gives no action bar.
     */
    private void setupToolbar(){

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            }
        }catch (Exception e){
            ErrorLogger.getInstance(this).log("[FileStoreScreen] inside setToolbar() Exception : " + e.toString());
        }

    }


    /**
     * The default handling runs first and finishes this screen. If the watchdog is running, the
     * kiosk launcher is then started so the user returns to kiosk mode.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (WatchDogService.running) {
            KioskNavigator.launchKiosk(FileStoreScreen.this, KioskLauncherScreen.class);
            finish();
        }
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filestore_screen);
        try {
            setupToolbar();
            rootLayout = (RelativeLayout)findViewById(R.id.activity_kiosk_launcher_screen);
            loginText = (TextView) findViewById(R.id.login_text);
            loginTextSecond = (TextView) findViewById(R.id.login_text2);
            // Shows the enrolment company URL. Both login texts stay visible only when no document
            // is listed.
            loginTextSecond.setText(ConfigStore.getEnrollCompanyUrl());
            loginText.setMovementMethod(LinkMovementMethod.getInstance());
            // Reset the VM policy so that file:// URIs can be handed to other apps
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            items = new ArrayList<EnrollmentInfo>();
            docStore = new PreferenceStore(MyApplication.getAppContext());
            // A null or empty result leaves the grid empty and the login texts showing.
            List<AppDetails> managedDocs = docStore.getObjectList("InstallDocument", AppDetails.class);
            // Declared outside the loop, so when the icon map is null or empty it stays null for
            // every document.
            byte[] bytesFromMap = null;
            Map<String, byte[]> webClipIconMap = DatabaseHelper.getInstance(MyApplication.getAppContext()).getWebClipIcons();
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[FileStoreScreen] inside onCreate() managedDocs size : " + (managedDocs != null ? managedDocs.size() : "NULL"));

            if (managedDocs != null && managedDocs.size() > 0) {

                for (int i = 0; i < managedDocs.size(); i++) {
                    AppDetails managedAppDetails = managedDocs.get(i);

                    // A label missing from the map gives that document a null icon.
                    if (webClipIconMap != null && webClipIconMap.size() > 0)
                         bytesFromMap = webClipIconMap.get(managedAppDetails.getLabel());
                    else
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[FileStoreScreen] inside onCreate() webClipIconMap size : " + (webClipIconMap != null ? webClipIconMap.size() : "NULL"));

                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[FileStoreScreen] inside onCreate() webClip.getName() : " + managedAppDetails.getName());

                    // Documents with any other status are skipped but were still logged above.
                    if (managedAppDetails.getStatus() == 0) {
                        EnrollmentInfo enrollmentInfo = new EnrollmentInfo(managedAppDetails.getLabel(), managedAppDetails.getName(), false, false, true,bytesFromMap);
                        items.add(enrollmentInfo);
                    }
                }
            }

            gridView = (GridView) findViewById(R.id.apps_list_grid_view);
            if (items.size() > 0){
                loginText.setVisibility(View.GONE);
                loginTextSecond.setVisibility(View.GONE);
            }
            adapter = new AppGridAdapter(FileStoreScreen.this, items,1);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);

        }catch (Exception e){
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[FileStoreScreen] inside onCreate() Exception is :" +e.toString());
        }
    }

    /**
     * Builds the path as the external files directory plus "/" plus the item's getSerialNumber()
     * value. The MIME type comes from the text after the last dot, so "guide.pdf" gives "pdf" and
     * then "application/pdf". With no dot, lastIndexOf returns -1 and the whole name is used. An
     * unknown extension yields a null type. Failures such as no app able to open the file are
     * caught and logged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent viewIntent = new Intent();
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            viewIntent.setAction(Intent.ACTION_VIEW);

            File myFile = new File(MyApplication.getAppContext().getExternalFilesDir(null).getPath()+"/"+items.get(position).getSerialNumber());
            String extension = myFile.getName().substring(myFile.getName().lastIndexOf(".") + 1);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            viewIntent.setDataAndType(Uri.fromFile(myFile), mime);
            startActivity(viewIntent);
        }catch (Exception e){
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[FileStoreScreen] inside onItemClick() Exception is :" +e.toString());
        }
    }

    /**
     * Reports every item as handled. Only the home arrow acts, closing the screen the same way
     * back does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (WatchDogService.running) {
                KioskNavigator.launchKiosk(FileStoreScreen.this, KioskLauncherScreen.class);
                finish();
            }
            else
                finish();
        }

        return true;
    }

    /**
     * Runs on each return to the screen, so a colour changed while the screen was hidden shows up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            applyBgColor();
        }catch (Exception e){
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[FileStoreScreen] inside onResume() Exception is :" +e.toString());
        }
    }



}
