// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;
import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxInterstitialAdapterListener {
    void onInterstitialAdLoaded();
    void onInterstitialAdLoaded(Bundle extraInfo);
    void onInterstitialAdLoadFailed(MaxAdapterError error);
    void onInterstitialAdDisplayed();
    void onInterstitialAdDisplayFailed(MaxAdapterError error);
    void onInterstitialAdClicked();
    void onInterstitialAdHidden();
    default void onInterstitialAdDisplayed(Bundle extraInfo) { onInterstitialAdDisplayed(); }
    default void onInterstitialAdDisplayFailed(MaxAdapterError error, Bundle extraInfo) { onInterstitialAdDisplayFailed(error); }
    default void onInterstitialAdClicked(Bundle extraInfo) { onInterstitialAdClicked(); }
    default void onInterstitialAdHidden(Bundle extraInfo) { onInterstitialAdHidden(); }
}
