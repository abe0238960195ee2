/*
 * Reads failure flags and saved values, then re-runs each failed network task with what it needs.
 * Most flags are in the default SharedPreferences, but the email and partner user id flags and
 * values, and the push token value, are in SharedPrefs. The key-value sync at the end always runs.
 */
package com.torromex.flowsensesdk.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.KeyValues.KeyValuesStoreProvider;
import com.torromex.flowsensesdk.KeyValues.KeyValuesSyncer;
import com.torromex.flowsensesdk.Network.SendDepartureTask;
import com.torromex.flowsensesdk.Network.UpdateAppVersionTask;
import com.torromex.flowsensesdk.Network.UpdateCampaignTask;
import com.torromex.flowsensesdk.Network.UpdateCheckInTask;
import com.torromex.flowsensesdk.Network.UpdateEmailTask;
import com.torromex.flowsensesdk.Network.UpdateLocationOnTask;
import com.torromex.flowsensesdk.Network.UpdatePartnerUserId;
import com.torromex.flowsensesdk.PushNotification.FCM.TorromexPushToken;
import com.torromex.flowsensesdk.storage.SharedPrefs;

/**
 * Resends what failed before: each task keeps a failed flag and, where it needs one, the value to
 * send again. The campaign goes first, since check-ins wait for it.
 */
public class StartupSyncTask {
    private final Context context;

    public StartupSyncTask(Context context) {
        this.context = context;
    }

    public void execute() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("FSFailedUpdateCampaign", false)) {
            new UpdateCampaignTask(context).execute();
        }
        String checkIn = prefs.getString("FSCheckin", null);
        // A failed flag without a saved payload is skipped, and nothing in this method clears the
        // flag.
        if (prefs.getBoolean("FSFailedCheckIn", false) && checkIn != null) {
            new UpdateCheckInTask(context, true).execute(checkIn);
        }
        String departure = prefs.getString("FSFailedDepartureJSON", null);
        if (prefs.getBoolean("FSFailedDeparture", false) && departure != null) {
            new SendDepartureTask(departure, context, true).execute();
        }
        if (prefs.getBoolean("FSFailedAppVersion", false)) {
            new UpdateAppVersionTask(context).execute();
        }
        if (prefs.getBoolean("FSFailedUpdateLocationOn", false)) {
            // Resends the stored on/off value instead of reading the current setting; a missing
            // value resends false.
            new UpdateLocationOnTask(context, prefs.getBoolean("FSLocationOnResend", false)).execute();
        }
        String email = SharedPrefs.getString("FSEmailResend", null, context);
        if (SharedPrefs.getBoolean("FSFailedEmail", false, context) && email != null) {
            new UpdateEmailTask(context, email).execute();
        }
        String partnerUserId = SharedPrefs.getString("FSPartnerUserIDResend", null, context);
        if (SharedPrefs.getBoolean("FSFailedPartnerUserID", false, context) && partnerUserId != null) {
            new UpdatePartnerUserId(context, partnerUserId).execute();
        }
        String pushToken = SharedPrefs.getString("FSPTResend", null, context);
        // The push-token flag comes from the default preferences while its value came from
        // SharedPrefs, so both stores must hold their keys for a resend.
        if (prefs.getBoolean("FSFailedPushToken", false) && pushToken != null) {
            new TorromexPushToken(context, pushToken).execute();
        }
        // Runs every time, whatever the failure flags say.
        KeyValuesSyncer.getInstance(KeyValuesStoreProvider.getInstance(context)).sync(context);
    }
}
