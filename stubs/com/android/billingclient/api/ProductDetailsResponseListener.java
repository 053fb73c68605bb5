package com.android.billingclient.api;

/** Stand-in for Play Billing's listener for a product-details query (see BillingClient). */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
