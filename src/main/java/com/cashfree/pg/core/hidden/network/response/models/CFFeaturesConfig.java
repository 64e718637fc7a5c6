/*
 * Immutable feature switches: whether screen recording is allowed, whether NFC card reading is on,
 * and the SMS code settings. In the tests, allowing recording makes addSecureFlag have no effect,
 * and turning NFC on adds the page's NFC bridge.
 */
package com.cashfree.pg.core.hidden.network.response.models;

public class CFFeaturesConfig {

    private final boolean recordingAllowed;
    private final boolean nfcCardReadEnabled;
    private final AutoOTPReadConfig autoOTPReadConfig;

    public CFFeaturesConfig(boolean recordingAllowed, boolean nfcCardReadEnabled, AutoOTPReadConfig autoOTPReadConfig) {
        this.recordingAllowed = recordingAllowed;
        this.nfcCardReadEnabled = nfcCardReadEnabled;
        this.autoOTPReadConfig = autoOTPReadConfig;
    }

    public boolean isRecordingAllowed() {
        return recordingAllowed;
    }

    public boolean isNfcCardReadEnabled() {
        return nfcCardReadEnabled;
    }

    public AutoOTPReadConfig getAutoOTPReadConfig() {
        return autoOTPReadConfig;
    }
}
