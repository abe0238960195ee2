/*
 * Picks the start-up path from DeviceModel's registration flag: resend and push token when
 * registered, pending sender otherwise.
 */
package com.torromex.flowsensesdk.Helpers;

import android.content.Context;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Network.PendingLocationSender;

/**
 * Last step of the older start-up: a registered device resends what failed and sends its push
 * token; one not registered yet registers.
 */
public class InitializationTask {
    private final Context context;

    public InitializationTask(Context context) {
        this.context = context;
    }

    public void execute() {
        if (DeviceModel.getInstance(context).isDeviceRegistered()) {
            new StartupSyncTask(context).execute();
            TokenHelper.updateToken(context);
        } else {
            // Unregistered devices only run PendingLocationSender here; no push token is sent on
            // this path.
            new PendingLocationSender(context).execute();
        }
    }
}
