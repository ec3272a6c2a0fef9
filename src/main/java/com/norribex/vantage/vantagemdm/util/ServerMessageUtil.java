/*
 * Turns a numeric server result code into user-facing text, storing the message and title in two
 * shared static fields for the caller to read after the call. handleErrorCode returns true only
 * for code 200. Every other code returns false and fills errorMessage from string resources, and
 * some codes also fill errorTitle. A caller must read the fields right after the call, before
 * another call overwrites them. Code 411 also stops the app's work through MpcUtil.
 */
package com.norribex.vantage.vantagemdm.util;

import android.content.Context;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantagemdm.kiosk.R;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;

public class ServerMessageUtil {
	/**
	 * Both fields are static and unsynchronized, so concurrent calls can interleave. Codes that
	 * set only the message leave errorTitle holding the previous call's title; for example, 500
	 * after 411 keeps the device-not-exist title.
	 */
	public static String errorMessage = "";
	public static String errorTitle = "";

	/**
	 * Only code 200 sets the result to true. If a resource lookup throws, the exception is logged
	 * and the method returns the value reached so far, which is false for every code but 200.
	 */
	public static boolean handleErrorCode(Context context, int errorCode) {
		boolean bool = false;
		try{
			switch (errorCode) {
			// Success touches neither field, so both still hold text from any earlier failing
			// call. The class-name check returns early, but the early return and the break both
			// yield true.
			case 200:
			{
				bool = true;
				if (context.getClass().getName().toString().contains("test-SubUserSelectingActivity")){
					return bool;
				}
				break;


			}
			case 201:
				errorMessage = "Error Message : COMPLETED_IMMEDIATELY";
				errorTitle = context.getResources().getString(R.string.app_name);
				break;
			case 202:
				errorMessage = "Error Message : COMPLETED_PARTIALLY";
				errorTitle = context.getResources().getString(R.string.app_name);
				break;
			case 600:
				errorMessage = context.getResources().getString(R.string.general_error_message);
				break;
			case 500:
				errorMessage = context.getResources().getString(R.string.socket_exception_error_message);
				break;
			case 411:
				errorMessage = context.getResources().getString(R.string.device_not_exist_error_message);
				errorTitle = context.getResources().getString(R.string.device_not_exist_error_message_title);
				// Besides setting the text, this code stops the app's work through MpcUtil,
				// passing the application context rather than the caller's.
				MpcUtil.stopAppWorking(MyApplication.getAppContext());
				break;
			case 211:
				errorMessage = context.getResources().getString(R.string.signin_activity_forgot_password_un_registered_email_id);
				errorTitle = context.getResources()
						.getString(R.string.signin_activity_forgot_password_un_registered_email_id_title);
				break;
			case 212:
				errorMessage = context.getResources().getString(R.string.signin_activity_forgot_password_invalid_email_id);
				errorTitle = context.getResources()
						.getString(R.string.signin_activity_forgot_password_invalid_email_id_title);
				break;
			case 302:
				errorMessage = context.getResources().getString(R.string.invalid_user_name_error_message_via_errorcode);
				errorTitle = context.getResources()
						.getString(R.string.invalid_user_name_error_message_title_via_errorcode);
				break;
			case 410:
				errorMessage = context.getResources().getString(R.string.sub_user_does_not_exsist_error_message);
				break;
			// 412 falls through to 400, so both codes share the already-registered message and
			// title.
			case 412:
			case 400:
				errorMessage = context.getResources().getString(R.string.device_already_registered_error_message);
				errorTitle = context.getResources().getString(R.string.device_already_registered_error_message_title);
				break; 
			case 403:
				errorMessage = context.getResources().getString(R.string.sub_user_already_exsist_error_message);
				errorTitle = context.getResources().getString(R.string.sub_user_already_exsist_error_message_title);
				break; 
			case 301:
				errorMessage = context.getResources()
						.getString(R.string.signin_activity_serialkey_field_empty_message_body);
				errorTitle = context.getResources()
						.getString(R.string.signin_activity_serialkey_field_empty_message_title);
				break;
			case 415:
				errorMessage = context.getResources().getString(R.string.no_mapping_exsist_against_device_error_message);
				break;
			// 426 falls through to 427, so both share the licence-cancelled message and title.
			case 426:
			case 427: 
				errorMessage = context.getResources().getString(R.string.license_cancelled_error_message);
				errorTitle = context.getResources().getString(R.string.license_cancelled_error_message_title);
				break;
			case 250:
				errorMessage = context.getResources().getString(R.string.signup_user_already_exsist_error_message);
				errorTitle = context.getResources().getString(R.string.signup_user_already_exsist_error_message_title);
				break;
			case 404:
				errorMessage = context.getResources().getString(R.string.demo_license_already_consumed_error_message);
				break;
			case 446: 
				errorMessage = context.getResources().getString(R.string.vantage_user_verify);
				errorTitle = context.getResources().getString(R.string.vantage_user_already_exist);
				break; 
			case 405: 
				errorMessage = context.getResources().getString(R.string.invalid_mapping_id_error_message);
				break;
			case 428: 
				errorMessage = context.getResources().getString(R.string.no_trial_product_exsist_against_plateform_error_message);
				break;
			// 417 gets the same message as 428 and, like it, leaves the previous title in place.
			case 417:
				errorMessage = context.getResources().getString(R.string.no_trial_product_exsist_against_plateform_error_message);
				break;
			case 401:
				errorMessage = context.getResources().getString(R.string.license_limit_exceeds_error_message);
				errorTitle = context.getResources()
						.getString(R.string.license_limit_exceeds_error_message_title);
				break;
			case 402:
				errorMessage = context.getResources().getString(R.string.license_expired_error_message);
				errorTitle = context.getResources()
						.getString(R.string.license_expired_error_message_title);
				break;
			case 350:
				errorMessage = context.getResources().getString(R.string.required_parameters_missing_error_message);
				break;
			case 351:
				errorMessage = context.getResources().getString(R.string.required_parameters_null_error_message);
				break;
			case 352:
				errorMessage = context.getResources().getString(R.string.parameters_could_not_be_parsed_error_message);
				break;
			case 425:
				// The message resource is formatted with the dashboard URL from ConfigStore2 as
				// its argument, so the text shown includes that address.
				errorMessage = context.getResources().getString(R.string.all_license_expired_error_message, ConfigStore2.getDashboardUrl(context));
				errorTitle = context.getResources().getString(R.string.all_license_expired_error_message_title);
				break;
			// Unlisted codes get the general message paired with the licence-cancelled title. Code
			// 600 shows the same message but keeps whatever title was already stored.
			default:
				errorMessage = context.getResources().getString(R.string.general_error_message);
				errorTitle = context.getResources().getString(R.string.license_cancelled_error_message_title);
				break;
			}
		}catch (Exception e) {
			// Fields set before the failure keep their new values, and fields not yet reached keep
			// their old ones.
			ErrorLogger.getInstance(context).log(e.toString() + "\r\n[ResponceVerifier]: Exception occured inside verifyResponce");
		}


		return bool;
	}
}
