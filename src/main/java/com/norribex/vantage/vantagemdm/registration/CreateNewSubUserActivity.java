/*
 * Collects a name, birth year and gender for a new sub-user of the selected license, checks them,
 * and posts them to the server on a background thread. createSubUser runs validateEnteredText,
 * shows a progress dialog and starts a thread that builds the request through JsonHandler, posts
 * it in registerOnServer and passes the response code to parseServerResponse. That code reaches
 * responseHandler on the main thread. The handler reads userJson, which the worker sets before
 * sending the message, inserts the returned user at the front of the license's users array and
 * opens SubUserSelectingActivity. Both back paths also return to SubUserSelectingActivity, but
 * with a different launchingActivity extra.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.util.ServerMessageUtil;
import com.norribex.vantagemdm.kiosk.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CreateNewSubUserActivity is responsible to create a new sub-users for a selected licence
 * 
 */
@SuppressLint("HandlerLeak")
public class CreateNewSubUserActivity extends Activity {

	EditText usernameField, birthYearField, emailField;
	ImageView maleIcon, femaleIcon;
	/**
	 * Written by the worker thread in registerInBackground and read by responseHandler once the
	 * response code arrives.
	 */
	JSONObject userJson = null;
	private ProgressDialog progressDialog;
	/**
	 * username and birthYear are captured by validateEnteredText; gender is set by the two gender
	 * buttons and starts as "Male" in initViews.
	 */
	String username = "", birthYear = "", gender = "";
	/**
	 * Sent to the server as text, so isAdmin + "" gives "false".
	 */
	boolean isAdmin = false;
	String email = "";
	String country = "";
	Context context = null;

	/******************************** Handlers Start ********************************/
	private Handler responseHandler = new Handler() {
		// Holds the result of ServerMessageUtil.handleErrorCode for the current message and is
		// reset to false as soon as the success path is taken.
		boolean verified = false;

		@Override
		public void handleMessage(Message msg) {
			// The Handler is created with no Looper while the activity is being constructed, so it
			// is bound to the main thread and may show dialogs and start activities.
			try {
				AppLogger.logInfo("code is :" + msg.what);
				// Verify Server Response code
				verified = ServerMessageUtil.handleErrorCode(CreateNewSubUserActivity.this, msg.what);
				if (verified) {
					verified = false;
					Intent registerSubuserIntent;
					// Pick Selected License/License
					JSONObject selectedLicense = MainUserInfo.licenses.getJSONObject(MainUserInfo.licenseCount);
					// Pick list of selected License's sup-Users
					JSONArray usersList = selectedLicense.getJSONArray("users");
					AppLogger.logInfo("users List is :" + usersList.length());
					AppLogger.logInfo("users List is :" + userJson.opt("user"));
					// Check if user-mapping json is available, we need to do mapping of selected license, if we have it  
					if (!userJson.isNull("user")) {
						// The server's "user" value is turned into JSON text and parsed again into
						// a new JSONObject before it is inserted.
						String userToAdd = userJson.get("user").toString();
						JSONObject mappedUser = null;
						JSONObject tempJSON;

						// Put the new user first and shift the existing users down by one
						if (usersList.length() != 0) {
							mappedUser = usersList.getJSONObject(0);
							usersList.put(0, new JSONObject(userToAdd));
						} else {
							usersList.put(0, new JSONObject(userToAdd));
						}
						// Each pass writes the user carried in mappedUser into slot i and carries
						// the one it displaced. Trace for [A,B,C]: after slot 0 becomes N the
						// array is [N,B,C] with A carried; i=1 stores A and carries B; i=2 stores
						// B and carries C; i then equals 3, so C is appended, giving [N,A,B,C].
						if (usersList.length() > 1) {
							for (int i = 1; i < usersList.length();) {
								tempJSON = usersList.getJSONObject(i);
								usersList.put(i, mappedUser);
								i++;
								if (i == usersList.length()) {
									usersList.put(tempJSON);
									break;
								}
								mappedUser = tempJSON;
							}
						} else if (mappedUser != null) {
							usersList.put(mappedUser);
						}
						progressDialog.dismiss();
						// Points at index 0, where the new user now sits.
						MainUserInfo.selectedPosition = 0;
						registerSubuserIntent = new Intent(CreateNewSubUserActivity.this, SubUserSelectingActivity.class);
						// This extra marks a return after a successful creation; the two back
						// paths send "SubUserSelectingActivity" instead.
						registerSubuserIntent.putExtra("launchingActivity", "CreateNewSubUserActivity");
						startActivity(registerSubuserIntent);
						finish();
					} else {
						// if server-response does not contain user's mapping as show you error message  
						progressDialog.dismiss();
						showAlert(getResources().getString(R.string.general_error_message_title),
								getResources().getString(R.string.general_error_message));
						ErrorLogger.getInstance(getApplicationContext()).log("\r\n[CreateNewSubUserActivity]: user mapping is missing in server responce");
					}
				} else {
					// A code that handleErrorCode does not accept shows the title and message held
					// in ServerMessageUtil's fields.
					progressDialog.dismiss();
					showAlert(ServerMessageUtil.errorTitle, ServerMessageUtil.errorMessage);
				}

			} catch (Exception e) {
				// Any failure here, such as a license without a "users" array, is only logged and
				// the dialog closed, so the user stays on this screen.
				ErrorLogger.getInstance(context).log(e.toString() + "\r\n[CreateNewSubUserActivity]: Exception occured inside Handler");
				progressDialog.dismiss();
			}
		}
	};

	/******************************* On Create method ********************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_create_new_sub_user);
			context = getApplicationContext();
			initViews();

		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "[CreateNewSubUserActivity]: Exception occured inside onCreate");
		}
	}

	/**
	 * Intialize references to the Views of the XML file
	 */
	private void initViews() {
		try {

			usernameField = (EditText) findViewById(R.id.create_new_user_name_editText);
			// The hint is wrapped in HTML small tags so it renders smaller than the typed text.
			usernameField.setHint(Html.fromHtml("<small><font>"
					+ getResources().getString(R.string.create_new_sub_user_editFirstName_hint) + "</font><small>"));
			birthYearField = (EditText) findViewById(R.id.create_new_user_birth_year_editText);
			maleIcon = (ImageView) findViewById(R.id.male_icon);
			// Male is the default and gets the selected background; the female icon keeps its
			// layout background until a gender button is tapped.
			gender = "Male";
			maleIcon.setBackgroundResource(R.drawable.male_selected);
			femaleIcon = (ImageView) findViewById(R.id.female_icon);
			birthYearField.setImeOptions(EditorInfo.IME_ACTION_DONE);
			// Pressing Done on the birth-year keyboard submits the form like the create button and
			// consumes the event. Other actions return false so the default handling still runs.
			birthYearField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						createSubUser(birthYearField);
						return true;
					}
					return false;
				}
			});

		} catch (Exception e) {
			ErrorLogger.getInstance(context)
					.log(e.toString() + "\r\n[CreateNewSubUserActivity]: Exception occured inside initializeReferenceOfViews");
		}

	}

	/******************************* Activities Button Click *****************************************/

	public void onSelectGenderMale(View view) {
		try {
			// Both gender handlers set gender and swap the two icon backgrounds so exactly one
			// icon looks selected.
			gender = "Male";
			femaleIcon.setBackgroundResource(R.drawable.female_unselected);
			maleIcon.setBackgroundResource(R.drawable.male_selected);
		} catch (Exception e) {
			ErrorLogger.getInstance(context)
					.log(e.toString() + "\r\n[CreateNewSubUserActivity]: Exception occured inside onSelectGenderMale");
		}
	}

	public void onSelectGenderFemale(View view) {
		try {
			gender = "Female";
			maleIcon.setBackgroundResource(R.drawable.male_unselected);
			femaleIcon.setBackgroundResource(R.drawable.female_selected);
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()
					+ "\r\n[CreateNewSubUserActivity]: Exception occured inside onSelectGenderFemale");
		}
	}

	public void checkEmailField(View view) {
		try {
			AppLogger.logInfo("inside checkEmailField is :");
			// Shows a toast and moves focus to emailField only when email is empty. Any exception
			// is swallowed.
			if (email.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), "Please Enter Email ID", Toast.LENGTH_LONG).show();
				emailField.requestFocus();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * This function create object of new sub user create JSON Object and send
	 * to server via calling registerInBackground method
	 * 
	 * @param view
	 */
	public void createSubUser(View view) {
		try {
			AnalyticsHelper.checkContextPermission(context, getResources().getString(R.string.event_create_profile));
			// validateEnteredText returns false for acceptable input, so the negation means the
			// request goes ahead.
			if (!validateEnteredText()) {
				// The dialog is indeterminate and cannot be cancelled. responseHandler or the
				// catch in registerInBackground closes it.
				progressDialog = ProgressDialog.show(this, getResources().getString(R.string.app_name),
						getResources().getString(R.string.registration_screen_progress_bar_body), true, false);
				// The network call runs on its own thread because Android rejects network access
				// on the main thread. The result comes back through responseHandler.
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							registerInBackground();
						} catch (Exception x) {
						}
					}
				};
				thread.start();
			} else {
				// validateEnteredText has already shown an alert for the bad field, so this branch
				// only logs.
				ErrorLogger.getInstance(context).log("CreateNewSubUserActivity: Error occuered while getting entered text");
			}
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()
					+ "\r\n[CreateNewSubUserActivity]: Exception occured inside createSubUser");
		}
	}

	/**
	 * Navigate the application back to the sub-user selection screen
	 * 
	 * @param view
	 */
	public void pressBackButton(View view) {
		try {
			AppLogger.logInfo("CreateNewSubUserActivity inside pressBackButton  :");
			Intent registerSubuserIntent = new Intent(CreateNewSubUserActivity.this, SubUserSelectingActivity.class);
			// This extra tells SubUserSelectingActivity that the user came back without creating
			// anyone.
			registerSubuserIntent.putExtra("launchingActivity", "SubUserSelectingActivity");
			startActivity(registerSubuserIntent);
			finish();
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "\r\n[CreateNewSubUserActivity]: Exception occured inside pressBackButton");
		}
	}

	/******************************* Navigating to Other Screen *****************************************/

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this activity. The intent below then reopens the
		// selection screen explicitly.
		super.onBackPressed();
		try {
			Intent registerSubuserIntent = new Intent(CreateNewSubUserActivity.this, SubUserSelectingActivity.class);
			registerSubuserIntent.putExtra("launchingActivity", "SubUserSelectingActivity");
			startActivity(registerSubuserIntent);
			finish();
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "\r\n[CreateNewSubUserActivity]: Exception occured inside onBackPressed");
		}
	}

	/**************************************** onDestroy *********************************************/

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Records the screen name with AnalyticsHelper each time the activity becomes visible.
		AnalyticsHelper.checkActivityPermission(CreateNewSubUserActivity.this, getResources().getString(R.string.profile_create_screen));
	}

	/************************** Background tasks Perform ***************************************/
	// Register the new sub-user with the server
	private void registerInBackground() {
		try {
			// Uses the values validateEnteredText captured on the main thread before this thread
			// started, together with the license key held in MainUserInfo.
			JSONObject createSubUserJsonObject = JsonHandler.createSubUserJson(context, MainUserInfo.selectedLicenseKey, username, email, birthYear,
					gender, country, isAdmin + "");
			ErrorLogger.getInstance(context).log("createSubUserJsonObject" + createSubUserJsonObject.toString(0));
			// userJson must be assigned before parseServerResponse sends the code, because the
			// handler reads it on arrival.
			userJson = registerOnServer(context, createSubUserJsonObject);
			parseServerResponse(userJson);
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()
					+ "\r\n[CreateNewSubUserActivity]: Exception occured inside completeRegisteration");
			progressDialog.dismiss();
		}
	}

	// Making sure the user has entered valid inputs at both fields; returns true when a field is invalid
	public boolean validateEnteredText() {
		EditText invalidField;
		try {
			// Checks run in order and the first failure wins: empty name, invalid name, empty
			// year, fewer than four characters, then a year later than the current one.
			username = usernameField.getText().toString();
			birthYear = birthYearField.getText().toString();

			if (username.trim().length() == 0) {
				MpcUtil.hideSoftKeyboard(context, usernameField);
				usernameField.requestFocus();
				showAlert(getResources().getString(R.string.create_new_sub_user_username_field_empty_message_title), getResources()
						.getString(R.string.create_new_sub_user_username_field_empty_message_body));
				invalidField = usernameField;
			} else if (!MpcUtil.isValidSubUserName(context, username.trim())) {
				MpcUtil.hideSoftKeyboard(context, usernameField);
				usernameField.requestFocus();
				showAlert(getResources().getString(R.string.create_new_sub_user_username_field_error_message_for_minimum_length_title),
						getResources().getString(R.string.create_new_sub_user_username_field_error_message_for_invalid_characters_body));
				invalidField = usernameField;
			} else if (birthYear.trim().length() == 0) {
				MpcUtil.hideSoftKeyboard(context, birthYearField);
				birthYearField.requestFocus();
				showAlert(getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_title), getResources()
						.getString(R.string.create_new_sub_user_birth_field_empty_message_body));
				invalidField = birthYearField;
			}
			else if (birthYear.trim().length() < 4) {
				MpcUtil.hideSoftKeyboard(context, birthYearField);
				birthYearField.requestFocus();
				showAlert(getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_title), getResources()
						.getString(R.string.create_new_sub_user_birth_field_empty_message_body));
				invalidField = birthYearField;
			}			
			else if(Integer.parseInt(birthYear.trim()) > MpcUtil.getCurrentYear(context, Integer.parseInt(birthYear.trim())))
			{
				MpcUtil.hideSoftKeyboard(context, birthYearField);
				birthYearField.requestFocus();
				showAlert(getResources().getString(R.string.create_new_sub_user_birth_field_empty_message_title), getResources()
						.getString(R.string.create_new_sub_user_birth_field_future_message_body));
				invalidField = birthYearField;
				
			}

			else {
				return false;
			}
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()
					+ "\r\n[CreateNewSubUserActivity]: Exception occured inside grabEnteredText");
			// An exception during the checks returns false, which createSubUser treats as valid
			// input.
			return false;
		}

		try {
			// The keyboard was hidden before the alert was shown, so it is reopened on the field
			// that failed.
			MpcUtil.showSoftKeyboard(context, invalidField);
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()
					+ "\r\n[CreateNewSubUserActivity]: Exception occured inside grabEnteredText");
		}
		return true;
	}

	/**
	 * This function is responsible to register sub user on server-side by
	 * sending HTTP-Rest call
	 * @param context
	 * @param postData
	 * @return
	 */
	private JSONObject registerOnServer(Context context, JSONObject postData) {
		try {
			AppLogger.logInfo("CreateNewSubUserActivity inside registerOnServer");
			// The create endpoint path is appended to the server URL configured in MpcUtil.
			String url = MpcUtil.getServerUrl(context) + "/secure/subuser/create";
			JSONObject serverResponse = null;
			// Posts up to MpcUtil.batchSize times and stops at the first non-null response. For
			// example, with a size of 3, two nulls followed by a reply use the third; if all three
			// are null, null is returned.
			for (int i = 0; i < MpcUtil.batchSize; i++) {
				serverResponse = HttpsClient.postFormData(context, url, postData);
				if (serverResponse != null) {
					break;
				}
			}
			return serverResponse;
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "\r\n[CreateNewSubUserActivity]: Exception occured inside registerOnServer");
			return null;
		}
	}

	/**
	 * This method is used to parse the response received from Server-side
	 * 
	 * @param json
	 * @return
	 */
	private JSONObject parseServerResponse(JSONObject json) {
		try {

			if (json != null) {
				// The code is read as text and parsed to an int for msg.what. A non-numeric code
				// throws, is logged, and no message reaches the handler.
				String code = json.get("code").toString();
				AnalyticsHelper.checkContextPermission(context, "Server Response :" + code);
				responseHandler.sendEmptyMessage(Integer.parseInt(code));
			} else {
				AnalyticsHelper.checkContextPermission(context, "Server Response : null");
				ErrorLogger.getInstance(getApplicationContext()).log("[CreateNewSubUserActivity]:returned json is null");				
				// No response: the handler shows 500's message, that the server could not be reached.
				responseHandler.sendEmptyMessage(500);
			}

			return json;

		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()
					+ "\r\n[CreateNewSubUserActivity]: Exception occured inside parseResultReceivedFromServer");

			return null;
		}
	}

	/************** Show Message in Alert box Area **********************/

	/**
	 * Show alert box to user if some wrong is occurred
	 * 
	 * @param title
	 * @param body
	 */
	public void showAlert(String title, String body) {
		// The single button only closes the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(body)
				.setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
					// Click listener on positive button
					public void onClick(DialogInterface dialog, int which) {
						// Nothing happens here

					}

				}).show();
	}

}
