/*
 * Immutable switch inside the feature config; in the tests, SMS codes reach the page only while it
 * is true.
 */
package com.cashfree.pg.core.hidden.network.response.models;

public class AutoOTPReadConfig {

    private final boolean otpAutoReadWebEnabled;

    public AutoOTPReadConfig(boolean otpAutoReadWebEnabled) {
        this.otpAutoReadWebEnabled = otpAutoReadWebEnabled;
    }

    public boolean isOTPAutoReadWebEnabled() {
        return otpAutoReadWebEnabled;
    }
}
