/*
 * Shows the URL given in the "urlstring" extra in a NestedWebView with JavaScript on. Links keep
 * loading inside the view, and the button finishes the activity to return to the caller.
 */
package com.fenretix.conference2021.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fenretix.conference2021.R;
import com.fenretix.conference2021.helper.NestedWebView;

public class WebView extends Activity {

    SharedPreferences settings;
    NestedWebView webView;
    String urlString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
        setTheme(settings.getInt("Theme.MyConference.Default", R.style.Theme_MyConference));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        webView = findViewById(R.id.nested_webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Callers must supply "urlstring", because the contains check below needs a non-null
        // string.
        urlString = getIntent().getStringExtra("urlstring");
        if (urlString.contains(".pdf")) {
            urlString = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(urlString);
        }
        webView.loadUrl(urlString);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, final String url) {
                // Loading the link here and returning true keeps navigation in this view instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode,
                                        String description, String failingUrl)
            {
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, final String url) {

            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setVerticalScrollBarEnabled(true);

        Button login = findViewById(R.id.loginButton);
        login.setTransformationMethod(null);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button reuses the loginButton ID from its layout and only closes this
                // screen.
                finish();
            }

        });

    }

}
