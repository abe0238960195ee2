/*
 * Lets the app hear when a notification arrives and when the user taps it.
 */
package com.torromex.flowsensesdk.PushNotification;

/**
 * Set by the app through TorromexPushService to hear of Torromex notifications.
 */
public interface PushCallbacks {
    void receivedNotification(TorromexNotification notification);

    void clickedNotification(TorromexNotification notification);
}
