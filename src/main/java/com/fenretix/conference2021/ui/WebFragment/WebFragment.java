/*
 * Builds a WebView as the fragment's whole view and loads the url argument into it.
 */
package com.fenretix.conference2021.ui.WebFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fenretix.conference2021.helper.NestedWebView;

/** Shows the page of its "url" argument, with JavaScript on and links kept inside it. */
public class WebFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NestedWebView webView = new NestedWebView(getContext(), null);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes followed links load in this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
