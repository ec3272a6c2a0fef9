/*
 * An activity with no UI: onCreate calls finish at once, so starting it shows nothing and leaves
 * no screen behind.
 */
package com.norribex.vantage.vantagemdm.kiosk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Empty HOME candidate: enabled for a moment to make the system show the home chooser,
 * it closes at once if it is ever started.
 */
public class FakeHome extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
