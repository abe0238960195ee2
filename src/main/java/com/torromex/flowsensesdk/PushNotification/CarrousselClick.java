/*
 * Handles a carousel arrow broadcast. It rebuilds the notification from the intent extras and
 * restores the action buttons, which travel as separate numbered bundles. It then moves the slide
 * index and hands the notification to TorromexPresentNotification.
 */
package com.torromex.flowsensesdk.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * An arrow of a carousel notification: moves to the next or previous slide, round the ends, and
 * posts the notification again in place, without sound.
 */
public class CarrousselClick extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setExtrasClassLoader(TorromexNotification.class.getClassLoader());
        TorromexNotification notification = intent.getParcelableExtra("notification");
        if (notification == null || notification.getCarroussel() == null || notification.getCarroussel().isEmpty()) {
            return;
        }
        // Buttons are sent apart from the parcel as actionButton0 onward; with no count, whatever
        // buttons the parcel holds are kept.
        int count = intent.getIntExtra("nActionButtons", 0);
        if (count > 0) {
            ArrayList<Bundle> buttons = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                buttons.add(intent.getBundleExtra("actionButton" + i));
            }
            notification.setActionButtons(buttons);
        }
        int size = notification.getCarroussel().size();
        int step = intent.getBooleanExtra("increment", true) ? 1 : -1;
        // Adding size keeps the result non-negative: with 3 slides, going back from 0 gives (0 - 1
        // + 3) % 3 = 2.
        notification.setCurrentIndex((notification.getCurrentIndex() + step + size) % size);
        new TorromexPresentNotification(notification, true, context.getApplicationContext()).execute();
    }
}
