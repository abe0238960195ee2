// Stand-in for the Visa Checkout SDK's ManualCheckoutSession (renamed com.pelvinex.checkout; a payment service,
// not served here): the caller's side of a checkout, told when it can be launched and what it came to.
package com.pelvinex.checkout;

public abstract class ManualCheckoutSession {
    public interface ManualCheckoutLaunchHandler {
        void launch();
    }

    public abstract void onReady(ManualCheckoutLaunchHandler launchHandler);

    public abstract void onResult(VisaPaymentSummary visaPaymentSummary);
}
