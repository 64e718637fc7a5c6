/*
 * Robolectric run that shows the merchant-side setup from start to end. It fills CFPersistence
 * with environment, theme, order id and a config with every flag on, and sets a callback that
 * prints results. It then builds the web checkout screen with the checkout address as the intent's
 * data. It prints the loaded address and which of four bridge names the web view exposes, and it
 * asserts nothing.
 */
package com.cashfree.pg.core.api.ui;

import android.content.Intent;
import android.net.Uri;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.utils.CFCallbackUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.hidden.network.response.models.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The start: sets up the checkout as a merchant app does, launches the screen, prints what it did. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutExample {

    @Test
    public void start() {
        CFPersistence persistence = CFPersistence.getInstance();
        persistence.setEnvironment(CFSession.Environment.SANDBOX);
        persistence.setTheme(new CFTheme("#6A3FD3", "#6A3FD3"));
        persistence.setOrderId("order_1");
        // The config has to be stored before the screen is built, because CoreBaseActivity reads
        // it only once, in onCreate.
        persistence.setConfigResponse(new ConfigResponse(new FeatureConfig(new CFFeaturesConfig(true, true, new AutoOTPReadConfig(true)))));
        CFCallbackUtil.setCheckoutCallback(new CFCallbackUtil.CFCheckoutResponseCallback() {
            public void onPaymentVerify(String payload) {
                System.out.println("verify: " + payload);
            }

            public void onPaymentFailure(CFErrorResponse error, String orderID) {
                System.out.println("failure: " + orderID + " " + error.getMessage());
            }
        });
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://checkout.test/pay/order_1"),
            RuntimeEnvironment.getApplication(), CFWebCheckoutActivity.class);
        // setup() runs create, start and resume before get returns the screen, so the printed
        // address is what the screen loaded during those steps.
        CFWebView page = Robolectric.buildActivity(CFWebCheckoutActivity.class, intent).setup().get().cfWebView;
        System.out.println("loaded: " + Shadows.shadowOf(page).getLastLoadedUrl());
        for (String bridge : List.of("Android", "AndroidOTPInterface", "AndroidNFCInterface", "CFWebViewCallback")) {
            System.out.println("bridge " + bridge + ": " + (Shadows.shadowOf(page).getJavascriptInterface(bridge) != null));
        }
    }
}
