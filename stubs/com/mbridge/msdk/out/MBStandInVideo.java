// Part of the Mintegral ad SDK stand-in (not an SDK class): the load and play rules and the listener callbacks its
// video handlers share.
// A load answers on the main thread: loaded once the SDK is initialized, for a non-empty unit id and (for a
// bid) a non-empty bid; else a load failure. Playing fires onAdShow, onVideoComplete, onAdClose (complete view).
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;

import java.util.function.Supplier;

public class MBStandInVideo {
    public interface Callbacks {
        void loaded(MBridgeIds ids);

        void failed(MBridgeIds ids, String message);

        void played(MBridgeIds ids);

        void showFailed(MBridgeIds ids, String message);
    }

    /** A video handler's callbacks on its interstitial-video listener (the one set when each event comes). */
    public static Callbacks interstitialVideo(Supplier<InterstitialVideoListener> listener) {
        return new Callbacks() {
            @Override public void loaded(MBridgeIds ids) { InterstitialVideoListener l = listener.get(); if (l != null) { l.onLoadSuccess(ids); l.onVideoLoadSuccess(ids); } }

            @Override public void failed(MBridgeIds ids, String message) { InterstitialVideoListener l = listener.get(); if (l != null) l.onVideoLoadFail(ids, message); }

            @Override public void played(MBridgeIds ids) { InterstitialVideoListener l = listener.get(); if (l != null) { l.onAdShow(ids); l.onVideoComplete(ids); l.onAdClose(ids, new RewardInfo(true)); } }

            @Override public void showFailed(MBridgeIds ids, String message) { InterstitialVideoListener l = listener.get(); if (l != null) l.onShowFail(ids, message); }
        };
    }

    /** The same on a reward-video listener. */
    static Callbacks rewardVideo(Supplier<RewardVideoListener> listener) {
        return new Callbacks() {
            @Override public void loaded(MBridgeIds ids) { RewardVideoListener l = listener.get(); if (l != null) { l.onLoadSuccess(ids); l.onVideoLoadSuccess(ids); } }

            @Override public void failed(MBridgeIds ids, String message) { RewardVideoListener l = listener.get(); if (l != null) l.onVideoLoadFail(ids, message); }

            @Override public void played(MBridgeIds ids) { RewardVideoListener l = listener.get(); if (l != null) { l.onAdShow(ids); l.onVideoComplete(ids); l.onAdClose(ids, new RewardInfo(true)); } }

            @Override public void showFailed(MBridgeIds ids, String message) { RewardVideoListener l = listener.get(); if (l != null) l.onShowFail(ids, message); }
        };
    }

    private final MBridgeIds ids;
    private boolean ready;

    public MBStandInVideo(String placementId, String unitId) { ids = new MBridgeIds(placementId, unitId); }

    public void load(boolean bid, String adm, Callbacks callbacks) {
        MBridgeSDK.MAIN.post(() -> {
            if (callbacks == null) return;
            if (!MBridgeSDK.isInitialized()) callbacks.failed(ids, "SDK not initialized");
            else if (ids.getUnitId() == null || ids.getUnitId().isEmpty() || (bid && (adm == null || adm.isEmpty()))) callbacks.failed(ids, "no fill");
            else {
                ready = true;
                callbacks.loaded(ids);
            }
        });
    }

    public void show(Callbacks callbacks) {
        boolean wasReady = ready;
        ready = false;
        MBridgeSDK.MAIN.post(() -> {
            if (callbacks == null) return;
            if (wasReady) callbacks.played(ids);
            else callbacks.showFailed(ids, "no ad to show");
        });
    }
}
