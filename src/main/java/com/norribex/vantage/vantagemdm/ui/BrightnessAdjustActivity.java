/*
 * Lets the user set this window's brightness to one of four fixed levels. onCreate binds four
 * buttons to the activity's onClick, which maps the clicked id to a fraction and applies it
 * through the window's layout params. Only this window's attributes change.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.norribex.vantagemdm.kiosk.R;

public class BrightnessAdjustActivity extends AppCompatActivity implements View.OnClickListener{

    private Button zeroButton;
    private Button quarterButton;
    private Button halfButton;
    private Button fullButton;

    /**
     * The clicked id picks the level: 100/100 gives 1.0, 50/100 gives 0.5, 25/100 gives 0.25 and
     * 0/100 gives 0.0. The float cast makes the division floating point, since the integer 50/100
     * would be 0. An unlisted id changes nothing.
     */
    @Override
    public void onClick(View v) {
        // The current attributes are changed in place, and the change takes effect only when
        // setAttributes is called with them.
        WindowManager.LayoutParams layoutpars = getWindow().getAttributes();

        switch(v.getId()){

            case R.id.hunPer:
                layoutpars.screenBrightness = (float)100 / 100 ;
                //apply attribute changes to this window
                getWindow().setAttributes(layoutpars);
                break;

            case R.id.five0Per:
                layoutpars.screenBrightness = (float)50 / 100 ;
                //apply attribute changes to this window
                getWindow().setAttributes(layoutpars);

                break;
            case R.id.two5Per:
                layoutpars.screenBrightness = (float)25 / 100 ;
                //apply attribute changes to this window
                getWindow().setAttributes(layoutpars);
                break;

            case R.id.zeroPer:

                // 0.0 is the darkest level for this window; the framework reads negative values as
                // the user's preferred brightness, and no button here sets one.
                layoutpars.screenBrightness = (float)0 / 100 ;
                //apply attribute changes to this window
                getWindow().setAttributes(layoutpars);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brightness_adjust_activity);

        try
        {
            // If any lookup returns null, the first setOnClickListener call on it throws; the
            // exception is logged below and any buttons not yet bound stay inactive.
            zeroButton=(Button) findViewById(R.id.zeroPer);
            quarterButton=(Button) findViewById(R.id.two5Per);
            halfButton=(Button) findViewById(R.id.five0Per);
            fullButton=(Button) findViewById(R.id.hunPer);

            zeroButton.setOnClickListener(this);
            quarterButton.setOnClickListener(this);
            halfButton.setOnClickListener(this);
            fullButton.setOnClickListener(this);

        }
        catch (Exception ex)
        {
            Log.e("BRIGHTNESS","Exception : "+ex.toString());
        }

    }

}
