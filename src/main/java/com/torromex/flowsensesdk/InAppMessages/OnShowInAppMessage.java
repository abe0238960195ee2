/*
 * Two-event callback for a single in-app message.
 */
package com.torromex.flowsensesdk.InAppMessages;

/**
 * Told by TorromexShowInApp when its message is ready to show (the object has a public
 * showMessage()) and when the user dismisses it.
 */
public interface OnShowInAppMessage {
    /**
     * Declared as Object, so the receiver must cast it before it can call showMessage.
     */
    void onShowMessage(Object object);

    void onDismissMessage();
}
