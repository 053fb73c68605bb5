// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.applovin.mediation.ads;

import android.content.Context;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/** One rewarded ad object per ad unit id, as MAX hands out. */
public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Context context) { super(adUnitId, MaxAdFormat.REWARDED, context); }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) { return getInstance(adUnitId, null); }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) { ad = new MaxRewardedAd(adUnitId, context); instances.put(adUnitId, ad); }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) { this.listener = listener; }

    @Override public void destroy() { super.destroy(); synchronized (MaxRewardedAd.class) { instances.remove(getAdUnitId()); } }
}
