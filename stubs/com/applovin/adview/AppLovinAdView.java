// Stand-in for com.applovin.adview.AppLovinAdView (an ad SDK: its ad service is not rebuilt): only the members this project calls.
// A banner view that loads its zone through the SDK's ad service.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinSdk sdk;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.sdk = sdk;
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) { loadListener = listener; }

    public void setAdClickListener(AppLovinAdClickListener listener) {}

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {}

    public void loadNextAd() {
        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override public void adReceived(com.applovin.sdk.AppLovinAd ad) { if (loadListener != null) loadListener.adReceived(ad); }
            @Override public void failedToReceiveAd(int errorCode) { if (loadListener != null) loadListener.failedToReceiveAd(errorCode); }
        });
    }

    public void destroy() { loadListener = null; }
}
