/*
 * Shows a dialog with a seek bar that writes the system screen brightness setting as it moves. The
 * constructor first switches brightness mode from automatic to manual. show() then builds a fresh
 * dialog on each call, seeding the bar from the current setting before attaching this object as
 * its listener. Every progress change is written straight back to system settings, and failures
 * are logged rather than thrown.
 */
package com.norribex.vantage.vantagemdm.ui.dialogboxes;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.System;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.FontChanger;
import com.norribex.vantagemdm.kiosk.R;

public class AdjustBrightnessDialog implements OnSeekBarChangeListener {
	private final Activity activity;
	private AlertDialog dialog;
	private View dialogView;
	private TextView contentText;
	private SeekBar brightnessSeekBar;
	private String message = null;
	private ContentResolver contentResolver;

	public AdjustBrightnessDialog(Activity activity, Window window) {
		this.activity = activity;
		contentResolver = activity.getContentResolver();
		try {
			// Only an automatic mode is changed, to manual; a failure to read or write the setting
			// is logged and construction continues.
			int brightnessMode = System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
			if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
		} catch (Exception e) {
			ErrorLogger.getInstance(activity).log("[AdjustBrightnessDialog] inside AdjustBrightnessDialog() Exception : " + e.toString());
		}
	}

	private void buildDialog() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
		dialogView = LayoutInflater.from(activity).inflate(R.layout.adjust_brightness_dialog, null);
		// A null message falls back to a fixed title, which is later rendered as HTML.
		String tempMsg = message == null ? "Adjust Brightness" : message;
		final Button laterBtn, rateBtn;

		contentText = (TextView) dialogView.findViewById(R.id.text_content);
		brightnessSeekBar = (SeekBar) dialogView.findViewById(R.id.adjust_brightness_seekbar);
		try {
			int curBrightnessValue = System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
			// Progress is set before the listener is attached below, so seeding the bar does not
			// write the setting back; if the read fails, the bar keeps its layout default.
			brightnessSeekBar.setProgress(curBrightnessValue);
		} catch (Exception e) {
			ErrorLogger.getInstance(activity).log("[AdjustBrightnessDialog] inside Exception : " + e.toString());
		}

		applyFont();

		laterBtn = (Button) dialogView.findViewById(R.id.rating_dialogue_later);
		rateBtn = (Button) dialogView.findViewById(R.id.rating_dialogue_rate_now);

		contentText.setText(Html.fromHtml(tempMsg));

		brightnessSeekBar.setOnSeekBarChangeListener(this);

		builder.setView(dialogView);
		dialog = builder.create();

		// On API levels above 19, the dialog window uses TYPE_APPLICATION_PANEL; on 19 and below,
		// it uses TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) { // 19
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		} else {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}

	private void applyFont() {
		FontChanger.setLayoutFonts(activity, contentText.getId(), "fonts/TitilliumWeb-Regular.ttf");
	}

	public void show() {
		AnalyticsHelper.checkActivityPermission(activity, activity.getString(R.string.adjust_brightness_screen));
		// Each call inflates a new view and dialog, replacing the fields from any earlier call.
		buildDialog();
		dialog.show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try {
			// Every change is written, whether it came from the user or from code; writing system
			// settings fails without permission to modify them, which shows a short toast and logs
			// the error.
			System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress);
		} catch (Exception e) {
			Toast.makeText(this.activity, "You don't have permission to perform this action.", Toast.LENGTH_SHORT).show();
			ErrorLogger.getInstance(activity).log("[AdjustBrightnessDialog] inside onProgressChanged() Exception is : " + e.toString());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
