/*
 * Shows a web page in a WebView, loaded from a URL passed in the starting intent or from
 * MpcUtil.serverAddress when none is given, with setup and loading done by
 * MpcUtil.initWebViewAndLoad. Back and the toolbar home button first step back through the
 * WebView's history and close the screen only when there is none left. The activity finishes
 * itself whenever it is paused, so leaving it for any reason closes it.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

public class WebClipWebViewScreen extends AppCompatActivity  {

    /**
     * The initializer runs during construction, so this holds the activity itself; the toast and
     * the onCreate error log use it.
     */
    Context context = this;
    /**
     * Null until onCreate finds the view; both back handlers call it without a null check.
     */
    WebView webView = null;

    private void setToolbar() {
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
                // The title always shows MpcUtil.baseServerUrl, whatever URL is loaded.
                getSupportActionBar().setTitle(MpcUtil.baseServerUrl);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[AboutScreen] inside setToolbar() Exception : " + e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        AppLogger.logInfo("[WebClipWebViewScreen] inside onBackPressed() ");
        try {
            // Goes back one page while history exists; if webView was never assigned, the
            // exception is caught and Back does nothing.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
                finish();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[WebClipWebViewScreen] inside onBackPressed() Exception is :" + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.logInfo("[WebClipWebViewScreen] START onCreate() ");
            setContentView(R.layout.activity_webclip_wb_screen);
            setToolbar();

            ProgressBar progressBar = (ProgressBar) findViewById(R.id.webviewProgressbar);
            ((ImageView) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            ((ImageView) findViewById(R.id.reload_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "Reload Data", Toast.LENGTH_LONG).show();
                }
            });

            webView = (WebView) findViewById(R.id.webview);

            // Read under the MpcUtil.webClipUrlKey extra; when the extra is absent the server
            // address is loaded instead.
            String webClipUrl = getIntent().getStringExtra(MpcUtil.webClipUrlKey);
            if (webClipUrl == null) {
                webClipUrl = MpcUtil.serverAddress;
            }
            // Receives the application context rather than the activity, along with the progress
            // bar found above.
            MpcUtil.initWebViewAndLoad(getApplicationContext(), webView, progressBar, webClipUrl);

            AppLogger.logInfo("[WebClipWebViewScreen] END onCreate() ");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[WebClipWebViewScreen] inside onCreate() Exception is :" + e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Same history-first behaviour as onBackPressed, but with no catch around it.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
                finish();
            }
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means switching apps or opening another activity on top ends this
        // screen instead of leaving it in the back stack.
        WebClipWebViewScreen.this.finish();
    }
}
