/*
 * Turns the dismissal broadcast of a notification into a "push_dismissed" push event. The event
 * carries the notification's push_uuid extra and the local time of the dismissal.
 */
package com.torromex.flowsensesdk.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torromex.flowsensesdk.InAppEvent.InAppEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * A Torromex notification was swiped away: the push analytics record it.
 */
public class NotificationDismissed extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        HashMap<String, String> params = new HashMap<>();
        // If the extra is missing, null is stored under push_uuid and the event is still recorded.
        params.put("push_uuid", intent.getStringExtra("push_uuid"));
        // The time is local and ends with the UTC offset, for example "+0000" on a device set to
        // UTC.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date()));
        new InAppEvent().SaveAndSendEventPush(context.getApplicationContext(), "push_dismissed", params);
    }
}
