// Stand-in for the Visa Checkout SDK's Profile (renamed com.pelvinex.checkout; a payment service, not served
// here): the name the checkout is shown under.
package com.pelvinex.checkout;

public final class Profile {
    final String displayName;

    public Profile(String displayName) {
        this.displayName = displayName;
    }
}
