/*
 * Hosts a payment checkout page in a WebView and connects it to native Android features. onCreate
 * sets up the layout, then installs the JavaScript bridges, the result callback, the optional NFC
 * bridge and the theme before the subclass's loadFlow runs, so the bridges are in place when the
 * page loads. Bridge callbacks that touch the WebView are posted to the UI thread and call window
 * functions in the page. Verify, failure and cancel paths finish the activity and report through
 * CFCallbackUtil. Flags from configResponse gate NFC reading, OTP auto-read and the
 * screenshot-blocking flag, and environment, theme and order id come from the CFPersistence
 * singleton.
 */
package com.cashfree.pg.core.api.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFCallbackUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.response.models.ConfigResponse;
import com.cashfree.pg.core.hidden.nfc.NfcCardManager;
import com.cashfree.pg.core.hidden.nfc.NfcCardReader;
import com.cashfree.pg.core.hidden.nfc.NfcCardResponse;
import com.cashfree.pg.core.hidden.utils.PhonePeUtil;
import com.cashfree.pg.core.hidden.webcheckout.CFNFCJSInterface;
import com.cashfree.pg.core.hidden.webcheckout.CFWebIntentJSInterface;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.ji;
import unnamed.lk0;
import unnamed.q6;
import unnamed.u6;
import unnamed.v6;
import unnamed.x31;

public abstract class BaseCheckoutWebActivity extends CoreBaseActivity
    implements CFWebIntentJSInterface.CFWebIntentInterface, CFNFCJSInterface.CFNFCFeatureInterface,
    CoreBaseActivity.OTPListener, CFJSOTPInterface.OTPReceiver {

    protected static final String TAG = "BaseCheckoutWebActivity";
    /**
     * Request code that ties openApp's startActivityForResult to the branch in onActivityResult
     * that asks the page to show its verify UI.
     */
    protected static final int REQ_CODE_UPI = 1003;
    /**
     * Stays null unless NFC reading is enabled in the config and the device reports a default
     * adapter, so isNFCAvailable and isNFCEnabled both return false in that case.
     */
    private NfcAdapter adapter;
    /**
     * Kept as a field so onStop can dismiss the exit dialog if it is still showing.
     */
    private v6 exitDialog;
    protected final CFPersistence cfPersistence = CFPersistence.getInstance();

    /**
     * Set in onCreate and cleared in onDestroy, which is why UI-thread tasks check it again before
     * use.
     */
    protected CFWebView cfWebView;
    private CFJSOTPInterface cfJSOTPInterface;

    /**
     * These three NFC objects are created together in checkAndInitNFCFlow and cleared together in
     * deregisterNFC. A non-null nfcCardManager is what makes onResume and onPause toggle dispatch.
     */
    private NfcCardManager nfcCardManager;
    private NfcCardReader nfcCardReader;
    private CFNFCJSInterface cfnfcjsInterface;


    private void addBackPressDispatcher() {
        getOnBackPressedDispatcher().a(this,
            new x31(true) {
                @Override
                public void handleOnBackPressed() {
                    // Every back press handled by this callback goes to handleBackPressed, which
                    // decides between web history and the exit prompt.
                    handleBackPressed();
                }
            });
    }

    private void applySecureFlag() {
        try {
            // The flag is only added when the config forbids recording. Any exception from the
            // nested config lookups is reported as an analytics event and not rethrown.
            if (configResponse != null &&
                !configResponse.getFeatureConfig().getCFFeaturesConfig().isRecordingAllowed()) {
                Window window = getWindow();
                if (window != null) {
                    // FLAG_SECURE stops screenshots and screen recording of the window while the
                    // flag is set.
                    window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        } catch (Exception e) {
            AnalyticsUtil.addEvent(UserEvents.WEB_ADD_SECURE_FLAG_EXCEPTION);
        }
    }

    private void applyDefaultWebViewBackground() {
        if (cfWebView != null) {
            cfWebView.setBackgroundColor(Color.WHITE);
        }
    }

    private void removeSecureFlag() {
        try {
            // Uses the same condition as applySecureFlag, so the flag is only cleared in the
            // configuration where it could have been added.
            if (configResponse != null &&
                !configResponse.getFeatureConfig().getCFFeaturesConfig().isRecordingAllowed()) {
                Window window = getWindow();
                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        } catch (Exception e) {
            AnalyticsUtil.addEvent(UserEvents.WEB_CLEAR_SECURE_FLAG_EXCEPTION);
        }
    }

    private void captureCredInstrumentException(String exception) {
        HashMap<String, String> props = new HashMap<>();
        // The exception message is sent under a fixed property key so analytics can group
        // account-manager failures for this instrument fetch.
        props.put("CRED_INSTRUMENTS_EXCEPTION", exception);
        AnalyticsUtil.addEvent(UserEvents.CF_CRED_FETCH_INSTRUMENTS_EXCEPTION, props);
    }

    private String getCredOAuthTypeName() {
        // Selects the sandbox or production OAuth account type from the persisted environment. The
        // result must match the account type the external app registers, or getAuthToken cannot
        // find an authenticator.
        return cfPersistence.getEnvironment() == CFSession.Environment.SANDBOX ? "com.dreamplug.androidapp.dev.oauth"
            : "com.dreamplug.androidapp.oauth";
    }


    @Override
    @SuppressLint("MissingPermission")
    public void fetchCredInstruments(String deeplinkUrl) {
        try {
            ji.c()
                .a(TAG, deeplinkUrl);
            AnalyticsUtil.addEvent(UserEvents.CF_CRED_FETCH_INSTRUMENTS_TRIGGERED);
            Uri location = Uri.parse(deeplinkUrl);
            String clientId = location.getQueryParameter("client_id");

            Bundle parameters = new Bundle();
            // Options passed to the authenticator: no consent screen, plus the original deeplink
            // as the trigger.
            parameters.putBoolean("disable_consent_ui", true);
            parameters.putString("trigger_link", deeplinkUrl);

            Account account = new Account(clientId, getCredOAuthTypeName());
            AccountManager accountManager = AccountManager.get(this);
            // The token request runs asynchronously. Because the handler argument is null,
            // AccountManager delivers the callback on the main thread. The redirection_url found
            // in the result bundle is pushed to the page.
            accountManager.getAuthToken(account, "OAuth",
                parameters, this, future -> {
                    try {
                        // getResult throws if the request failed or was cancelled. That failure is
                        // logged and reported, and the page receives nothing.
                        Bundle result = future.getResult();
                        if (result != null) {
                            String redirectionUrl = result.getString("redirection_url");
                            updateCredInstruments(redirectionUrl);
                        }
                    } catch (Exception e) {
                        ji.c()
                            .b(TAG, "Error in fetching result account manager api==>" +
                                e.getMessage());
                        captureCredInstrumentException(e.getMessage());
                    }
                }, null);
        } catch (Exception e) {
            // Reached when building the request fails synchronously, for example when the Account
            // cannot be constructed from the parsed client id.
            ji.c()
                .b(TAG, "Exception in fetching account manager api==>" +
                    e.getMessage());
            captureCredInstrumentException(e.getMessage());
        }
    }

    private void enterCardDetails(String cardNumber, String expiryDate) {
        try {
            // NFC reads arrive through onNewIntent, but the WebView call is still posted with
            // runOnUiThread before card data is written into the page.
            runOnUiThread(() -> showCardDetailsInWebView(cardNumber, expiryDate));
        } catch (Exception e) {
            ji.c()
                .b(TAG, "Error in showNFCDetails::" + e.getMessage());
        }
    }

    /**
     * Handle Android back navigation button press and exit alerts
     */
    private void handleBackPressed() {
        // Web history is unwound first. The exit prompt appears only when the page has no back
        // entry.
        if (cfWebView.canGoBack()) {
            cfWebView.goBack();
        } else {
            // Builds a confirmation dialog whose confirm path, onExitConfirmed, cancels the
            // transaction.
            u6 builder = new u6(this);
            q6 params = builder.m;
            params.d = "Exiting payment";
            params.f = "Are you sure you want to exit payment?";
            params.g = "Yes";
            params.h = this::onExitConfirmed;
            params.i = "No";
            exitDialog = builder.b();

            // The dialog is not shown while the activity is finishing. The buttons are recoloured
            // only after show, with both taking the theme's button background color.
            if (!isFinishing()) {
                exitDialog.show();

                CFTheme theme = cfPersistence.getTheme();
                if (theme != null) {
                    TextView positiveButton = exitDialog.b(DialogInterface.BUTTON_POSITIVE);
                    if (positiveButton != null)
                        positiveButton.setTextColor(Color.parseColor(theme.getButtonBackgroundColor()));
                    TextView negativeButton = exitDialog.b(DialogInterface.BUTTON_NEGATIVE);
                    if (negativeButton != null)
                        negativeButton.setTextColor(Color.parseColor(theme.getButtonBackgroundColor()));
                }
            }
        }
    }

    private void checkAndInitNFCFlow() {
        try {
            // Everything below depends on the NFC feature flag. If the flag is off, the adapter
            // and card objects stay null and no NFC bridge is exposed to the page.
            if (configResponse != null && configResponse.getFeatureConfig().getCFFeaturesConfig().isNfcCardReadEnabled()) {
                adapter = ((NfcManager) getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();

                nfcCardManager = new NfcCardManager(this);
                nfcCardReader = new NfcCardReader();

                cfnfcjsInterface = new CFNFCJSInterface(this);
                // Added before loadFlow runs in onCreate. WebView exposes an injected object to
                // the page starting with the next page load.
                cfWebView.addJavascriptInterface(cfnfcjsInterface, "AndroidNFCInterface");
            }
        } catch (Exception e) {
            ji.c()
                .b(TAG, "Error in checkAndInitNFCFlow::" + e.getMessage());
        }
    }

    private void deregisterNFC() {
        // Only tears down what checkAndInitNFCFlow built, under the same feature-flag condition,
        // so calling it when NFC was never set up does nothing.
        if (cfnfcjsInterface != null && configResponse != null && configResponse.getFeatureConfig().getCFFeaturesConfig().isNfcCardReadEnabled()) {
            cfnfcjsInterface.unregisterNFCBroadcastListener();
            cfnfcjsInterface = null;
            nfcCardReader = null;
            nfcCardManager = null;
        }
    }

    private void handleNFCIntent(Intent intent) {
        try {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // The same "NFC Tag is NULL" log line is written when the tag is present but no reader
            // was created.
            if (tag != null && nfcCardReader != null) {
                NfcCardResponse nfcCardResponse = nfcCardReader.readCard(tag);

                if (nfcCardResponse != null && nfcCardResponse.getEmvCard() != null) {
                    HashMap<String, String> attributes = new HashMap<>();
                    // Records the card type for analytics, then passes only the number and expiry
                    // to the page.
                    attributes.put("card_type", nfcCardResponse.getEmvCard().getType().getName());
                    AnalyticsUtil.addEvent(UserEvents.NFC_CARD_INFO_ENTRY_DONE, attributes);
                  enterCardDetails(nfcCardResponse.getEmvCard().getCardNumber(), nfcCardResponse.getEmvCard().getExpireDate());
                }
            } else {
                ji.c()
                    .b(TAG, "NFC Tag is NULL");
            }
        } catch (Exception e) {
            ji.c()
                .b(TAG, e.getMessage());
        }
    }

    private void hideExitDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    /**
     * Signature matches a dialog click listener. The button and dialog arguments are ignored, and
     * any invocation cancels.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        transactionCancelled();
    }

    private void setTheme() {
        try {
            CFTheme cfTheme = cfPersistence.getTheme();
            if (cfTheme != null) {
                // Color.parseColor expects strings such as "#1A73E8" and throws on anything else.
                // The catch below logs that and leaves the default bar color.
                int navBckColor = Color.parseColor(cfTheme.getNavigationBarBackgroundColor());

                Window window = getWindow();
                if (window != null) applyStatusBarColor(window, navBckColor);
            }
        } catch (Exception e) {
            ji.c()
                .b(TAG, e.getMessage());
        }
    }

    private void setJsBridges() {
        // The names "Android" and "AndroidOTPInterface" become global objects in page JavaScript,
        // so the page's scripts depend on these exact strings.
        CFWebIntentJSInterface cfWebIntentJSInterface = new CFWebIntentJSInterface(this);
        cfWebView.addJavascriptInterface(cfWebIntentJSInterface, "Android");

        cfJSOTPInterface = new CFJSOTPInterface(this);
        cfWebView.addJavascriptInterface(cfJSOTPInterface, "AndroidOTPInterface");

    }

    private void setWebViewCallback() {
        cfWebView.setWebViewCallback(new WebViewCallback() {
            @Override
            public void onVerify(final String payload) {
                // The WebView cache is cleared before finishing so the next checkout does not
                // reuse cached page data. The merchant callback fires after finish is called.
                if (cfWebView != null) {
                    cfWebView.clearCache(true);
                }

                finish();
                CFCallbackUtil.sendOnVerify(payload);
            }

            @Override
            public void onFailure(final CFErrorResponse cfErrorResponse, final String orderID) {
                finish();
                CFCallbackUtil.sendOnFailure(orderID, cfErrorResponse);
            }

            @Override
            public void checkAndLaunchSamsungWallet(String samsungPayIntent) {
                HashMap<String, String> attributes = new HashMap<>();
                attributes.put("samsung_pay_intent", samsungPayIntent);

                try {
                    // Parses an intent: URI from the page. The next lines add the BROWSABLE
                    // category, drop any explicit component or selector and strip URI-grant flags.
                    // As a result, the launch resolves only to activities that accept browsable
                    // implicit intents and grants no URI permissions.
                    Intent intent = Intent.parseUri(samsungPayIntent, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    startActivity(intent);
                    AnalyticsUtil.addEvent(UserEvents.CHECKOUT_SAMSUNG_PAY_LAUNCHED, attributes);
                } catch (Exception e) {
                    // Parse or launch failures, such as a bad URI or no matching activity, are
                    // recorded with their message in the same attribute map.
                    attributes.put("samsung_pay_exception", e.getMessage());
                    AnalyticsUtil.addEvent(UserEvents.CHECKOUT_SAMSUNG_PAY_LAUNCHED_EXCEPTION, attributes);
                }
            }
        });
    }


    private void transactionCancelled() {
        // Finishes first, then reports a cancelled failure only if an order id was persisted. The
        // cancel analytics event is sent in both cases.
        finish();
        String orderID = cfPersistence.getOrderId();
        if (orderID != null)
            CFCallbackUtil.sendOnFailure(orderID, CFUtil.getResponseFromError(CFUtil.getCancelledResponse()));
        AnalyticsUtil.addEvent(UserEvents.USER_CANCELLED_TRANSACTION);
    }

    /**
     * Does nothing here. onCreate calls it right after the WebView is looked up, and a subclass
     * can override it.
     */
    public void setWebViewTransparentBackground() {

    }

    @Override
    public void setDefaultTheme() {
        try {
            if (cfWebView != null) {
                // Bridge callbacks may arrive off the main thread, so the WebView change is posted
                // to the UI thread.
                runOnUiThread(this::applyDefaultWebViewBackground);
            }
        } catch (Exception e) {
            ji.c()
                .b(TAG, "Error in setDefaultTheme::" + e.getMessage());
        }
    }

    @Override
    public void setNFCBroadcastListener(BroadcastReceiver nfcBroadcastReceiver, IntentFilter nfcIntentFilter) {
        try {
            // The receiver and filter come from the NFC bridge. Registration errors are logged and
            // not rethrown.
            lk0.G(this, nfcBroadcastReceiver, nfcIntentFilter, null);
        } catch (Exception e) {
            ji.c()
                .a(TAG, "Error registering NFC Broadcast");
        }
    }

    @Override
    public void unregisterNFCBroadcast(BroadcastReceiver nfcBroadcastReceiver) {
        try {
            unregisterReceiver(nfcBroadcastReceiver);
        } catch (Exception e) {
            ji.c()
                .a(TAG, "Error unregistering NFC Broadcast");
        }
    }

    @Override
    public boolean isNFCEnabled() {
        if (adapter != null) return adapter.isEnabled();
        return false;
    }

    @Override
    public boolean isNFCAvailable() {
        return adapter != null;
    }

    private void resubmitCheckoutIfReady() {
        // Checked again on the UI thread because onDestroy may have cleared cfWebView after
        // openFullCheckout posted this task.
        if (cfWebView != null) {
            AnalyticsUtil.addEvent(UserEvents.WEB_JS_FULL_CHECKOUT);
            resubmitFullCheckout();
        }
    }

    @Override
    public List<ResolveInfo> getAppList(String app) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("upi://pay"));
        return this.getPackageManager().queryIntentActivities(intent, 0);
    }

    @Override
    public String getAppName(ApplicationInfo applicationInfo) {
        // Returns the human-readable label the package manager holds for the given application.
        return (String) this.getPackageManager().getApplicationLabel(applicationInfo);
    }

    @Override
    public void setNFCEnabled(boolean enabled) {
        // The boolean is concatenated into the script, producing for example
        // "window.updateNFCEnabled(true)".
        runOnUiThread(() -> updateNfcEnabledInWebView(enabled));
    }

    private void evaluateCredInstruments(String credInstrumentPayload) {
        if (cfWebView != null) {
            // Quoted as a JS string literal so the payload cannot break out of the call
            cfWebView.evaluateJavascript("window.updateCredInstruments(" + JSONObject.quote(credInstrumentPayload) + ")",
                BaseCheckoutWebActivity::ignoreCredInstrumentsResult);
        }
    }

    /**
     * The no-op callback satisfies evaluateJavascript. The page's return value is discarded.
     */
    private static void ignoreCredInstrumentsResult(String result) {
    }

    private void showCardDetailsInWebView(String cardNumber, String expiryDate) {
        // Each argument is quoted as a JavaScript string literal. For example, a value containing
        // a double quote, ab"c, becomes "ab\"c" inside the call.
        this.cfWebView.evaluateJavascript("window.showNFCDetails(" + JSONObject.quote(cardNumber) + ","
            + JSONObject.quote(expiryDate) + ")", null);
    }

    private void updateNfcEnabledInWebView(boolean enabled) {
        this.cfWebView.evaluateJavascript("window.updateNFCEnabled(" + enabled + ")", null);
    }

    private void updateCredInstruments(final String redirectionUrl) {
        try {
            // Called from the account-manager callback. Nothing is sent if the activity has
            // already been destroyed.
            if (cfWebView != null) {
                AnalyticsUtil.addEvent(UserEvents.CF_CRED_UPDATE_INSTRUMENTS);
                runOnUiThread(() -> evaluateCredInstruments(redirectionUrl));
            }
        } catch (Exception e) {
            ji.c()
                .b(TAG, "Exception in fetching cred instruments in deeplink==>" + e.getMessage());
        }
    }

    @Override
    public void startOTPReceiver() {
        // The OTP receiver is only started when web auto-read is enabled in the config. When
        // configResponse is null, this method does nothing.
        boolean isOTPReadAllowed = configResponse != null
            && configResponse.getFeatureConfig().getCFFeaturesConfig().getAutoOTPReadConfig().isOTPAutoReadWebEnabled();

        if (isOTPReadAllowed) {
            registerAndStartReceiver();
            // Registers this activity as the listener so onOTPReceived receives the code read by
            // the base class's receiver.
            setOtpListener(this);
        }
    }

    @Override
    public void stopOTPReceiver() {
        deregisterSMSReceiver();
    }


    @Override
    public String getPhonePeInfo() {
        CFSession.Environment environment = cfPersistence.getEnvironment();
        String appPackage = PhonePeUtil.getPhonePePackage(environment);
        // versionCode stays empty unless the installed app supports the SDK-less wallet intent for
        // the current environment.
        String phonePeAppVersionCode = PhonePeUtil.doesPhonePeAppSupportSDKLessWalletIntent(this, environment)
            ? PhonePeUtil.getPhonePeVersionCode(this, environment)
            : "";

        JSONObject phonePeJsonInfo = new JSONObject();
        try {
            phonePeJsonInfo.put("versionCode", phonePeAppVersionCode);
            // Produces JSON such as {"versionCode":"","appPackage":"x.y"}. With a null package,
            // JSONObject.put drops that key instead of writing null.
            phonePeJsonInfo.put("appPackage", appPackage);
        } catch (Exception e) {
            ji.c()
                .b(TAG, e.getMessage());
        }

        return phonePeJsonInfo.toString();
    }

    @Override
    public void openApp(String appPackage, final String url) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("opened_app", appPackage);
        AnalyticsUtil.addEvent(UserEvents.WEB_UPI_APP_OPENED, attributes);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        PackageManager packageManager = this.getPackageManager();
        // Resolves every activity that can view this URL, then keeps the first one whose package
        // matches the requested app.
        List<ResolveInfo> availableIntents = packageManager.queryIntentActivities(intent, 0);


        boolean isPackageAvailable = false;
        ResolveInfo targetResolveInfo = null;
        for (ResolveInfo resolveInfo : availableIntents) {
            if (resolveInfo.activityInfo.packageName.equals(appPackage)) {
                targetResolveInfo = resolveInfo;
                isPackageAvailable = true;
                break;
            }
        }

        // If the requested package cannot handle the URL, no app is launched. The only trace is
        // the opened-app event already logged above.
        if (isPackageAvailable) {
            try {
                // Makes the intent explicit so no chooser appears and the result comes back under
                // REQ_CODE_UPI.
                intent.setClassName(targetResolveInfo.activityInfo.packageName, targetResolveInfo.activityInfo.name);
                startActivityForResult(intent, REQ_CODE_UPI);
            } catch (Exception e) {
                AnalyticsUtil.addEvent(UserEvents.WEB_INTENT_LAUNCHING_ACTIVITY_NOT_FOUND);
            }
        }
    }

    /**
     * Does nothing here. onCreate calls it after the standard bridges and before loadFlow, so a
     * subclass can add its own bridges in time for the page load.
     */
    public void registerFlowBridges() {

    }

    /**
     * Does nothing here. resubmitCheckoutIfReady calls it on the UI thread after logging the
     * full-checkout event.
     */
    public void resubmitFullCheckout() {

    }

    @Override
    public void openFullCheckout() {
        try {
            // cfPersistence is assigned at construction from getInstance. The real guard here is
            // cfWebView, which is checked again once the task runs.
            if (cfWebView != null && cfPersistence != null) {
                runOnUiThread(this::resubmitCheckoutIfReady);
            }
        } catch (Exception e) {
            ji.c()
                .b(TAG, "Error in resubmitCheckoutPage::" + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The verify UI is requested for any result code. The page, not the returned intent, is
        // left to work out the payment outcome.
        if (requestCode == REQ_CODE_UPI) {
            AnalyticsUtil.addEvent(UserEvents.WEB_UPI_VERIFY_TRIGGERED);
            cfWebView.evaluateJavascript("window.showVerifyUI()", BaseCheckoutWebActivity::ignoreVerifyUIResult);
        }
    }

    private static void ignoreVerifyUIResult(String result) {
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            //noinspection SourceLockedOrientationActivity
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        applyEdgeToEdgeInsets();
        // setContentView must come before findViewById. The remaining steps need cfWebView and
        // must finish before loadFlow loads the page.
        setContentView(R.layout.activity_cf_web_checkout);
        cfWebView = findViewById(R.id.cf_web_checkout_web_view);
        setWebViewTransparentBackground();
        setJsBridges();
        registerFlowBridges();
        setWebViewCallback();
        checkAndInitNFCFlow();
        setTheme();
        loadFlow();
        addBackPressDispatcher();
    }

    /**
     * Implemented by subclasses to load the checkout content. It runs after every bridge and
     * callback has been attached.
     */
    public abstract void loadFlow();

    @Override
    public void onDestroy() {
        // Clears references before deregisterNFC, which relies on cfnfcjsInterface and
        // configResponse and not on the WebView.
        cfWebView = null;
        cfJSOTPInterface = null;
        deregisterNFC();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NFC tag intents are delivered here while dispatch is enabled in onResume. Intents
        // without a tag only produce a log line.
        handleNFCIntent(intent);
    }

    @Override
    public void onOTPReceived(String otp) {
        // The config is checked again at delivery time, and the OTP is dropped if the OTP bridge
        // has already been cleared.
        boolean isOTPReadAllowed = configResponse != null
            && configResponse.getFeatureConfig().getCFFeaturesConfig().getAutoOTPReadConfig().isOTPAutoReadWebEnabled();

        if (isOTPReadAllowed && cfJSOTPInterface != null) {
            // The bridge's callback template is formatted with the OTP, and the resulting script
            // runs in the page.
            String javascript = String.format(cfJSOTPInterface.getCallbackFunction(), otp);
            cfWebView.evaluateJavascript(javascript, BaseCheckoutWebActivity::ignoreOTPCallbackResult);

        }
    }

    private static void ignoreOTPCallbackResult(String result) {
    }

    @Override
    public void onUserCancelTransaction() {
        // Bridge calls may arrive off the main thread, and transactionCancelled finishes the
        // activity, so it is posted to the UI thread.
        runOnUiThread(this::transactionCancelled);
    }

    @Override
    public void addSecureFlag() {
        runOnUiThread(this::applySecureFlag);
    }

    @Override
    public void clearSecureFlag() {
        runOnUiThread(this::removeSecureFlag);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (nfcCardManager != null) {
            // Pairs with onResume so NFC dispatch to this activity is active only between resume
            // and pause.
            nfcCardManager.disableDispatch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (nfcCardManager != null) {
            nfcCardManager.enableDispatch();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the exit dialog when the activity stops, so the dialog is not left attached to
        // a window that is going away.
        hideExitDialog();
    }
}
