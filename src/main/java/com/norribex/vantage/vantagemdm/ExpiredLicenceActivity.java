/*
 * Shows a licence-expired notice whose body is built from two string resources. It offers a way to
 * the uninstall options screen or back to sign-in. Every pause finishes the activity, and leaving
 * through Back or the close button reopens SignUPINActivity in sign-in mode.
 */
package com.norribex.vantage.vantagemdm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.registration.UninstallOptionsActivity;
import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

public class ExpiredLicenceActivity extends Activity {
	
	
	TextView bodyTextView=null;
	/**
	 * Application context assigned in onCreate before initializeViews; the launches here use it,
	 * so their intents carry FLAG_ACTIVITY_NEW_TASK.
	 */
	Context context=null;
	

	
	private void initializeViews() {

		try {
			bodyTextView = (TextView) findViewById(R.id.expired_sc_body_textView);
			// The expired_text string is substituted into expired_sc_body_text, and the result is
			// rendered as HTML.
			String text = getResources().getString(
					R.string.expired_sc_body_text, getResources()
							.getString(R.string.expired_text));

			bodyTextView.setText(Html.fromHtml(text));
		
		} catch (Exception e) {
			ErrorLogger
					.getInstance(context)
					.writeLog(e.toString()
							+ "\r\n[ExpiredLicenceActivity]: Exception occured inside initializeReferenceOfViews");
		}
	}

	  public void UninstallApp(View view) {
		  try {
			   Intent intent = new Intent(context,UninstallOptionsActivity.class);
			   intent.putExtra("callFromActivity", "ExpiredLicenceActivity");
			  
			   // NO_HISTORY keeps the uninstall screen off the back stack once it is left, and
			   // NEW_TASK is required because context is not an activity.
			   intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
		  }
		  catch(Exception e)
		  {
			  ErrorLogger
				.getInstance(context)
				.writeLog(e.toString()
						+ "\r\n[ExpiredLicenceActivity]: Exception occured inside UninstallApp");
		  }
	   }
	@Override
	public void onBackPressed() {
	    // super.onBackPressed already finishes this activity; sign-in is started afterwards, and
	    // the later finish call has no further effect.
	    super.onBackPressed();
	    Intent i = new Intent(context, SignUPINActivity.class);
		i.putExtra("launchActivity", "signin");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			setContentView(R.layout.licence_expired);
			
			context=getApplicationContext();
			initializeViews();
						
		} catch (Exception e) {
				
			ErrorLogger
						.getInstance(context)
						.writeLog(e.toString()
								+ "\r\n[ExpiredLicenceActivity]: Exception occured inside onCreate");
			
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
	// Finishing on pause means this screen never comes back from the background.
	ExpiredLicenceActivity.this.finish();
		
	}



	


	public void onPressingCloseBtn(View v) {
		try {

			
				Intent i = new Intent(context,SignUPINActivity.class);
				i.putExtra("launchActivity", "signin");
				// CLEAR_TOP closes any activities above an existing sign-in instance in its task
				// before it is shown.
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				ExpiredLicenceActivity.this.finish();
			

			
		} catch (Exception e) {

			
			ErrorLogger
					.getInstance(context)
					.writeLog(e.toString()
							+ "\r\n[ExpiredLicenceActivity]: Exception occured inside onPressingCancelBtn");
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	
}
