/*
 * Shows the URL passed in EXTRA_URL in a full-screen WebView with JavaScript enabled.
 */
package com.weldaza.fma.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of {@link #EXTRA_URL} (e.g. terms of service) inside the app.
 */
public class BrowserActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "BrowserActivity.EXTRA_URL";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // A plain WebViewClient keeps links clicked on the page loading inside this WebView
        // instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
