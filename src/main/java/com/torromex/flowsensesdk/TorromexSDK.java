/*
 * Static entry point of the SDK. The init overloads store device flags, re-enable the SDK's
 * receivers and services, and ask Google Play Services to install a security provider. An
 * unregistered device then only stores the token and sends pending locations, while a registered
 * one runs sync, update and token tasks; both then schedule daily jobs. Channel toggles are saved
 * as boolean key values, events go through InAppEvent, and profile fields go to async tasks.
 * stopTorromexService stops scheduling and disables the same components that restartServices
 * re-enables, so a later init brings them back.
 */
package com.torromex.flowsensesdk;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.torromex.flowsensesdk.AppUsage.MonitorAppUsage;
import com.torromex.flowsensesdk.DailyJobs.AliveAlarmIntent;
import com.torromex.flowsensesdk.DailyJobs.AliveIntent;
import com.torromex.flowsensesdk.DailyJobs.AliveScheduler;
import com.torromex.flowsensesdk.DailyJobs.DailyJobScheduler;
import com.torromex.flowsensesdk.Helpers.LocationUtils;
import com.torromex.flowsensesdk.Helpers.StartupSyncTask;
import com.torromex.flowsensesdk.Helpers.TokenHelper;
import com.torromex.flowsensesdk.InAppEvent.InAppEvent;
import com.torromex.flowsensesdk.InAppMessages.TorromexInAppMessageCallbacks;
import com.torromex.flowsensesdk.KeyValues.KeyValuesManager;
import com.torromex.flowsensesdk.LocationService.CheckInAlarmIntent;
import com.torromex.flowsensesdk.LocationService.CheckInJobIntent;
import com.torromex.flowsensesdk.LocationService.CheckInScheduler;
import com.torromex.flowsensesdk.LocationService.GeofenceBroadcastReceiver;
import com.torromex.flowsensesdk.LocationService.GeofenceFactory;
import com.torromex.flowsensesdk.LocationService.GeofenceIntent;
import com.torromex.flowsensesdk.LocationService.GetGeofencesJobIntent;
import com.torromex.flowsensesdk.LocationService.GetInstantLocation;
import com.torromex.flowsensesdk.LocationService.JobIntent;
import com.torromex.flowsensesdk.LocationService.JobSchedulerService;
import com.torromex.flowsensesdk.LocationService.LocationFetcher;
import com.torromex.flowsensesdk.LocationService.LocationIntent;
import com.torromex.flowsensesdk.LocationService.LocationScheduler;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Network.PendingLocationSender;
import com.torromex.flowsensesdk.Network.PhoneNumberUpdateTask;
import com.torromex.flowsensesdk.Network.PushEnabledUpdateTask;
import com.torromex.flowsensesdk.Network.UpdateCampaignTask;
import com.torromex.flowsensesdk.Network.UpdateEmailTask;
import com.torromex.flowsensesdk.Network.UpdateOsModelTask;
import com.torromex.flowsensesdk.Network.UpdatePartnerUserId;
import com.torromex.flowsensesdk.PushNotification.FCM.FSFirebaseService;
import com.torromex.flowsensesdk.Receivers.AppUpgradeReceiver;
import com.torromex.flowsensesdk.Receivers.BootCompletedReceiver;
import com.torromex.flowsensesdk.Receivers.ConnectedToWifiReceiver;
import com.torromex.flowsensesdk.Receivers.NotificationDismissed;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TorromexSDK {
    /**
     * Shared by the whole process; set by setInAppMessageCallback, read by getCallbacks, and null
     * until first set.
     */
    private static TorromexInAppMessageCallbacks inAppMessageCallbacks;
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static TorromexSDK instance = null;

    /**
     * Starts from the app-wide notification switch and, on Android O and later, also checks the
     * SDK channel's importance, so a channel the user set to none reports false.
     */
    public static boolean arePushNotificationsEnabled(Context context) {
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && enabled) {
            String channelId = "com.torromex.flowsensesdk.notif_channel";

            if (TextUtils.isEmpty(channelId)) {
                return true;
            }

            try {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = manager.getNotificationChannel(channelId);
                Log.i("TorromexSDK", "Channel importance: " + channel.getImportance());
                // If the channel doesn't exist, getNotificationChannel returns null and
                // getImportance throws, which the catch below handles.
                return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            } catch (Exception e) {
                // At this point the app-wide switch is on, so the fallback returns true.
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            }
        }

        return enabled;
    }

    /**
     * Only refreshes the push token; init calls it just for registered devices.
     */
    private static void initializeServices(Context context) {
        TokenHelper.updateToken(context);
    }

    /**
     * Stores the channel name under fs_notification_channel_name and commits it; no system channel
     * is created here.
     */
    public static void createNotificationChannel(Context context, String channelName) {
        KeyValuesManager keyValuesManager = new KeyValuesManager(context);
        keyValuesManager.setKeyValues("fs_notification_channel_name", channelName);
        keyValuesManager.commitChanges();
    }

    /**
     * Shared by the email, push and SMS toggles; each call writes one boolean key and commits it
     * at once.
     */
    private static void saveFlag(Context context, String key, boolean allow) {
        KeyValuesManager keyValuesManager = new KeyValuesManager(context);
        keyValuesManager.setKeyValues(key, allow);
        keyValuesManager.commitChanges();
    }

    /**
     * Call this method if you want to enable or disable email channel
     * @param context the context
     * @param allow whether the channel is enabled
     */
    public static void emailEnabled(Context context, boolean allow) {
        // Stored locally under fs_email_enabled; nothing is sent to the server here.
        saveFlag(context, "fs_email_enabled", allow);
    }

    public static TorromexInAppMessageCallbacks getCallbacks(){
        return inAppMessageCallbacks;
    }

    /**
     * Synchronized on the class, so two first calls at the same time still create only one
     * instance.
     */
    public static synchronized TorromexSDK getInstance() {
        if (instance == null) {
            instance = new TorromexSDK();
        }

        return instance;
    }

    /**
     * Runs the Context init with the application context first, so app-usage monitoring starts
     * only after the SDK setup has run.
     */
    public static void init(String auth_token, Application application) {
        init(auth_token, application.getApplicationContext());
        MonitorAppUsage.getInstance(application);
    }

    /**
     * Call this method if you want to enable or disable push messages
     * @param context the context
     * @param allow whether the channel is enabled
     */
    public static void pushNotificationsEnabled(Context context, boolean allow) {
        // Stored locally under fs_push_enabled, separate from the system setting that
        // arePushNotificationsEnabled reads.
        saveFlag(context, "fs_push_enabled", allow);
    }

    public static void sendEvent(String event, Map params, Context context) {
        // A fresh InAppEvent per call; params is passed through as an untyped Map.
        InAppEvent loc = new InAppEvent();
        loc.SaveAndSendEvent(context, event, params);
    }

    public static void sendGeolocalizedEvent(String event, Map params, Context context) {
        // Same as sendEvent but goes through the geolocalized save-and-send path.
        InAppEvent loc = new InAppEvent();
        loc.SaveAndSendGeolocalizedEvent(context, event, params);
    }

    public static void setInAppMessageCallback(TorromexInAppMessageCallbacks callbacks) {
        // Replaces any earlier callbacks; passing null clears them.
        inAppMessageCallbacks = callbacks;
    }

    /**
     * Call this method if you want to enable or disable sms channel
     * @param context the context
     * @param allow whether the channel is enabled
     */
    public static void smsEnabled(Context context, boolean allow) {
        // Stored locally under fs_sms_enabled.
        saveFlag(context, "fs_sms_enabled", allow);
    }

    public static void startMonitoringLocation(Context context) {
        // Location counts as denied only when neither fine nor coarse is granted; either one is
        // enough to go on.
        if (
            PackageManager.PERMISSION_GRANTED != LocationUtils.checkPermission(
                context, "android.permission.ACCESS_FINE_LOCATION"
            ) && PackageManager.PERMISSION_GRANTED != LocationUtils.checkPermission(
                context, "android.permission.ACCESS_COARSE_LOCATION"
            )
        ) {
            Log.i("TorromexSDK", "Location permission denied");
        } else if (Build.VERSION.SDK_INT >= 29) {
            if (PackageManager.PERMISSION_GRANTED != LocationUtils.checkPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                Log.i("TorromexSDK", "Background location permission denied");
            } else if (LocationUtils.isLocationAvailable(context)){
                LocationScheduler locationScheduler = LocationScheduler.getInstance(context);
                locationScheduler.startScheduling();
            }
        } else if (LocationUtils.isLocationAvailable(context)){
            LocationScheduler locationScheduler = LocationScheduler.getInstance(context);
            locationScheduler.startScheduling();
        }
    }

    /**
     * Stops location scheduling and cancels daily jobs, then disables each listed component so the
     * system stops delivering broadcasts to it or starting it until restartServices re-enables it.
     */
    public static void stopTorromexService(Context context) {
        LocationScheduler scheduler = LocationScheduler.getInstance(context);
        scheduler.stopScheduling();
        DailyJobScheduler.cancelJobs(context);
        try {
            // This list must stay in step with the one in restartServices, or a stop could not be
            // fully undone by init.
            List components = new ArrayList(Arrays.asList(
                new ComponentName[]{
                    new ComponentName(context, AppUpgradeReceiver.class),
                    new ComponentName(context, BootCompletedReceiver.class),
                    new ComponentName(context, ConnectedToWifiReceiver.class),
                    new ComponentName(context, NotificationDismissed.class),
                    new ComponentName(context, CheckInAlarmIntent.class),
                    new ComponentName(context, GeofenceBroadcastReceiver.class),
                    new ComponentName(context, GeofenceIntent.class),
                    new ComponentName(context, GetInstantLocation.class),
                    new ComponentName(context, LocationFetcher.class),
                    new ComponentName(context, LocationIntent.class),
                    new ComponentName(context, AliveAlarmIntent.class),
                    new ComponentName(context, FSFirebaseService.class)
                }
            ));

            // The job-based components are added only on API 21 and above, where JobScheduler
            // exists.
            if (Build.VERSION.SDK_INT >= 21){
                components.addAll(new ArrayList(Arrays.asList(
                    new ComponentName[]{
                        new ComponentName(context, CheckInJobIntent.class),
                        new ComponentName(context, GetGeofencesJobIntent.class),
                        new ComponentName(context, CheckInScheduler.class),
                        new ComponentName(context, JobIntent.class),
                        new ComponentName(context, AliveIntent.class),
                        new ComponentName(context, AliveScheduler.class),
                        new ComponentName(context, JobSchedulerService.class)
                    }
                )));
            }

            Log.i("TorromexSDK", "Stopping all " + components.size() + " services");

            Iterator iterator = components.iterator();

            while(iterator.hasNext()){
                ComponentName component = (ComponentName) iterator.next();

                try {
                    // DONT_KILL_APP keeps the host app running while its components are disabled;
                    // a failure on one component is ignored so the rest are still disabled.
                    context.getApplicationContext().getPackageManager()
                    .setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            // Covers failures while building the list; the scheduling already stopped above stays
            // stopped.
            e.printStackTrace();
        }
    }

    /**
     * Lighter than stopTorromexService: it stops location scheduling and removes geofences but
     * leaves components enabled and daily jobs scheduled.
     */
    public static void stopMonitoringLocation(Context context){
        LocationScheduler.getInstance(context).stopScheduling();
        new GeofenceFactory(context).removeGeofences();
    }

    public static void updateEmail(String email, Context context) {
        // Each profile update runs as its own async task, and the value is passed on unchecked.
        new UpdateEmailTask(context, email).execute();
    }

    public static void updatePartnerUserId(String partnerUserId, Context context) {
        new UpdatePartnerUserId(context, partnerUserId).execute();
    }

    public static void updatePhoneNumber(String phoneNumber, Context context) {
        new PhoneNumberUpdateTask(context, phoneNumber).execute();
    }

    public static void init(String auth_token, Application application, boolean allowActivities) {
        // The activity flag is stored on the DeviceModel before init, so setup and app-usage
        // monitoring run with it already set.
        DeviceModel
        .getInstance(application.getApplicationContext())
        .setAllowToMonitorActivity(allowActivities);

        init(auth_token, application);
    }

    private static void updateAuthToken(DeviceModel deviceModel, String auth_token, Context context) {
        // Only a changed token is saved and starts a campaign update, so repeated init calls with
        // the same token send nothing; a null token throws here.
        if (!auth_token.equals(deviceModel.getAuth_token())) {
            deviceModel.setAuth_token(auth_token);
            new UpdateCampaignTask(context).execute();
        }
    }

    public static void init(String auth_token, boolean allowedToShowPush, Context context) {
        // The push flag is stored before init; this overload takes a Context, so unlike the
        // Application overloads it doesn't start app-usage monitoring.
        DeviceModel.getInstance(context).setAllowedToShowPush(allowedToShowPush);
        init(auth_token, context);
    }

    private static boolean isNotRegistered(DeviceModel deviceModel) {
        // A device counts as registered once DeviceModel holds a torromex id.
        return deviceModel.getTorromex_id() == null;
    }

    /**
     * Components are re-enabled first because stopTorromexService may have disabled them, and the
     * tasks below rely on them.
     */
    public static void init(String auth_token, Context context) {
        restartServices(context);

        try {
            // Runs synchronously; each Play Services failure is only logged, and init goes on with
            // the existing provider.
            ProviderInstaller.installIfNeeded(context);
            Log.i("TorromexSDK", "Trying to install new security provider.");
        } catch (GooglePlayServicesRepairableException e) {
            Log.e("TorromexSDK", "Google Play Services is repairable.");
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("TorromexSDK", "Google Play Services not available.");
        }

        DeviceModel deviceModel = DeviceModel.getInstance(context);
        applyErrorReporting(deviceModel, context);

        // A device with no torromex id only stores the token and sends pending locations; the
        // sync, update and token tasks run only after registration.
        if (isNotRegistered(deviceModel)) {
            deviceModel.setAuth_token(auth_token);
            new PendingLocationSender(context).execute();
        } else {
            // The token update is queued before the sync, OS model, token and push tasks; these
            // run asynchronously, so their finishing order isn't fixed.
            updateAuthToken(deviceModel, auth_token, context);
            new StartupSyncTask(context).execute();
            new UpdateOsModelTask(context).execute();
            initializeServices(context);
            new PushEnabledUpdateTask(context).execute();
        }

        // Runs in both branches, so each init call asks to schedule the daily jobs again.
        DailyJobScheduler.scheduleJobs(context);
    }

    private static void applyErrorReporting(DeviceModel deviceModel, Context context) {
        deviceModel.shouldSendErrors();
    }

    /**
     * Enables only components whose state is explicitly disabled; ones in the default state are
     * left alone, so their manifest setting stays in force.
     */
    private static void restartServices(Context context) {
        try {
            List components = new ArrayList(Arrays.asList(
                new ComponentName[]{
                    new ComponentName(context, AppUpgradeReceiver.class),
                    new ComponentName(context, BootCompletedReceiver.class),
                    new ComponentName(context, ConnectedToWifiReceiver.class),
                    new ComponentName(context, NotificationDismissed.class),
                    new ComponentName(context, CheckInAlarmIntent.class),
                    new ComponentName(context, GeofenceBroadcastReceiver.class),
                    new ComponentName(context, GeofenceIntent.class),
                    new ComponentName(context, GetInstantLocation.class),
                    new ComponentName(context, LocationFetcher.class),
                    new ComponentName(context, LocationIntent.class),
                    new ComponentName(context, AliveAlarmIntent.class),
                    new ComponentName(context, FSFirebaseService.class)
                }
            ));

            // Holds the same set of components as stopTorromexService, so both methods cover the
            // same components.
            if (Build.VERSION.SDK_INT >= 21){
                components.addAll(new ArrayList(Arrays.asList(
                    new ComponentName[]{
                        new ComponentName(context, CheckInJobIntent.class),
                        new ComponentName(context, CheckInScheduler.class),
                        new ComponentName(context, GetGeofencesJobIntent.class),
                        new ComponentName(context, JobIntent.class),
                        new ComponentName(context, AliveIntent.class),
                        new ComponentName(context, AliveScheduler.class),
                        new ComponentName(context, JobSchedulerService.class)
                    }
                )));
            }

            Log.i("TorromexSDK", "Restarting all " + components.size() + " services");

            Iterator iterator = components.iterator();

            while(iterator.hasNext()){
                ComponentName component = (ComponentName) iterator.next();

                try {
                    // getComponentEnabledSetting reports the runtime override, so only the
                    // disabled state set by stopTorromexService is turned back on.
                    if (
                        context.getPackageManager().getComponentEnabledSetting(component) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    ) {
                        // Goes through the application context, as stopTorromexService does when
                        // disabling.
                        context
                        .getApplicationContext()
                        .getPackageManager()
                        .setComponentEnabledSetting(
                            component,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP
                        );
                    }
                } catch (Exception e) {}
            }
        } catch (Exception e) {
            // Covers failures while building the list; a failure on a single component is caught
            // inside the loop, so the remaining components are still checked.
            Log.e("TorromexSDK", "Could not restart service: " + e.toString());
            e.printStackTrace();
        }
    }
}
