// Stand-in for Vungle SDK 6's com.vungle.warren.Vungle (only the members the project calls).
// init succeeds for a non-empty app id; a load answers on the main thread (an error before init
// or for an empty placement); a played ad fires onAdStart, onAdViewed, onAdRewarded and onAdEnd;
// the bid token is built from the app id and the package name.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    static Context context;
    private static String appId;
    private static final Set<String> placements = new LinkedHashSet<>();
    static final Set<String> loaded = new HashSet<>();
    private static Consent consentStatus;
    private static Consent ccpaStatus;

    public static void init(String appId, Context context, InitCallback callback, VungleSettings settings) {
        Vungle.context = context.getApplicationContext();
        MAIN.post(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.onError(new VungleException(VungleException.INVALID_APP_ID));
            } else {
                Vungle.appId = appId;
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() { return appId != null; }

    public static Collection<String> getValidPlacements() { return placements; }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) { consentStatus = status; }

    public static Consent getConsentStatus() { return consentStatus; }

    public static void updateCCPAStatus(Consent status) { ccpaStatus = status; }

    public static Consent getCCPAStatus() { return ccpaStatus; }

    static String key(String placementId, String markup) { return placementId + "|" + markup; }

    static void load(String placementId, String markup, LoadAdCallback callback) {
        MAIN.post(() -> {
            if (!isInitialized()) {
                callback.onError(placementId, new VungleException(VungleException.VUNGLE_NOT_INTIALIZED));
            } else if (placementId == null || placementId.isEmpty()) {
                callback.onError(placementId, new VungleException(VungleException.PLACEMENT_NOT_FOUND));
            } else {
                placements.add(placementId);
                loaded.add(key(placementId, markup));
                callback.onAdLoad(placementId);
            }
        });
    }

    public static void loadAd(String placementId, String markup, AdConfig config, LoadAdCallback callback) {
        load(placementId, markup, callback);
    }

    public static boolean canPlayAd(String placementId, String markup) {
        return loaded.contains(key(placementId, markup));
    }

    public static void playAd(String placementId, String markup, AdConfig config, PlayAdCallback callback) {
        if (!loaded.remove(key(placementId, markup))) {
            MAIN.post(() -> callback.onError(placementId, new VungleException(VungleException.NO_SERVE)));
            return;
        }
        // Nothing is displayed, and the reward comes even for non-rewarded placements; the real
        // SDK plays the creative and rewards only rewarded placements.
        MAIN.post(() -> {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, false);
            callback.onAdEnd(placementId);
        });
    }

    public static String getAvailableBidTokens(Context context) {
        // The real SDK returns an opaque encoded token, not a readable string like this.
        return isInitialized() ? "vungle-token:" + appId + ":" + context.getPackageName() : null;
    }
}
