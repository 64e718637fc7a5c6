package com.cashfree.pg.core.hidden.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;

/**
 * Sends discovered tags to the screen's onNewIntent while it is in front.
 */
public class NfcCardManager {

    private final Activity activity;
    private final NfcAdapter nfcAdapter;

    public NfcCardManager(Activity activity) {
        this.activity = activity;
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    }

    public void enableDispatch() {
        if (nfcAdapter != null) {
            Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The system adds the tag to the intent, so it must stay mutable.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            nfcAdapter.enableForegroundDispatch(activity, PendingIntent.getActivity(activity, 0, intent, flags), null, null);
        }
    }

    public void disableDispatch() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(activity);
        }
    }
}
