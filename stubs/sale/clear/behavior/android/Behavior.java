// Stand-in for the ClearSale behavior SDK (sale.clear.behavior.android, not served here; its anti-fraud service
// is out of reach): hands out random session ids and logs the device information it would collect for one.
package sale.clear.behavior.android;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

public final class Behavior {
    private static Behavior instance;
    private final String appKey;
    private boolean started;

    private Behavior(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized Behavior getInstance(Context context, String appKey) {
        if (instance == null) instance = new Behavior(appKey);
        return instance;
    }

    /** A fresh device-fingerprint session id. */
    public String generateSessionID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public void collectDeviceInformation(String sessionId) {
        // This only writes to the log; the SDK sends the collected device data to its anti-fraud
        // service.
        Log.i("ClearSale", "app " + appKey + ", session " + sessionId + ": " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + (started ? "" : " (not started)"));
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
