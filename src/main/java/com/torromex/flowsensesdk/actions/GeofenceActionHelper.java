/*
 * Maps each home and work geofence callback to a fixed event name. That event is then saved and
 * sent as an in-app event with no parameters. All eight callbacks go through the one private send
 * method, which builds a new InAppEvent each time.
 */
package com.torromex.flowsensesdk.actions;

import android.content.Context;

import com.torromex.flowsensesdk.InAppEvent.InAppEvent;

/**
 * Home and work geofence transitions become in-app events, which also show the in-app messages
 * that they trigger. Enter and exit come from the device; arrival and departure once the server
 * confirmed them.
 */
public class GeofenceActionHelper {
    private final Context context;

    public GeofenceActionHelper(Context context) {
        // Only the application context is kept, so the helper holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    public void onHomeEnter() { send("fsHomeEnter"); }
    public void onHomeExit() { send("fsHomeExit"); }
    public void onHomeArrival() { send("fsHomeArrival"); }
    public void onHomeDeparture() { send("fsHomeDeparture"); }
    public void onWorkEnter() { send("fsWorkEnter"); }
    public void onWorkExit() { send("fsWorkExit"); }
    public void onWorkArrival() { send("fsWorkArrival"); }
    public void onWorkDeparture() { send("fsWorkDeparture"); }

    private void send(String eventName) {
        // Parameters are null because the event name alone identifies the transition.
        new InAppEvent().SaveAndSendEvent(context, eventName, null);
    }
}
