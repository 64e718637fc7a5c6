/*
 * Robolectric tests of the web checkout screen from both sides. Each test plays the merchant app
 * through CFPersistence and a recording callback, starts the screen with the checkout address, and
 * then plays the page by calling the bridges the web view exposes. It checks the window, the
 * started intents, the last evaluated script, the analytics log and what the merchant received.
 * Events are read from the log under the AnalyticsUtil tag after the main looper has been drained,
 * so posted work has run first. CFPersistence is a singleton, so a test changes a field and starts
 * again to see the effect.
 */
package com.cashfree.pg.core.api.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.*;
import android.nfc.tech.*;
import android.os.*;
import android.provider.Telephony;
import android.view.WindowManager;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.utils.CFCallbackUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.hidden.network.response.models.*;
import com.cashfree.pg.core.hidden.webcheckout.*;

import java.nio.charset.StandardCharsets;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CheckoutScreenTest {

    /**
     * The address the screen gets as intent data; tests compare the loaded page with it.
     */
    static final String URL = "https://checkout.test/pay/order_1";
    /**
     * The shared singleton; merchantApp resets four of its fields before each test, and changes
     * made inside a test carry over to later starts.
     */
    final CFPersistence persistence = CFPersistence.getInstance();
    final PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
    /**
     * Every call the merchant callback received, one string each, in order.
     */
    final List<String> merchant = new ArrayList<>();
    ActivityController<CFWebCheckoutActivity> controller;
    CFWebCheckoutActivity screen;

    /**
     * Builds the nested config chain from the three switches, in the order recording, NFC, SMS
     * code reading.
     */
    static ConfigResponse config(boolean recordingAllowed, boolean nfc, boolean otp) {
        return new ConfigResponse(new FeatureConfig(new CFFeaturesConfig(recordingAllowed, nfc, new AutoOTPReadConfig(otp))));
    }

    @Before
    public void merchantApp() {
        persistence.setEnvironment(CFSession.Environment.SANDBOX);
        persistence.setTheme(new CFTheme("#123456", "#654321"));
        persistence.setOrderId("order_1");
        // Default for every test: recording forbidden, NFC off, SMS code reading on; tests that
        // need something else store another config before start.
        persistence.setConfigResponse(config(false, false, true));
        CFCallbackUtil.setCheckoutCallback(new CFCallbackUtil.CFCheckoutResponseCallback() {
            public void onPaymentVerify(String payload) {
                merchant.add("verify " + payload);
            }

            public void onPaymentFailure(CFErrorResponse error, String orderID) {
                merchant.add("failure " + orderID + " " + error.getCode());
            }
        });
    }

    /**
     * Builds a fresh screen on each call and keeps its controller, so a test can change
     * CFPersistence and call this again.
     */
    CFWebCheckoutActivity start() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL), RuntimeEnvironment.getApplication(), CFWebCheckoutActivity.class);
        controller = Robolectric.buildActivity(CFWebCheckoutActivity.class, intent).setup();
        return screen = controller.get();
    }

    ShadowWebView web() {
        return shadowOf(screen.cfWebView);
    }

    String js() {
        return web().getLastEvaluatedJavascript();
    }

    CFWebIntentJSInterface page() {
        return (CFWebIntentJSInterface) web().getJavascriptInterface("Android");
    }

    /**
     * The web view registers itself as this bridge in setWebViewCallback, so the bridge object is
     * the CFWebView.
     */
    CFWebView callback() {
        return (CFWebView) web().getJavascriptInterface("CFWebViewCallback");
    }

    /**
     * Idles the main looper so posted bridge work and its events have run. The log collects across
     * the whole test, so each call also returns the earlier events.
     */
    static String events() {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsUtil")) {
            events.append(item.msg).append('\n');
        }
        return events.toString();
    }

    /**
     * Idles the looper first, in case the flag change was posted, and then tests FLAG_SECURE on
     * the window.
     */
    boolean secure() {
        events();
        return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void opensTheCheckoutPageWithItsBridges() {
        start();
        assertEquals(URL, web().getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(screen.cfWebView, screen.findViewById(com.cashfree.pg.core.R.id.cf_web_checkout_web_view));
        assertTrue(page() != null && callback() != null && web().getJavascriptInterface("AndroidOTPInterface") != null);
        // NFC is off in the default config, so the page has no NFC bridge.
        assertNull(web().getJavascriptInterface("AndroidNFCInterface"));
        // The status bar takes the theme's navigation bar colour.
        assertEquals(Color.parseColor("#123456"), screen.getWindow().getStatusBarColor());
    }

    @Test
    public void backWalksTheHistoryThenAsksAndYesCancels() {
        // A back press on a fresh screen that is then paused and stopped: whatever dialog it
        // raised must no longer be showing.
        start().onBackPressed();
        controller.pause().stop();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        start();
        // When the page has history, back goes back in the page instead of asking.
        web().setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        web().setCanGoBack(false);
        // Without history, back raises the cancel dialog, whose negative button uses the theme's
        // button colour.
        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Color.parseColor("#654321"), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getCurrentTextColor());
        // Confirming logs the cancel event, finishes the screen, and sends the merchant a failure
        // for the stored order with the same code as CFUtil.getCancelledResponse.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(events().contains("USER_CANCELLED_TRANSACTION") && screen.isFinishing());
        assertEquals(List.of("failure order_1 action_cancelled"), merchant);
    }

    @Test
    public void pageCancelsWithOrWithoutAStoredOrder() {
        start();
        page().onUserCancelTransaction();
        events();
        assertTrue(screen.isFinishing());
        assertEquals(List.of("failure order_1 action_cancelled"), merchant);

        // With no stored order, the page's cancel still logs and finishes, but the merchant hears
        // nothing, so the count stays at one.
        persistence.setOrderId(null);
        start();
        page().onUserCancelTransaction();
        // The log collects, so the two cancels show up as its last two lines.
        assertTrue(events().endsWith("USER_CANCELLED_TRANSACTION\nUSER_CANCELLED_TRANSACTION\n") && screen.isFinishing());
        assertEquals(1, merchant.size());
    }

    @Test
    public void pageVerifies() {
        start();
        callback().onVerify("{\"order_id\":\"order_1\"}");
        events();
        // Verify clears the web view cache, finishes, and passes the payload through unchanged.
        assertTrue(web().wasClearCacheCalled() && screen.isFinishing());
        assertEquals(List.of("verify {\"order_id\":\"order_1\"}"), merchant);
    }

    @Test
    public void pageFails() {
        start();
        // The order id comes from the page rather than CFPersistence, and the code parsed from the
        // JSON error reaches the merchant.
        callback().onFailure("{\"code\":\"card_declined\"}", "order_2");
        events();
        assertTrue(screen.isFinishing());
        assertEquals(List.of("failure order_2 card_declined"), merchant);
    }

    @Test
    public void samsungPayIntentIsNarrowedAndABadOneRecorded() {
        start();
        // A full intent URI that names a component and flags. The intent that is started keeps
        // only the scheme and the host, adds the browsable category and loses the component.
        callback().checkAndLaunchSamsungWallet("intent://pay#Intent;scheme=spay;component=a.b/.C;launchFlags=0x1;end");
        assertTrue(events().contains("CHECKOUT_SAMSUNG_PAY_LAUNCHED {"));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("spay://pay"), started.getData());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE) && started.getComponent() == null);

        // Flags that do not parse make the URI fail: the exception event is logged and no activity
        // starts.
        callback().checkAndLaunchSamsungWallet("intent:#Intent;launchFlags=bad;end");
        assertTrue(events().contains("CHECKOUT_SAMSUNG_PAY_LAUNCHED_EXCEPTION"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void upiAppsAreListedOpenedAndTheirReturnVerifies() {
        ComponentName upiApp = new ComponentName("in.upi.app", "in.upi.app.Pay");
        // Registers a fake app that handles upi links, so the host's lookup finds exactly one app.
        shadowOf(packageManager).addActivityIfNotPresent(upiApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("upi");
        shadowOf(packageManager).addIntentFilterForActivity(upiApp, filter);
        start();
        assertEquals("[{\"appName\":\"in.upi.app\",\"appPackage\":\"in.upi.app\"}]", page().getAppList("upi"));

        // A package that is not installed is not launched.
        page().openApp("not.installed", "upi://pay?pa=a@b");
        assertNull(shadowOf(screen).getNextStartedActivity());
        page().openApp("in.upi.app", "upi://pay?pa=a@b");
        assertTrue(events().contains("WEB_UPI_APP_OPENED"));
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(upiApp, started.getComponent());
        // Even a cancelled result from the app makes the screen ask the page to show its verify
        // view.
        shadowOf(screen).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("window.showVerifyUI()", js());
    }

    @Test
    public void phonePeInfoGivesTheVersionOnlyWhenNewEnough() {
        PackageInfo phonePe = new PackageInfo();
        // The sandbox package, matching the environment that merchantApp sets.
        phonePe.packageName = "com.phonepe.app.preprod";
        phonePe.versionCode = 94034;
        shadowOf(packageManager).installPackage(phonePe);
        // 94034 is above the 94033 minimum in PhonePeUtil, so the version is given.
        assertEquals("{\"versionCode\":\"94034\",\"appPackage\":\"com.phonepe.app.preprod\"}", start().getPhonePeInfo());

        // Reinstalled at exactly the minimum: the strict comparison fails, and the info carries an
        // empty version.
        phonePe.versionCode = 94033;
        shadowOf(packageManager).installPackage(phonePe);
        assertEquals("{\"versionCode\":\"\",\"appPackage\":\"com.phonepe.app.preprod\"}", page().getPhonePeInfo());
    }

    @Test
    public void credInstrumentsReachThePageAndFailuresAreRecorded() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Registers the authenticator type and a token for the client that the deep link names, so
        // the sandbox fetch succeeds.
        shadowOf(accounts).addAuthenticator("com.dreamplug.androidapp.dev.oauth");
        accounts.setAuthToken(new Account("client_1", "com.dreamplug.androidapp.dev.oauth"), "OAuth", "token");
        start();
        page().fetchCredInstruments("credpay://pay?client_id=client_1");
        assertTrue(events().contains("CF_CRED_UPDATE_INSTRUMENTS"));
        assertEquals("window.updateCredInstruments(\"\")", js());

        // In production, and again with no client id, the fetch fails. The collected log then
        // holds two exception events, and splitting on the event name gives one more piece than
        // there are matches: three.
        persistence.setEnvironment(CFSession.Environment.PRODUCTION);
        page().fetchCredInstruments("credpay://pay?client_id=client_1");
        page().fetchCredInstruments("credpay://pay");
        assertEquals(3, events().split("CF_CRED_FETCH_INSTRUMENTS_EXCEPTION").length);
    }

    @Test
    public void secureFlagOnlyWhenRecordingIsForbidden() {
        start();
        page().addSecureFlag();
        assertTrue(secure());
        page().clearSecureFlag();
        assertFalse(secure());

        // With recording allowed, addSecureFlag leaves the window unsecured.
        persistence.setConfigResponse(config(true, false, false));
        start();
        page().addSecureFlag();
        assertFalse(secure());
    }

    @Test
    public void defaultThemeTurnsThePageWhite() {
        start();
        page().setDefaultTheme();
        events();
        assertEquals(Color.WHITE, web().getBackgroundColor());
    }

    @Test
    public void fullCheckoutLoadsThePageAgain() {
        // Loads a different address first, so the check proves that openFullCheckout brought back
        // the intent's address.
        start().cfWebView.loadUrl("https://checkout.test/other");
        page().openFullCheckout();
        assertTrue(events().contains("WEB_JS_FULL_CHECKOUT"));
        assertEquals(URL, web().getLastLoadedUrl());
    }

    /**
     * Wraps the text as a one-part SMS PDU and broadcasts it as a received SMS in 3gpp format. The
     * length field is a single byte of the body's byte count, so texts must stay short.
     */
    void sms(String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // SMS-DELIVER from 1234, UCS-2 text
        String pdu = String.format("0004048121430008622161210000 00%02X", body.length).replace(" ", "") + HexFormat.of().formatHex(body);
        screen.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", new Object[]{HexFormat.of().parseHex(pdu)}).putExtra("format", "3gpp"));
        // Idles the looper so the receiver has run before the test looks at the page.
        events();
    }

    @Test
    public void otpFromAnSmsReachesThePageUntilItStops() {
        start();
        CFJSOTPInterface otp = (CFJSOTPInterface) web().getJavascriptInterface("AndroidOTPInterface");
        // The page's format has one %s, which the code fills.
        otp.startOTPReceiver("window.fillOTP('%s')");
        sms("No code here");
        // The text has no run of 4 to 8 digits, so no script is evaluated.
        assertNull(js());
        sms("Your OTP is 123456");
        assertEquals("window.fillOTP('123456')", js());
        otp.stopOTPReceiver();
        // After stop, a new code no longer reaches the page, and the last script stays the old
        // one.
        sms("Your OTP is 654321");
        assertEquals("window.fillOTP('123456')", js());

        // With SMS code reading off in the config, a code in an SMS never reaches the page.
        persistence.setConfigResponse(config(false, false, false));
        start();
        ((CFJSOTPInterface) web().getJavascriptInterface("AndroidOTPInterface")).startOTPReceiver("window.fillOTP('%s')");
        sms("Your OTP is 123456");
        assertNull(js());
    }

    /** A card's answers to the reader, in order. */
    @Implements(IsoDep.class)
    public static class CardShadow extends ShadowIsoDep {
        /**
         * Static, so answers queued before a new intent are used by the read that intent starts;
         * remove throws if the reader asks for more answers than were queued.
         */
        static final Queue<String> answers = new ArrayDeque<>();

        @Implementation
        protected byte[] transceive(byte[] command) {
            return HexFormat.of().parseHex(answers.remove());
        }
    }

    @Test
    @Config(shadows = CardShadow.class)
    public void nfcCardReachesThePage() {
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true);
        persistence.setConfigResponse(config(false, true, false));
        start();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(screen));
        adapter.setEnabled(true);
        CFNFCJSInterface nfc = (CFNFCJSInterface) web().getJavascriptInterface("AndroidNFCInterface");
        assertTrue(nfc.isNFCAvailable() && nfc.isNFCEnabled());
        // An adapter-off broadcast reaches CFNFCJSInterface's receiver, and the page is told that
        // NFC is off.
        screen.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF));
        events();
        assertEquals("window.updateNFCEnabled(false)", js());
        // Resuming enabled foreground dispatch for this screen, and pausing disables it again.
        assertEquals(screen, adapter.getEnabledActivity());
        controller.pause();
        assertEquals(screen, adapter.getDisabledActivity());

        Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
            Tag.createMockTag(new byte[]{1}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0));
        // This answer lacks the 90 00 status ending, so NfcCardReader's transceive throws on the
        // first select; no card is read and the page gets no new script.
        CardShadow.answers.add("6A82");
        controller.newIntent(tag);
        assertEquals("window.updateNFCEnabled(false)", js());
        // PPSE, application (with a PDOL), processing options (format 1, AFL: SFI 1 record 1), record
        CardShadow.answers.addAll(List.of("6F10A50EBF0C0B61094F07A00000000310109000", "6F118407A0000000031010A5069F38039F66049000",
            "80060080080101009000", "700E570C4111111111111111D25122019000"));
        controller.newIntent(tag);
        // The track 2 record gives the number and expiry, and the application id gives the Visa
        // scheme; in the script the expiry's slash shows escaped as \/.
        assertTrue(events().contains("NFC_CARD_INFO_ENTRY_DONE {card_type=Visa}"));
        assertEquals("window.showNFCDetails(\"4111111111111111\",\"12\\/25\")", js());
    }
}
