package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Billing's client (the store's billing service is a host, not rebuilt). It
 * connects at once. Product-details queries are answered from the store's listing of this app's
 * products, catalog.csv beside this file (read from the repository's root, where the start and
 * the tests run); ids it does not list are left out. Purchase queries list the purchases it
 * holds, which only a test's own {@link #holdPurchase} adds. Every billing flow ends unpaid, the
 * user cancelling. It acknowledges and consumes the purchases it holds. Every answer comes on the
 * main thread.
 */
public class BillingClient {
    private static final String CATALOG = "stubs/com/android/billingclient/api/catalog.csv";
    private static final int ITEM_NOT_OWNED = 8;
    private static final Map<String, Purchase> held = new LinkedHashMap<>();
    private static Map<String, String[]> catalog;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** A purchase the store holds for this user, as if it had been paid elsewhere: tests only. */
    public static synchronized void holdPurchase(Purchase purchase) {
        held.put(purchase.getPurchaseToken(), purchase);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            String[] line = catalog().get(p.id);
            if (line != null && line[1].equals(p.type)) {
                found.add(new ProductDetails(p.id, p.type, new BigDecimal(line[2]), line[3]));
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "The user cancelled the purchase."), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : held.values()) {
                String[] line = catalog().get(p.getSkus().get(0));
                if (line != null && line[1].equals(params.type)) found.add(p);
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result;
        synchronized (BillingClient.class) {
            result = owned(held.remove(params.token) != null);
        }
        main.post(() -> responseListener.onConsumeResponse(result, params.token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result;
        synchronized (BillingClient.class) {
            Purchase p = held.get(params.token);
            if (p != null) p.acknowledged = true;
            result = owned(p != null);
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult owned(boolean owned) {
        return owned ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(ITEM_NOT_OWNED, "The store holds no such purchase.");
    }

    /** The listing: product id to its line (id, type, price, currency, title). */
    private static synchronized Map<String, String[]> catalog() {
        if (catalog == null) {
            Map<String, String[]> lines = new HashMap<>();
            try {
                for (String line : Files.readAllLines(Paths.get(CATALOG))) {
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    String[] fields = line.split(",", 5);
                    lines.put(fields[0], fields);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            catalog = lines;
        }
        return catalog;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
