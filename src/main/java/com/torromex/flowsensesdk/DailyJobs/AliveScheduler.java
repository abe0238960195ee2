/*
 * Daily job that only enqueues the one-off ALIVE_NOW_JOB for AliveIntent and then ends.
 */
package com.torromex.flowsensesdk.DailyJobs;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.torromex.flowsensesdk.LocationService.LocationScheduler;

/**
 * Daily job: hands the alive work to AliveIntent, which runs once the device is online.
 */
public class AliveScheduler extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        LocationScheduler.enqueue(getApplicationContext(), LocationScheduler.ALIVE_NOW_JOB, AliveIntent.class);
        // Returning false ends this job right away; the enqueued job does the actual work.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
