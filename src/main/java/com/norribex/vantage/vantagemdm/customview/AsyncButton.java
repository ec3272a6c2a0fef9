/*
 * A compound button that inflates its own layout holding a title, a left icon, a progress spinner
 * and a tick icon. init reads the text and icon from XML attributes and tints the spinner.
 * setState then chooses what shows: START shows the spinner and blocks taps, STOP shows the tick,
 * and EXCEPTION hides both. Each step runs in a try block that logs failures through ErrorLogger
 * instead of throwing, so a failure leaves the rest of that method's steps undone.
 */
package com.norribex.vantage.vantagemdm.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.FontChanger;
import com.norribex.vantagemdm.kiosk.R;

public class AsyncButton extends RelativeLayout {
    private TextView titleView;
    private ImageView tickIcon, leftIcon;
    private String text;
    private ProgressBar progressBar;
    private Integer iconResId;
    private View rootView;
    private ButtonState state;
    private Context context;

    public static enum ButtonState {
        START, STOP, RELEASE,EXCEPTION
    }


    /**
     * This constructor skips init, so no layout is inflated and the view and context fields stay
     * null; a later setState then fails inside its try block.
     */
    public AsyncButton(Context context) {
        super(context);

    }

    public AsyncButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        try
        {
            rootView = inflate(context, R.layout.async_button_view, this);
            leftIcon = (ImageView) rootView.findViewById(R.id.left_icon);
            tickIcon = (ImageView) rootView.findViewById(R.id.async_btn_tick);
            titleView = (TextView) rootView.findViewById(R.id.title_btn);
            progressBar = (ProgressBar) rootView.findViewById(R.id.async_btn_progressbar);
            changeProgressBarColor();
            // The cast requires the context to be an Activity; any other context throws here, and
            // the attribute text and icon below are never applied.
            FontChanger.setLayoutFonts((Activity) context, R.id.title_btn, "fonts/TitilliumWeb-Regular.ttf");

            // With no attributes the title and icon keep whatever the inflated layout defines.
            if (attrs != null) {
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.async_btn, 0, 0);
                // The button text and the left icon of the async_btn attribute set.
                text = typedArray.getString(R.styleable.async_btn_async_btn_text);
                // Falls back to async_btn_default_icon when the attribute is not set.
                iconResId = typedArray.getResourceId(R.styleable.async_btn_async_btn_icon, R.drawable.async_btn_default_icon);
                titleView.setText(text);
                leftIcon.setImageResource(iconResId);

            }
        }catch (Exception e)
        {
            ErrorLogger.getInstance(context).log("[AsyncButton] inside init() Exception is :" + e.toString());
        }
    }

    public ButtonState getState() {
        return state;
    }

    public void setState(ButtonState state) {
        try {
            this.state = state;
            // A null state throws here and is only logged. RELEASE has no case, so it records the
            // state but leaves the views as they were.
            switch (state) {
                case START:
                    progressBar.setVisibility(VISIBLE);
                    tickIcon.setVisibility(GONE);
                    // Taps are refused while the spinner shows and accepted again by STOP or
                    // EXCEPTION.
                    rootView.setClickable(false);

                    break;
                case STOP:
                    tickIcon.setVisibility(VISIBLE);
                    progressBar.setVisibility(GONE);
                    rootView.setClickable(true);
                    break;
                case EXCEPTION:
                    tickIcon.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                    rootView.setClickable(true);
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AsyncButton] inside setState() Exception is :" + e.toString());
        }
    }

    // Tints the spinner white; before Lollipop the drawable has to be wrapped to take a tint.
    private void changeProgressBarColor()
    {
        try
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Drawable mDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
                DrawableCompat.setTint(mDrawable, ContextCompat.getColor(getContext(), R.color.white));
                progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(mDrawable));
            }
            else {
                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
            }
        }catch (Exception e)
        {
            ErrorLogger.getInstance(context).log("[AsyncButton] inside changeProgressBarColor() Exception is :" + e.toString());
        }
    }
}
