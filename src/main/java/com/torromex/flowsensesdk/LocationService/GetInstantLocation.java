/*
 * Started service that asks for one fix and stops right away. The fix arrives later through
 * LocationFetcher.
 */
package com.torromex.flowsensesdk.LocationService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Asks for one location fix now (app brought to the foreground, or push type 7).
 */
public class GetInstantLocation extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationFetcher.requestSingleUpdate(getApplicationContext());
        stopSelf(startId);
        // START_NOT_STICKY means a service killed here is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
