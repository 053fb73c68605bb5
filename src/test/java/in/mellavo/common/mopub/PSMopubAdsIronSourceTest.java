package in.mellavo.common.mopub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The legacy ad layer with the mediation type "ironSource": ironSource's ads through PSMopubAds and PSIronSourceAds. */
@RunWith(RobolectricTestRunner.class)
public class PSMopubAdsIronSourceTest {
    @Test
    public void interstitialRewardedAndBannerLoadAndShowThroughTheLayer() {
        LegacyAdsHost host = new LegacyAdsHost(PSMopubAds.AD_MEDIATION_IRON_SOURCE);

        PSMopubAds.init(host.activity);
        host.waitFor("adsObj.updatePlacementLoadStatus", "\"success\":true,\"adUnitName\":\"INTERSTITIAL\"");
        assertTrue(PSMopubAds.showPlacement("INTERSTITIAL", "home", ""));
        host.waitFor("mediationObj.afterView", "\"name\":\"INTERSTITIAL\"");
        host.waitFor("adsObj.interstitialDismissed", "");

        host.waitFor("adsObj.updatePlacementLoadStatus", "\"success\":true,\"adUnitName\":\"VIDEO_1\"");
        assertTrue(PSMopubAds.loadMopubAdType(PSMopubAds.MOPUB_AD_TYPE_REWARDED, PSMopubAds.PS_AD_TYPE_REWARDED));
        assertTrue(PSMopubAds.showPlacement("VIDEO_1", "hint", ""));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the reward rule reads the wall clock: the video must have run five seconds
        sleep(5_100);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        host.waitFor("adsObj.grantVideoReward", "");
        assertFalse(host.called("adsObj.rewardedVideoClosed", ""));

        assertTrue(PSMopubAds.loadMopubAdType(PSMopubAds.MOPUB_AD_TYPE_BANNER, PSMopubAds.PS_AD_TYPE_BANNER));
        host.waitFor("adsObj.updatePlacementLoadStatus", "\"success\":true,\"adUnitName\":\"BANNER\"");
        assertTrue(PSMopubAds.showPlacement("BANNER", "home", ""));
        assertTrue(PSMopubAds.hidePlacement("BANNER", "game", ""));

        // Dart's interstitial unit of the rewarded type loads the one interstitial, again after each load
        PSMopubAds.updateAdUnitIdToUse(new AdUnit(2, "INTERSTITIAL", PSMopubAds.MOPUB_AD_TYPE_INTERSTITIAL, "is-11",
                "interstitial", "mopub_vi_tablet", PSMopubAds.PS_AD_TYPE_REWARDED));
        for (int i = 0; i < 2; i++) {
            host.js.clear();
            AdsGameSpecific.adLoadForced.put("INTERSTITIAL", true); // asks the SDK although an ad is ready
            PSMopubAds.loadAdForPlacement("INTERSTITIAL");
            host.waitFor("adsObj.updatePlacementLoadStatus", "\"adUnitName\":\"INTERSTITIAL\"");
        }
        // a Dart unit whose name has no forced-load flag: the ready ad is kept
        PSMopubAds.updateAdUnitIdToUse(new AdUnit(2, "INTERSTITIAL_2", PSMopubAds.MOPUB_AD_TYPE_INTERSTITIAL, "is-11",
                "interstitial", "mopub_vi_tablet", PSMopubAds.PS_AD_TYPE_INTERSTITIAL));
        PSMopubAds.loadAdForPlacement("INTERSTITIAL_2");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
