/*
 * Lazily created singleton around a KinesisFirehoseRecorder whose store directory is fs_analytics
 * under the app's files directory.
 */
package com.torromex.flowsensesdk.Helpers;

import android.content.Context;

import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;

import java.io.File;

/**
 * The one analytics recorder of the process; its records wait in the app's files until they are
 * submitted.
 */
public class AnalyticsRecorderProvider {
    private static AnalyticsRecorderProvider instance;
    private final KinesisFirehoseRecorder recorder;

    private AnalyticsRecorderProvider(Context context) {
        recorder = new KinesisFirehoseRecorder(new File(context.getFilesDir(), "fs_analytics"));
    }

    public static synchronized AnalyticsRecorderProvider getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context avoids holding an activity. The synchronized check
            // ensures one recorder, and one owner of its directory, per process.
            instance = new AnalyticsRecorderProvider(context.getApplicationContext());
        }
        return instance;
    }

    public KinesisFirehoseRecorder getRecorder() {
        return recorder;
    }
}
