/*
 * Builds the failure answers: a fixed cancelled response as JSON text, and CFErrorResponse objects
 * parsed from the page's errors.
 */
package com.cashfree.pg.core.api.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CFUtil {

    public static String getCancelledResponse() {
        return "{\"status\":\"FAILED\",\"message\":\"payment has been cancelled\",\"code\":\"action_cancelled\"}";
    }

    /**
     * Reads the page's error, {"status": .., "message": .., "code": ..}; other text is the message.
     */
    public static CFErrorResponse getResponseFromError(String error) {
        try {
            JSONObject json = new JSONObject(error);
            // optString turns a missing key into empty text rather than null, so a partial JSON
            // error still gives all three fields.
            return new CFErrorResponse(json.optString("status"), json.optString("message"), json.optString("code"));
        } catch (JSONException e) {
            return new CFErrorResponse("FAILED", error, null);
        }
    }
}
