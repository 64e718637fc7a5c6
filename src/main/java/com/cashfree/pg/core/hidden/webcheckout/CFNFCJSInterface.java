/*
 * Bridge that lets the page ask whether NFC exists and is switched on, while the host is kept told
 * of adapter state changes. The constructor hands its own receiver and an adapter-state filter to
 * the host's CFNFCFeatureInterface to register. unregisterNFCBroadcastListener hands that same
 * receiver back, so the host owns registration at both ends. The page's questions go straight to
 * the host.
 */
package com.cashfree.pg.core.hidden.webcheckout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.webkit.JavascriptInterface;

public class CFNFCJSInterface {

    public interface CFNFCFeatureInterface {
        void setNFCBroadcastListener(BroadcastReceiver nfcBroadcastReceiver, IntentFilter nfcIntentFilter);

        void unregisterNFCBroadcast(BroadcastReceiver nfcBroadcastReceiver);

        boolean isNFCEnabled();

        boolean isNFCAvailable();

        void setNFCEnabled(boolean enabled);
    }

    private final CFNFCFeatureInterface nfcFeatureInterface;

    /**
     * The field initialiser runs before the constructor body, so the receiver already exists when
     * it is handed to the host; it reads nfcFeatureInterface only when a broadcast arrives.
     */
    private final BroadcastReceiver nfcBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The turning on and turning off states are not passed on.
            int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
            // A broadcast that lacks the extra falls back to STATE_OFF and so reports NFC as off.
            if (state == NfcAdapter.STATE_ON || state == NfcAdapter.STATE_OFF) {
                nfcFeatureInterface.setNFCEnabled(state == NfcAdapter.STATE_ON);
            }
        }
    };

    public CFNFCJSInterface(CFNFCFeatureInterface nfcFeatureInterface) {
        this.nfcFeatureInterface = nfcFeatureInterface;
        nfcFeatureInterface.setNFCBroadcastListener(nfcBroadcastReceiver,
            new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
    }

    @JavascriptInterface
    public boolean isNFCEnabled() {
        return nfcFeatureInterface.isNFCEnabled();
    }

    @JavascriptInterface
    public boolean isNFCAvailable() {
        return nfcFeatureInterface.isNFCAvailable();
    }

    public void unregisterNFCBroadcastListener() {
        nfcFeatureInterface.unregisterNFCBroadcast(nfcBroadcastReceiver);
    }
}
