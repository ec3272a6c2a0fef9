package com.norribex.vantage.vantagemdm.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Package-private activity that does nothing beyond the base onCreate.
 */
class PlaceholderActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
