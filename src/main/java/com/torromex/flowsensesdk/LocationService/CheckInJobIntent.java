/*
 * One-off job that asks for a single fix and returns false at once. The fix arrives later through
 * LocationFetcher's broadcast, not inside the job.
 */
package com.torromex.flowsensesdk.LocationService;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * One check-in: a fresh fix, which sends the check-in while the device is still inside.
 */
public class CheckInJobIntent extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        LocationFetcher.requestSingleUpdate(getApplicationContext());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
