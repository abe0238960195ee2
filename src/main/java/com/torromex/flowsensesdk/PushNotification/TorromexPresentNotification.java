/*
 * Presents a notification described by a TorromexNotification, with an optional swipeable image
 * carousel. doInBackground loads the big picture, the big icon and every carousel image through
 * SdkNetwork into fields. onPostExecute then calls showNotification on the main thread, which
 * builds the notification from those fields and posts it under the notification's own id. Carousel
 * arrows, dismiss, tap and button actions are PendingIntents from the helper methods, each given a
 * timestamp action or a random request code. silent only suppresses the explicit sound set below
 * API 26.
 */
package com.torromex.flowsensesdk.PushNotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.torromex.flowsensesdk.Helpers.StringUtils;
import com.torromex.flowsensesdk.Network.SdkNetwork;
import com.torromex.flowsensesdk.R;
import com.torromex.flowsensesdk.Receivers.NotificationDismissed;
import com.torromex.flowsensesdk.SdkLogger;

import java.util.ArrayList;
import java.util.Random;

/**
 * Single-use task: construct and execute one instance per notification.
 */
public class TorromexPresentNotification extends AsyncTask<String, Void, Void> {

    private TorromexNotification notification;
    private Context context;
    private Bitmap bigPicture;
    private Bitmap bigIcon;
    /**
     * Holds one entry per carousel URL in list order, so getCurrentIndex can index straight into
     * it.
     */
    private ArrayList<Bitmap> carouselImages = new ArrayList<Bitmap>();
    private boolean silent = false;

    /**
     * SdkNetwork.init runs here, before doInBackground calls loadBitmap.
     */
    public TorromexPresentNotification(TorromexNotification notification, boolean silent, Context context) {
        SdkNetwork.init(context);
        this.silent = silent;
        this.notification = notification;
        this.context = context;
    }

    /**
     * silent keeps its default false, so the default sound is set on devices below API 26.
     */
    public TorromexPresentNotification(TorromexNotification notification, Context context) {
        SdkNetwork.init(context);
        this.notification = notification;
        this.context = context;
    }

    /**
     * Runs off the main thread and ignores params; a null or empty URL skips that image.
     */
    protected Void doInBackground(String... params) {
        if (StringUtils.isNotEmpty(notification.getBigPictureURL())) {
            bigPicture = SdkNetwork.loadBitmap(notification.getBigPictureURL(), false);
        }
        if (StringUtils.isNotEmpty(notification.getBigIconURL())) {
            bigIcon = SdkNetwork.loadBitmap(notification.getBigIconURL(), false);
        }
        if (notification.getCarroussel() != null && !notification.getCarroussel().isEmpty()) {
            for (String singleImgUrl : notification.getCarroussel()) {
                Bitmap downloadedImage = SdkNetwork.loadBitmap(singleImgUrl, true);
                // If the first load returns null, the URL is cached and then loaded again. The
                // second result is appended either way, keeping list positions aligned with the
                // URL list.
                if (downloadedImage == null) {
                    SdkNetwork.cacheBitmap(singleImgUrl);
                }
                carouselImages.add(SdkNetwork.loadBitmap(singleImgUrl, true));
            }
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        showNotification();
    }

    /**
     * Builds the broadcast for a carousel arrow: increment true is wired to the right arrow and
     * false to the left. Action buttons are flattened into extras, so two buttons give
     * nActionButtons 2 plus actionButton0 and actionButton1.
     */
    private PendingIntent buildCarrousselIntent(TorromexNotification notif, boolean increment) {
        Intent intentList = new Intent();
        ArrayList<Bundle> actionButtons = notif.getActionButtons();
        intentList.putExtra("notification", notif.copyWithoutBundles());
        intentList.putExtra("increment", increment);
        if (actionButtons != null) {
            int i = 0;
            intentList.putExtra("nActionButtons", actionButtons.size());
            for (Bundle button : actionButtons) {
                intentList.putExtra("actionButton"+i, button);
                i++;
            }
        }
        intentList.setClass(context, CarrousselClick.class);
        // A current-time action, together with a random request code, keeps this PendingIntent
        // from matching and updating one made earlier.
        intentList.setAction(Long.toString(System.currentTimeMillis()));
        // FLAG_ONE_SHOT lets the PendingIntent fire only once; FLAG_IMMUTABLE is added on API 23
        // and up.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, new Random().nextInt(10000), intentList, flags);
    }

    /**
     * Broadcasts the push uuid to NotificationDismissed when the notification is swiped away,
     * using the same timestamp-action and one-shot scheme.
     */
    private PendingIntent buildDismissIntent() {
        Intent intentDismiss = new Intent(context, NotificationDismissed.class);
        intentDismiss.putExtra("push_uuid", notification.getPushUUID());
        intentDismiss.setAction(Long.toString(System.currentTimeMillis()));
        int flags;
        if (Build.VERSION.SDK_INT >= 23) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT;
        }
        return PendingIntent.getBroadcast(context, new Random().nextInt(10000), intentDismiss, flags);
    }

    /**
     * Passes the activity name and the whole notification as separate extras to
     * IntermediateActivity.
     */
    private PendingIntent buildActivityIntent(String activity) {
        Intent intentActivity = new Intent("com.torromex.flowsensesdk.PushNotification.IntermediateActivity");
        intentActivity.setClass(context, IntermediateActivity.class);
        intentActivity.putExtra("activity", activity);
        intentActivity.putExtra("notification", notification);
        intentActivity.setAction(Long.toString(System.currentTimeMillis()));
        int flags;
        if (Build.VERSION.SDK_INT >= 23) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT;
        }
        return PendingIntent.getActivity(context, new Random().nextInt(10000), intentActivity, flags);
    }

    private void showNotification() {
        int notif_id = notification.getNotificationID();

        NotificationCompat.Builder myNotification;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        Bundle pushOptions = new Bundle();
        pushOptions.putInt("pushID", notif_id);
        pushOptions.putString("appURI", notification.getAppURI());
        pushOptions.putString("storeLink", notification.getGooglePlayLink());
        pushOptions.putString("pushUUID", notification.getPushUUID());

        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and up, sound and importance come from the channel with this id, which
            // must exist for the notification to appear.
            myNotification = new NotificationCompat.Builder(context, notification.getChannelId());
        } else {
            myNotification = new NotificationCompat.Builder(context);
            if (!silent) {
                Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                myNotification.setSound(defaultSound);
            }
        }
        myNotification.setSmallIcon(notification.smallIconID(context))
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getSmallMessage())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setDeleteIntent(buildDismissIntent());
        // This is the initial style: a carousel or a big picture below replaces it, because the
        // builder keeps only the last style set.
        if (StringUtils.isNotEmpty(notification.getBigMessage())) {
            myNotification.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(notification.getBigMessage()));
        } else {
            myNotification.setStyle(new NotificationCompat.InboxStyle(myNotification));
        }
        if (!carouselImages.isEmpty()) {
            // has carroussel!!
            SdkLogger.log(1, "Carroussel Message");
            PendingIntent clickIntentBackward = buildCarrousselIntent(notification, false);
            PendingIntent clickIntentForward = buildCarrousselIntent(notification, true);
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.fs_carroussel);
            // getCurrentIndex must lie in 0 to size minus 1 of carouselImages.
            contentView.setImageViewBitmap(R.id.carousel_landscape_image, carouselImages.get(notification.getCurrentIndex()));
            contentView.setOnClickPendingIntent(R.id.left, clickIntentBackward);
            contentView.setOnClickPendingIntent(R.id.right, clickIntentForward);
            contentView.setTextViewText(R.id.notificationTitle, notification.getTitle());
            contentView.setTextViewText(R.id.notificationText, notification.getBigMessage());
            // DecoratedCustomViewStyle keeps the system header and actions around the custom
            // expanded carousel view.
            myNotification.setWhen(notification.getWhen())
                .setCustomBigContentView(contentView)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        } else {
            SdkLogger.log(1, "NOT Carroussel Message");
            // A big picture replaces the text style, while the large icon is chosen independently
            // of it.
            if (bigPicture != null) {
                SdkLogger.log(1, "Big Picture Message");
                myNotification.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bigPicture)
                        .setBigContentTitle(notification.getTitle())
                        .setSummaryText(notification.getBigMessage()));
            }
            if (bigIcon != null) {
                SdkLogger.log(1, "Big Icon URL Message");
                try {
                    myNotification.setLargeIcon(bigIcon);
                } catch (Exception e) {
                    Log.e("TorromexSDK", e.toString());
                }
            } else {
                // The named drawable is used only when no icon was downloaded.
                if (StringUtils.isNotEmpty(notification.getBigIconResource())) {
                    SdkLogger.log(1, "Big Icon Res Message");
                    try {
                        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                                context.getResources().getIdentifier(notification.getBigIconResource(), "drawable", context.getPackageName()));
                        myNotification.setLargeIcon(bm);
                    } catch (Exception e) {
                        Log.e("TorromexSDK", e.toString());
                    }
                }
            }
        }
        // The same action rule applies: fs_no_action sets no tap intent, and an empty action uses
        // fs_no_activity_flag.
        if (!notification.getAction().equals("fs_no_action")) {
            if (!notification.getAction().equals("")) {
                try {
                    myNotification.setContentIntent(buildActivityIntent(notification.getAction()));
                } catch (Exception e) {
                    Log.i("TorromexSDK", e.toString());
                    myNotification.setContentIntent(buildActivityIntent("fs_no_activity_flag"));
                }
            } else {
                myNotification.setContentIntent(buildActivityIntent("fs_no_activity_flag"));
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // -1 marks that no color is found yet. The search order is the notification's bgColor,
            // then the app's ic_push_color_fs, then the Firebase default notification color
            // meta-data, then black.
            int colorToUse = -1;
            try {
                if (StringUtils.isNotEmpty(notification.getBgColor())) {
                    colorToUse = Color.parseColor(notification.getBgColor());
                } else {
                    colorToUse = ContextCompat.getColor(context, context.getResources().getIdentifier("ic_push_color_fs", "color", context.getPackageName()));
                }
            } catch (Exception e) {

            }
            if (colorToUse == -1) {
                try {
                    // A null metaData, or a missing key for which getInt returns 0, makes this
                    // throw, and the empty catch ignores it.
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle metaData = appInfo.metaData;
                    colorToUse = ContextCompat.getColor(context, metaData.getInt("com.google.firebase.messaging.default_notification_color"));
                    SdkLogger.log(1, "Using firebase color.");
                } catch (Exception e) {

                }
            }
            if (colorToUse == -1) {
                Log.e("TorromexSDK", "Please specify the default color according to docs: ic_push_color_fs!");
                Log.i("TorromexSDK", "Using torromex default color");
                colorToUse = Color.BLACK;
            }
            myNotification.setColor(colorToUse);
        }

        // Adding in action buttons
        if (notification.getActionButtons() != null && notification.getActionButtons().size() > 0) {
            // Each button intent carries the whole notification plus that button's own bundle.
            for (Bundle button : notification.getActionButtons()) {
                Intent buttonIntent = new Intent("com.torromex.flowsensesdk.PushNotification.IntermediateActivity");
                buttonIntent.setClass(context, IntermediateActivity.class);
                buttonIntent.putExtra("notification", notification);
                buttonIntent.putExtra("actionButton", button);
                int drawableId = context.getResources().getIdentifier(button.getString("icon", ""), "drawable", context.getPackageName());
                int flags;
                if (Build.VERSION.SDK_INT >= 23) {
                    flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                } else {
                    flags = PendingIntent.FLAG_UPDATE_CURRENT;
                }
                PendingIntent intent = PendingIntent.getActivity(context, new Random().nextInt(10000), buttonIntent, flags);
                myNotification.addAction(drawableId, button.getString("text"), intent);
            }
        }
        // Posting with an id already on screen replaces that notification.
        notificationManager.notify(notif_id, myNotification.build());
    }

    /**
     * labelRes is 0 when the label is a literal string, which nonLocalizedLabel then holds.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }
}
