/*
 * One-off job that asks for a single fix and returns false, leaving delivery to LocationFetcher's
 * broadcast.
 */
package com.torromex.flowsensesdk.LocationService;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * One location fix as soon as monitoring starts, before the first periodic run.
 */
public class JobIntent extends JobService {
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
