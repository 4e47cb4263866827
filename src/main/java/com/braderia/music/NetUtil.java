/*
 * Keeps the WebView, Activity and Context passed to its constructor in private fields;
 * MainActivityTest expects an instance registered as the page's NetUtil bridge.
 */
package com.braderia.music;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

public class NetUtil {
    private WebView webview;
    private Activity activity;
    private Context context;

    public NetUtil(WebView webview, Activity activity, Context context) {
        this.webview = webview;
        this.activity = activity;
        this.context = context;
    }
}
