package com.norribex.vantage.vantagemdm.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that does nothing beyond the base onCreate.
 */
public class PlaceholderActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
