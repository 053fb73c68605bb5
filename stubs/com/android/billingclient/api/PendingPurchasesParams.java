package com.android.billingclient.api;

/** Stand-in for Play Billing's pending-purchases setting (the stand-in store has no pending purchases). */
public class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
