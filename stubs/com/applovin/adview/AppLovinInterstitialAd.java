// Stand-in for com.applovin.adview.AppLovinInterstitialAd (an ad SDK: its ad service is not rebuilt): only the members this project calls.
// The dialog shows an ad on the main thread: adDisplayed, videoPlaybackBegan, videoPlaybackEnded (fully
// watched), adHidden.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener display;
            private AppLovinAdVideoPlaybackListener playback;

            @Override public void setAdDisplayListener(AppLovinAdDisplayListener listener) { display = listener; }

            @Override public void setAdClickListener(AppLovinAdClickListener listener) {}

            @Override public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) { playback = listener; }

            @Override public void showAndRender(AppLovinAd ad) {
                new Handler(Looper.getMainLooper()).post(() -> play(ad, display, playback));
            }
        };
    }

    static void play(AppLovinAd ad, AppLovinAdDisplayListener display, AppLovinAdVideoPlaybackListener playback) {
        if (display != null) display.adDisplayed(ad);
        if (playback != null) {
            playback.videoPlaybackBegan(ad);
            playback.videoPlaybackEnded(ad, 100, true);
        }
        if (display != null) display.adHidden(ad);
    }
}
