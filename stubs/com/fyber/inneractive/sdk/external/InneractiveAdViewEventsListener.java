// Stand-in for the Fyber (DT Exchange) SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListener {
    void onAdImpression(InneractiveAdSpot ad);
    void onAdClicked(InneractiveAdSpot ad);
    void onAdWillCloseInternalBrowser(InneractiveAdSpot ad);
    void onAdWillOpenExternalApp(InneractiveAdSpot ad);
    void onAdEnteredErrorState(InneractiveAdSpot ad, InneractiveUnitController.AdDisplayError error);
    void onAdExpanded(InneractiveAdSpot ad);
    void onAdResized(InneractiveAdSpot ad);
    void onAdCollapsed(InneractiveAdSpot ad);
}
