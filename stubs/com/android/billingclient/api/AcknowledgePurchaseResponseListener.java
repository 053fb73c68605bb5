package com.android.billingclient.api;

/** Stand-in for Play Billing's listener for an acknowledge request (see BillingClient). */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
