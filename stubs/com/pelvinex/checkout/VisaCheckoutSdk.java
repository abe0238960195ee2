// Stand-in for the Visa Checkout SDK's entry point (renamed com.pelvinex.checkout; a payment service, not served
// here): a manual checkout session that becomes ready at once and, when launched, answers with a summary that is
// not paid, unless a test's own call to setPaymentSummary gave another.
package com.pelvinex.checkout;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class VisaCheckoutSdk {
    private static VisaPaymentSummary paymentSummary;

    private VisaCheckoutSdk() {
    }

    /** For tests only: the summary that the next launched checkouts answer with (null: not paid). */
    public static void setPaymentSummary(VisaPaymentSummary summary) {
        paymentSummary = summary;
    }

    public static void initManualCheckoutSession(Activity activity, Profile profile, PurchaseInfo purchaseInfo,
                                                 ManualCheckoutSession session) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> session.onReady(() -> main.post(() -> {
            Log.i("VisaCheckout", "checkout for " + profile.displayName + ": " + purchaseInfo.description);
            session.onResult(paymentSummary != null ? paymentSummary : new VisaPaymentSummary("payment.error", null));
        })));
    }
}
