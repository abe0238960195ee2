/*
 * Job service whose start runs the alive work and then tells the system at once that nothing is
 * left running.
 */
package com.torromex.flowsensesdk.DailyJobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.torromex.flowsensesdk.Helpers.StartupSyncTask;
import com.torromex.flowsensesdk.InAppEvent.InAppEvent;
import com.torromex.flowsensesdk.Network.PushEnabledUpdateTask;
import com.torromex.flowsensesdk.Network.UpdateAppVersionTask;

/**
 * The daily alive work: the device reports its app version and push state, resends what failed
 * before and uploads the recorded analytics.
 */
public class AliveIntent extends JobService {
    /**
     * Package-private so the job and the alarm receiver share one order: resend failures, then app
     * version, then push state, then analytics.
     */
    static void sendAlive(Context context) {
        new StartupSyncTask(context).execute();
        new UpdateAppVersionTask(context).execute();
        new PushEnabledUpdateTask(context).execute();
        InAppEvent.sendAll(context);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        sendAlive(getApplicationContext());
        // false tells JobScheduler the job is already done, so the system does not wait for
        // jobFinished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks the system not to retry a stopped job.
        return false;
    }
}
