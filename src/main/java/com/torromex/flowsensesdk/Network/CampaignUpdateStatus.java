/*
 * Reads the FSFailedUpdateCampaign flag from the default shared preferences; an unset flag counts
 * as no failure.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Whether the last campaign update failed (UpdateCampaignTask keeps the flag).
 */
public class CampaignUpdateStatus {
    public static boolean hasFailed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("FSFailedUpdateCampaign", false);
    }
}
