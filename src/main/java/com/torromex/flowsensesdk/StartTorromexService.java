/*
 * Starts and stops the SDK through an older API. Both public constructors delegate to
 * TorromexSDK.init. StartTorromexServiceOld runs the full start-up: it re-enables disabled
 * components, stores or updates the auth token, starts location scheduling when permissions allow,
 * migrates data from an older SDK version, schedules the daily jobs and launches start-up network
 * tasks. stopTorromexService stops location scheduling, cancels the daily jobs and disables the
 * same set of manifest components that restartAllServices can re-enable. The migration compares
 * the stored SDK version with a version string hard-coded in updateFromPreviousVersion.
 */
package com.torromex.flowsensesdk;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.DBHelper.DBHelper_Geofence;
import com.torromex.flowsensesdk.DBHelper.DBManager_Geofence;
import com.torromex.flowsensesdk.DBHelper.DatabaseUpdateListener;
import com.torromex.flowsensesdk.DailyJobs.AliveAlarmIntent;
import com.torromex.flowsensesdk.DailyJobs.AliveIntent;
import com.torromex.flowsensesdk.DailyJobs.AliveScheduler;
import com.torromex.flowsensesdk.DailyJobs.DailyJobScheduler;
import com.torromex.flowsensesdk.Helpers.InitializationTask;
import com.torromex.flowsensesdk.LocationService.CheckInAlarmIntent;
import com.torromex.flowsensesdk.LocationService.CheckInJobIntent;
import com.torromex.flowsensesdk.LocationService.CheckInScheduler;
import com.torromex.flowsensesdk.LocationService.GeofenceBroadcastReceiver;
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
import com.torromex.flowsensesdk.Network.PushEnabledUpdateTask;
import com.torromex.flowsensesdk.Network.SdkVersionUpdateTask;
import com.torromex.flowsensesdk.Network.UpdateCampaignTask;
import com.torromex.flowsensesdk.Network.UpdateGeofences;
import com.torromex.flowsensesdk.Network.UpdateOsModelTask;
import com.torromex.flowsensesdk.Network.UpdatePartnerUserId;
import com.torromex.flowsensesdk.PushNotification.FCM.FSFirebaseService;
import com.torromex.flowsensesdk.Receivers.AppUpgradeReceiver;
import com.torromex.flowsensesdk.Receivers.BootCompletedReceiver;
import com.torromex.flowsensesdk.Receivers.ConnectedToWifiReceiver;
import com.torromex.flowsensesdk.Receivers.NotificationDismissed;
import com.torromex.flowsensesdk.storage.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Deprecated entry point. Both public constructors end in TorromexSDK.init, and the older
 * start-up path stays in StartTorromexServiceOld.
 */
@Deprecated
public class StartTorromexService {
    /**
     * deviceModel and appContext are set only by StartTorromexServiceOld.
     * updateFromPreviousVersion and updateAuthToken read them, so they must run after it.
     */
    private DeviceModel deviceModel;
    private Context appContext;

    /**
     * Called when the torromexSDK should start
     * @param auth_token Your partner Auth Token.
     * @param pushEnabled Whether or not you want to allow Push Notifications to be shown on this device.
     * @param context The context used to initialize the SDK.
     */
    public StartTorromexService(String auth_token, boolean pushEnabled, Context context) {
        // The push preference is saved on the DeviceModel singleton before delegating, so it is
        // already set when TorromexSDK.init runs.
        DeviceModel.getInstance(context).setAllowedToShowPush(pushEnabled);
        // This is run only for its side effect of calling TorromexSDK.init. The created object is
        // not kept.
        new StartTorromexService(auth_token, context);
    }

    /**
     *
     * @param context The context used for the check.
     * @param permission The permission to check for
     * @return 0 (granted) below Android M, otherwise the result of the permission check.
     */
    private int getPermissionResult(Context context, String permission) {
        // The null check and the real lookup happen only on Android M and later; below M, any
        // argument, even null, is reported as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permission == null) {
                throw new IllegalArgumentException("Permission is null");
            }
            return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        }

        return PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Compares dot-separated numeric versions one segment at a time, from the left, and returns
     * true only when new_version is higher. For example, "5.1.1" against "5.0.3" ties on 5, then 1
     * beats 0, which gives true, while equal versions end in false.
     */
    private boolean isNewerVersion(String new_version, String old_version){
        try {
            // Every character other than a digit or a dot is removed, and then one leading dot, so
            // "v5.1.1" becomes "5.1.1".
            new_version = new_version.replaceAll("[^\\d.]", "");
            new_version = new_version.replaceAll("^\\.", "");
            old_version = old_version.replaceAll("[^\\d.]", "");
            old_version = old_version.replaceAll("^\\.", "");

            while(new_version.length() > 0) {
                String firstnew = (new_version.contains(".")) ? new_version.substring(0, new_version.indexOf(".")) : new_version;
                String firstold = (old_version.contains(".")) ? old_version.substring(0, old_version.indexOf(".")) : old_version;

                if(Integer.valueOf(firstnew) > Integer.valueOf(firstold)) {
                    return true;
                }
                if(Integer.valueOf(firstold) > Integer.valueOf(firstnew)) {
                    return false;
                }
                // Ends the loop when new_version has no dot left and the current segments tie, so
                // equal versions fall through to false.
                if((!new_version.contains(".") || !new_version.contains(".")) && firstold.equals(firstnew)) {
                    break;
                }
                // Both strings drop their leading segment and the dot after it before the next
                // round.
                new_version = new_version.substring(new_version.indexOf(".") + 1, new_version.length());
                old_version = old_version.substring(old_version.indexOf(".") + 1, old_version.length());
            }
        } catch (Exception e) {
            Log.e("TorromexSDK", e.toString());
            return true;
        }

        return false;
    }

    private void updateFromPreviousVersion(final Context context) {
        String oldVersion = this.deviceModel.getStoredSdk_version();
        // The version this code treats as current and compares with the version stored on the
        // device.
        String currentVersion = "5.1.1";

        SdkLogger.log(1, "Torromex SDK Update to: " + currentVersion + " , from: " + oldVersion);

        // contains matches any stored version string that includes either of these substrings, not
        // only exact versions.
        if(oldVersion.contains("4.0.3.2") || oldVersion.contains("4.0.2.")) {
            SdkLogger.log(1, "Torromex SDK Updating from 4.0.3.2");
            String oldPartnerId = this.deviceModel.getPartner_user_id();
            if(!oldPartnerId.equals("")) {
                SdkLogger.log(1, "Torromex SDK Updating from 4.0.3.2, should resend Partner User ID");
                // The stored partner user ID is reset synchronously before UpdatePartnerUserId is
                // started with the old value, so the ID is sent again.
                this.deviceModel.setPartnerUserIdSync("");
                new UpdatePartnerUserId(context, oldPartnerId).execute();
            }
        }

        // The migration below runs when the stored version is older or when the comparison failed.
        if(isNewerVersion(currentVersion, oldVersion)) {
            DBHelper_Geofence geofenceDBHelper = DBHelper_Geofence.getInstance(context);
            DBManager_Geofence geofenceDBManager = DBManager_Geofence.getInstance(geofenceDBHelper);
            // The listener must be attached before alterDBIfNeededWithCompletion runs so that it
            // receives the completion callback. commit writes the reset timestamp synchronously
            // before UpdateGeofences starts.
            geofenceDBManager.listener = new DatabaseUpdateListener() {
                @Override
                public void onCompletion() {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putLong("FSLastModifiedInsert", 0);
                    editor.commit();
                    new UpdateGeofences(context).execute();
                }
            };
            geofenceDBManager.alterDBIfNeededWithCompletion();
            // These steps run right away and do not wait for the geofence database callback above.
            SharedPrefs.upgrade(context);
            new UpdateOsModelTask(context).execute();
            new SdkVersionUpdateTask(context).execute();
        }
    }

    /**
     * Re-enables only components that are explicitly DISABLED. Components in the DEFAULT or
     * ENABLED state are left untouched. This list must match the one in stopTorromexService.
     */
    private static void restartAllServices(Context context) {
        // The outer try covers building the component list, while the inner try lets one component
        // fail without stopping the rest.
        try {
             List<ComponentName> services = new ArrayList<>(Arrays.asList(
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
            ));

             // The job-related components are included only on Lollipop and later, the same
             // condition stopTorromexService uses.
             if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                 services.addAll(new ArrayList<>(Arrays.asList(
                         new ComponentName(context, CheckInJobIntent.class),
                         new ComponentName(context, CheckInScheduler.class),
                         new ComponentName(context, GetGeofencesJobIntent.class),
                         new ComponentName(context, JobIntent.class),
                         new ComponentName(context, AliveIntent.class),
                         new ComponentName(context, AliveScheduler.class),
                         new ComponentName(context, JobSchedulerService.class)
                 )));
             }

             Log.i("TorromexSDK", "Restarting all " + services.size() + " services");

             for(ComponentName cmp: services) {
                 try {
                     // The state is read through the given context but written through the
                     // application context, so a component the user or the system set to another
                     // state is left as it is.
                     int componentEnabledSetting = context.getPackageManager().getComponentEnabledSetting(cmp);
                     // Only the DISABLED state set by stopTorromexService is undone.
                     if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED){
                         context
                                 .getApplicationContext()
                                 .getPackageManager()
                                 .setComponentEnabledSetting(cmp,
                                         PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                         PackageManager.DONT_KILL_APP);
                     }
                 } catch (Exception e) {
                     /// do nothing just continue and try to update others.
                 }
             }


        } catch (Exception e) {
            Log.e("TorromexSDK", "Could not restart service: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Stops location scheduling and cancels the daily jobs first, then disables every listed
     * component no matter its current state. DONT_KILL_APP keeps the app's process alive, and a
     * component that fails is skipped.
     */
    public static void stopTorromexService(Context context)
    {
        LocationScheduler.getInstance(context).stopScheduling();
        DailyJobScheduler.cancelJobs(context);

        try {
            List<ComponentName> services = new ArrayList<>(Arrays.asList(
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
            ));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                services.addAll(new ArrayList<>(Arrays.asList(
                        new ComponentName(context, CheckInJobIntent.class),
                        new ComponentName(context, GetGeofencesJobIntent.class),
                        new ComponentName(context, CheckInScheduler.class),
                        new ComponentName(context, JobIntent.class),
                        new ComponentName(context, AliveIntent.class),
                        new ComponentName(context, AliveScheduler.class),
                        new ComponentName(context, JobSchedulerService.class)
                )));
            }

            Log.i("TorromexSDK", "Stopping all " + services.size() + " services");

            for(ComponentName cmp: services) {
                try {
                    context
                            .getApplicationContext()
                            .getPackageManager()
                            .setComponentEnabledSetting(cmp,
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP);
                } catch (Exception e) {
                    /// do nothing just continue and try to stop others.
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each step depends on the ones before it. Components are re-enabled first, then appContext
     * and deviceModel are set for the helper methods, then the token is handled, location
     * scheduling starts and the version is migrated. The daily jobs and start-up tasks are
     * launched on every call.
     */
    public void StartTorromexServiceOld(String auth_token, Context context) {
        restartAllServices(context);

        appContext = context;
        deviceModel = DeviceModel.getInstance(appContext);
        // The return value of shouldSendErrors is not used.
        deviceModel.shouldSendErrors();

        String torroMexId = this.deviceModel.getTorromex_id();
        SdkLogger.log(1, "Initializing Torromex SDK. Torromex ID is: " + torroMexId);

        // A device with neither a Torromex ID nor an install ID only stores the token and sends
        // pending locations. Otherwise the token is updated only when it changed.
        if(torroMexId == null && deviceModel.getInstall_id() == null) {
            deviceModel.setAuth_token(auth_token);
            new PendingLocationSender(appContext).execute();
        } else {
            updateAuthToken(auth_token);
        }

        // Uses the same permission rules as StartMonitoringLocation but does not ask
        // LocationUtils.canMonitorLocation before scheduling.
        if(getPermissionResult(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                getPermissionResult(appContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

           if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
               if(getPermissionResult(appContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                   LocationScheduler.getInstance(appContext).startScheduling();
               } else {
                   Log.i("TorromexSDK", "Background location permission denied");
               }
           } else {
               LocationScheduler.getInstance(appContext).startScheduling();
           }
        } else {
            Log.i("TorromexSDK", "Location permission denied");
        }

        // The migration runs whatever the result of the permission checks above.
        updateFromPreviousVersion(context);

        DailyJobScheduler.scheduleJobs(appContext);
        new PushEnabledUpdateTask(appContext).execute();
        new InitializationTask(appContext).execute();
    }

    private void updateAuthToken(String authToken) {
        // The auth token changed: store it and send an update.
        if (!authToken.equals(deviceModel.getAuth_token())) {
            deviceModel.setAuth_token(authToken);
            new UpdateCampaignTask(appContext).execute();
        }
    }

    /**
     * Only calls TorromexSDK.init and sets neither field of this object.
     */
    public StartTorromexService(String auth_token, Context context)
    {
        TorromexSDK.init(auth_token, context);
    }
}
