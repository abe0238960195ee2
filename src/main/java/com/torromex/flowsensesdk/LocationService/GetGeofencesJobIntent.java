/*
 * Periodic job that starts UpdateGeofences and returns false at once. The system counts the job as
 * done while the download runs in its own task.
 */
package com.torromex.flowsensesdk.LocationService;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.torromex.flowsensesdk.Network.UpdateGeofences;

/**
 * Daily job that downloads the geofences.
 */
public class GetGeofencesJobIntent extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        new UpdateGeofences(getApplicationContext()).execute();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
