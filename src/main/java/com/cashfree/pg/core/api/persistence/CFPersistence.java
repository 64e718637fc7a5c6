/*
 * Process-wide singleton holding the checkout's setup: environment, theme, order id and feature
 * config. A merchant app fills it before launching the checkout screen. CoreBaseActivity reads the
 * config once in onCreate, so a config stored later never reaches a screen that already exists. No
 * setter checks its value, and every field stays null until it is set.
 */
package com.cashfree.pg.core.api.persistence;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.hidden.network.response.models.ConfigResponse;

public class CFPersistence {

    /**
     * Created eagerly when the class loads; with the constructor private, getInstance is the only
     * way to reach it.
     */
    private static final CFPersistence INSTANCE = new CFPersistence();

    private CFSession.Environment environment;
    private CFTheme theme;
    private String orderId;
    private ConfigResponse configResponse;

    private CFPersistence() {
    }

    public static CFPersistence getInstance() {
        return INSTANCE;
    }

    public CFSession.Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(CFSession.Environment environment) {
        this.environment = environment;
    }

    public CFTheme getTheme() {
        return theme;
    }

    public void setTheme(CFTheme theme) {
        this.theme = theme;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public ConfigResponse getConfigResponse() {
        return configResponse;
    }

    public void setConfigResponse(ConfigResponse configResponse) {
        this.configResponse = configResponse;
    }
}
