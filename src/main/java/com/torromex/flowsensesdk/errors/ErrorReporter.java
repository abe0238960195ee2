/*
 * Logs a throwable at error level, but only when the device model's flag allows errors to be sent.
 */
package com.torromex.flowsensesdk.errors;

import android.content.Context;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;

/**
 * Reports SDK errors while error reporting is allowed (push types 8 and 9 switch it). The error
 * service itself is out of reach, so the report goes to the log.
 */
public class ErrorReporter {
    public static void report(Context context, Throwable error) {
        // Any exception from reading the device model is caught and logged, so report never throws
        // into its caller.
        try {
            if (DeviceModel.getInstance(context).shouldSendErrors()) {
                Log.e("TorromexSDK", "Reported error", error);
            }
        } catch (Exception e) {
            // Only the text of the exception is logged, without its stack trace.
            Log.e("TorromexSDK", "Could not report error: " + e.toString());
        }
    }
}
