package in.mellavo.common.mopub;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        // the stand-in's video closes at once, too soon for the reward
        host.waitFor("adsObj.rewardedVideoClosed", "");

        assertTrue(PSMopubAds.loadMopubAdType(PSMopubAds.MOPUB_AD_TYPE_BANNER, PSMopubAds.PS_AD_TYPE_BANNER));
        host.waitFor("adsObj.updatePlacementLoadStatus", "\"success\":true,\"adUnitName\":\"BANNER\"");
        assertTrue(PSMopubAds.showPlacement("BANNER", "home", ""));
        assertTrue(PSMopubAds.hidePlacement("BANNER", "game", ""));
    }
}
