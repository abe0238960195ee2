/*
 * Periodic job that asks for one fix each run and ends at once, since the fix arrives later by
 * broadcast.
 */
package com.torromex.flowsensesdk.LocationService;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Periodic job of location monitoring: one fix each run.
 */
public class JobSchedulerService extends JobService {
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
