// Stand-in for the Unity Ads SDK (not served): only the members this project calls.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/** Loads mark a placement ready; show plays it once: start, then complete. */
public class UnityAds {
    public enum UnityAdsInitializationError { INVALID_ARGUMENT }
    public enum UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT }
    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, VIDEO_PLAYER_ERROR, INVALID_ARGUMENT, NO_CONNECTION, ALREADY_SHOWING, INTERNAL_ERROR }
    public enum UnityAdsShowCompletionState { COMPLETED }
    public enum FinishState { ERROR, SKIPPED, COMPLETED }
    public enum UnityAdsError { SHOW_ERROR, INTERNAL_ERROR }

    private static boolean initialized;
    private static final Set<String> ready = new HashSet<>();

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        post(() -> {
            if (gameId == null || gameId.isEmpty()) { if (listener != null) listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Game id is empty"); return; }
            initialized = true;
            if (listener != null) listener.onInitializationComplete();
        });
    }

    public static boolean isInitialized() { return initialized; }

    // Unity Ads 3 calls (the in-house SDK's adapter): after initialize every non-empty placement is ready;
    // show(activity, placement) tells the added listeners start, then finish COMPLETED.
    private static final Set<IUnityAdsListener> listeners = new java.util.LinkedHashSet<>();
    public static void addListener(IUnityAdsListener listener) { listeners.add(listener); }
    public static void removeListener(IUnityAdsListener listener) { listeners.remove(listener); }
    /**
     * Unity Ads 3 reports a placement ready only once its ad is cached, not merely after
     * initialize.
     */
    public static boolean isReady(String placementId) { return initialized && placementId != null && !placementId.isEmpty(); }
    public static void show(Activity activity, String placementId) {
        boolean isReady = isReady(placementId);
        post(() -> {
            for (IUnityAdsListener l : new java.util.ArrayList<>(listeners)) {
                if (!isReady) { l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement is not ready"); continue; }
                l.onUnityAdsStart(placementId);
                l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> {
            if (!initialized) { if (listener != null) listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized"); return; }
            // Unity Ads can instead fail a load with NO_FILL or TIMEOUT.
            ready.add(placementId);
            if (listener != null) listener.onUnityAdsAdLoaded(placementId);
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        post(() -> {
            if (!initialized) { if (listener != null) listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, "Unity Ads is not initialized"); return; }
            if (!ready.remove(placementId)) { if (listener != null) listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement is not ready"); return; }
            if (listener == null) return;
            listener.onUnityAdsShowStart(placementId);
            // The ad ends at once as COMPLETED. Unity Ads reports SKIPPED when the user skips.
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }
}
