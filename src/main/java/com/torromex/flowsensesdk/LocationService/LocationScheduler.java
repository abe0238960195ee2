/*
 * Single place that starts and stops all location work and tells the server when monitoring
 * changes. startScheduling registers three periodic tasks and enqueues one immediate fix. Each
 * task is a JobScheduler job on API 21 and up, or an inexact repeating alarm below that.
 * stopScheduling cancels both forms, drops any pending fused request and reports monitoring off.
 * Job ids are fixed constants, so scheduling again replaces a job instead of adding one.
 */
package com.torromex.flowsensesdk.LocationService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Network.UpdateLocationOnTask;

/**
 * Schedules the SDK's location work: a location fix every 15 minutes (JobSchedulerService), a
 * check-in confirmation every 30 minutes while inside a geofence (CheckInScheduler) and a daily
 * geofence download (GetGeofencesJobIntent), plus one fix right away (JobIntent). Before API 21
 * the periodic work runs from alarms instead. The server is told when monitoring goes on or off.
 */
public class LocationScheduler {
    /**
     * JobScheduler keeps one job per id, so these fixed values let schedule replace a job and
     * cancel find it.
     */
    public static final int LOCATION_JOB = 7101, LOCATION_NOW_JOB = 7102, CHECKIN_JOB = 7103,
            CHECKIN_NOW_JOB = 7104, GEOFENCES_JOB = 7105, ALIVE_JOB = 7106, ALIVE_NOW_JOB = 7107;

    private static LocationScheduler instance;
    private final Context context;

    private LocationScheduler(Context context) {
        this.context = context;
    }

    public static synchronized LocationScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new LocationScheduler(context.getApplicationContext());
        }
        return instance;
    }

    public void startScheduling() {
        // 15 * 60 * 1000L = 900000 ms, the shortest period JobScheduler accepts for periodic jobs.
        schedulePeriodic(context, LOCATION_JOB, JobSchedulerService.class, LocationIntent.class, 15 * 60 * 1000L);
        schedulePeriodic(context, CHECKIN_JOB, CheckInScheduler.class, CheckInAlarmIntent.class, 30 * 60 * 1000L);
        schedulePeriodic(context, GEOFENCES_JOB, GetGeofencesJobIntent.class, GeofenceIntent.class, AlarmManager.INTERVAL_DAY);
        // Below 21 there is no immediate fix; the first alarm comes one interval after now.
        if (Build.VERSION.SDK_INT >= 21) enqueue(context, LOCATION_NOW_JOB, JobIntent.class);
        // Guarded by is_location_on, so the server is told only when the state changes from off.
        if (!DeviceModel.getInstance(context).is_location_on()) new UpdateLocationOnTask(context, true).execute();
    }

    /**
     * Safe on any thread: DeviceModel calls it when the auth token is missing.
     */
    public void stopScheduling() {
        // cancel clears both the job and the alarm for each pair, whichever one this API level
        // scheduled.
        cancel(context, LOCATION_JOB, LocationIntent.class);
        cancel(context, CHECKIN_JOB, CheckInAlarmIntent.class);
        cancel(context, GEOFENCES_JOB, GeofenceIntent.class);
        if (Build.VERSION.SDK_INT >= 21) {
            // The one-off jobs have no alarm form, so only JobScheduler needs cancelling.
            jobScheduler(context).cancel(LOCATION_NOW_JOB);
            jobScheduler(context).cancel(CHECKIN_NOW_JOB);
        }
        // Also stops a single fix that was requested and not yet delivered.
        LocationFetcher.removeUpdates(context);
        // The task stores "off" at once, so a second call sends nothing more.
        if (DeviceModel.getInstance(context).is_location_on()) new UpdateLocationOnTask(context, false).execute();
    }

    public static void schedulePeriodic(Context context, int jobId, Class<? extends JobService> job,
                                        Class<? extends BroadcastReceiver> alarm, long interval) {
        if (Build.VERSION.SDK_INT >= 21) {
            // No constraints are set, so the job runs each period whatever the network state.
            jobScheduler(context).schedule(new JobInfo.Builder(jobId, new ComponentName(context, job))
                    .setPeriodic(interval).build());
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME_WAKEUP wakes the device. The first alarm fires one interval from
            // now, for example 15 minutes for the location alarm.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                    interval, alarmIntent(context, alarm, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * One run of the job as soon as the device is online.
     */
    public static void enqueue(Context context, int jobId, Class<? extends JobService> job) {
        // Not periodic: it runs once, as soon as any network is up. There is no version check
        // here, and JobScheduler exists only from API 21.
        jobScheduler(context).schedule(new JobInfo.Builder(jobId, new ComponentName(context, job))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
    }

    public static void cancel(Context context, int jobId, Class<? extends BroadcastReceiver> alarm) {
        // The alarm lookup below runs on every API level, not only below 21.
        if (Build.VERSION.SDK_INT >= 21) jobScheduler(context).cancel(jobId);
        // FLAG_NO_CREATE returns null when no such alarm intent exists, and then nothing is
        // cancelled.
        PendingIntent pending = alarmIntent(context, alarm, PendingIntent.FLAG_NO_CREATE);
        if (pending != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
            pending.cancel();
        }
    }

    private static JobScheduler jobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private static PendingIntent alarmIntent(Context context, Class<?> receiver, int flags) {
        // Immutable from API 23, where the flag first exists; the alarm adds nothing to the
        // intent.
        if (Build.VERSION.SDK_INT >= 23) flags |= PendingIntent.FLAG_IMMUTABLE;
        // The intents differ by target class, so the shared request code 0 still gives each
        // receiver its own PendingIntent.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver), flags);
    }
}
