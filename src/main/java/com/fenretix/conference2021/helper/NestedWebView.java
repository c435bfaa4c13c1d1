package com.fenretix.conference2021.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/** WebView that offers each vertical drag to its scrolling parent first and hands it what the page can't scroll. */
public class NestedWebView extends WebView {
    private int lastY;
    private final int[] consumed = new int[2];

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int y = (int) event.getRawY();
        int dy = lastY - y;
        lastY = y;
        if (action == MotionEvent.ACTION_DOWN) {
            startNestedScroll(SCROLL_AXIS_VERTICAL);
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (dispatchNestedPreScroll(0, dy, consumed, null)) {
                dy -= consumed[1];
            }
            if (!canScrollVertically(dy)) {
                dispatchNestedScroll(0, 0, 0, dy, null);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopNestedScroll();
        }
        return super.onTouchEvent(event);
    }
}
