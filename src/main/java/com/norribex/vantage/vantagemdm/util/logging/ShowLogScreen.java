package com.norribex.vantage.vantagemdm.util.logging;

import android.os.Bundle;
import android.support.v7.app.e_2;

import com.norribex.vantagemdm.kiosk.R;

public class ShowLogScreen extends e_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_log_screen);
        // Each call below fetches j() again, and the whole block is skipped when j() returns null.
        if (j() != null) {
            j().d(true);
            j().e(true);
            j().f(true);
            j().c(2131230820);
        }
    }

}
