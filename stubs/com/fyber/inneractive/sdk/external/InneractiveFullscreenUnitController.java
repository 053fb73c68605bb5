// Stand-in for the Fyber (DT Exchange) SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** show plays the loaded ad once: impression, reward (when a rewarded listener is set), dismissed. */
public class InneractiveFullscreenUnitController extends InneractiveUnitControllerBase<InneractiveFullscreenAdEventsListener> {
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public void addContentController(InneractiveFullscreenVideoContentController controller) {}
    public void setRewardedListener(InneractiveFullScreenAdRewardedListener l) { rewardedListener = l; }
    public boolean isAvailable() { return spot != null && spot.isReady(); }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InneractiveFullscreenAdEventsListener l = eventsListener;
            if (spot == null || !spot.isReady()) {
                if (l != null) l.onAdEnteredErrorState(spot, new AdDisplayError("Ad is not ready"));
                return;
            }
            spot.consume();
            if (l instanceof InneractiveFullscreenAdEventsListenerWithImpressionData)
                ((InneractiveFullscreenAdEventsListenerWithImpressionData) l).onAdImpression(spot, new ImpressionData("fyber-" + spot.getRequestedSpotId()));
            else if (l != null) l.onAdImpression(spot);
            if (rewardedListener != null) rewardedListener.onAdRewarded(spot);
            if (l != null) l.onAdDismissed(spot);
        });
    }
}
