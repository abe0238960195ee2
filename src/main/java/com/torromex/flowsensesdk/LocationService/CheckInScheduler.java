/*
 * Periodic JobService that decides whether a check-in is due and, if so, queues CheckInJobIntent
 * to fetch the fix. The pre-21 alarm receiver uses the same test, shouldCheckIn.
 */
package com.torromex.flowsensesdk.LocationService;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.torromex.flowsensesdk.Model.DeviceModel;

/**
 * Periodic job of check-ins: while the device is inside a geofence and the server has not
 * stopped check-ins for the day, a fresh fix confirms the stay (CheckInJobIntent, once online).
 */
public class CheckInScheduler extends JobService {
    static boolean shouldCheckIn(Context context) {
        DeviceModel deviceModel = DeviceModel.getInstance(context);
        return deviceModel.isInsideGeofence() && !deviceModel.stopSendingCheckIn();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (shouldCheckIn(this)) {
            // Uses the fixed id CHECKIN_NOW_JOB, so a run still waiting for network is replaced,
            // not doubled.
            LocationScheduler.enqueue(getApplicationContext(), LocationScheduler.CHECKIN_NOW_JOB, CheckInJobIntent.class);
        }
        // Returns false because the work is only handed off, so this job ends here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
