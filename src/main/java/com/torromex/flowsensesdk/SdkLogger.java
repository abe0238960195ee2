/*
 * Writes every SDK message under one log tag and picks the priority from the level.
 */
package com.torromex.flowsensesdk;

import android.util.Log;

/**
 * Debug log of the SDK. Level 1 is the verbose trace that every SDK class writes.
 */
public class SdkLogger {
    public static void log(int level, String message) {
        // Levels 1 and below log at DEBUG and all higher levels at INFO; a null message prints as
        // "null".
        Log.println(level <= 1 ? Log.DEBUG : Log.INFO, "TorromexSDK", String.valueOf(message));
    }
}
