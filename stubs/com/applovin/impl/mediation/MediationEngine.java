// Stand-in for the AppLovin MAX SDK (an ad SDK: its ad service is not rebuilt): the part of MAX that fills an ad unit.
// Each ad unit gets its waterfall from this configuration, the stand-in of MAX's dashboard:
// the JVM property applovin.waterfalls ("adUnitId=Network Name|adapter.ClassName|placementId[|key=value&...];...",
// the optional last part being the network's server parameters beside placement_id, e.g. app_id)
// or setNetwork(). A unit names a custom network (MAX creates the adapter by its class name and
// loads through it), or NO_FILL; units not named are filled at once by the stand-in itself.
// Each load is answered at a price taken from the request: its CPM floor, else the unit's own
// price held under its CPM ceiling (the ad's extra parameters), the unit's own price being
// derived from its id.
package com.applovin.impl.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediationEngine {
    public static final String NO_FILL = "NO_FILL";
    public static final String OWN_NETWORK = "AppLovin";
    /** The extra parameters that carry a request's CPM floor and ceiling. */
    public static final String FLOOR = "jC7Fp", CEILING = "mCv4b";
    /** How long the stand-in's own full-screen ads stay on screen. */
    public static final long FULLSCREEN_PLAY_MILLIS = 5_000;
    public static final long REWARDED_PLAY_MILLIS = 15_000;

    private static final Map<String, String[]> networks = new HashMap<>();
    private static final Set<String> initializedAdapters = new HashSet<>();
    private static boolean propertyRead;
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** Names the network that fills an ad unit: NO_FILL, or a custom network's name, adapter class and placement id. */
    public static synchronized void setNetwork(String adUnitId, String networkName, String adapterClassName, String placementId) {
        networks.put(adUnitId, new String[]{networkName, adapterClassName, placementId, ""});
    }

    public static synchronized void reset() {
        networks.clear(); initializedAdapters.clear(); propertyRead = true;
    }

    private static synchronized String[] networkFor(String adUnitId) {
        if (!propertyRead) {
            propertyRead = true;
            String p = System.getProperty("applovin.waterfalls", "");
            for (String entry : p.split(";")) {
                int eq = entry.indexOf('=');
                if (eq <= 0) continue;
                String[] v = entry.substring(eq + 1).split("\\|", -1);
                networks.put(entry.substring(0, eq).trim(), new String[]{v[0], v.length > 1 ? v[1] : "", v.length > 2 ? v[2] : "", v.length > 3 ? v[3] : ""});
            }
        }
        return networks.get(adUnitId);
    }

    public static void post(Runnable r) { main.post(r); }

    /** The ad server's answer to a load comes after its round trip in real time, as over the network. */
    private static void answer(Runnable r) {
        // Every load is answered after a fixed 200 ms here, while MAX's answer time depends on the
        // real network round trip.
        Thread trip = new Thread(() -> {
            try { Thread.sleep(200); } catch (InterruptedException e) { return; }
            main.post(r);
        });
        trip.setDaemon(true);
        trip.start();
    }

    /** The revenue of one impression (USD) that a load of the unit with these extra parameters is answered at. */
    public static double price(String adUnitId, Map<String, String> extras) {
        double floor = number(extras.get(FLOOR)), ceiling = number(extras.get(CEILING));
        double own = 0.5 + ((adUnitId.hashCode() & 0x7fffffff) % 451) / 100.0;
        return (floor > 0 ? floor : ceiling > 0 ? Math.min(ceiling, own) : own) / 1000;
    }

    private static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The ad a failed show reports when nothing was loaded. */
    public static Ad emptyAd(MaxAdFormat format, String adUnitId) {
        return new Ad(format, adUnitId, "", "", 0, null, null, System.currentTimeMillis());
    }

    /** What a load hands back to the ad object: the ad, or the error. */
    public interface LoadCallback {
        void onLoaded(Ad ad);
        void onFailed(MaxError error);
    }

    /** The events of a shown ad, in the order the mediated network fires them. */
    public interface ShowCallback {
        void onDisplayed();
        void onDisplayFailed(MaxError error);
        void onClicked();
        void onRewarded(MaxReward reward);
        void onHidden();
    }

    /** Loads a full-screen ad (interstitial, app open or rewarded) for the unit, at the revenue given. */
    public static void loadFullscreen(String adUnitId, MaxAdFormat format, double revenue, Activity activity, LoadCallback cb) {
        // A unit holds at most one network here, so one failure ends the load, whereas a MAX
        // waterfall falls through to its next network in order.
        String[] net = networkFor(adUnitId);
        long start = System.currentTimeMillis();
        if (net == null) { answer(() -> cb.onLoaded(new Ad(format, adUnitId, OWN_NETWORK, adUnitId, revenue, null, null, start))); return; }
        if (NO_FILL.equals(net[0])) { answer(() -> cb.onFailed(noFill(net[0], start))); return; }
        MaxAdapter adapter = createAdapter(net[1], activity);
        if (adapter == null) { post(() -> cb.onFailed(error(MaxAdapterError.INVALID_CONFIGURATION, net[0], start))); return; }
        Params params = new Params(adUnitId, net[2], net[3]);
        initialize(adapter, net[1], params, activity, () -> {
            if (format == MaxAdFormat.REWARDED && adapter instanceof MaxRewardedAdapter) {
                ((MaxRewardedAdapter) adapter).loadRewardedAd(params, activity, new RewardedRelay(null) {
                    @Override public void onRewardedAdLoaded() { cb.onLoaded(new Ad(format, adUnitId, net[0], net[2], revenue, adapter, params, start)); }
                    @Override public void onRewardedAdLoadFailed(MaxAdapterError e) { cb.onFailed(withWaterfall(e, net[0], start)); }
                });
            } else if (format != MaxAdFormat.REWARDED && adapter instanceof MaxInterstitialAdapter) {
                ((MaxInterstitialAdapter) adapter).loadInterstitialAd(params, activity, new InterstitialRelay(null) {
                    @Override public void onInterstitialAdLoaded() { cb.onLoaded(new Ad(format, adUnitId, net[0], net[2], revenue, adapter, params, start)); }
                    @Override public void onInterstitialAdLoadFailed(MaxAdapterError e) { cb.onFailed(withWaterfall(e, net[0], start)); }
                });
            } else {
                cb.onFailed(error(MaxAdapterError.INVALID_CONFIGURATION, net[0], start));
            }
        });
    }

    /** Loads a banner (ad view) for the unit at the revenue given; a custom network's view is handed back with the ad. */
    public static void loadAdView(String adUnitId, MaxAdFormat format, double revenue, Activity activity, LoadCallback cb, ShowCallback events) {
        String[] net = networkFor(adUnitId);
        long start = System.currentTimeMillis();
        if (net == null) { answer(() -> cb.onLoaded(new Ad(format, adUnitId, OWN_NETWORK, adUnitId, revenue, null, null, start))); return; }
        if (NO_FILL.equals(net[0])) { answer(() -> cb.onFailed(noFill(net[0], start))); return; }
        MaxAdapter adapter = createAdapter(net[1], activity);
        if (!(adapter instanceof MaxAdViewAdapter)) { post(() -> cb.onFailed(error(MaxAdapterError.INVALID_CONFIGURATION, net[0], start))); return; }
        Params params = new Params(adUnitId, net[2], net[3]);
        initialize(adapter, net[1], params, activity, () -> ((MaxAdViewAdapter) adapter).loadAdViewAd(params, format, activity, new MaxAdViewAdapterListener() {
            @Override public void onAdViewAdLoaded(View adView) { onAdViewAdLoaded(adView, null); }
            @Override public void onAdViewAdLoaded(View adView, Bundle extraInfo) {
                Ad ad = new Ad(format, adUnitId, net[0], net[2], revenue, adapter, params, start);
                ad.view = adView;
                cb.onLoaded(ad);
            }
            @Override public void onAdViewAdLoadFailed(MaxAdapterError e) { cb.onFailed(withWaterfall(e, net[0], start)); }
            @Override public void onAdViewAdDisplayed() { events.onDisplayed(); }
            @Override public void onAdViewAdDisplayFailed(MaxAdapterError e) { events.onDisplayFailed(e); }
            @Override public void onAdViewAdClicked() { events.onClicked(); }
            @Override public void onAdViewAdHidden() { events.onHidden(); }
            // Expand and collapse events are dropped in this stub, so a banner listener's
            // onAdExpanded and onAdCollapsed never fire, unlike MAX, which forwards them from the
            // adapter.
            @Override public void onAdViewAdExpanded() {}
            @Override public void onAdViewAdCollapsed() {}
        }));
    }

    /**
     * Shows a loaded full-screen ad. The stand-in's own ads display at once and close when they
     * have played (a rewarded video rewards at its end, just before it closes).
     */
    public static void show(Ad ad, Activity activity, ShowCallback cb) {
        if (ad.adapter == null) {
            post(cb::onDisplayed);
            main.postDelayed(() -> {
                if (ad.format == MaxAdFormat.REWARDED) cb.onRewarded(MaxRewardImpl.createDefault());
                cb.onHidden();
            }, ad.format == MaxAdFormat.REWARDED ? REWARDED_PLAY_MILLIS : FULLSCREEN_PLAY_MILLIS);
        } else if (ad.format == MaxAdFormat.REWARDED) {
            ((MaxRewardedAdapter) ad.adapter).showRewardedAd(ad.params, activity, new RewardedRelay(cb));
        } else {
            ((MaxInterstitialAdapter) ad.adapter).showInterstitialAd(ad.params, activity, new InterstitialRelay(cb));
        }
    }

    private static MaxAdapter createAdapter(String className, Context context) {
        try {
            Class<?> c = Class.forName(className);
            return (MaxAdapter) c.getConstructor(AppLovinSdk.class).newInstance(AppLovinSdk.getInstance(context));
        } catch (Exception e) {
            return null;
        }
    }

    private static void initialize(MaxAdapter adapter, String className, Params params, Activity activity, Runnable then) {
        if (initializedAdapters.contains(className)) { post(then); return; }
        adapter.initialize(params, activity, (status, message) -> {
            initializedAdapters.add(className);
            post(then);
        });
    }

    private static MaxError noFill(String network, long start) {
        return error(MaxAdapterError.NO_FILL, network, start);
    }

    private static MaxError error(MaxAdapterError base, String network, long start) {
        return withWaterfall(new MaxAdapterError(base.getCode(), base.getMessage()), network, start);
    }

    private static MaxError withWaterfall(MaxAdapterError e, String network, long start) {
        MaxAdapterError copy = new MaxAdapterError(e.getCode(), e.getMessage(), e.getThirdPartySdkErrorCode(), e.getThirdPartySdkErrorMessage());
        copy.setWaterfall(new Waterfall(network, false, System.currentTimeMillis() - start));
        return copy;
    }

    static class InterstitialRelay implements MaxInterstitialAdapterListener {
        private final ShowCallback cb;
        InterstitialRelay(ShowCallback cb) { this.cb = cb; }
        @Override public void onInterstitialAdLoaded() {}
        @Override public void onInterstitialAdLoaded(Bundle extraInfo) { onInterstitialAdLoaded(); }
        @Override public void onInterstitialAdLoadFailed(MaxAdapterError error) {}
        @Override public void onInterstitialAdDisplayed() { if (cb != null) cb.onDisplayed(); }
        @Override public void onInterstitialAdDisplayFailed(MaxAdapterError error) { if (cb != null) cb.onDisplayFailed(error); }
        @Override public void onInterstitialAdClicked() { if (cb != null) cb.onClicked(); }
        @Override public void onInterstitialAdHidden() { if (cb != null) cb.onHidden(); }
    }

    static class RewardedRelay implements MaxRewardedAdapterListener {
        private final ShowCallback cb;
        RewardedRelay(ShowCallback cb) { this.cb = cb; }
        @Override public void onRewardedAdLoaded() {}
        @Override public void onRewardedAdLoaded(Bundle extraInfo) { onRewardedAdLoaded(); }
        @Override public void onRewardedAdLoadFailed(MaxAdapterError error) {}
        @Override public void onRewardedAdDisplayed() { if (cb != null) cb.onDisplayed(); }
        @Override public void onRewardedAdDisplayFailed(MaxAdapterError error) { if (cb != null) cb.onDisplayFailed(error); }
        @Override public void onRewardedAdClicked() { if (cb != null) cb.onClicked(); }
        @Override public void onRewardedAdHidden() { if (cb != null) cb.onHidden(); }
        @Override public void onUserRewarded(MaxReward reward) { if (cb != null) cb.onRewarded(reward); }
    }

    static class Params implements MaxAdapterResponseParameters, MaxAdapterInitializationParameters {
        private final String adUnitId, placementId, serverParameters;
        Params(String adUnitId, String placementId, String serverParameters) {
            this.adUnitId = adUnitId; this.placementId = placementId; this.serverParameters = serverParameters;
        }
        @Override public String getAdUnitId() { return adUnitId; }
        @Override public String getThirdPartyAdPlacementId() { return placementId; }
        @Override public Bundle getServerParameters() {
            Bundle b = new Bundle();
            b.putString("placement_id", placementId);
            for (String pair : serverParameters.split("&")) if (pair.indexOf('=') > 0) b.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            return b;
        }
        @Override public Boolean hasUserConsent() { return AppLovinPrivacySettings.getHasUserConsent(); }
        @Override public Boolean isAgeRestrictedUser() { return AppLovinPrivacySettings.getAgeRestricted(); }
        @Override public Boolean isDoNotSell() { return AppLovinPrivacySettings.getDoNotSell(); }
    }

    static class Waterfall implements MaxAdWaterfallInfo {
        private final String network;
        private final boolean loaded;
        private final long latency;
        Waterfall(String network, boolean loaded, long latency) { this.network = network; this.loaded = loaded; this.latency = latency; }
        /**
         * The waterfall name and test name are fixed here, whereas MAX reports the name and test
         * group of the waterfall configured for the unit.
         */
        @Override public String getName() { return "Default Waterfall"; }
        @Override public String getTestName() { return "control"; }
        @Override public long getLatencyMillis() { return latency; }
        /**
         * Only the one network tried is listed in this stub, whereas MAX lists every network in
         * the waterfall, including ones not attempted, each with its load state and latency.
         */
        @Override public List<MaxNetworkResponseInfo> getNetworkResponses() {
            return Collections.singletonList(new MaxNetworkResponseInfo() {
                @Override public AdLoadState getAdLoadState() { return loaded ? AdLoadState.AD_LOADED : AdLoadState.FAILED_TO_LOAD; }
                @Override public MaxMediatedNetworkInfo getMediatedNetwork() {
                    return () -> network;
                }
                // Credentials are always an empty bundle here, whereas MAX gives the network's
                // credentials from the ad unit's configuration.
                @Override public Bundle getCredentials() { return new Bundle(); }
                @Override public long getLatencyMillis() { return latency; }
            });
        }
        @Override public String toString() { return "MaxAdWaterfallInfo{name=" + getName() + ", testName=" + getTestName() + "}"; }
    }

    /** A filled ad. */
    public static class Ad implements MaxAd {
        final MaxAdFormat format;
        final String adUnitId, networkName, networkPlacement;
        final double revenue;
        final MaxAdapter adapter;
        final Params params;
        final Waterfall waterfall;
        public View view;
        String placement;

        Ad(MaxAdFormat format, String adUnitId, String networkName, String networkPlacement, double revenue, MaxAdapter adapter, Params params, long start) {
            this.format = format; this.adUnitId = adUnitId; this.networkName = networkName;
            this.networkPlacement = networkPlacement; this.revenue = revenue; this.adapter = adapter; this.params = params;
            this.waterfall = new Waterfall(networkName, true, System.currentTimeMillis() - start);
        }

        public void setPlacement(String placement) { this.placement = placement; }
        @Override public MaxAdFormat getFormat() { return format; }
        @Override public String getAdUnitId() { return adUnitId; }
        @Override public String getNetworkName() { return networkName; }
        @Override public String getNetworkPlacement() { return networkPlacement; }
        @Override public String getPlacement() { return placement; }
        /**
         * The creative id is built from the unit id here, not taken from the served creative as
         * MAX does.
         */
        @Override public String getCreativeId() { return "creative-" + adUnitId; }
        @Override public String getAdReviewCreativeId() { return getCreativeId(); }
        @Override public double getRevenue() { return revenue; }
        /**
         * Revenue precision is always "exact" in this stub, whereas MAX may also report
         * "publisher_defined", "estimated" or "undefined", depending on how the revenue was
         * obtained.
         */
        @Override public String getRevenuePrecision() { return "exact"; }
        /**
         * Every key gives the default value here, whereas MAX looks the key up in the ad's server
         * response.
         */
        @Override public String getAdValue(String key, String defaultValue) { return defaultValue; }
        @Override public MaxAdWaterfallInfo getWaterfall() { return waterfall; }
        @Override public String toString() { return "MaxAd{adUnitId=" + adUnitId + ", format=" + format.getLabel() + ", network=" + networkName + "}"; }
    }
}
