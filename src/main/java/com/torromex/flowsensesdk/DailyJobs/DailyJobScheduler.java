/*
 * Static entry points that schedule the alive work once a day and cancel it again, both through
 * LocationScheduler.
 */
package com.torromex.flowsensesdk.DailyJobs;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import com.torromex.flowsensesdk.LocationService.LocationScheduler;

/**
 * The SDK's daily work: the alive job (AliveScheduler, or the AliveAlarmIntent alarm before API
 * 21).
 */
public class DailyJobScheduler {
    public static void scheduleJobs(Context context) {
        LocationScheduler.schedulePeriodic(context, LocationScheduler.ALIVE_JOB, AliveScheduler.class,
                AliveAlarmIntent.class, AlarmManager.INTERVAL_DAY);
    }

    /**
     * Cancels both the periodic job or alarm and the one-off ALIVE_NOW_JOB it may have queued.
     * That one-off job exists only in JobScheduler, which needs API 21.
     */
    public static void cancelJobs(Context context) {
        LocationScheduler.cancel(context, LocationScheduler.ALIVE_JOB, AliveAlarmIntent.class);
        if (Build.VERSION.SDK_INT >= 21) {
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(LocationScheduler.ALIVE_NOW_JOB);
        }
    }
}
