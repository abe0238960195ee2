/*
 * Lenient Gson accessors. Every getter goes through get, which treats a null object, a missing key
 * and JSON null alike. Each getter then checks the type or catches the conversion error, so
 * callers always get a value. The array and object readers return new empty containers instead of
 * null.
 */
package com.torromex.flowsensesdk.InAppMessages;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads the component JSON of in-app messages: a missing object or key, or a value of another
 * type, gives the default.
 */
public class JsonObjectHelper {
    private static JsonElement get(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        // JsonNull is mapped to null so that every getter falls back to its default.
        return element == null || element.isJsonNull() ? null : element;
    }

    public static String getString(JsonObject object, String key, String defaultValue) {
        JsonElement element = get(object, key);
        // Any primitive is accepted: the number 5 gives "5" and true gives "true". Objects and
        // arrays give the default.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : defaultValue;
    }

    public static int getInt(JsonObject object, String key, int defaultValue) {
        try {
            JsonElement element = get(object, key);
            // A number 3.7 truncates to 3 and the string "12" parses to 12. The string "3.7" or an
            // object throws, and the catch turns that into the default.
            return element != null ? element.getAsInt() : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float getFloat(JsonObject object, String key, float defaultValue) {
        try {
            JsonElement element = get(object, key);
            return element != null ? element.getAsFloat() : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(JsonObject object, String key, boolean defaultValue) {
        JsonElement element = get(object, key);
        // Only a boolean true or the string "true" in any case gives true; the number 1 gives
        // false.
        return element != null && element.isJsonPrimitive() ? element.getAsBoolean() : defaultValue;
    }

    public static JsonArray getArray(JsonObject object, String key) {
        return getArray(get(object, key));
    }

    public static JsonArray getArray(JsonElement element) {
        // A new empty array rather than null, so callers can iterate without checks; anything
        // added to it is not stored.
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    public static JsonObject toObject(JsonElement element) {
        // Likewise a new empty object rather than null when the element is missing or not an
        // object.
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }
}
