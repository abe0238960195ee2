/*
 * Starts an asynchronous in-app message fetch and passes it the stored time of the last update.
 */
package com.torromex.flowsensesdk.InAppMessages;

import android.content.Context;

import com.torromex.flowsensesdk.Network.FetchInAppMessagesTask;
import com.torromex.flowsensesdk.storage.SharedPrefs;

/**
 * Fetches the in-app messages changed since the last successful fetch.
 */
public class TorromexAskInappMessages {
    public static void askForNewInappMessages(Context context) {
        // Defaults to 0 when the FsLastUpdateInapp preference has never been written.
        new FetchInAppMessagesTask(context, SharedPrefs.getLong("FsLastUpdateInapp", 0, context)).execute();
    }
}
