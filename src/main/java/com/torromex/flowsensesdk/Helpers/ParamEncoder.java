/*
 * Builds a single-key JSON object string and adds partner_user_id only when it is non-empty.
 */
package com.torromex.flowsensesdk.Helpers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of a device update: one field, optionally sent together with the partner's
 * user id.
 */
public class ParamEncoder {
    public static String encode(String key, Object value) {
        return encode(key, value, null);
    }

    public static String encode(String key, Object value, String partnerUserId) {
        JSONObject json = new JSONObject();
        try {
            // A null value becomes JSON null so the key is still present: encode("email", null)
            // gives {"email":null}.
            json.put(key, value == null ? JSONObject.NULL : value);
            if (StringUtils.isNotEmpty(partnerUserId)) {
                json.put("partner_user_id", partnerUserId);
            }
        } catch (JSONException e) {
            // A JSONException, for example from a NaN double, becomes an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }
}
