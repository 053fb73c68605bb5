// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/** Keeps a buffer of loaded interstitials per preload id and refills it after each poll. */
public class InterstitialAdPreloader {
    private static final Map<String, Deque<InterstitialAd>> buffers = new HashMap<>();
    private static final Map<String, PreloadConfiguration> configs = new HashMap<>();
    private static final Map<String, PreloadCallbackV2> callbacks = new HashMap<>();

    /**
     * This always returns true, and the buffer is refilled on the next main-thread turn with ads
     * made locally. Unlike the real preloader, no network load happens, so onAdFailedToPreload is
     * never called.
     */
    public static synchronized boolean start(String preloadId, PreloadConfiguration config, PreloadCallbackV2 callback) {
        buffers.put(preloadId, new ArrayDeque<>());
        configs.put(preloadId, config);
        callbacks.put(preloadId, callback);
        fill(preloadId);
        return true;
    }

    private static void fill(String preloadId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (InterstitialAdPreloader.class) {
                Deque<InterstitialAd> q = buffers.get(preloadId);
                PreloadConfiguration c = configs.get(preloadId);
                if (q == null || c == null) return;
                while (q.size() < Math.max(1, c.getBufferSize())) {
                    q.add(new InterstitialAd(c.getAdUnitId(), c.getAdRequest().cpm(c.getAdUnitId())));
                    PreloadCallbackV2 cb = callbacks.get(preloadId);
                    if (cb != null) cb.onAdPreloaded(preloadId, new ResponseInfo("preload-" + preloadId));
                }
            }
        });
    }

    public static synchronized boolean isAdAvailable(String preloadId) {
        Deque<InterstitialAd> q = buffers.get(preloadId);
        return q != null && !q.isEmpty();
    }

    public static synchronized int getNumAdsAvailable(String preloadId) {
        Deque<InterstitialAd> q = buffers.get(preloadId);
        return q == null ? 0 : q.size();
    }

    public static synchronized InterstitialAd pollAd(String preloadId) {
        Deque<InterstitialAd> q = buffers.get(preloadId);
        InterstitialAd ad = q == null ? null : q.poll();
        if (ad != null) {
            if (q.isEmpty() && callbacks.get(preloadId) != null) callbacks.get(preloadId).onAdsExhausted(preloadId);
            fill(preloadId);
        }
        return ad;
    }

    public static synchronized void destroy(String preloadId) {
        buffers.remove(preloadId); configs.remove(preloadId); callbacks.remove(preloadId);
    }
}
