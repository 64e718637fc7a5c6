package com.cashfree.pg.core.api.utils;

import com.cashfree.pg.core.hidden.analytics.UserEvents;

import java.util.Map;

import unnamed.ji;

/**
 * Records each event, with its attributes, in the log under the tag "AnalyticsUtil".
 */
public class AnalyticsUtil {

    private static final String TAG = "AnalyticsUtil";

    public static void addEvent(UserEvents event) {
        addEvent(event, null);
    }

    public static void addEvent(UserEvents event, Map<String, String> attributes) {
        ji.c()
            .a(TAG, attributes == null ? event.name() : event.name() + " " + attributes);
    }
}
