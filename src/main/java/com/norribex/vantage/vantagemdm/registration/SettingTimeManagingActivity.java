/*
 * Lets the user pick a 24-hour time at which app blocking turns back on, and keeps blocking off
 * while this screen is open. onStart stores blocking as off, together with the schedule code that
 * updateTimeLabel builds from the label. The picker's listener rewrites the static hour and minute
 * and rebuilds that code on every change. The close button keeps blocking off, stores the code,
 * sets isClosing and opens SettingsActivity. Leaving any other way (system back, the back button,
 * or a pause without isClosing) turns blocking on again and stores "-1".
 */
package com.norribex.vantage.vantagemdm.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SettingTimeManagingActivity extends Activity {

    /**
     * Static, so the value is shared by every instance of this screen. A picked time outlives the
     * activity; only the close button resets it to 0:30, while onPause and back leave it as it is.
     */
    private static int hour = 0;
    private static int minute = 30;
    TimePicker timePicker;
    String timeText = "";
    TextView timeLabel = null;
    Context context = null;
    /**
     * Schedule code passed to ConfigStore2.setReenableSchedule. It is rebuilt by updateTimeLabel
     * from the label text, and is static like hour and minute.
     */
    private static String timeCode = "0000";
    /**
     * Set only by the close button. It stops the onPause that follows finish() from overwriting
     * the stored schedule with "-1" and turning blocking back on.
     */
    private boolean isClosing = false;

    /**
     * Opens the dashboard address from ConfigStore2 in whatever app handles ACTION_VIEW. NEW_TASK
     * is needed because the start goes through the application context rather than this activity;
     * a failure such as no handling app is only logged.
     */
    public void goToDashBoard(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(ConfigStore2.getDashboardUrl(context)));
            context.startActivity(intent);
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingTimeManagingActivity]: Exception occured inside goToDashBoard");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by the system back key turns blocking back on and overwrites the schedule with
        // "-1", the same reset that onPause and onPressBackBtn apply. It then returns to
        // SettingOptionsActivity.
        MpcUtil.isAppRegistered = true;
        ConfigStore2.setAppBlockingStatus(getApplicationContext(), true);
        ConfigStore2.setReenableSchedule(getApplicationContext(), "-1");

        Intent i = new Intent(context, SettingOptionsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_setting_time_managing);

            // The application context is kept for starting activities and for logging. Every
            // intent this class starts through it carries FLAG_ACTIVITY_NEW_TASK, which starting
            // from a non-activity context requires.
            context = getApplicationContext();

            initViews();
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingTimeManagingActivity]: Exception occured inside onCreate");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any pause not caused by the close button, such as switching apps or the screen turning
        // off, re-enables blocking and finishes. So a time that was picked but not confirmed never
        // leaves blocking off.
        if (!isClosing) {
            MpcUtil.isAppRegistered = true;
            ConfigStore2.setAppBlockingStatus(getApplicationContext(), true);
            ConfigStore2.setReenableSchedule(getApplicationContext(), "-1");

            finish();
        }
    }

    public void onPressBackBtn(View view) {
        try {
            MpcUtil.isAppRegistered = true;
            ConfigStore2.setAppBlockingStatus(getApplicationContext(), true);
            ConfigStore2.setReenableSchedule(getApplicationContext(), "-1");

            Intent i = new Intent(context, SettingOptionsActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            finish();

        } catch (Exception e) {
        }
    }

    public void onPressingCloseBtn(View view) {
        try {
            // Logs the finish event, then stores blocking off with the current timeCode. isClosing
            // must be set before finish() so that the onPause that follows leaves these stored
            // values alone.
            AnalyticsHelper.checkContextPermission(context, getResources().getString(R.string.for_time_period_screen_finish));

            MpcUtil.isAppRegistered = false;
            ConfigStore2.setAppBlockingStatus(getApplicationContext(), false);
            ConfigStore2.setReenableSchedule(getApplicationContext(), timeCode);

            isClosing = true;
            Intent i = new Intent(context, SettingsActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            finish();

            // Resetting after the hand-off means the next visit starts again at the initial 0:30.
            hour = 0;
            minute = 30;
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingTimeManagingActivity]: Exception occured inside onPressingCloseBtn");
        }
    }

    public void onPressingHelpBtn(View view) {
        try {
            AnalyticsHelper.checkContextPermission(context, getResources().getString(R.string.for_time_period_screen_help));

            // The help screen reads its caller from this static field. This activity is not
            // finished here, so it stays underneath the help screen.
            HelpOptionsActivity.callerActivity = SettingTimeManagingActivity.this;
            Intent i = MpcUtil.buildIntent(getApplicationContext(), HelpOptionsActivity.class);
            startActivity(i);
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingTimeManagingActivity]: Exception occured inside onPressingHelpBtn");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The picker is filled from the static fields on each resume, so it shows the last pick
        // even in a new instance.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        Calendar alarmCalendar = Calendar.getInstance();
        Calendar alarmCurrentCal = Calendar.getInstance();

        // Each change copies the picked values into the statics and rebuilds the label and
        // timeCode. The stored schedule is not rewritten here; only onStart and the close button
        // write it.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                AppLogger.logInfo("\r\n[SettingsActivity]: TimePicker set hour  is  : " + hourOfDay + " and set minutes : " + minute);
                AppLogger.logInfo("\r\n[SettingsActivity]: TimePicker current time is  : " + MpcUtil.getCurrentTimeFormatted(5));
                AppLogger.logInfo("\r\n[SettingsActivity]: TimePicker reenable time is  : " + MpcUtil.formatFutureTime(hourOfDay, minute));

                hour = hourOfDay;
                // The parameter named minute hides the static field, so the field is reached
                // through the class name.
                SettingTimeManagingActivity.minute = minute;

                SettingTimeManagingActivity.this.updateTimeLabel();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The label and timeCode are rebuilt before timeCode is stored just below, so the stored
        // schedule matches the time shown.
        updateTimeLabel();

        MpcUtil.isAppRegistered = false;
        // Entering the screen already switches blocking off. It only stays off if the user leaves
        // through the close button.
        ConfigStore2.setAppBlockingStatus(getApplicationContext(), false);
        ConfigStore2.setReenableSchedule(getApplicationContext(), timeCode);

        AnalyticsHelper.checkActivityPermission(SettingTimeManagingActivity.this, getResources().getString(R.string.for_a_time_period_screen));
    }

    /**
     * timeCode is the date prefix (tomorrow's for a "tomorrow" label) plus the two characters after
     * the first ':' in the label, plus everything from four past it. For a label whose first ':' is followed by
     * "14:05", this appends "14" and "05". If the label is too short, the substring throws after
     * the prefix is already assigned, so timeCode keeps only the prefix.
     */
    private void updateTimeLabel() {
        try {
            timeText = MpcUtil.formatFutureTime(hour, minute);
            timeLabel.setText(timeText);

            // Default date prefix, taken from MpcUtil with format argument 6. It is used when the
            // label does not start with "tomorrow".
            timeCode = MpcUtil.getCurrentTimeFormatted(6);
            // a time past midnight ("tomorrow") takes tomorrow's date
            if (timeText.startsWith("tomorrow")) {
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DATE, 1);
                // Tomorrow's date as eight digits in yyyyMMdd replaces the default prefix entirely
                // rather than being added to it. The English locale keeps the digits ASCII.
                timeCode = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(tomorrow.getTime());
            }
            String hour_str = timeText.substring(timeText.indexOf(':') + 1, timeText.indexOf(':') + 3);
            // Runs to the end of the label, so any text after the minutes is appended to timeCode
            // as well.
            String min_str = timeText.substring((timeText.indexOf(':') + 4));

            timeCode = timeCode + hour_str + min_str;
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingTimeManagingActivity]: Exception occured inside updateWakeUpTimeLabel");
        }
    }

    private void initViews() {
        try {
            timeLabel = (TextView) findViewById(R.id.Disable_time_option_time_txtview);
            // The label is filled from the statics here, before the picker is looked up. onStart
            // later rebuilds it together with timeCode.
            timeLabel.setText(MpcUtil.formatFutureTime(hour, minute));
            timePicker = (TimePicker) findViewById(R.id.timePicker1);
            // In the 24-hour view the picker reports hours 0 to 23, and these reach
            // formatFutureTime unchanged through the listener.
            timePicker.setIs24HourView(true);
            // Blocking descendant focus and making the picker itself unfocusable keeps its inner
            // fields from taking focus. The value is then changed through the spinners rather than
            // typed.
            timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            timePicker.setFocusable(false);
            timePicker.setFocusableInTouchMode(false);
        } catch (Exception e) {
            // create error logger
            ErrorLogger errorLoggerObj = ErrorLogger.forContext(context);
            // log exception message
            errorLoggerObj.logError(e.toString() + "\r\n[SettingTimeManagingActivity]: Exception occured inside initializeReferenceOfViews");
        }
    }
}
