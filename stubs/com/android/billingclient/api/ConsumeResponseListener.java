package com.android.billingclient.api;

/** Stand-in for Play Billing's listener for a consume request (see BillingClient). */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
