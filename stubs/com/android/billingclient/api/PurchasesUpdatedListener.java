package com.android.billingclient.api;

/** Stand-in for Play Billing's listener for the outcome of billing flows (see BillingClient). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
