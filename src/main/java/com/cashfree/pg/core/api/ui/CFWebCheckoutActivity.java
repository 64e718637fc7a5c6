package com.cashfree.pg.core.api.ui;

/**
 * Loads the checkout page whose address is the launching intent's data.
 */
public class CFWebCheckoutActivity extends BaseCheckoutWebActivity {

    @Override
    public void loadFlow() {
        cfWebView.loadUrl(getIntent().getDataString());
    }

    @Override
    public void resubmitFullCheckout() {
        loadFlow();
    }
}
