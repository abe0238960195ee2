/*
 * Each time the app comes to the foreground, starts a new PushEnabledUpdateTask with the
 * application context.
 */
package com.torromex.flowsensesdk.foreground;

import android.content.Context;

import com.torromex.flowsensesdk.Network.PushEnabledUpdateTask;

/**
 * Work done each time the app comes to the foreground: notifications may have been switched on or
 * off in the settings meanwhile.
 */
public class ForegroundHandler {
    public static void onAppForegrounded(Context context) {
        // A new task object is made per call, because each foreground event needs a fresh check.
        new PushEnabledUpdateTask(context.getApplicationContext()).execute();
    }
}
