/*
 * Loads one bitmap from the first URL parameter off the main thread. On the main thread it then
 * passes the bitmap, its view and that URL to the OnTaskCompleted listener.
 */
package com.torromex.flowsensesdk.Network;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.torromex.flowsensesdk.InAppMessages.OnTaskCompleted;

/**
 * Downloads one image of an in-app message and hands it, with its view and URL, to the listener.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private final OnTaskCompleted listener;
    private final View view;
    private String src;

    public ImageDownloadTask(OnTaskCompleted listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Kept in a field so onPostExecute can report which URL the bitmap came from. Only the
        // first parameter is used.
        src = params[0];
        return SdkNetwork.loadBitmap(src, false);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Whatever loadBitmap returned is passed on unchecked, null included.
        listener.onTaskCompleted(view, bitmap, src);
    }
}
