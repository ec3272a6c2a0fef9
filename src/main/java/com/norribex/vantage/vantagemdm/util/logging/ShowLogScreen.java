package com.norribex.vantage.vantagemdm.util.logging;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norribex.vantagemdm.kiosk.R;

public class ShowLogScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_log_screen);
        // Each call below fetches the action bar again, and the whole block is skipped when it is null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        }
    }

}
