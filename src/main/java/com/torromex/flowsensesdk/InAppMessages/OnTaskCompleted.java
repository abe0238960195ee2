/*
 * Callback of in-app image loading, called once per image, plus a dismissal.
 */
package com.torromex.flowsensesdk.InAppMessages;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Gets each image of an in-app message once loaded (null if it failed), with its view and source.
 */
public interface OnTaskCompleted {
    void onTaskCompleted(View view, Bitmap response, String src);

    void onDismiss();
}
