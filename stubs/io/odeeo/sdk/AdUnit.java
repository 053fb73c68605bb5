// Stand-in for the Odeeo audio-ad SDK (not served): only the members this project calls.
package io.odeeo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.odeeo.sdk.callbackData.ImpressionData;

import java.util.ArrayList;
import java.util.List;

/** An audio placement: available once the SDK is up; showAd plays it once (show, impression, reward, close). */
public class AdUnit {
    public enum PlacementType { AudioIconAd, RewardedAudioIconAd, Rewarded }
    public enum CloseReason { AdCompleted, AdRemovedByDev }
    public enum StateChangeReason { AudioSessionInterrupted, AppMovedToBackground, Other }
    public enum ErrorShowReason { NoAd, CurrentAdPlaying }

    private static final List<AdUnit> units = new ArrayList<>();

    private static class Data implements io.odeeo.sdk.callbackData.AdData {
        private final double ecpm;
        Data(double ecpm) { this.ecpm = ecpm; }
        @Override public double getECPM() { return ecpm; }
    }

    private final PlacementType placementType;
    private final AdListener listener;
    private final String placementId;
    private boolean available, playing, released;

    public AdUnit(Activity activity, PlacementType placementType, AdListener listener, String placementId) {
        this.placementType = placementType; this.listener = listener; this.placementId = placementId;
        units.add(this);
        // This stub fetches no ad: a unit becomes available as soon as the SDK is initialized,
        // always with an eCPM of 2.0.
        if (OdeeoSDK.isInitialized()) post(this::becomeAvailable);
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    static void onSdkInitialized() { for (AdUnit u : new ArrayList<>(units)) u.becomeAvailable(); }

    private void becomeAvailable() {
        if (released || available) return;
        available = true;
        if (listener != null) listener.onAvailabilityChanged(true, new Data(2.0));
    }

    public boolean isAdAvailable() { return available && !released; }
    public boolean isPlaying() { return playing; }
    /**
     * Empty bodies: this stub never places or sizes an icon.
     */
    public void setIconPosition(AdPosition.IconPosition position, int xOffset, int yOffset) {}
    public void setIconSize(int size) {}

    public void showAd() {
        // The whole ad runs in one posted task with no audio: show, impression, a reward for
        // rewarded types, an AdCompleted close, then availability again.
        post(() -> {
            if (listener == null) return;
            if (playing) { listener.onShowFailed(placementId, ErrorShowReason.CurrentAdPlaying, "An ad is playing"); return; }
            if (!isAdAvailable()) { listener.onShowFailed(placementId, ErrorShowReason.NoAd, "No ad available"); return; }
            available = false;
            playing = true;
            listener.onAvailabilityChanged(false, new Data(0));
            listener.onShow();
            listener.onImpression(new ImpressionData("odeeo-session", placementType, placementId, "US", 0.002));
            if (placementType == PlacementType.Rewarded || placementType == PlacementType.RewardedAudioIconAd) listener.onReward(1f);
            playing = false;
            listener.onClose(CloseReason.AdCompleted);
            post(this::becomeAvailable);
        });
    }

    public void removeAd() {
        if (!playing) return;
        playing = false;
        post(() -> { if (listener != null) listener.onClose(CloseReason.AdRemovedByDev); });
    }

    public void release() { released = true; units.remove(this); }
}
