/*
 * A single lifecycle listener is created and registered once with the Application. Every started
 * and stopped activity is passed on to AppUsage, and the last resumed activity is kept in shared
 * state for other code to read. The no-argument getInstance lets later callers reach that same
 * object without an Application.
 */
package com.torromex.flowsensesdk.AppUsage;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the host app's activities: sessions go to AppUsage and the resumed activity is kept as
 * the one in-app messages show over. getInstance() is null until the SDK started with the
 * Application.
 */
public class MonitorAppUsage implements Application.ActivityLifecycleCallbacks {
    private static MonitorAppUsage instance;
    private final Application application;
    private Activity topActivity;

    private MonitorAppUsage(Application application) {
        this.application = application;
    }

    /**
     * Registration happens only on first creation, so later calls return the first instance and
     * never register it twice. This holds even when a later call passes another Application. Being
     * synchronized keeps two threads from both creating an instance.
     */
    public static synchronized MonitorAppUsage getInstance(Application application) {
        if (instance == null) {
            instance = new MonitorAppUsage(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Returns null until the one-argument getInstance has run.
     */
    public static MonitorAppUsage getInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    public void setTopActivity(Activity activity) {
        this.topActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AppUsage.getInstance(activity).onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Never cleared on pause, stop or destroy, so once the app goes to the background this
        // still holds the last resumed activity.
        topActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppUsage.getInstance(activity).onActivityStopped(activity);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
