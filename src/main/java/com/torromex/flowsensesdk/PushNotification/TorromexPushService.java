/*
 * Holds SDK-wide push setup: a static method that creates two notification channels, and a lazily
 * created singleton that keeps the app's PushCallbacks in memory. Each channel is created only if
 * the manager has none with that id, so repeated calls are harmless. The receiver class name is
 * written to SharedPrefs rather than held in the singleton.
 */
package com.torromex.flowsensesdk.PushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.torromex.flowsensesdk.storage.SharedPrefs;

public class TorromexPushService {
    private static TorromexPushService instance;
    private PushCallbacks callbacks;

    public static void createDefaultNotificationChannels(Context mContext) {
        // Notification channels exist only on API 26 and up; below that the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // A null result means no channel with this id has been created yet.
                NotificationChannel channel = manager.getNotificationChannel("com.torromex.flowsensesdk.notif_channel");
                if (channel == null) {
                    // The user-visible name of the channel.
                    CharSequence name = "Default Channel";

                    int importance = NotificationManager.IMPORTANCE_HIGH;

                    channel = new NotificationChannel("com.torromex.flowsensesdk.notif_channel", name, importance);
                    // Configure the notification channel. The system keeps its own copy of the
                    // channel at creation, so the settings go in before it.
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.enableVibration(true);
                    manager.createNotificationChannel(channel);
                }
                NotificationChannel carouselChannel = manager.getNotificationChannel("com.torromex.flowsensesdk.carousel_channel");
                if (carouselChannel == null) {
                    // The user-visible name of the channel.
                    CharSequence name = "Carousel Notifications";

                    // Default importance, one step below the main channel's high importance, so
                    // carousel notifications do not pop up as heads-up.
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;

                    carouselChannel = new NotificationChannel("com.torromex.flowsensesdk.carousel_channel", name, importance);
                    // Configure the notification channel.
                    carouselChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    carouselChannel.enableVibration(true);
                    manager.createNotificationChannel(carouselChannel);
                }
            }
        }
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized TorromexPushService getInstance() {
        if (instance == null) {
            instance = new TorromexPushService();
        }
        return instance;
    }

    public PushCallbacks getPushCallbacks() {
        return callbacks;
    }

    /**
     * Replaces any earlier callbacks; passing null clears them.
     */
    public void setPushCallback(PushCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Stored under the key FSCallbackReceiver, and a later call overwrites the earlier value.
     */
    public void setReceiverClassname(String Classname, Context mContext) {
        SharedPrefs.saveString("FSCallbackReceiver", Classname, mContext);
    }
}
