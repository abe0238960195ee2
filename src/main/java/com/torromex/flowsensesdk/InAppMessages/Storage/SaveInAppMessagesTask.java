/*
 * Parses a fetch answer off the main thread and stores its message list through DBManager. Then,
 * back on the main thread, it asks InAppMessageBase to show any launch messages. doInBackground
 * reports success as a Boolean. onPostExecute goes on only when saving worked and MonitorAppUsage
 * has an instance that can supply the Application.
 */
package com.torromex.flowsensesdk.InAppMessages.Storage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torromex.flowsensesdk.AppUsage.MonitorAppUsage;
import com.torromex.flowsensesdk.InAppMessages.InAppMessageBase;
import com.torromex.flowsensesdk.InAppMessages.TorromexInAppModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Stores the "messages" of a fetch answer, then offers the launch messages.
 */
public class SaveInAppMessagesTask extends AsyncTask<Object, Void, Boolean> {
    private final Context context;
    private final String result;

    public SaveInAppMessagesTask(Context context, String result) {
        this.context = context;
        this.result = result;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            // If result is not a JSON object this throws, and the task returns false. A missing
            // "messages" key gives null rather than an exception.
            JsonElement messages = JsonParser.parseString(result).getAsJsonObject().get("messages");
            // A missing or non-array "messages" still reaches saveMessages, as an empty list. The
            // anonymous TypeToken subclass keeps the element type so Gson builds
            // TorromexInAppModel objects.
            ArrayList<TorromexInAppModel> list = messages == null || !messages.isJsonArray() ? new ArrayList<TorromexInAppModel>()
                    : new Gson().<ArrayList<TorromexInAppModel>>fromJson(messages, new TypeToken<ArrayList<TorromexInAppModel>>() {
            }.getType());
            DBManager.getInstance(DBManagerProvider.getInstance(context)).saveMessages(list);
            return true;
        } catch (Exception e) {
            Log.e("TorromexSDK", "Could not save in-app messages: " + e.toString());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        MonitorAppUsage monitor = MonitorAppUsage.getInstance();
        // Without a monitor there is no Application to show messages in, so a successful save then
        // shows nothing.
        if (saved && monitor != null) {
            InAppMessageBase.getInstance(monitor.getApplication()).verifyLaunchInAppsAndShow();
        }
    }
}
