package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for Play Billing's purchase: the store's purchase JSON (orderId, productId,
 * purchaseToken, developerPayload, purchaseState 0 when paid, acknowledged) and the store's
 * signature over it, as given; nothing here checks the signature.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    /** Set by the stand-in store when it acknowledges the purchase. */
    boolean acknowledged;

    public static final class PurchaseState {
        public static final int PURCHASED = 0;
    }

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        json = new JSONObject(originalJson);
        acknowledged = json.optBoolean("acknowledged");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(json.optString("productId"));
        return skus;
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
