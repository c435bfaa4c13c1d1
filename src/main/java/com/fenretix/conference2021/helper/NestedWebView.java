package com.fenretix.conference2021.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The WebView of the layouts and WebFragment; no screen puts it in a scrolling parent, so it scrolls as a plain WebView. */
public class NestedWebView extends WebView {

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
