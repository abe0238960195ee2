/*
 * Builds the push body with push_token and push_enabled; a null token drops the push_token key.
 */
package com.torromex.flowsensesdk.Helpers;

import org.json.JSONException;
import org.json.JSONObject;

public class PushPayloadBuilder {
    public String build(String pushToken, boolean pushEnabled) {
        try {
            return new JSONObject().put("push_token", pushToken).put("push_enabled", pushEnabled).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
