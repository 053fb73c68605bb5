// Stand-in for the Odeeo audio-ad SDK (not served): only the members this project calls.
package io.odeeo.sdk;

import io.odeeo.sdk.callbackData.AdData;
import io.odeeo.sdk.callbackData.ImpressionData;

public interface AdListener {
    void onAvailabilityChanged(boolean isAdAvailable, AdData adData);
    void onShow();
    void onShowFailed(String placementId, AdUnit.ErrorShowReason reason, String description);
    void onClick();
    void onClose(AdUnit.CloseReason closeReason);
    void onImpression(ImpressionData impressionData);
    void onMute(boolean isMuted);
    void onPause(AdUnit.StateChangeReason reason);
    void onResume(AdUnit.StateChangeReason reason);
    void onReward(float amount);
    void onRewardedPopupAppear();
    void onRewardedPopupClosed(AdUnit.CloseReason closeReason);
}
