// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;
import android.view.View;
import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxAdViewAdapterListener {
    void onAdViewAdLoaded(View adView);
    void onAdViewAdLoaded(View adView, Bundle extraInfo);
    void onAdViewAdLoadFailed(MaxAdapterError error);
    void onAdViewAdDisplayed();
    void onAdViewAdDisplayFailed(MaxAdapterError error);
    void onAdViewAdClicked();
    void onAdViewAdHidden();
    void onAdViewAdExpanded();
    void onAdViewAdCollapsed();
    default void onAdViewAdDisplayed(Bundle extraInfo) { onAdViewAdDisplayed(); }
    default void onAdViewAdDisplayFailed(MaxAdapterError error, Bundle extraInfo) { onAdViewAdDisplayFailed(error); }
    default void onAdViewAdClicked(Bundle extraInfo) { onAdViewAdClicked(); }
    default void onAdViewAdHidden(Bundle extraInfo) { onAdViewAdHidden(); }
    default void onAdViewAdExpanded(Bundle extraInfo) { onAdViewAdExpanded(); }
    default void onAdViewAdCollapsed(Bundle extraInfo) { onAdViewAdCollapsed(); }
}
