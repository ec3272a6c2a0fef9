/*
 * Lets the user choose between the system wallpaper and a solid colour, stored in ConfigStore as a
 * mode value, where 0 means system and any other value means colour, plus a separate colour value.
 * Tapping the system row writes mode 0 at once; tapping the colour row opens a colour picker, and
 * only its OK button writes the colour and mode 1. After each write updateSelection reads the
 * stored mode back and ticks exactly one of the two checkboxes, so the boxes follow stored state
 * rather than the tap itself.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.colorpicker.ColorChangeListener;
import com.norribex.vantage.vantagemdm.colorpicker.dialog.ColorPickListener;
import com.norribex.vantage.vantagemdm.colorpicker.dialog.ColorPickerDialog;
import com.norribex.vantage.vantagemdm.colorpicker.ColorPalette;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

public class WallpaperSettingScreen extends AppCompatActivity {

    /**
     * Set only by updateSelection from stored state; the rows below are what this code listens to
     * for clicks.
     */
    private CheckBox systemWallCheck,pickColorCheck;
    private RelativeLayout systemWallRow,pickColorRow;
    /**
     * -1 stands for no colour chosen; it is the picker's initial colour until a stored colour
     * replaces it.
     */
    private int selectedColor = -1;


    private void initViews() {
        try {
            this.systemWallRow = (RelativeLayout) findViewById(R.id.sys_wall_setting_rl);
            this.systemWallCheck = (CheckBox) findViewById(R.id.sys_wall_setting_cb);
            this.pickColorRow = (RelativeLayout) findViewById(R.id.pick_color_rl);
            this.pickColorCheck = (CheckBox) findViewById(R.id.pick_color_cb);

            // Runs before the listeners so the boxes show the stored choice when the screen opens;
            // it needs all four views found above.
            updateSelection();

            this.systemWallRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ConfigStore.setWallpaperValue(MyApplication.getAppContext(), 0);
                    updateSelection();
                }
            });

            this.pickColorRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openColorPicker();
                }
            });
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[WallpaperSettingScreen] inside init() Exception is :" + e.toString());
        }
    }

    private void openColorPicker() {
        try {
            int wallColor = ConfigStore.getWallpaperColorValue(MyApplication.getAppContext());
            // A stored value of -1 counts as nothing stored, so selectedColor keeps its previous
            // value.
            if (wallColor != -1) {
                selectedColor = wallColor;
            }

            ColorPickerDialog colorPickerDialog = ColorPickerDialog.create(WallpaperSettingScreen.this);
            colorPickerDialog.setTitle("Choose color");
            colorPickerDialog.setInitialColor(selectedColor);
            colorPickerDialog.setPalette(ColorPalette.FLOWER);
            colorPickerDialog.setDensity(12);

            // Colour changes while the dialog is open are ignored; nothing is stored until OK.
            colorPickerDialog.setOnColorChangedListener(new ColorChangeListener() {
                @Override
                public void onColorChanged(int color) {
                }
            });

            colorPickerDialog.setPositiveButton("OK", new ColorPickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    ConfigStore.setWallpaperColorValue(MyApplication.getAppContext(),selectedColor);
                    // Written after the colour, so when updateSelection runs it sees colour mode
                    // with the new colour already saved.
                    ConfigStore.setWallpaperValue(MyApplication.getAppContext(),1);
                    updateSelection();
                }
            });
            // Cancel closes the dialog without writing, leaving mode and colour as they were.
            colorPickerDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            colorPickerDialog.build().show();
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[WallpaperSettingScreen] inside openColorPickerDialog() Exception is :" + e.toString());
        }
    }

    private void updateSelection() {
        // Only 0 selects the system option; any other stored mode ticks the colour box.
        if(ConfigStore.getWallpaperValue(MyApplication.getAppContext()) == 0) {
            systemWallCheck.setChecked(true);
            pickColorCheck.setChecked(false);
        } else {
            pickColorCheck.setChecked(true);
            systemWallCheck.setChecked(false);
        }
    }

    private void setToolbar() {
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[PermissionEnablerScreen] inside setToolbar() Exception : " + e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called outside the try, so a layout failure propagates instead of being logged.
        setContentView(R.layout.activity_wallpaper_setting_screen);

        try {
            setToolbar();
            initViews();
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[WallpaperSettingScreen] inside onCreate() Exception is :" + e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen; every item is reported as handled.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }
}
