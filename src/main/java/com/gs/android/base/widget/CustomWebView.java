package com.gs.android.base.widget;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView of the SDK's web screens, with JavaScript and DOM storage on, since several of them
 * load pages without setting anything themselves.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        // Set in the constructor, so every page loaded in this view gets them, even on screens
        // that set nothing.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
