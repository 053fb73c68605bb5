// Stand-in for the Tapjoy SDK (not served): only the members this project calls.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class Tapjoy {
    private static boolean connected;
    private static final Set<String> userTags = new HashSet<>();
    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();
    private static Activity activity;

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        post(() -> {
            if (sdkKey == null || sdkKey.isEmpty()) { if (listener != null) listener.onConnectFailure(); return; }
            // Any non-empty key connects here. Tapjoy checks the key with its servers and can
            // fail.
            connected = true;
            if (listener != null) listener.onConnectSuccess();
        });
        return true;
    }

    public static boolean isConnected() { return connected; }
    /**
     * This does nothing here. Tapjoy's setDebugEnabled turns on its debug logging.
     */
    public static void setDebugEnabled(boolean enabled) {}
    public static void activateInstallReferrerClient(Context context) {}
    public static void setActivity(Activity a) { activity = a; }
    public static void onActivityStart(Activity a) { activity = a; }
    public static void onActivityStop(Activity a) {}
    public static TJPrivacyPolicy getPrivacyPolicy() { return privacyPolicy; }
    public static TJPlacement getPlacement(String name, TJPlacementListener listener) { return new TJPlacement(activity, name, listener); }
    public static Set<String> getUserTags() { return userTags; }
    public static void clearUserTags() { userTags.clear(); }
    public static void addUserTag(String tag) { userTags.add(tag); }
    public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {}

    /** No offerwall currency service here: the balance is 0 once connected. */
    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        post(() -> {
            if (!connected) listener.onGetCurrencyBalanceResponseFailure("SDK not connected");
            else listener.onGetCurrencyBalanceResponse("coins", 0);
        });
    }
}
