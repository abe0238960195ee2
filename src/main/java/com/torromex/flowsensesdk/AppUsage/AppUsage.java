/*
 * Tracks when the host app's activities come to the foreground and go to the background, treating
 * the stretch between them as one session. onActivityStarted and onActivityStopped must be called
 * in pairs for every activity, because together they keep a running count of started activities.
 * When the count rises from zero, a new session begins: it gets a fresh session ID, the in-app
 * message store is reset, and the foreground work runs. When the count falls back to zero, the
 * session's length is reported. A stop caused by a configuration change such as rotation ends no
 * session, and the start that follows it begins no new one.
 */
package com.torromex.flowsensesdk.AppUsage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torromex.flowsensesdk.InAppEvent.InAppEvent;
import com.torromex.flowsensesdk.InAppMessages.TorromexAskInappMessages;
import com.torromex.flowsensesdk.InAppMessages.Storage.DBManager;
import com.torromex.flowsensesdk.InAppMessages.Storage.DBManagerProvider;
import com.torromex.flowsensesdk.LocationService.GetInstantLocation;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.SdkLogger;
import com.torromex.flowsensesdk.foreground.ForegroundHandler;
import com.torromex.flowsensesdk.storage.SharedPrefs;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

// Tracks the foreground sessions of the host app
public class AppUsage {
    private Long sessionStartTime = null;
    private static DeviceModel deviceModel;
    private static AppUsage instance;
    private int activityReferences = 0;
    private boolean changingConfigurations = false;

    /**
     * Lazily creates the single instance under the class lock. The static deviceModel is bound
     * only on the first call, so the contexts passed in later calls are ignored.
     */
    public static synchronized AppUsage getInstance(Context context) {
        if (instance == null) {
            instance = new AppUsage();
            AppUsage.deviceModel = DeviceModel.getInstance(context);
        }

        return instance;
    }

    //The total count of started activities - a counter
    public int getActivityReferences() {
        return activityReferences;
    }

    public Long getSessionStartTime() {
        return sessionStartTime;
    }

    public void onActivityStarted(Context context) {
        SdkLogger.log(1,"onActivityStarted");
        // Each time Activity calls onActivityStarted activityReferences increases with 1 to indicate one more activity being started
        if (++activityReferences == 1 && !this.changingConfigurations) {
            SdkLogger.log(1,"onActivityStarted if");
            // Wall-clock milliseconds since the epoch, later subtracted in onActivityStopped.
            sessionStartTime = Calendar.getInstance().getTime().getTime();
            SharedPrefs.saveString("fsSessionId", UUID.randomUUID().toString(), context);
            DBManagerProvider dbManagerProvider = DBManagerProvider.getInstance(context);
            DBManager dbManagerInapp = DBManager.getInstance(dbManagerProvider);
            // The in-app message store is cleaned and then reset for every new session, before the
            // registration check, so this runs even on unregistered devices.
            dbManagerInapp.cleanUpForNewSession();
            dbManagerInapp.resetForNewSession();
            // An unregistered device stops here, which skips the foreground event, in-app message
            // fetch, foreground handler and location start, and also skips the foreground log
            // line.
            if (!deviceModel.isDeviceRegistered()) {
                return;
            }
            if(deviceModel.isAllowedToMonitorActivity()) {
                InAppEvent ev = new InAppEvent();

                ev.SaveAndSendEvent(context.getApplicationContext(), "fsAppForegrounded", new HashMap<String, Object>() {
                    {
                        // The usage count is read before increaseAppUsage runs, so the event
                        // carries the count from before this session.
                        put("times", deviceModel.getAppUsage(context.getApplicationContext()));
                    }
                });
                deviceModel.increaseAppUsage(context.getApplicationContext());
            }

            TorromexAskInappMessages.askForNewInappMessages(context);
            ForegroundHandler.onAppForegrounded(context);

            // startService can throw IllegalStateException when the app is not allowed to start
            // services from the background. The exception is only logged, and the session still
            // counts as started.
            try{
                context.startService(new Intent(context, GetInstantLocation.class));
            } catch (IllegalStateException e){
                Log.i("TorromexSDK","App is in background, not allowed to startService for getInstantLocation");
            }
        }
        // Logged on every activity start, not only the one that opens a session.
        SdkLogger.log(1,"Application is in the foreground");
    }

    public void onActivityStopped(final Activity activity) {
        /* Remember whether the activity is only being recreated */
        this.changingConfigurations = activity.isChangingConfigurations();
        /* On activities statuses decrement activity references */
        if (--activityReferences == 0 && !this.changingConfigurations) {
            try {
                // Failures while clearing the top activity are printed and swallowed, so the
                // session-end report still runs.
                MonitorAppUsage.getInstance().setTopActivity(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // sessionStartTime stays null until a session has started in this process. It is never
            // cleared, so it holds the last start until the next session overwrites it.
            if (sessionStartTime != null) {
                Date date = Calendar.getInstance().getTime();
                // Example: a start at 1,000,000 ms and a stop at 1,125,500 ms give 125,500 ms,
                // which the integer division below reports as 125 seconds.
                long sessionLength = date.getTime() - sessionStartTime;
                // For an unregistered device this return also skips the background log line.
                if (!deviceModel.isDeviceRegistered()) {
                    return;
                }
                if(deviceModel.isAllowedToMonitorActivity()) {
                    InAppEvent ev = new InAppEvent();

                    ev.SaveAndSendEvent(activity.getApplicationContext(), "fsLastSessionTime", new HashMap<String, Object>() {
                        {
                            put("seconds", sessionLength / 1000);
                        }
                    });
                }
            }
            SdkLogger.log(1,"Application is in the background");
        }
    }
}
