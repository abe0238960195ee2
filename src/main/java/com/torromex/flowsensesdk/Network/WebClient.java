/*
 * Routes every SDK request through one private send method; each public method only picks the HTTP
 * method, the path and, for POSTs, a JSON body. send builds the URL from the voceqpad.torromex.url
 * system property or BASE_URL and adds the auth and install headers. It then writes the body and
 * turns any reply, success or error, into one JSON string whose "code" field the update tasks
 * branch on.
 */
package com.torromex.flowsensesdk.Network;

import android.util.Log;

import com.torromex.flowsensesdk.Helpers.StringUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls the SDK's analytics server. Each request names the device by its install id and the
 * partner by its auth token. The answer is the server's JSON object with "code" set to the HTTP
 * status as a string, which is what the tasks test; null when the server could not be reached.
 */
public class WebClient {
    // The server of the SDK; the setting voceqpad.torromex.url points the SDK at another host.
    private static final String BASE_URL = "https://api.torromex.example/v1/";

    public String updateDevice(String jsonBody, String installId, String authToken) {
        return send("POST", "devices", jsonBody, installId, authToken);
    }

    public String postArrival(String jsonBody, String installId, String authToken) {
        return send("POST", "checkins", jsonBody, installId, authToken);
    }

    public String postDeparture(String jsonBody, String installId, String authToken) {
        return send("POST", "departures", jsonBody, installId, authToken);
    }

    public String getInAppMessage(String installId, long lastUpdate, String authToken) {
        return send("GET", "inapp_messages?last_update=" + lastUpdate, null, installId, authToken);
    }

    /**
     * Geofences added ("geofences") and removed ("removed") since lastModified.
     */
    public String getGeofences(String installId, long lastModified, String authToken) {
        return send("GET", "geofences?last_modified=" + lastModified, null, installId, authToken);
    }

    public String validateSegment(String jsonBody, String installId, String authToken) {
        return send("POST", "inapp_messages/validate", jsonBody, installId, authToken);
    }

    /**
     * Returns null only when an exception is thrown, for example on a connection failure, a
     * timeout or a body that starts with "{" but is not valid JSON; an HTTP error status still
     * returns a string.
     */
    private String send(String method, String path, String body, String installId, String authToken) {
        HttpURLConnection connection = null;
        try {
            // The path is appended as is, so a host given in the property must end with a slash,
            // as BASE_URL does.
            URL url = new URL(System.getProperty("voceqpad.torromex.url", BASE_URL) + path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            // Each header is set only when StringUtils.isValid accepts its value, so an invalid
            // install id or token means that header is left out.
            if (StringUtils.isValid(authToken)) {
                connection.setRequestProperty("Authorization", "Token " + authToken);
            }
            if (StringUtils.isValid(installId)) {
                connection.setRequestProperty("Install-Id", installId);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // For statuses of 400 and above the body comes from the error stream, which can be
            // null; the text is then empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            // A body that is not a JSON object, such as an HTML error page or an empty reply,
            // becomes an empty object; a 404 page, for example, gives {"code":"404"}.
            JSONObject json = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
            json.put("code", String.valueOf(status));
            return json.toString();
        } catch (Exception e) {
            Log.e("TorromexSDK", method + " " + path + " failed: " + e.toString());
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; the bytes are decoded
            // as UTF-8 only once all are collected, so a character split across two reads stays
            // intact.
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
