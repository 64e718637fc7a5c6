/*
 * Immutable status, message and code of a failure. CFUtil builds it from the page's error text and
 * leaves the code null when that text is not JSON.
 */
package com.cashfree.pg.core.api.utils;

public class CFErrorResponse {

    private final String status;
    private final String message;
    private final String code;

    public CFErrorResponse(String status, String message, String code) {
        this.status = status;
        this.message = message;
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
