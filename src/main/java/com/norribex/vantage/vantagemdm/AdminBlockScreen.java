/*
 * Shows a full-screen block notice that stays over the lock screen and is dismissed by entering a
 * password or PIN. The entered text is checked in a fixed order. First it is compared locally with
 * the stored device lock password, then with the first six characters of the stored mapping id,
 * and last it is posted with the user name to the server on a background thread. That thread
 * reports back through messageHandler: code 100 means success and 200 means anything else. On
 * success, safe search is cleared and admin rights are marked enabled.
 */
package com.norribex.vantage.vantagemdm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

import org.json.JSONObject;

public class AdminBlockScreen extends Activity{

    /**
     * Set only in onCancelButton and onClose, so it stays null until one of those runs;
     * isDeviceAdminActive and the worker thread read it and are reached only after onClose has set
     * it.
     */
    private Context baseContext=null;
    /**
     * Holds the last text read from passwordField; the worker thread in checkFromServer reads it,
     * and the handler saves it as the device lock password on success and then clears it.
     */
    String enteredPassword="";
    EditText passwordField;
    /**
     * Set from outside before the activity starts; a non-empty keyword takes precedence over
     * blockCategory, and if both are empty the message view is left blank.
     */
    public static String blockKeyword="";
    public static String blockCategory="";
    String userName="";
    ImageView lockImage=null;
    private ProgressDialog progressDialog=null;
    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs there and
     * may dismiss dialogs and finish the activity even though messages are sent from the worker
     * thread.
     */
    private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
				try{
					AppLogger.logInfo("code is :"+msg.what);
					AppLogger.logInfo("\r\n[AdminBlockScreen]: Class name "+this.getClass().getName().toString());
					// 100 is sent only when the server reply had code "100"; every other outcome,
					// including a null reply or an exception, arrives as 200.
					if(msg.what==100){
						// Saving the server-accepted password locally lets a later attempt with
						// the same text pass the local comparison without a network call.
						ConfigStore2.setDeviceLockPassword(baseContext, enteredPassword);
						MpcUtil.isSafeSearchEnforced=false;
						ConfigStore2.setAdminRightStatus(baseContext, "enabled");
						enteredPassword="";
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						// Per the comment on isDeviceAdminActive, true means this app's admin
						// component is not active; in that case the warning dialog is shown
						// instead of closing.
						if(isDeviceAdminActive()){
							showReenableWarning();
						}else{
							finish();
						}
					}else{
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						showAlert(getResources().getString(R.string.invalid_password_error_message_title_via_server_code), getResources().getString(R.string.invalid_password_error_message_via_server_code));
					}
				}catch (Exception e) {
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					ErrorLogger.getInstance(getApplicationContext()).log(e.toString()+"\r\n"+"[AdminBlockScreen]: Exception occured inside Handler" );
				}
			}
	};
	
	@Override
	public void onAttachedToWindow() {
		  // These flags let the window appear over the keyguard, wake the screen and keep it on;
		  // onCreate adds the same flags as well.
		  this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		super.onAttachedToWindow();
	}
	  
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    	setContentView(R.layout.mpc_admin_screen);
    	
    	try{
    	passwordField=(EditText)findViewById(R.id.device_lock_password_textfield);
    	userName=ConfigStore2.getRegisteredEmailAddress(getApplicationContext());
    	TextView myTextView=(TextView)findViewById(R.id.textView2);
  		String messageText="";
    	// For example, a blockKeyword of "games" fills the keyword template whatever blockCategory
    	// holds; only an empty keyword falls through to the category text.
    	if(!blockKeyword.equalsIgnoreCase("")){
    		messageText=getResources().getString(R.string.keyword_block_activity_text, blockKeyword);
    	}else{
    		if(!blockCategory.equalsIgnoreCase("")){
    			messageText=getResources().getString(R.string.app_block_activity_category_text, blockCategory);
    		}
    	}
    	myTextView.setText(Html.fromHtml(messageText));
    	
 		 passwordField.setOnEditorActionListener(new OnEditorActionListener() {

 			 @Override
 			 public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
 			  boolean handled = false;
 			  // Pressing Done on the soft keyboard runs the same check as the close button.
 			  if (actionId == EditorInfo.IME_ACTION_DONE) {
 			   onClose(passwordField);
 			   handled = true;
 			  }
 			  return handled;
 			 }
 			});
 		lockImage=(ImageView)findViewById(R.id.imageView2);
 		lockImage.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Compares DummyActivity.blockCategory, not this class's field, with the time-up
				// reason text; only for that reason does a long press open sign-in. Returning
				// false leaves the long click unconsumed.
				if(DummyActivity.blockCategory.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.time_up_message_reason_text))){
					Intent intent = MpcUtil.buildIntent(getApplicationContext(), SignUPINActivity.class);
    				intent.putExtra("launchActivity", "signin");
    				startActivity(intent);
					
				}
				return false;
			}
		});
    	
    	}catch (Exception e) {
    		ErrorLogger.getInstance(getApplicationContext()).log(e.toString()+"\r\n"+"[AdminBlockScreen]: Exception occured inside onCreate" );
		}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	AppLogger.logInfo("[AdminBlockScreen]:  inside onDestroy " );
    }
    
    @Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		AppLogger.logInfo("[AdminBlockScreen]:  inside onDetachedFromWindow " );
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	AppLogger.logInfo("[AdminBlockScreen]:  inside onPause " );
    }
    
    
    public void onCancelButton(View button){
    	try{
    		baseContext=getBaseContext();
    		// True here means this app's admin component was not found active; the lock is then
    		// reset and the screen closed without changing the stored admin status.
    		if(isDeviceAdminActive()){
    			disableDeviceLock();
    			finish();
    		}else{
    			// Otherwise safe search is turned off and admin rights are marked enabled before
    			// closing, as on a correct password, without any password being asked.
    			MpcUtil.isSafeSearchEnforced=false;
    			ConfigStore2.setAdminRightStatus(baseContext, "enabled");
    			finish();
    		}
        		
    	}catch (Exception e) {
    		// Any failure still closes the screen.
    		finish();
		}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	passwordField=(EditText)findViewById(R.id.device_lock_password_textfield);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	passwordField=(EditText)findViewById(R.id.device_lock_password_textfield);
    	
		
			passwordField.setHint(Html.fromHtml("<small>Enter VantageMDM Password or PIN</font><small>"));
		
 	   
 	   if(MpcUtil.screenMode.equalsIgnoreCase("ADMIN_LOCK")){

 	   }
    }
    
    public void showUnlockKeyHelp(View button){
    	try{
    		showUnlockKeyHelpDialog();
    	}catch (Exception e) {
    		ErrorLogger.getInstance(baseContext).log(e.toString()+"\r\n"+"[AdminBlockScreen occured inside showUnlockKeyHelp" );
		}
    }
    
    
    public void onClose(View button){
    	try{
    		baseContext=getBaseContext();
    		checkEnteredPassword(getBaseContext());
           	
    	}catch (Exception e) {
    		finish();
		}
    }
    
    
    public void checkEnteredPassword(Context context){
    	try{
    			boolean isHaveProblem=false;
    			enteredPassword=passwordField.getText().toString();
               	// The length checks use the trimmed text, but every comparison below uses the
               	// untrimmed enteredPassword, so surrounding spaces pass the length rules yet can
               	// fail a match.
               	if(enteredPassword.trim().length()==0){
    				isHaveProblem=true;
    				// Each failure hides the keyboard so the alert can be seen, then refocuses the
    				// field and reopens the keyboard for another try.
    				MpcUtil.hideSoftKeyboard(context, passwordField);
    				showAlert(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.signin_activity_password_field_empty_message_body));
    				passwordField.requestFocus();
    				MpcUtil.showSoftKeyboard(context, passwordField);
    			}else if(enteredPassword.trim().length()<MpcUtil.minPasswordLength){
    				isHaveProblem=true;
    				MpcUtil.hideSoftKeyboard(context, passwordField);
    				showAlert(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.signup_activity_password_field_error_message_for_minimum_length, MpcUtil.minPasswordLength));
    				passwordField.requestFocus();
    				MpcUtil.showSoftKeyboard(context, passwordField);
    			}
    			else if(enteredPassword.trim().length()>MpcUtil.maxPasswordLength){
    				isHaveProblem=true;
    				MpcUtil.hideSoftKeyboard(context, passwordField);
    				showAlert(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.signup_activity_password_field_error_message_for_maximum_length, MpcUtil.maxPasswordLength));
    				passwordField.requestFocus();
    				MpcUtil.showSoftKeyboard(context, passwordField);
    			}
               	if(!isHaveProblem){
               		String unlockKey=ConfigStore2.getDeviceLockPassword(context);
            	   // An empty stored password never matches, so a device with no saved lock
            	   // password always goes on to the mapping id or server check; matching ignores
            	   // case.
            	   if(!unlockKey.equalsIgnoreCase("") && unlockKey.equalsIgnoreCase(enteredPassword)){
            		   MpcUtil.isSafeSearchEnforced=false;
            		   ConfigStore2.setAdminRightStatus(context, "enabled");
            		   if(isDeviceAdminActive()){
                  			showReenableWarning();
                  		}else{
                  			finish();
                  		}
            		  
            	   }else{
            		   String mappingId=ConfigStore2.getMappingId(context);
            		   if(mappingId!=null){
            			   if(!mappingId.equalsIgnoreCase("")){
            				   // The first six characters of the mapping id act as a PIN and are
            				   // compared without case. A mapping id shorter than six characters
            				   // makes substring throw, and the catch below only logs it, so no
            				   // server check is made.
            				   if(mappingId.substring(0, 6).equalsIgnoreCase(enteredPassword)){
            					   MpcUtil.isSafeSearchEnforced=false;
                        		   ConfigStore2.setAdminRightStatus(context, "enabled");
                        		   if(isDeviceAdminActive()){
                               			showReenableWarning();
                               		}else{
                               			finish();
                               		}
            				   }else{

                		   checkFromServer();
            				   }
            			   }else{
            				   checkFromServer();
            			   }
            		   }else{
            			   // No mapping id stored: verify the password with the server
            			   checkFromServer();
            		   }
            	   }
               	}
    	}catch (Exception e) {
    		// Exceptions are only logged; the screen stays open with no alert.
    		ErrorLogger.getInstance(context).log(e.toString()+"\r\n"+"[AdminBlockScreen]:Exception occured inside grabEnteredTextForSignIN" );
		}
    }
    
    private void checkFromServer(){
    	// The dialog cannot be cancelled, so the user waits until the handler dismisses it after
    	// the worker thread reports.
    	progressDialog = ProgressDialog.show(this, getResources().getString(R.string.app_name), "Verifying Password...", true, false);
        try{
        	Thread workThread = new Thread() {
                public void run() {
            try {
            		AppLogger.logInfo("[AdminBlockScreen]: inside checkFromServer");
            		String serverUrl=MpcUtil.getServerUrl(baseContext)+"/secure/validate/usr/pwd";
            		boolean isPasswordValid=false;
            		// i runs only from 1 to 1, so exactly one request is made; a null reply, or
            		// one without code "100", leaves isPasswordValid false and leads to message
            		// 200.
            		for(int i=1;i<2;i++){
            			// Sends the registered email as userName together with the entered text;
            			// this runs on the background thread because it is network I/O.
            			JSONObject jsonData=	HttpsClient.postFormFields(baseContext, serverUrl,
            							"userName", userName, 
            							"password", enteredPassword);
    					if(jsonData==null){
    						continue;
    					}
    					if(jsonData.has("code")){
    						if(jsonData.getString("code").equalsIgnoreCase("100")){
    							isPasswordValid=true;
    							break;
    						}
    					}
            		}
            		if(isPasswordValid){
            			messageHandler.sendEmptyMessage(100);	
            		}
            		else{
            			messageHandler.sendEmptyMessage(200);	
            		}
            		
            	
            }catch (Exception e) {
            	// Any exception during the request also yields 200, so the user sees the
            	// invalid-password alert.
            	messageHandler.sendEmptyMessage(200);	
            	
            }
	     }
      };
      workThread.start();
        }catch (Exception e) {
        	ErrorLogger.getInstance(getApplicationContext()).log(e.toString()+"\r\n"+"[AdminBlockScreen]: Exception occured inside checkFromServer" );
        	if(progressDialog!=null){
        		progressDialog.dismiss();
			}
        	
		}
    }
    
    public void showUnlockKeyHelpDialog()
    {
        new AlertDialog.Builder(this)
        		.setTitle(getResources().getString(R.string.admin_lock_screen_unlockkey_popup_title_label))
 	   		
 	   		
 	   		    .setMessage(getResources().getString(R.string.admin_lock_screen_unlockkey_popup_body_label))
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }

                })

                .show();
    }
    
    /**
     * Cancel sets RESULT_OK and closes. Re-enable resets the device lock and sets RESULT_OK but
     * does not call finish, so the block screen stays up.
     */
    public void showReenableWarning(){
    	new AlertDialog.Builder(this)
    		.setTitle(getResources().getString(R.string.admin_lock_screen_warning_popup_title_label))
 	    	.setMessage(getResources().getString(R.string.admin_lock_screen_warning_popup_body_label))
 	    	.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                	setResult(Activity.RESULT_OK);
            		finish();
                }

            })
            .setPositiveButton("Re-enable", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                	disableDeviceLock();
                	setResult(Activity.RESULT_OK);
                }

            })

           .show();
 		  
    }
    /**
     * Left empty so the back key cannot dismiss the block screen; only the password and cancel
     * paths close it.
     */
    @Override
    public void onBackPressed() {
    	
    }
    
    public void showAlert(String title,String message){
   	 
 	   new AlertDialog.Builder(this)
 	     .setTitle(title)
 	     .setMessage(message)
 	     .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {

 	          @Override
 	          public void onClick(DialogInterface arg0, int arg1) {

 	          }
 	     })
 	     .show();
 	  }
    private void disableDeviceLock(){
    	// Lifts the screen lock that MpcUtil.applyDeviceLockAction set.
    	try{
    		DevicePolicyManager dm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
    		// Any exception from the policy manager, such as when this app is not an active admin,
    		// is caught and logged, so callers carry on as if the reset happened.
    		dm.resetPassword("", 0);
    	}catch (Exception e) {
    		ErrorLogger.getInstance(this).log("[AdminBlockScreen]: inside disableDeviceLock() Exception is :" + e.toString());
    	}
    }
    
      // Returns false only when this app's device admin component is active
      public boolean isDeviceAdminActive(){
  
  		// Starts false, so a null baseContext or any other exception makes the method return true.
  		boolean isExists=false;
  		StringBuilder sb = new StringBuilder();
  		try{
  			DevicePolicyManager dm = (DevicePolicyManager) baseContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
  			List<ComponentName> adminList=dm.getActiveAdmins();
  			if(adminList!=null){
  				ComponentName adminComponentName = null;
  				// Only the first active admin whose package matches this app's package decides the
  				// result; admins from other packages are logged and skipped.
  				for (int i = 0; i < adminList.size(); i++) {
  					adminComponentName = adminList.get(i);
  					if(adminComponentName.getPackageName().trim().equalsIgnoreCase(baseContext.getPackageName().trim())){
  						isExists= dm.isAdminActive(adminComponentName);
  						AppLogger.logInfo("[MpcUtil]: Found admin component and enable status : " + isExists);
  						break;
  					}else{
  						AppLogger.logInfo("[MpcUtil]: Found other app admin component " + adminComponentName.getClassName());
  					}
  					
  				}
  				
  				
  			}else{
  				sb.append("[MpcUtil]: No admin application found on this device");
  			}
  		}catch (Exception e) {
  			sb.append(e.toString()+"\r\n[MPCUtil]:Exception occurred in DeviceLockAction");
  			isExists=false;
  		}
  		
  		// Logged on every call, as an empty entry when the list was present and no exception
  		// occurred.
  		ErrorLogger.getInstance(baseContext).log(sb.toString());
  		return !isExists;
  	
      }
}
