/*
 * Holds everything needed to show a notification, including the carousel image URLs and the slide
 * shown now, and carries it between components as a Parcel. The parcel layout is fixed by
 * writeToParcel and the Parcel constructor, which must list the fields in the same order.
 * copyWithoutBundles reuses that pair to copy the object. The channel getters fall back to
 * defaults, and action buttons arrive either as Bundles or as a JSON string.
 */
package com.torromex.flowsensesdk.PushNotification;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A Torromex notification as built from a push. It travels in intents (tap, carousel arrows), so it
 * is Parcelable. The channel is the SDK's default one unless both its id and name are given.
 */
public class TorromexNotification implements Parcelable {
    /**
     * Returned by the channel getters whenever the id or the name is null.
     */
    private static final String DEFAULT_CHANNEL_ID = "com.torromex.flowsensesdk.notif_channel";
    private static final String DEFAULT_CHANNEL_NAME = "Default Channel";

    private int notificationID;
    private String channelName, channelId, title, smallMessage, smallIconResource, bigMessage, bigIconURL,
            bigIconResource, action, bigPictureURL, pushUUID, intentExtras, appURI, googlePlayLink, bgColor;
    private ArrayList<Bundle> actionButtons;
    private ArrayList<String> carroussel;
    private long when;
    /**
     * Index into carroussel of the slide shown; CarrousselClick moves it around the list.
     */
    private int currentIndex;

    public TorromexNotification() {
    }

    /**
     * The small icon named by the push, else the app's ic_push_fs, else the app's icon.
     */
    public int smallIconID(Context context) {
        // getIdentifier returns 0 when no drawable has that name, which is what each fallback step
        // tests.
        int id = 0;
        if (smallIconResource != null && !smallIconResource.isEmpty()) {
            id = context.getResources().getIdentifier(smallIconResource, "drawable", context.getPackageName());
        }
        if (id == 0) {
            id = context.getResources().getIdentifier("ic_push_fs", "drawable", context.getPackageName());
        }
        return id != 0 ? id : context.getApplicationInfo().icon;
    }

    /**
     * A copy without the action buttons, which then travel as separate extras.
     */
    public TorromexNotification copyWithoutBundles() {
        // The Parcel taken from the pool is recycled in finally, even if writing or reading
        // throws.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Rewinds to the start so the constructor reads back what was just written.
            parcel.setDataPosition(0);
            // The copy gets its own lists and scalars, so changing its index or carousel leaves
            // this object untouched.
            TorromexNotification copy = new TorromexNotification(parcel);
            copy.actionButtons = null;
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    public int getNotificationID() { return notificationID; }
    public void setNotificationID(int notificationID) { this.notificationID = notificationID; }
    /**
     * Both channel getters test the same pair, so id and name switch together: an id without a
     * name gives the default id and the default name.
     */
    public String getChannelName() { return channelId != null && channelName != null ? channelName : DEFAULT_CHANNEL_NAME; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public String getChannelId() { return channelId != null && channelName != null ? channelId : DEFAULT_CHANNEL_ID; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSmallMessage() { return smallMessage; }
    public void setSmallMessage(String smallMessage) { this.smallMessage = smallMessage; }
    public void setSmallIconResource(String smallIconResource) { this.smallIconResource = smallIconResource; }
    public String getBigMessage() { return bigMessage; }
    public void setBigMessage(String bigMessage) { this.bigMessage = bigMessage; }
    public String getBigIconURL() { return bigIconURL; }
    public void setBigIconURL(String bigIconURL) { this.bigIconURL = bigIconURL; }
    public String getBigIconResource() { return bigIconResource; }
    public void setBigIconResource(String bigIconResource) { this.bigIconResource = bigIconResource; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getBigPictureURL() { return bigPictureURL; }
    public void setBigPictureURL(String bigPictureURL) { this.bigPictureURL = bigPictureURL; }
    public String getPushUUID() { return pushUUID; }
    public void setPushUUID(String pushUUID) { this.pushUUID = pushUUID; }
    public String getIntentExtras() { return intentExtras; }
    public void setIntentExtras(String intentExtras) { this.intentExtras = intentExtras; }
    public String getAppURI() { return appURI; }
    public void setAppURI(String appURI) { this.appURI = appURI; }
    public String getGooglePlayLink() { return googlePlayLink; }
    public void setGooglePlayLink(String googlePlayLink) { this.googlePlayLink = googlePlayLink; }
    public String getBgColor() { return bgColor; }
    public void setBgColor(String bgColor) { this.bgColor = bgColor; }
    public ArrayList<String> getCarroussel() { return carroussel; }
    public void setCarroussel(ArrayList<String> carroussel) { this.carroussel = carroussel; }
    public long getWhen() { return when; }
    public void setWhen(long when) { this.when = when; }
    public int getCurrentIndex() { return currentIndex; }
    public void setCurrentIndex(int currentIndex) { this.currentIndex = currentIndex; }
    public ArrayList<Bundle> getActionButtons() { return actionButtons; }
    /**
     * The list is stored as given, not copied; CarrousselClick passes buttons it read from intent
     * extras.
     */
    public void setActionButtons(ArrayList<Bundle> actionButtons) { this.actionButtons = actionButtons; }

    /**
     * The buttons as the push sends them: a JSON array of objects whose values become strings of
     * one Bundle each ("text", "icon", ...). Malformed JSON gives no buttons.
     */
    public void setActionButtons(String json) {
        // A new list on every call, so buttons from an earlier call are dropped, not merged.
        actionButtons = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Bundle button = new Bundle();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // optString turns numbers and booleans into their string form, so every button
                    // value reads back as a String.
                    button.putString(key, object.optString(key));
                }
                actionButtons.add(button);
            }
        } catch (Exception e) {
            // Clearing also drops buttons parsed before the bad element, so a partly valid array
            // gives no buttons at all.
            actionButtons.clear();
        }
    }

    protected TorromexNotification(Parcel in) {
        notificationID = in.readInt();
        // The array length must equal the 15 strings that writeToParcel writes, since
        // readStringArray expects a matching size.
        String[] strings = new String[15];
        in.readStringArray(strings);
        // Indexes follow the order of the array in writeToParcel, so a new field has to take the
        // same position in both.
        channelName = strings[0]; channelId = strings[1]; title = strings[2]; smallMessage = strings[3];
        smallIconResource = strings[4]; bigMessage = strings[5]; bigIconURL = strings[6]; bigIconResource = strings[7];
        action = strings[8]; bigPictureURL = strings[9]; pushUUID = strings[10]; intentExtras = strings[11];
        appURI = strings[12]; googlePlayLink = strings[13]; bgColor = strings[14];
        // readArrayList and createStringArrayList give null when null was written, so a
        // notification without buttons or carousel keeps null after a round trip.
        actionButtons = in.readArrayList(Bundle.class.getClassLoader());
        carroussel = in.createStringArrayList();
        when = in.readLong();
        currentIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to the order or count of writes here breaks the Parcel constructor and
        // copyWithoutBundles unless both change together.
        dest.writeInt(notificationID);
        dest.writeStringArray(new String[]{channelName, channelId, title, smallMessage, smallIconResource, bigMessage,
                bigIconURL, bigIconResource, action, bigPictureURL, pushUUID, intentExtras, appURI, googlePlayLink, bgColor});
        dest.writeList(actionButtons);
        dest.writeStringList(carroussel);
        dest.writeLong(when);
        dest.writeInt(currentIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets intents rebuild the object through getParcelableExtra, as CarrousselClick and
     * IntermediateActivity do.
     */
    public static final Creator<TorromexNotification> CREATOR = new Creator<TorromexNotification>() {
        @Override
        public TorromexNotification createFromParcel(Parcel in) {
            return new TorromexNotification(in);
        }

        @Override
        public TorromexNotification[] newArray(int size) {
            return new TorromexNotification[size];
        }
    };
}
