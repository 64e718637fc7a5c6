/*
 * Declares the two environments, sandbox or production, that checkout code switches on.
 */
package com.cashfree.pg.core.api;

public class CFSession {

    public enum Environment {
        SANDBOX,
        PRODUCTION
    }
}
