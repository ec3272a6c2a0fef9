/*
 * Sets a text view's font from an integer typeface attribute read from the layout. The two
 * constructors that receive attributes read that value and look it up in a static cache shared by
 * every instance. On a miss, the matching font file is loaded from assets and then applied. The
 * context-only constructor skips all of this and keeps the default font. Values 0 to 18 map to
 * font files, and any other value makes construction throw.
 */
package com.norribex.vantage.vantagemdm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.util.AppLogger;

import com.norribex.vantagemdm.kiosk.R;

/**
 * Custom TextView component that applies a font embedded in the application assets,
 * chosen by the view's typeface attribute.
 */
public class RobotoTextView extends TextView {

    /**
     * Cache of the typefaces used by the application. We don't want to
     * have a typeface instance per widget so we keep track of them here
     */
    private static final SparseArray<Typeface> fontCache = new SparseArray<Typeface>(16);

    /**
     * Used when the view is created in code, so there is no attribute set and no custom typeface
     * is applied.
     */
    public RobotoTextView(final Context context) {
        super(context);
    }

    public RobotoTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public RobotoTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    /**
     * Returns the font for a value, loading it only on the first request. Later requests for the
     * same value, from any instance, reuse the stored object, so views share Typeface objects
     * instead of each creating one.
     */
    private Typeface getCachedTypeface(final Context context, final int typefaceValue) {
        Typeface typeface = fontCache.get(typefaceValue);
        if (typeface == null) {
            typeface = loadTypeface(context, typefaceValue);
            // Stored only after a successful load. If loadTypeface throws, nothing is cached, and
            // the next view with that value tries the load again.
            fontCache.put(typefaceValue, typeface);
        }

        return typeface;
    }

    private void applyAttributes(final Context context, final AttributeSet attrs) {
        // Reads only the attributes declared in the RobotoTextView styleable from the layout's
        // attribute set.
        final TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);

        // The typeface attribute of the styleable. When a layout omits it, the default
        // 0 is used, which selects Roboto-Thin.
        final int typefaceValue = attributeArray.getInt(R.styleable.RobotoTextView_typeface, 0);
        // Recycled right after reading, since the integer is already copied into a local and the
        // array is not used again.
        attributeArray.recycle();

        final Typeface typeface = getCachedTypeface(context, typefaceValue);
        setTypeface(typeface);
    }

    /**
     * Maps each attribute value to one asset path and creates a new Typeface from it. For example,
     * value 8 loads fonts/Roboto-Bold.ttf and value 17 loads fonts/calbri.ttf. Callers go through
     * getCachedTypeface, so this runs only when the value is missing from the cache.
     */
    private Typeface loadTypeface(final Context context, final int typefaceValue) {

        Typeface typeface;
        switch (typefaceValue) {
            case 0:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
                break;
            case 1:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-ThinItalic.ttf");
                break;
            case 2:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                break;
            case 3:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-LightItalic.ttf");
                break;
            case 4:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                break;
            case 5:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
                break;
            case 6:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
                break;
            case 7:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-MediumItalic.ttf");
                break;
            case 8:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                break;
            case 9:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldItalic.ttf");
                break;
            case 10:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
                break;
            case 11:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BlackItalic.ttf");
                break;
            case 12:
                // Values 12, 16, 17 and 18 also write an info log line, which happens only on a
                // cache miss, not on every view.
                AppLogger.logInfo("ROBOTO_CONDENSED found");
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Condensed.ttf");
                break;
            case 13:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-CondensedItalic.ttf");
                break;
            case 14:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldCondensed.ttf");
                break;
            case 15:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldCondensedItalic.ttf");
                break;

            case 16:
                AppLogger.logInfo("OPENSANS_REGULAR found");
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
                break;

            case 17:
                AppLogger.logInfo("CALBRI found");
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/calbri.ttf");
                break;

            case 18:
                AppLogger.logInfo("CALBRI_BOLD found");
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/calbrib.ttf");
                break;

            default:

                // A value outside 0 to 18 ends up here, so a view with such a typeface attribute
                // throws while it is being constructed and nothing is cached.
                throw new IllegalArgumentException("Unknown `typeface` attribute value " + typefaceValue);
        }

        return typeface;
    }
}
