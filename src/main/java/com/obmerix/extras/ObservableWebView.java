/*
 * A WebView subclass that adds no behavior; its three constructors hand their arguments to
 * WebView, so it can be created in code or inflated from a layout.
 */
package com.obmerix.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The browser screen's WebView, inflated from its layout.
 */
public class ObservableWebView extends WebView {

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
