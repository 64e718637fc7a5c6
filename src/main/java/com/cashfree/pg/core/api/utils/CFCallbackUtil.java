/*
 * Static holder for the merchant's checkout callback. The send methods forward a verify payload or
 * a failure to it, and they do nothing while no callback is set. Setting a callback replaces the
 * one held before.
 */
package com.cashfree.pg.core.api.utils;

public class CFCallbackUtil {

    public interface CFCheckoutResponseCallback {
        void onPaymentVerify(String payload);

        void onPaymentFailure(CFErrorResponse cfErrorResponse, String orderID);
    }

    private static CFCheckoutResponseCallback checkoutCallback;

    public static void setCheckoutCallback(CFCheckoutResponseCallback callback) {
        checkoutCallback = callback;
    }

    public static void sendOnVerify(String payload) {
        if (checkoutCallback != null) {
            checkoutCallback.onPaymentVerify(payload);
        }
    }

    public static void sendOnFailure(String orderID, CFErrorResponse cfErrorResponse) {
        if (checkoutCallback != null) {
            checkoutCallback.onPaymentFailure(cfErrorResponse, orderID);
        }
    }
}
