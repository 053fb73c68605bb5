// Stand-in for the Fyber (DT Exchange) SDK (not served): only the members this project calls.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullscreenAdEventsListenerWithImpressionData extends InneractiveFullscreenAdEventsListener {
    void onAdImpression(InneractiveAdSpot ad, ImpressionData data);
}
