/*
 * Listener the app implements to hear when an in-app message is shown or dismissed, and when one
 * of its buttons is pressed.
 */
package com.torromex.flowsensesdk.InAppMessages;

/**
 * Set by the app through TorromexSDK.setInAppMessageCallback.
 */
public interface TorromexInAppMessageCallbacks {
    void onShowMessage(TorromexInAppModel.TorromexInAppMessage message);

    void onDismissMessage(TorromexInAppModel.TorromexInAppMessage message);

    void onButtonClick(TorromexInAppModel.TorromexInAppButton button);
}
