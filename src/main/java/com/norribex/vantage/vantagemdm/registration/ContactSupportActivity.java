/*
 * Support screen that sets its title text and offers a link to the web dashboard and a way back to
 * HelpOptionsActivity. onPause finishes the activity, so it closes whenever another screen or the
 * browser covers it. Both back paths reopen HelpOptionsActivity explicitly instead of relying on
 * the back stack.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

public class ContactSupportActivity extends Activity
{

    TextView topBarText = null;

    Context context = null;

    /**
     * Looks up the title view and sets its text. It is called from both onCreate and onStart, so
     * the title is set again each time the screen becomes visible.
     */
    private void initializeReferenceOfViews()
    {
        try
        {
            topBarText = (TextView)findViewById(R.id.sign_in_top_bar_text_view);
            topBarText.setText(this.getResources().getString(R.string.contact_support_activity_top_bar_text));
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[ContactSupportActivity]: Exception occured inside initializeReferenceOfViews");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.contact_support);
            context = getApplicationContext();
            initializeReferenceOfViews();
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[ContactSupportActivity]: Exception occured inside onCreate");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        initializeReferenceOfViews();

        AnalyticsHelper.checkActivityPermission(this, this.getResources().getString(R.string.support_screen));
    }

     @Override
    protected void onPause()
    {
        super.onPause();
        finish();
    }


    /**
     * Opens the dashboard login page in a browser, with the username stored in ConfigStore2
     * appended as the user_name query value; a stored name "sam" ends the link with user_name=sam.
     * NEW_TASK is needed because the application context starts the activity.
     */
    public void goToDashBoard(View v)
    {
        try
        {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.setData(
                    Uri.parse("https://www.dashboard.example/login.php?user_name="+
                            ConfigStore2.getUsername(context)));
            context.startActivity(myIntent);
            finish();
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[ContactSupportActivity]: Exception occured inside goToDashBoard");
        }

    }

    /**
     * super.onBackPressed finishes this activity; HelpOptionsActivity is then opened from the
     * application context with NEW_TASK.
     */
    public void goToBackScreen(View v)
    {
        super.onBackPressed();
        Intent intent = new Intent(context, HelpOptionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        finish();
    }

    /**
     * Goes to the same destination as goToBackScreen, but builds the intent through
     * MpcUtil.buildIntent and starts it from this activity.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Intent intent = MpcUtil.buildIntent(context, HelpOptionsActivity.class);
        startActivity(intent);
        finish();
    }


}
