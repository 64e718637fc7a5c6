package com.cashfree.pg.core.api.ui;

import com.cashfree.pg.core.api.utils.CFErrorResponse;

/**
 * Receives the page's verify, failure and wallet calls from CFWebView, on the UI thread.
 */
public interface WebViewCallback {
    void onVerify(String payload);

    void onFailure(CFErrorResponse cfErrorResponse, String orderID);

    void checkAndLaunchSamsungWallet(String samsungPayIntent);
}
