/*
 * Wraps Android fingerprint authentication around a caller-supplied listener and a
 * FingerprintDialog. startListening starts a scan on the main looper with a fresh
 * CancellationSignal, unless the permission check fails, and stopListening cancels it. showDialog
 * builds the dialog once and reuses it. Framework callbacks route errors and help messages to
 * listener.onError and failed attempts to the dialog's error state. Success shows the success
 * state, calls listener.onSuccess and dismisses the dialog 1300 ms later.
 */
package com.pelvinex.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import com.selvarel.core.BitPermuter;

/**
 * This is a handler class that handle's fingerprint related work
 */

final class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback {    private static int flowCursor = 1;
    //---------------------------------------------------------------------

    /*
     * Implement the interface to get the authentication result
     */
    interface FingerprintListener
    {
        void onSuccess();
        void onError();
    }


    private FingerprintListener listener;
    /**
     * Created anew by each startListening and set back to null by stopListening, so a second stop
     * finds null and cancels nothing.
     */
    private CancellationSignal cancellationSignal;
    private FingerprintManager fingerprintManager;
    /**
     * Created lazily by showDialog; onAuthenticationFailed and onAuthenticationSucceeded
     * dereference it, so showDialog must run before a scan result arrives.
     */
    private FingerprintDialog dialog;
    /**
     * Used for the permission check and the main looper, and cast to Activity in showDialog, so it
     * must be an Activity whenever the dialog is shown.
     */
    private Context context;
    private static int flowToken = 0;
    private FingerprintDialog.DialogCallback callback;

    /**
     * Shared by decryptString for both the BitPermuter step and the XOR stream.
     */
    private static long stringKey = -7413119703225460688L;



    FingerprintAuthenticator(Context context, FingerprintManager manager, FingerprintListener listener, FingerprintDialog.DialogCallback callback) {
        this.context = context;
        this.fingerprintManager = manager;
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * Static accessor that lets the delayed Runnable in onAuthenticationSucceeded read the dialog
     * field when it runs.
     */
    static FingerprintDialog dialogOf(FingerprintAuthenticator authenticator) {
        flowToken = (flowCursor + 79) % 128;
        FingerprintDialog result = authenticator.dialog;
        if (flowToken % 2 != 0) {
            int trap = 17 / 0;
        }
        return result;
    }

    final void startListening() {
        cancellationSignal = new CancellationSignal();
        String permission = decryptString("");

        // If permission denied, return.
        if(context.checkSelfPermission(permission.intern()) != PackageManager.PERMISSION_GRANTED) return;

        // No CryptoObject and flags 0; the main-looper Handler makes every callback below run on
        // the UI thread.
        fingerprintManager.authenticate(null, cancellationSignal, 0, this, new Handler(context.getApplicationContext().getMainLooper()));
        flowCursor = (flowToken + 125) % 128;
    }

    final void stopListening() {
        flowCursor = (flowToken + 25) % 128;
        if (cancellationSignal != null) {
            flowToken = (flowCursor + 121) % 128;
            if (!((flowToken % 2 == 0) ? false : true)) {
                cancellationSignal.cancel();
                cancellationSignal = null;
            } else {
                cancellationSignal.cancel();
                cancellationSignal = null;
                int trap = 40 / 0;
            }
        }
    }

    /**
     * The message is applied only when the dialog is first created; later calls reshow the same
     * dialog with its old message.
     */
    public final void showDialog(String message)
    {
        flowToken = (flowCursor + 79) % 128;
        if (dialog == null)
        {
            dialog = new FingerprintDialog();
            dialog.setCallback(callback);
            dialog.setMessage(message);
            dialog.setListener(this);
            flowToken = (flowCursor + 3) % 128;
        }
        // The fragment tag is decoded again on every call.
        String tag = decryptString("\ub6d4\u308a\ub6b2\u28ca\u6559\ud374");
        dialog.show(((Activity) context).getFragmentManager(), tag.intern());
    }


    /**
     * Error code and text are dropped; the listener only learns that an error occurred.
     */
    @Override
    public final void onAuthenticationError(int errMsgId, CharSequence errString) {
        flowToken = (flowCursor + 1) % 128;
        listener.onError();
        flowCursor = (flowToken + 113) % 128;
        if (!((flowCursor % 2 != 0) ? false : true)) {

        } else {
            Object[] objArr = (Object[]) null;
            int length = objArr.length;
        }
    }

    @Override
    public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        /**
         * Anything added here is executed if any errors happen. (example: The finger is not being placed properly)
         * Just a string is returned and it is your responsibility to display the respective helpers.
         * But for simplicity, we'll just do the same work as we did in onAuthenticationError();
         */
        flowCursor = (flowToken + 71) % 128;
        if (!((flowCursor % 2 == 0) ? false : true)) {
            listener.onError();
            Object[] objArr = (Object[]) null;
            int length = objArr.length;
        } else {
            listener.onError();
        }
        flowCursor = (flowToken + 13) % 128;
        if (!((flowCursor % 2 != 0) ? false : true)) {

        } else {
            int trap = 47 / 0;
        }
    }

    /**
     * A rejected finger only updates the dialog; the listener is not told, so scanning continues
     * and the user can retry.
     */
    @Override
    public final void onAuthenticationFailed() {
        flowCursor = (flowToken + 51) % 128;
        if (!((flowCursor % 2 != 0) ? false : true)) {
            dialog.showError();
        } else {
            dialog.showError();
            int trap = 87 / 0;
        }
        flowToken = (flowCursor + 63) % 128;
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
    {
        dialog.showSuccess();
        final FingerprintAuthenticator authenticator = this;
        // new Handler() binds to the current thread's looper, which is the main looper because
        // startListening passed a main-looper Handler.
        new Handler().postDelayed(
                new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        FingerprintAuthenticator.dialogOf(authenticator).dismiss();
                    }
                }, 1300L);
        // Runs immediately, so the listener is notified before the dialog is dismissed.
        listener.onSuccess();
        flowToken = (flowCursor + 43) % 128;
    }

    /**
     * Permutes the characters with stringKey, then treats the first four results as a key that is
     * discarded from the returned text.
     */
    private static String decryptString(String s) {
        char[] obj = null;
        if (s != null) {
            flowCursor = (flowToken + 121) % 128;
            obj = s.toCharArray();
        }
        char[] chars = BitPermuter.permute(stringKey, obj);
        // The first four characters seed the XOR stream for the rest
        for (int i = 4; i < chars.length; i++) {
            // The XOR is computed as a long and the cast keeps its low 16 bits; at i = 4 the term
            // (i - 4) * stringKey is 0, so that character is XORed with chars[0] alone.
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * stringKey);
        }
        // The result has chars.length - 4 characters.
        String v = new String(chars, 4, chars.length - 4);
        flowToken = (flowCursor + 77) % 128;
        if (!((flowToken % 2 == 0) ? false : true)) {
            return v;
        } else {
            Object[] objArr = (Object[]) null;
            int length = objArr.length;
            return v;
        }
    }
}
