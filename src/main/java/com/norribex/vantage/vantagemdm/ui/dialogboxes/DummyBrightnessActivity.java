/*
 * Applies a brightness level from its launching intent to its own window, then closes itself about
 * 200 ms later. onCreate sets the window's screenBrightness from the float extra and posts a
 * delayed message whose what is 1; the handler finishes the activity when that message arrives.
 */
package com.norribex.vantage.vantagemdm.ui.dialogboxes;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.norribex.vantage.vantagemdm.util.ErrorLogger;

public class DummyBrightnessActivity extends Activity{
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			handler = new Handler(){
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						finish();
					}
					super.handleMessage(msg);
				}
			};

			// A missing extra gives 0.
			float brightnessValue = getIntent().getFloatExtra("brightness value", 0);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = brightnessValue;
			getWindow().setAttributes(lp);

			Message message = handler.obtainMessage(1);
			handler.sendMessageDelayed(message, 200);
		} catch (Exception e) {
			ErrorLogger.getInstance(this).log("[DummyBrightnessActivity] inside onCreate() Exception : " + e.toString());
		}
	}
}
