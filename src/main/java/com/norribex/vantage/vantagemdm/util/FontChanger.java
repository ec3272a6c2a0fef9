/*
 * Loads a font from the app's assets and applies it to one view found by id in an activity; the
 * typeface lives in a static field that each call replaces.
 */
package com.norribex.vantage.vantagemdm.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class FontChanger {

  private static Typeface customTypeface;

  public FontChanger() {
  }

  public static void setLayoutFonts(Activity activity, int viewId, String fontName) {
    try {
      // A missing or unreadable asset throws here, and the exception is only logged, leaving the
      // view unchanged.
      customTypeface = Typeface.createFromAsset(activity.getAssets(), fontName);

      final View v = activity.findViewById(viewId);
      // Only the found view itself is styled, not its children; if the id isn't found, the null
      // view matches no branch and nothing changes.
      applyTypeface(v);

    } catch (Exception ex) {
      AppLogger.logInfo(
          "[FalcoFontChanger] inside setLayoutFonts() Exception is : " + ex.toString());
    }
  }


  private static void applyTypeface(View view) {
    try {
      if (view instanceof TextView) {
        ((TextView) view).setTypeface(customTypeface);
      } else if (view instanceof Button) {
        ((Button) view).setTypeface(customTypeface);
      } else if (view instanceof EditText) {
        ((EditText) view).setTypeface(customTypeface);
      } else if (view instanceof CheckBox) {
        ((CheckBox) view).setTypeface(customTypeface);
      }
    } catch (Exception ex) {
      AppLogger.logInfo(
          "[FalcoFontChanger] inside replaceFonts() Exception is : " + ex.toString());
    }
  }

}
