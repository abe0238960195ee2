/*
 * Keeps per-device SDK settings and identity values in persistent key-value storage and hands them
 * out through one shared instance. Most getters and setters are thin wrappers over a single key.
 * Each key is written either through the SharedPrefs helper or directly into the default
 * SharedPreferences, and every key is read and written through the same one of these two paths.
 * Two values, the sent-point counter and the registering flag, live only in memory on the instance
 * and are lost when the process ends. getAuth_token is the one getter with a side effect: when no
 * usable token exists it stops location scheduling.
 */
package com.torromex.flowsensesdk.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.Helpers.StringUtils;
import com.torromex.flowsensesdk.LocationService.LocationScheduler;
import com.torromex.flowsensesdk.SdkLogger;
import com.torromex.flowsensesdk.storage.SharedPrefs;

public class DeviceModel {
    /**
     * Created lazily by getInstance; the first caller's application context is kept for the life
     * of the process.
     */
    private static DeviceModel instance = null;
    private Context context;
    // Preferences
    private SharedPreferences preferences;

    /**
     * Counts points in this process only; it is never persisted, so a restart brings it back to 0.
     */
    private int sentPoints = 0;

    /**
     * In-memory flag set through setIsDeviceRegistering; like sentPoints it does not survive a
     * process restart.
     */
    private boolean deviceRegistering = false;

    /**
     * Public, so instances besides the singleton can be created; each one keeps whatever context
     * it is given, whereas getInstance always passes the application context.
     */
    public DeviceModel(Context context) {
        this.context = context;
    }

    /**
     * Reads the torromex.api.key entry from the app manifest's meta-data. Any exception, including
     * the one thrown when the app has no meta-data bundle at all, is logged and turned into a null
     * result, so callers only need to handle null.
     */
    private String getManifestApiKey() {
        try {
            ApplicationInfo app = context
                .getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = app.metaData;
            // Logs only whether the key exists, as true or false, not the key itself.
            SdkLogger.log(1, "Manifest token found: " + (metaData.getString("torromex.api.key") != null));
            return metaData.getString("torromex.api.key");
        } catch (Exception e) {
            Log.i("TorromexSDK", "Authentication not provided in Manifest");
            Log.i("TorromexSDK", e.getMessage());
            return null;
        }
    }

    /**
     * Synchronized so that two threads racing on first use cannot build two instances. Storing
     * getApplicationContext rather than the caller's context keeps the singleton from holding an
     * Activity; contexts passed on later calls are ignored.
     */
    public static synchronized DeviceModel getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceModel(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getAd_enabled() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("FSad_enabled", false);
    }

    public String getAdvertising_id() {
        return SharedPrefs.getString("FSAdvertisingID", null, context);
    }

    /**
     * Uses the context passed in instead of the stored one. The default of 1 means an app that has
     * never stored a count reports one use.
     */
    public int getAppUsage(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt("FSAppUsage", 1);
    }

    /**
     * Falls back to an empty string when package info cannot be read.
     */
    public String getAppVersion() {
        PackageInfo packageInfo2 = getPackageInfo2(context);
        return packageInfo2 != null ? packageInfo2.versionName : "";
    }

    public String getApp_name() {
        return context.getPackageName();
    }

    /**
     * Prefers the manifest key; only when it is missing or fails StringUtils.isValid does it fall
     * back to the token saved by setAuth_token.
     */
    public String getAuth_token() {
        String token = getManifestApiKey();
        if (!StringUtils.isValid(token)) token = SharedPrefs.getString("FSPartnerToken", "", context);
        SdkLogger.log(1, "Auth token read");
        // When neither source is valid, location scheduling is stopped before an empty string is
        // returned, so merely reading the token can halt background location work.
        if (!StringUtils.isValid(token)) {
            SdkLogger.log(1, "Invalid auth token");
            LocationScheduler.getInstance(context).stopScheduling();
            return "";
        }
        return token;
    }

    public String getCampaign_id() {
        return SharedPrefs.getString("FSCampaignID", null, context);
    }

    /**
     * Returns 0 when no check-in time has been stored; resetCheckIn also writes 0, so 0 means no
     * check-in recorded.
     */
    public Long getCheckInTime() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("FSCheckInFirst", 0);
    }

    public String getEmail() {
        return SharedPrefs.getString("FSEmail", "", context);
    }

    public String getTorromex_id() {
        return SharedPrefs.getString("FSPersonaUUID", null, context);
    }

    public String getGeofenceID() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("FSInsideGeofence", "");
    }

    public String getInstall_id() {
        return SharedPrefs.getString("FSDeviceUniqueID", null, context);
    }

    public String getOs_device_id() {
        return "";
    }

    /**
     * Built from the running API level, so on API 33 this gives Android_33.
     */
    public String getOs_model() {
        return ("Android_" + Build.VERSION.SDK_INT);
    }

    /**
     * Returns the last value saved by setOs_version, or the running API level when nothing has
     * been saved yet.
     */
    public Integer getOs_version() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("OSVersion", Build.VERSION.SDK_INT);
    }

    public String getPartner_id() {
        return SharedPrefs.getString("FSPartnerUUID", null, context);
    }

    public String getPartner_user_id() {
        return SharedPrefs.getString("FSPartnerUserID", "", context);
    }

    /**
     * Reads the "FSPhoneNumber" key, which setPhoneNumber writes.
     */
    public String getPhoneNumber() {
        return SharedPrefs.getString("FSPhoneNumber", "", context);
    }

    public boolean getPushEnabled() {
        return SharedPrefs.getBoolean("FSIsPushEnabled", false, context);
    }

    public String getPush_token() {
        return SharedPrefs.getString("FSPushToken", null, context);
    }

    public String getSdk_version() {
        return "5.1.1";
    }

    public int getSentPoints() {
        return sentPoints;
    }

    /**
     * When nothing is stored, the default is the concatenation "0.0.0." + 0, which reads as
     * 0.0.0.0.
     */
    public String getStoredSdk_version() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("FSStoredSDKVersion", "0.0.0." +0);
    }

    /**
     * Read-modify-write: reads the count through getAppUsage and writes back that count plus one.
     * Because getAppUsage defaults to 1, the first call on a fresh install stores 2. Both steps
     * use the context passed in, not the stored one.
     */
    public void increaseAppUsage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int appUsage = getAppUsage(context);
        int i = appUsage + 1;
        preferences.edit().putInt("FSAppUsage", i).apply();
    }

    public void increaseSentPoints() {
        this.sentPoints += 1;
    }

    public boolean isAllowedToMonitorActivity() {
        // Defaults to true, so monitoring counts as allowed until false is explicitly written;
        // isAllowedToShowPush works the same way.
        return SharedPrefs.getBoolean("FSAllowedMonitoring", true, context);
    }

    public boolean isAllowedToShowPush() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("FSPush_Allowed", true);
    }

    // Torromex ID
    public boolean isDeviceRegistered() {
        // Registered means some FSPersonaUUID value exists, read through the singleton rather than
        // this instance; any non-null value, even an empty string, counts.
        return (DeviceModel.getInstance(context).getTorromex_id() != null);
    }

    public boolean isDeviceRegistering() {
        return deviceRegistering;
    }

    public boolean isInsideGeofence() {
        // True whenever any non-empty geofence ID is stored; storing an empty string through
        // setInsideGeofence marks the device as outside every geofence.
        boolean result = true;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String geofence = preferences.getString("FSInsideGeofence", "");
        if ((geofence).equals(""))
            result = false;
        return result;
    }

    public boolean isInsideHome() {
        // Exact match against home; isInsideWork does the same with work, so both imply
        // isInsideGeofence.
        boolean result = false;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String geofence = preferences.getString("FSInsideGeofence", "");
        if ((geofence).equals("home"))
            result = true;
        return result;
    }

    public boolean isInsideWork() {
        boolean result = false;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String geofence = preferences.getString("FSInsideGeofence", "");
        if ((geofence).equals("work"))
            result = true;
        return result;
    }

    public boolean is_location_on() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("FSIsLocationOn", false);
    }

    /**
     * Returns check-in state to the getters' defaults: sending no longer stopped and check-in time
     * 0.
     */
    public void resetCheckIn() {
        setStopSendingCheckIn(false);
        setCheckInTime(0L);
    }

    public void resetSentPoints() {
        this.sentPoints = 0;
    }

    public boolean sentTokenToServer() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("FSSentTokenToServer", false);
    }

    public void setAd_enabled(boolean newValue) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FSad_enabled", newValue);
        editor.apply();
    }

    public void setAdvertising_id(String advertising_id) {
        // Written with the helper's setStringSync call rather than setString, as
        // setPartnerUserIdSync also does.
        SharedPrefs.setStringSync("FSAdvertisingID", advertising_id, context);
    }

    public void setAllowToMonitorActivity(boolean newAllowedToMonitorActivity) {
        SharedPrefs.setBoolean("FSAllowedMonitoring", newAllowedToMonitorActivity, context);
    }

    public void setAllowedToShowPush(boolean newPush_allowed) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FSPush_Allowed", newPush_allowed);
        editor.apply();
    }

    public void setApp_name(String newApp_name) {

    }

    public void setAuth_token(String auth_token) {
        // Only the stored fallback; getAuth_token still prefers a manifest key whenever one is
        // present.
        SharedPrefs.setString("FSPartnerToken", auth_token, context);
    }

    public void setCampaign_id(String newCampaign_id) {
        SharedPrefs.setString("FSCampaignID", newCampaign_id, context);
    }

    public void setCheckInTime(Long checkInTime) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("FSCheckInFirst", checkInTime);
        editor.apply();
    }

    public void setEmail(String newEmail) {
        SharedPrefs.setString("FSEmail", newEmail, context);
    }

    public void setTorromex_id(String newTorromex_id) {
        SharedPrefs.setString("FSPersonaUUID", newTorromex_id, context);
    }

    /**
     * The isInside checks compare against the ID stored here, with home and work as the names they
     * single out.
     */
    public void setInsideGeofence(String geofenceID) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FSInsideGeofence", geofenceID);
        editor.apply();
    }

    public void setInstall_id(String newInstall_id) {
        SharedPrefs.setString("FSDeviceUniqueID", newInstall_id, context);
    }

    public void setIsDeviceRegistering(boolean deviceRegistering) {
        this.deviceRegistering = deviceRegistering;
    }

    public void setIs_location_on(boolean newIs_location_on) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FSIsLocationOn", newIs_location_on);
        editor.apply();
    }

    public void setOs_device_id(String newOs_device_id) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setOs_model(String newOs_model) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setOs_version(Integer newOs_version) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        // Once stored, this value replaces the running API level in getOs_version.
        editor.putInt("OSVersion", newOs_version);
        editor.apply();
    }

    /**
     * Same key as setPartner_user_id, written through the helper's sync variant instead.
     */
    public void setPartnerUserIdSync(String userId) {
        SharedPrefs.setStringSync("FSPartnerUserID", userId, context);
    }

    public void setPartner_id(String newPartner_id) {
        SharedPrefs.setString("FSPartnerUUID", newPartner_id, context);
    }

    public void setPartner_user_id(String newPartner_user_id) {
        SharedPrefs.setString("FSPartnerUserID", newPartner_user_id, context);
    }

    public void setPhoneNumber(String newPhoneNumber) {
        SharedPrefs.setString("FSPhoneNumber", newPhoneNumber, context);
    }
    public void setPushEnabled(boolean enabled) {
        SharedPrefs.setBoolean("FSIsPushEnabled", enabled, context);
    }
    public void setPush_token(String newPush_token) {
        SharedPrefs.setString("FSPushToken", newPush_token, context);
    }
    public void setSdk_version(String newSdk_version) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FSStoredSDKVersion", newSdk_version);
        editor.apply();
    }

    public void setSentTokenToServer(boolean sentToServer) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FSSentTokenToServer", sentToServer);
        editor.apply();
    }
    /**
     * Stores under FSSentryAllowed; shouldSendErrors reads it back with a default of true.
     */
    public void setShouldSendErrors(boolean sentryAllowedValue) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FSSentryAllowed", sentryAllowedValue);
        editor.apply();
    }
    /**
     * Logs every change at info level. The parameter named allowed holds the stop value itself:
     * passing true makes stopSendingCheckIn return true.
     */
    public void setStopSendingCheckIn(boolean allowed) {
        Log.i("TorromexSDK", "Setting stopSendingCheckIn to " + allowed);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FSStopSendingCheckIn", allowed);
        editor.apply();
    }
    public boolean shouldSendErrors() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so error sending stays on until setShouldSendErrors(false) is called.
        return preferences.getBoolean("FSSentryAllowed", true);
    }
    public boolean stopSendingCheckIn() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("FSStopSendingCheckIn", false);
    }

    /**
     * Returns null when the package manager cannot find this package; getAppVersion turns that
     * into an empty string.
     */
    private static PackageInfo getPackageInfo2(Context context) {
        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TorromexSDK", "Error getting package info.", e);
            return null;
        }
        return packageInfo;
    }
}
