// Stand-in for the Visa Checkout SDK's VisaPaymentSummary (renamed com.pelvinex.checkout; a payment service, not
// served here): the outcome of a checkout, its status name ("payment.success" when paid) and call id.
package com.pelvinex.checkout;

public final class VisaPaymentSummary {
    private final String statusName;
    private final String callId;

    public VisaPaymentSummary(String statusName, String callId) {
        this.statusName = statusName;
        this.callId = callId;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getCallId() {
        return callId;
    }
}
