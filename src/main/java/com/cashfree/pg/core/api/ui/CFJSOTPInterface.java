/*
 * Bridge the page calls to start and stop reading SMS codes. startOTPReceiver keeps the page's
 * callback format and then hands control to the native OTPReceiver. getCallbackFunction later
 * hands that format back so a code can be filled in.
 */
package com.cashfree.pg.core.api.ui;

import android.webkit.JavascriptInterface;

public class CFJSOTPInterface {

    public interface OTPReceiver {
        void startOTPReceiver();

        void stopOTPReceiver();
    }

    private final OTPReceiver otpReceiver;
    private String callbackFunction;

    public CFJSOTPInterface(OTPReceiver otpReceiver) {
        this.otpReceiver = otpReceiver;
    }

    /**
     * A format string whose %s takes the OTP.
     */
    public String getCallbackFunction() {
        return callbackFunction;
    }

    @JavascriptInterface
    public void startOTPReceiver(String callbackFunction) {
        // Stored before reading starts, so a code that arrives at once already finds its format.
        this.callbackFunction = callbackFunction;
        otpReceiver.startOTPReceiver();
    }

    @JavascriptInterface
    public void stopOTPReceiver() {
        otpReceiver.stopOTPReceiver();
    }
}
