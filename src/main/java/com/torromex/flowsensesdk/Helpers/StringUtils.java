/*
 * Null-safe string checks used before values such as ids and tokens are sent.
 */
package com.torromex.flowsensesdk.Helpers;

public class StringUtils {
    public static boolean isNotEmpty(String value) {
        // Whitespace counts as content here, unlike in isValid: " " is not empty.
        return value != null && !value.isEmpty();
    }

    /**
     * A token or id is valid when it holds something besides blanks and is not the text "null".
     */
    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty() && !value.trim().equalsIgnoreCase("null");
    }
}
