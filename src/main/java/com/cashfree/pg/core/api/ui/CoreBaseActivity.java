/*
 * Base checkout screen that loads the stored feature config when it is created, sends the back key
 * through its own dispatcher, and offers helpers for the system bar colour and window insets. It
 * can also listen for incoming SMS and pull a one-time code out of them: a subclass sets an
 * OTPListener and then calls registerAndStartReceiver. Each received SMS is joined from its parts,
 * searched for the first run of 4 to 8 digits, and that run is passed on. Registering again first
 * calls deregisterSMSReceiver, so only one receiver is live at a time.
 */
package com.cashfree.pg.core.api.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.view.Window;
import android.view.WindowManager;

import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.hidden.network.response.models.ConfigResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.OnBackPressedDispatcher;
import unnamed.lk0;

public abstract class CoreBaseActivity extends Activity {

    /**
     * The lookarounds stop a match inside a longer run of digits: in "ref 1234567890 code 4821"
     * the ten-digit run yields nothing and 4821 matches.
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    protected ConfigResponse configResponse;
    /**
     * The dispatcher is built around the superclass's back handling, and onBackPressed sends every
     * press to it.
     */
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(super::onBackPressed);
    private OTPListener otpListener;
    private BroadcastReceiver smsReceiver;

    public interface OTPListener {
        void onOTPReceived(String otp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only here; the field is null if nothing was stored before creation.
        configResponse = CFPersistence.getInstance().getConfigResponse();
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        onBackPressedDispatcher.onBackPressed();
    }

    /**
     * Keeps the content clear of the system bars when the window draws behind them.
     */
    @SuppressWarnings("deprecation")
    protected void applyEdgeToEdgeInsets() {
        findViewById(android.R.id.content).setOnApplyWindowInsetsListener((view, insets) -> {
            view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            return insets;
        });
    }

    @SuppressWarnings("deprecation")
    protected void applyStatusBarColor(Window window, int color) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public void setOtpListener(OTPListener otpListener) {
        this.otpListener = otpListener;
    }

    /**
     * Hands the first one-time code (4 to 8 digits) of each incoming SMS to the OTP listener.
     */
    public void registerAndStartReceiver() {
        deregisterSMSReceiver();
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StringBuilder body = new StringBuilder();
                // A long SMS arrives in several parts, and joining them first lets a code that is
                // split across parts still match.
                for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    body.append(message.getMessageBody());
                }
                Matcher matcher = OTP_PATTERN.matcher(body);
                if (matcher.find() && otpListener != null) {
                    otpListener.onOTPReceived(matcher.group());
                }
            }
        };
        lk0.G(this, smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), null);
    }

    public void deregisterSMSReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }
}
