/*
 * Downloads images over HttpURLConnection and keeps copies in an fs_images folder under the app's
 * cache directory. init must run first: until it does, cacheFile returns null, so cache reads give
 * null and cacheBitmap does nothing. cacheBitmap fills the cache and loadBitmap with fromCache
 * reads it back; a plain loadBitmap download never writes to the cache.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image downloads for notifications and in-app messages, with a file cache so that the carousel
 * slides of a notification can be rebuilt without downloading them again.
 */
public class SdkNetwork {
    private static File cacheDir;

    /**
     * Synchronized with the null check so that concurrent first calls create the folder once;
     * later calls keep the folder from the first context.
     */
    public static synchronized void init(Context context) {
        if (cacheDir == null) {
            cacheDir = new File(context.getApplicationContext().getCacheDir(), "fs_images");
            cacheDir.mkdirs();
        }
    }

    /**
     * With fromCache the image is read from the cache only, and null means it is not cached yet.
     * Otherwise it is downloaded; null when the download fails.
     */
    public static Bitmap loadBitmap(String url, boolean fromCache) {
        if (fromCache) {
            File file = cacheFile(url);
            // decodeFile also gives null when the cached bytes are not a decodable image.
            return file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        }
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.e("TorromexSDK", "Could not load image " + url + ": " + e.toString());
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public static void cacheBitmap(String url) {
        File file = cacheFile(url);
        if (file == null) return;
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // The bytes are copied as received, so the file holds the encoded image that
                // decodeFile later reads.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Deleting the partial file keeps a later fromCache read from decoding a truncated
            // download.
            file.delete();
            Log.e("TorromexSDK", "Could not cache image " + url + ": " + e.toString());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static File cacheFile(String url) {
        // The name is the hex form of url.hashCode(), for example a hash of 255 gives ff.img, so
        // the same URL always maps to the same file.
        return cacheDir == null || url == null ? null : new File(cacheDir, Integer.toHexString(url.hashCode()) + ".img");
    }
}
