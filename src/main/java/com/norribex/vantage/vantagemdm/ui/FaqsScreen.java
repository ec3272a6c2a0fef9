/*
 * Shows a scrolling FAQ page made of question headings, each of which can expand a guide section,
 * with only one guide open at a time. onCreate looks up the headings and guide layouts and makes
 * this activity the click listener for every heading. A click loads images into that guide's
 * ImageViews with Glide, then calls toggleGuide, which walks the direct children of rootLayout,
 * sets visibility on every LinearLayout child and sets an arrow on every TextView child.
 * scrollToView then queues a scroll so that it runs after the layout change. A separate handler
 * sets two static MpcUtil fields and opens WebClipWebViewScreen.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

public class FaqsScreen extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Scroll container moved by scrollToView. It is looked up in onCreate and is null until then.
     */
    ScrollView scrollView = null;
    /**
     * rootLayout is the container whose direct children toggleGuide scans; the other layouts are
     * the collapsible guides, read with isShown() to decide whether a click opens or closes.
     */
    LinearLayout rootLayout,iosGuide,androidGuide,regCodeGuide,supportedFeaturesGuide,howWorkGuide,parentAppGuide,childAppGuide,reinstallChildGuide;
    /**
     * Question headings. The id of each one selects its case in onClick.
     */
    private TextView androidFaqsText,iosFaqsText,supportedFeaturesText,howWorkText,parentAppText,childAppText,regCodeText,reinstallChildText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs_screen);
        try{
            //go button in titlebar
            setupToolbar();
            // rootLayout must be bound before any click, because toggleGuide iterates over its
            // children.
            rootLayout = (LinearLayout) findViewById( R.id.faqs_root_layout);

            scrollView = (ScrollView)FaqsScreen.this.findViewById(R.id.faqs_scroll_view);
            iosFaqsText = (TextView) this.findViewById(R.id.ios_faqs_tv);
            androidFaqsText = (TextView) this.findViewById(R.id.android_faqs_tv);
            supportedFeaturesText = (TextView) this.findViewById(R.id.supported_features_by_vantagemdm_tv);
            howWorkText = (TextView) this.findViewById(R.id.how_vantagemdm_work_tv);
            parentAppText = (TextView) this.findViewById(R.id.what_st_parent_app_tv);
            childAppText = (TextView) this.findViewById(R.id.what_st_child_app_tv);
            regCodeText = (TextView) this.findViewById(R.id.what_reg_code_tv);
            reinstallChildText = (TextView) this.findViewById(R.id.reinstall_child_tv);


            // All eight headings share this activity as listener; onClick tells them apart by view
            // id.
            iosFaqsText.setOnClickListener(this);
            androidFaqsText.setOnClickListener(this);
            supportedFeaturesText.setOnClickListener(this);
            howWorkText.setOnClickListener(this);
            parentAppText.setOnClickListener(this);
            childAppText.setOnClickListener(this);
            regCodeText.setOnClickListener(this);
            reinstallChildText.setOnClickListener(this);


            // Only used for isShown() checks and as scroll targets. toggleGuide finds the layout
            // to show by id among rootLayout's children, not through these fields.
            iosGuide = (LinearLayout)this.findViewById(R.id.ios_guide);
            androidGuide = (LinearLayout)this.findViewById(R.id.android_guide);
            supportedFeaturesGuide = (LinearLayout)this.findViewById(R.id.supported_features_guide);
            howWorkGuide = (LinearLayout)this.findViewById(R.id.how_secureteen_work_guide);
            parentAppGuide = (LinearLayout)this.findViewById(R.id.what_st_parent_app_guide);
            childAppGuide  = (LinearLayout) this.findViewById(R.id.what_st_child_app_guide);
            regCodeGuide = (LinearLayout)this.findViewById(R.id.what_reg_code_guide);
            reinstallChildGuide = (LinearLayout)this.findViewById(R.id.reinstall_child_guide);
        }
        catch (Exception e)
        {
            // Any lookup error is logged and swallowed, so the page still displays.
            ErrorLogger.getInstance(this).log("[AboutScreen] inside onCreate() Exception : " + e.toString());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item; only the home arrow closes the screen.
        if (item.getItemId() == android.R.id.home)
            finish();

        return true;
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, including a return from the contact page, passing this activity and
        // the faqs_scr screen name to AnalyticsHelper.
        AnalyticsHelper.checkActivityPermission(this,getString(R.string.faqs_scr));
    }

    // shows the back button on the title bar
    private void setupToolbar() {
        try {
            // The action bar may be null, depending on the theme; if it is, the back arrow is
            // simply not shown.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[AboutScreen] inside setToolbar() Exception : " + e.toString());
        }

    }

    /**
     * The two static fields on MpcUtil are assigned before startActivity, so they already hold
     * these values when WebClipWebViewScreen is launched. CLEAR_TOP with SINGLE_TOP reuses an
     * instance of that screen already in the task and removes the activities above it, instead of
     * stacking a second copy.
     */
    public void openContactLink(View v){

        try {
            MpcUtil.serverAddress = "https://www.kioskvendor.example/contact";
            MpcUtil.baseServerUrl = "Contact us";
            Intent intent = new Intent(FaqsScreen.this, WebClipWebViewScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }catch (Exception e){
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[FaqsScreen] inside openContactLink() Exception is :" + e.toString());
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each case loads the same drawable into its guide's image views, toggles that guide and
        // may queue a scroll. The loads run on every click of the heading, including the click
        // that collapses it.
        try {
            switch (v.getId()) {

                case R.id.ios_faqs_tv:
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_ios_1));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_ios_2));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_ios_3));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_ios_4));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_ios_5));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_ios_6));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_ios_7));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.secureteen_ios_8));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.secureteen_ios_9));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.secureteen_ios_10));

                    //show or hide the guide for this textview
                    toggleGuide(R.id.ios_guide, v, iosGuide.isShown() ? View.GONE : View.VISIBLE);
                    // Scroll to the top of supportedFeaturesGuide, measured after the toggle has
                    // been laid out.
                    scrollToView(supportedFeaturesGuide);
                    break;

                case R.id.android_faqs_tv:
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_1));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_2));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_3));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_4));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_5));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_6));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_7));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_8));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_9));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_10));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_11));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_12));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_13));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_14));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_15));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_16));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_17));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_18));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_19));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_20));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_21));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_22));

                    //show or hide the guide for this textview
                    toggleGuide(R.id.android_guide, v, androidGuide.isShown() ? View.GONE : View.VISIBLE);
                    scrollToView(supportedFeaturesGuide);

                    break;

                // Registration Guide
                case R.id.what_reg_code_tv:
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_66));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.vantagemdm_android_77));

                    //show or hide the guide for this textview
                    toggleGuide(R.id.what_reg_code_guide, v, regCodeGuide.isShown() ? View.GONE : View.VISIBLE);
                    // The scroll target here is childAppGuide.
                    scrollToView(childAppGuide);

                    break;

                //child app guide
                case R.id.what_st_child_app_tv:
                    // Clicking this heading shows no images; it only toggles the guide and scrolls
                    // to parentAppGuide.
                    toggleGuide(R.id.what_st_child_app_guide, v, childAppGuide.isShown() ? View.GONE : View.VISIBLE);
                    scrollToView(parentAppGuide);
                    break;

                //parent app guide
                case R.id.what_st_parent_app_tv:
                    toggleGuide(R.id.what_st_parent_app_guide, v, parentAppGuide.isShown() ? View.GONE : View.VISIBLE);
                    scrollToView(howWorkGuide);
                    break;


                //How the app works
                case R.id.how_vantagemdm_work_tv:

                    //show or hide the guide for this textview
                    toggleGuide(R.id.how_secureteen_work_guide, v, howWorkGuide.isShown() ? View.GONE : View.VISIBLE);
                    scrollToView(supportedFeaturesGuide);
                    break;


                //Supported features
                case R.id.supported_features_by_vantagemdm_tv:

                    //show or hide the guide for this textview
                    toggleGuide(R.id.supported_features_guide, v, supportedFeaturesGuide.isShown() ? View.GONE : View.VISIBLE);
                    break;

                //WHAT to do in case child app has been uninstalled
                case R.id.reinstall_child_tv:

                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.st_1));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.st_2));
                    Glide.with(this).load(R.drawable.accessibility_img).into((ImageView) FaqsScreen.this.findViewById(R.id.st_3));

                    // Three images are loaded first; then the guide toggles and the view scrolls
                    // to regCodeGuide.
                    toggleGuide(R.id.reinstall_child_guide, v, reinstallChildGuide.isShown() ? View.GONE : View.VISIBLE);
                    scrollToView(regCodeGuide);
                    break;
            }
        }
        catch (Exception e)
        {
            // Errors from any case, such as a failed cast or a view that is missing, are logged
            // and the click is dropped.
            ErrorLogger.getInstance(this).log("[FAQs_Page] inside onClick() Exception is :"+e.toString());
        }
    }


    //to make linear layout collapsable
    private void toggleGuide(int guideLinearLayoutToShowOrHide, View clickedTextView, int visibilityStatus)
    {
        // hide all linearlayouts ( which are displayed in scrollview )

        for (int a = 0; a < rootLayout.getChildCount(); a++)
        {
            // Only direct children of rootLayout are visited; guides nested deeper are never shown
            // or hidden here.
            View v;

            //hide all linear layout ( collapsibles ) first
            if(rootLayout.getChildAt(a) instanceof LinearLayout)
            {
                // The matching guide receives the requested visibility and every other
                // LinearLayout child is set to GONE, so at most one guide stays open. Example:
                // with the Android guide open, a click on the iOS heading passes VISIBLE for
                // ios_guide, which opens it, and android_guide becomes GONE.
                v = rootLayout.getChildAt(a);
                if (v.getId() == guideLinearLayoutToShowOrHide)

                {
                    v.setVisibility(visibilityStatus);

                    if(visibilityStatus== View.VISIBLE)
                    {
                        // Focus is requested only when expanding; collapsing leaves focus where it
                        // is.
                        v.requestFocus();
                    }

                } else{
                    v.setVisibility(View.GONE);
                }

            }
            // point the arrow of the clicked question down when expanded, all others right
            if(rootLayout.getChildAt(a) instanceof TextView)
            {
                // The clicked heading gets a down arrow when expanded and a right arrow when
                // collapsed, and every other TextView child is reset to a right arrow. This keeps
                // the arrows in step with the one-open-guide rule.
                TextView t = (TextView) rootLayout.getChildAt(a);
                if (t.getId() == clickedTextView.getId())
                {
                    ((TextView) rootLayout.getChildAt(a)).setCompoundDrawablesWithIntrinsicBounds(0, 0, visibilityStatus ==View.VISIBLE?R.drawable.faqs_arrow_down:R.drawable.faqs_arrow_right, 0);
                }
                else
                {
                    ((TextView) rootLayout.getChildAt(a)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.faqs_arrow_right, 0);
                }
            }
        }
    }

    /**
     * <p>Scroll the screen so that the given collapsible becomes visible.</p>
     *
     * @param childTobeScrolled collapsible more in focux that needs to be scrolled to make it visible.
     */
    private void scrollToView(final LinearLayout childTobeScrolled)
    {
        // Posting defers the scroll to the message queue, so the visibility changes made just
        // before can be laid out first and getTop() reflects the new layout.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // getTop() is the view's offset inside its own parent; the scroll moves to that y
                // position with x fixed at 0.
                scrollView.scrollTo(0,childTobeScrolled.getTop());
            }
        });
    }
}
