/*
 * WebView with JavaScript turned on that forwards the page's verify, failure and wallet calls to a
 * WebViewCallback. Each bridge call is posted, so the callback runs on the view's UI thread.
 * Failure text is first turned into a CFErrorResponse by CFUtil.getResponseFromError.
 */
package com.cashfree.pg.core.api.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cashfree.pg.core.api.utils.CFUtil;

/**
 * The page reaches the callback through this view's "CFWebViewCallback" bridge, off the UI thread.
 */
public class CFWebView extends WebView {

    private WebViewCallback webViewCallback;

    @SuppressLint("SetJavaScriptEnabled")
    public CFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    @SuppressLint("JavascriptInterface")
    public void setWebViewCallback(WebViewCallback webViewCallback) {
        this.webViewCallback = webViewCallback;
        // The page gets this bridge only once a callback is set; calling again replaces the
        // callback under the same bridge name.
        addJavascriptInterface(this, "CFWebViewCallback");
    }

    @JavascriptInterface
    public void onVerify(String payload) {
        post(() -> webViewCallback.onVerify(payload));
    }

    @JavascriptInterface
    public void onFailure(String error, String orderID) {
        post(() -> webViewCallback.onFailure(CFUtil.getResponseFromError(error), orderID));
    }

    @JavascriptInterface
    public void checkAndLaunchSamsungWallet(String samsungPayIntent) {
        post(() -> webViewCallback.checkAndLaunchSamsungWallet(samsungPayIntent));
    }
}
