/*
 * Shows a ProgressBar while a page loads and keeps link navigation inside one domain.
 * onPageStarted makes the bar visible and onPageFinished hides it, so the bar passed in must not
 * be null. Resource requests are only logged; returning null from shouldInterceptRequest lets the
 * WebView fetch them as usual.
 */
package com.norribex.vantage.vantagemdm.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norribex.vantage.vantagemdm.util.AppLogger;

public class ProgressWebViewClient extends WebViewClient {

    ProgressBar progressBar = null;
    String domain = null;

    public ProgressWebViewClient(ProgressBar progressBar, String domain) {
        this.progressBar = progressBar;
        this.domain = domain;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AppLogger.logInfo("[MyWebViewClient] inside onPageFinished() ");
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        AppLogger.logInfo("[MyWebViewClient] inside onPageStarted() ");
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        AppLogger.logInfo("[MyWebViewClient] inside shouldInterceptRequest() url" + url);
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Both url and domain must be non-null, as toLowerCase is called on each; lower-casing the
        // whole string makes the host comparison case-insensitive.
        AppLogger.logInfo("[MyWebViewClient] inside shouldOverrideUrlLoading() host: " + Uri.parse(url.toLowerCase()).getHost() + " | domain: " + Uri.parse(domain.toLowerCase()).getHost());
        String urlHost = Uri.parse(url.toLowerCase()).getHost();
        String domainHost = Uri.parse(domain.toLowerCase()).getHost();
        // URLs without a host (mailto:, tel:, ...) are treated as outside the allowed domain
        if (urlHost != null && domainHost != null && !domainHost.isEmpty()
                && (urlHost.equals(domainHost) || urlHost.endsWith("." + domainHost))) {
            AppLogger.logInfo("MyWebViewClient inside shouldOverrideUrlLoading inside block");
            view.loadUrl(url);
            return false;
        }
        // Returning true stops the WebView from loading the outside URL itself; it is given an
        // empty URL instead.
        view.loadUrl("");
        AppLogger.logInfo("MyWebViewClient inside shouldOverrideUrlLoading inside allow");
        return true;
    }
}
