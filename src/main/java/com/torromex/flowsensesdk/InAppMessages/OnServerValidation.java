/*
 * Result callback of the segment check: a status answer or a failure.
 */
package com.torromex.flowsensesdk.InAppMessages;

public interface OnServerValidation {
    void onFailure();

    void onSuccess(boolean status);
}
