/*
 * Builds and posts a system notification from push data passed in as strings, bundles and an
 * optional channel. doInBackground runs on a worker thread and downloads the big picture and the
 * large icon into the bigPicture and largeIcon fields. onPostExecute then runs showNotification on
 * the main thread, which reads those fields. showNotification resolves the small icon, sets up a
 * channel on API 26 and up, and picks an expanded style. It then attaches tap, dismiss and button
 * PendingIntents that are built around one shared pushOptions bundle, and posts the notification
 * under a random id.
 */
package com.torromex.flowsensesdk.PushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.torromex.flowsensesdk.Receivers.NotificationDismissed;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

/**
 * Instances are single-use, since an AsyncTask can be executed only once, and every input arrives
 * through the constructor.
 */
public class ShowNotification_fs extends AsyncTask<String, Void, Void> {
	private Context context;
	private String title;
	private String message;
	private String smallIconName;
	private String bigMessage;
	private String largeIconName;
	private String action;
	private String bigPictureUrl;
	private String bigIconUrl;
	private String pushUuid;

	/**
	 * Filled by doInBackground and read by showNotification; they stay null when no URL is given
	 * or both download attempts fail.
	 */
	private Bitmap bigPicture;
	private Bitmap largeIcon;
	private Bundle intentExtras;
	private ArrayList<Bundle> actionButtons;

	private String appUri;
	private String storeLink;
	/**
	 * When non-null on API 26 and up, only its id is used and it is not created here; when null,
	 * showNotification creates a channel and stores it back into this field.
	 */
	private NotificationChannel channel;
	private String color;
	private String channelId;
	private String channelName;

	/**
	 * Only stores the arguments; no work happens until execute runs doInBackground.
	 */
	public ShowNotification_fs(Context context, String title, String message,
                               String smallIconName, String bigMessage, String largeIconName,
                               String action, String bigPictureUrl, String bigIconUrl, String pushUuid,
                               Bundle intentExtras, String appUri, String storeLink, NotificationChannel channel,
                               ArrayList<Bundle> actionButtons, String color, String channelName, String channelId) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.smallIconName = smallIconName;
		this.bigMessage = bigMessage;
		this.largeIconName = largeIconName;
		this.action = action;
		this.bigPictureUrl = bigPictureUrl;
		this.bigIconUrl = bigIconUrl;
		this.pushUuid = pushUuid;
		this.intentExtras = intentExtras;
		this.appUri = appUri;
		this.storeLink = storeLink;
		this.channel = channel;
		this.actionButtons = actionButtons;
		this.color = color;
		this.channelId = channelId;
		this.channelName = channelName;
	}

	/**
	 * Runs off the main thread and ignores params. Each image gets at most two attempts: first the
	 * URL as given, then the URL with its extension swapped. A null or empty URL skips the
	 * download.
	 */
	protected Void doInBackground(String... params) {
		if (bigPictureUrl != null && !bigPictureUrl.equals("")) {
			try {
				URL url = new URL(bigPictureUrl);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
                // These timeouts are set before connect so they limit the connect and the response.
                int timeoutConnection = 4000;
                connection.setConnectTimeout(timeoutConnection);
                int timeoutSocket = 4000;
                connection.setReadTimeout(timeoutSocket);
				connection.connect();
				InputStream input = connection.getInputStream();
				// decodeStream returns null for data it cannot decode rather than throwing, so a
				// non-image response leaves bigPicture null without reaching the retry.
				bigPicture = BitmapFactory.decodeStream(input);
                connection.disconnect();
			} catch (Exception e) {
				try {
                    // Retry with the jpg/png extension swapped
                    int len = bigPictureUrl.length();
                    // Example: a URL ending in a.jpg is retried as a.png, and a.png as a.jpg. A
                    // URL shorter than three characters throws here, which the outer catch logs,
                    // leaving bigPicture null.
                    String ext = bigPictureUrl.substring(len-3, len);
                    String newImageUrl = bigPictureUrl.substring(0, len-3);
                    if (ext.equals("jpg")){
                        newImageUrl = newImageUrl.concat("png");
                    }
                    else if (ext.equals("png")){
                        newImageUrl = newImageUrl.concat("jpg");
                    }
                    URL url = new URL(newImageUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    int timeoutConnection = 4000;
                    connection.setConnectTimeout(timeoutConnection);
                    int timeoutSocket = 4000;
                    connection.setReadTimeout(timeoutSocket);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    bigPicture = BitmapFactory.decodeStream(input);
                    connection.disconnect();
				} catch (Exception e2) {
					// A failed retry is only logged; the notification is still shown and falls
					// back to a text style.
					bigPicture = null;
					Log.e("TorromexSDK", e2.toString());
				}
			}
		}

		if (bigIconUrl != null && !bigIconUrl.equals("")) {
			try {
				// Same two-attempt download as the big picture, filling largeIcon instead.
				URL url = new URL(bigIconUrl);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				int timeoutConnection = 4000;
                connection.setConnectTimeout(timeoutConnection);
				int timeoutSocket = 4000;
                connection.setReadTimeout(timeoutSocket);
				InputStream input = connection.getInputStream();
				largeIcon = BitmapFactory.decodeStream(input);
			} catch (Exception e1) {
				try {
                    int len = bigIconUrl.length();
                    String ext = bigIconUrl.substring(len-3, len);
                    String newImageUrl = bigIconUrl.substring(0, len-3);
                    if (ext.equals("jpg")){
                        newImageUrl = newImageUrl.concat("png");
                    }
                    else if (ext.equals("png")){
                        newImageUrl = newImageUrl.concat("jpg");
                    }
                    URL url = new URL(newImageUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
                    int timeoutConnection = 4000;
                    connection.setConnectTimeout(timeoutConnection);
                    int timeoutSocket = 4000;
                    connection.setReadTimeout(timeoutSocket);
					largeIcon = BitmapFactory.decodeStream(input);
                    connection.disconnect();
				} catch (Exception e3) {
					largeIcon = null;
					Log.e("TorromexSDK", e3.toString());
				}
			}
		}
		return null;
	}

	/**
	 * Called on the main thread after doInBackground returns, so both bitmap fields are settled
	 * before the notification is built.
	 */
	protected void onPostExecute(Void result) {
		showNotification();
	}

	/**
	 * Writes the activity name into the caller's bundle under activity, so the passed bundle is
	 * changed. The flags are FLAG_IMMUTABLE on API 23 and up and 0 below, and the request code is
	 * random in 0 to 9999.
	 */
	private PendingIntent buildActivityIntent(String action, Bundle bundle) {
		Intent intent = new Intent("com.torromex.flowsensesdk.PushNotification.IntermediateActivity");
		intent.setClass(context, IntermediateActivity.class);
		bundle.putString("activity", action);
		intent.putExtra("pushOptions", bundle);
		int flags;
		if (Build.VERSION.SDK_INT >= 23) {
			flags = PendingIntent.FLAG_IMMUTABLE;
		} else {
			flags = 0;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, new Random().nextInt(10000), intent, flags);
		return pendingIntent;
	}

	/**
	 * Step order matters here: buildActivityIntent adds the activity entry to pushOptions before
	 * the button loop reuses that bundle, and pushID is added only after the tap intent has been
	 * built.
	 */
	private void showNotification() {
		Resources resources = context.getResources();
		String packageId = context.getPackageName();
		int smallIconId = 0;

		if (smallIconName != null && !smallIconName.equals("")) {
			// getIdentifier returns 0 when no drawable has that name, which the check below
			// catches.
			smallIconId = resources.getIdentifier(smallIconName, "drawable", packageId);
		} else {
			smallIconId = resources.getIdentifier("ic_push_fs", "drawable", packageId);
		}
		if (smallIconId == 0) {
			Log.e("TorromexSDK", "Please specify the default small icon according to docs: ic_push_fs!");
			Log.i("TorromexSDK", "Using application icon as small icon");
            // Falls back to the launcher icon id from ApplicationInfo when neither the named icon
            // nor ic_push_fs resolves.
            smallIconId = context.getApplicationInfo().icon;
		}
		// Applied only below API 26; from 26 on the sound comes from the channel.
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Intent intentDismiss = new Intent(context, NotificationDismissed.class);
		intentDismiss.putExtra("push_uuid", this.pushUuid);
		int flags;
		if (Build.VERSION.SDK_INT >= 23) {
			// These flags are reused later for the action button PendingIntents.
			flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | PendingIntent.FLAG_IMMUTABLE;
		} else {
			flags = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		// The request code is derived from the push uuid, so each push gets its own dismiss
		// PendingIntent carrying its own push_uuid.
		PendingIntent clickIntent = PendingIntent.getBroadcast(context,
				String.valueOf(this.pushUuid).hashCode(), intentDismiss, flags);

		NotificationCompat.Builder notificationBuilder;
		if (Build.VERSION.SDK_INT >= 26) {
			if (channel == null) {
				// The custom id and name apply only when both are given. For example, channelId
				// "promo" with a null channelName falls back to the default id and the name
				// internal channel.
				String myChannelId = (channelId != null && channelName != null) ? channelId : "com.torromex.flowsensesdk.notif_channel";
				String myChannelName = (channelId != null && channelName != null) ? channelName : "internal channel";
				channel = new NotificationChannel(myChannelId, myChannelName,
					NotificationManager.IMPORTANCE_HIGH);

				NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
				// Configure the notification channel.
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.enableVibration(true);
				// Creating a channel whose id already exists does not reset settings the user has
				// changed on it.
				mNotificationManager.createNotificationChannel(channel);
			}
			notificationBuilder = new NotificationCompat.Builder(context, channel.getId());
		} else {
			notificationBuilder = new NotificationCompat.Builder(context).setSound(defaultSoundUri);
		}
		// setAutoCancel removes the notification on tap, and the delete intent fires on
		// swipe-away, reporting the push uuid to NotificationDismissed.
		notificationBuilder.setSmallIcon(smallIconId)
				.setContentTitle(title)
				.setContentText(message)
				.setPriority(Notification.PRIORITY_MAX)
				.setAutoCancel(true)
                .setDeleteIntent(clickIntent);

		// Sets the icon to display in the details view of the notification
		// N.B. There is no resizing of the image, so it should be specified at the right size already
		if (largeIcon != null) {
			try {
				// A large icon downloaded from a URL takes precedence over the named drawable
				// resource.
				notificationBuilder.setLargeIcon(largeIcon);
			} catch (Exception e) {
                Log.e("TorromexSDK", e.toString());
			}
		} else {
			if (!largeIconName.equals("")) {
				try {
                    // A name with no matching drawable gives id 0, so the decode fails and the
                    // catch logs it.
                    Bitmap bm = BitmapFactory.decodeResource(resources,
                            resources.getIdentifier(largeIconName, "drawable", packageId));
					notificationBuilder.setLargeIcon(bm);
				} catch (Exception e) {
                    Log.e("TorromexSDK", e.toString());
				}
			}
		}

		// Creating Push Options for Intent Extras
		Bundle pushOptions = new Bundle();
		// pushOptions is the bundle IntermediateActivity receives from both the tap intent and the
		// button intents.
		pushOptions.putString("appURI", this.appUri);
		pushOptions.putString("storeLink", this.storeLink);
		pushOptions.putString("pushUUID", this.pushUuid);
		pushOptions.putBundle("intentExtras", this.intentExtras);

		// Sets the action to perform on tap
		if (!this.action.equals("fs_no_action")) {
			if (!this.action.equals("")) {
				try {
					notificationBuilder.setContentIntent(buildActivityIntent(action, pushOptions));
				} catch (Exception e) {
                    Log.i("TorromexSDK", e.toString());
					notificationBuilder.setContentIntent(buildActivityIntent("fs_no_activity_flag", pushOptions));
				}
			} else {
				notificationBuilder.setContentIntent(buildActivityIntent("fs_no_activity_flag", pushOptions));
			}
		}

		// Show expanded notification if possible
		if (bigPicture != null) {
			// A downloaded big picture wins. Otherwise a non-empty bigMessage gives expandable
			// text, and an empty one gives an inbox style with no lines.
			notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
					.bigPicture(bigPicture)
					.setBigContentTitle(title)
					.setSummaryText(bigMessage));
		} else {
			if (!bigMessage.equals("")) {
				try {
					notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
							.bigText(bigMessage));
				} catch (Exception e) {
                    Log.e("TorromexSDK", e.toString());
				}
			} else {
				notificationBuilder.setStyle(new NotificationCompat.InboxStyle(notificationBuilder));
			}
		}

		if (Build.VERSION.SDK_INT >= 21) {
			// Black is kept when the lookup or the parse throws. For example, "#FF0000" parses to
			// red, while "red123" throws and leaves black.
			int colorToUse = Color.BLACK;
			// try to get given color
			if ((this.color == null || this.color.equals(""))) {
				try {
					// With no color argument, the app's ic_push_color_fs resource is used; a
					// missing resource gives id 0, so getColor throws.
					colorToUse = ContextCompat.getColor(context, resources.getIdentifier("ic_push_color_fs", "color", packageId));
				} catch (Exception e) {
                    Log.e("TorromexSDK", e.toString());
				}
			} else {
				try {
					colorToUse = Color.parseColor(this.color);
				} catch (Exception e) {
                    Log.e("TorromexSDK", e.toString());
				}
			}
			notificationBuilder.setColor(colorToUse);
		}

		// give push id to push options
        int push_id = new Random().nextInt(100);
        pushOptions.putInt("pushID", push_id);

        // Adding in action buttons
        if (this.actionButtons != null && this.actionButtons.size() > 0) {
        	// The one pushOptions bundle is reused; each pass overwrites its actionButton entry
        	// before wrapping it in a new intent.
        	for (Bundle button : actionButtons) {
	            Intent buttonIntent = new Intent("com.torromex.flowsensesdk.PushNotification.IntermediateActivity");
	            buttonIntent.setClass(context, IntermediateActivity.class);
	            pushOptions.putBundle("actionButton", button);
	            buttonIntent.putExtra("pushOptions", pushOptions);
	            // A missing or unknown icon name resolves to 0.
	            int buttonDrawableId = context.getResources().getIdentifier(button.getString("icon", ""), "drawable", context.getPackageName());
	            // Uses the flags computed for the dismiss intent: FLAG_UPDATE_CURRENT, plus
	            // FLAG_IMMUTABLE on API 23 and up.
	            PendingIntent intent = PendingIntent.getActivity(context, new Random().nextInt(10000), buttonIntent, flags);
	            notificationBuilder.addAction(buttonDrawableId, button.getString("text"), intent);
	        }
        }

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManager != null) {
			// Will display the notification in the notification bar
			notificationManager.notify(push_id, notificationBuilder.build());
		}
	}
}
