// Stand-in for the Fyber (DT Exchange) SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullscreenAdEventsListenerWithImpressionData extends InneractiveFullscreenAdEventsListener {
    void onAdImpression(InneractiveAdSpot ad, ImpressionData data);
}
