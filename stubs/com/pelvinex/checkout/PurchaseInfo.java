// Stand-in for the Visa Checkout SDK's PurchaseInfo (renamed com.pelvinex.checkout; a payment service, not served
// here): what the checkout is for.
package com.pelvinex.checkout;

public final class PurchaseInfo {
    final String description;

    public PurchaseInfo(String description) {
        this.description = description;
    }
}
