package in.mellavo.common.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;

import kotlin.Pair;
import mobi.renreria.sdk.LocalServer;
import mobi.renreria.sdk.SdkTestSupportKt;
import mobi.renreria.sdk.publisher.RenreriaBannerAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The legacy ad layer with the mediation type "renreria": the in-house SDK's ads through PSMopubAds and PSRenreriaAds. */
@RunWith(RobolectricTestRunner.class)
public class PSMopubAdsRenreriaTest {
    private static final String CONFIG = config(placement(11, "WB0ITcontE_", "INTERSTITIAL", "AdMob"),
            placement(12, "WB0RVcontE_", "REWARD_VIDEO", "AdMob"), placement(13, "WB0BNcontE_", "BANNER", "AdMob"));

    private LocalServer server;

    /** The in-house SDK's config for the game's keys: the AdMob network and the given placements. */
    static String config(String... placements) {
        return "{\"id\":\"cfg-1\",\"publisherId\":42,\"country\":\"US\",\"preCacheSize\":1,\"ip\":\"10.0.0.1\","
                + "\"networks\":[{\"id\":1,\"adapterName\":\"AdMob\",\"adapterNetworkConfig\":{\"appId\":\"app\"}}],\"bidders\":[],"
                + "\"placements\":[" + String.join(",", placements) + "]}";
    }

    /** A placement whose waterfall has one ad unit of the network. */
    static String placement(int id, String name, String type, String network) {
        return "{\"id\":" + id + ",\"placementName\":\"" + name + "\",\"type\":\"" + type + "\",\"refresh\":30,\"hourlyCap\":null,"
                + "\"dailyCap\":null,\"rewardName\":null,\"rewardAmount\":null,\"rewardCallback\":null,\"waterfall\":{\"adUnits\":["
                + "{\"adUnitID\":\"ca-" + id + "\",\"adUnitName\":\"admob " + id + "\",\"network\":\"" + network + "\",\"priority\":1,\"cpmFloor\":1500000,"
                + "\"precision\":\"exact\",\"maxAdUnitResponseTimeOutMs\":5000,\"adUnitConfig\":{}}]},\"biddingEnabled\":false,"
                + "\"maxBidResponseTimeMs\":1000,\"minUpdateRateMillis\":1000,\"maxUpdateRateMillis\":10000,\"abTestId\":null,\"abTestGroup\":null}";
    }

    private static RenreriaBannerAdView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof RenreriaBannerAdView) return (RenreriaBannerAdView) v;
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void interstitialRewardedAndBannerLoadAndShowThroughTheLayer() {
        LegacyAdsHost host = new LegacyAdsHost(PSMopubAds.AD_MEDIATION_RENRERIA);
        SdkTestSupportKt.sdkHost(host.activity);
        server = new LocalServer((path, body) -> path.startsWith("/api/waterfall") ? new Pair<>(200, CONFIG) : new Pair<>(204, ""));
        SdkTestSupportKt.useLocalServer(server);

        PSMopubAds.init(host.activity);
        host.waitFor("adsObj.updatePlacementLoadStatus", "\"success\":true,\"adUnitName\":\"INTERSTITIAL\"");
        assertTrue(PSMopubAds.isPlacementAvailable("INTERSTITIAL"));
        assertTrue(PSMopubAds.showPlacement("INTERSTITIAL", "home", ""));
        host.waitFor("mediationObj.afterView", "\"name\":\"INTERSTITIAL\"");
        host.waitFor("adsObj.interstitialDismissed", "");

        // the SDK caches the video on its own; the layer's load asks it only when none is loaded
        assertTrue(PSMopubAds.loadMopubAdType(PSMopubAds.MOPUB_AD_TYPE_REWARDED, PSMopubAds.PS_AD_TYPE_REWARDED));
        assertTrue(LegacyAdsHost.waitUntil(() -> PSMopubAds.isPlacementAvailable("VIDEO_1")));
        assertTrue(PSMopubAds.showPlacement("VIDEO_1", "hint", ""));
        // the stand-in network's video closes at once, too soon for the reward; the next one loads
        host.waitFor("adsObj.rewardedVideoClosed", "");
        host.waitFor("adsObj.updatePlacementLoadStatus", "\"success\":true,\"adUnitName\":\"VIDEO_1\"");

        assertTrue(PSMopubAds.loadMopubAdType(PSMopubAds.MOPUB_AD_TYPE_BANNER, PSMopubAds.PS_AD_TYPE_BANNER));
        assertTrue(PSMopubAds.showPlacement("BANNER", "home", ""));
        // the SDK's banners report their shows only, so the banner is seen in its view
        ViewGroup bannerView = find(AdsGameSpecific.getFrameLayout());
        assertTrue(LegacyAdsHost.waitUntil(() -> bannerView.getChildCount() > 0));
        assertTrue(PSMopubAds.hidePlacement("BANNER", "game", ""));
        assertEquals(View.GONE, bannerView.getVisibility());

        // Dart's interstitial unit of the rewarded type loads the shared interstitial, again after each load
        PSMopubAds.updateAdUnitIdToUse(new AdUnit(2, "INTERSTITIAL", PSMopubAds.MOPUB_AD_TYPE_INTERSTITIAL, "ca-11",
                "interstitial", "mopub_vi_tablet", PSMopubAds.PS_AD_TYPE_REWARDED));
        for (int i = 0; i < 2; i++) {
            host.js.clear();
            AdsGameSpecific.adLoadForced.put("INTERSTITIAL", true); // asks the SDK although an ad is loaded
            PSMopubAds.loadAdForPlacement("INTERSTITIAL");
            host.waitFor("adsObj.updatePlacementLoadStatus", "\"adUnitName\":\"INTERSTITIAL\"");
        }
        // a Dart unit whose name has no forced-load flag: the loaded ad is kept
        PSMopubAds.updateAdUnitIdToUse(new AdUnit(2, "INTERSTITIAL_2", PSMopubAds.MOPUB_AD_TYPE_INTERSTITIAL, "ca-11",
                "interstitial", "mopub_vi_tablet", PSMopubAds.PS_AD_TYPE_INTERSTITIAL));
        assertTrue(LegacyAdsHost.waitUntil(() -> PSMopubAds.isPlacementAvailable("INTERSTITIAL")));
        PSMopubAds.loadAdForPlacement("INTERSTITIAL_2");
    }
}
