/*
 * Shows one loaded interstitial and checks, from the recorded script calls and the messages sent
 * to Dart, that it is viewed, its revenue reported, its close passed on and its unit reloaded.
 * Both records are cleared just before the show, so each count reflects only this show.
 */
package in.mellavo.admon.src.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.mellavo.admon.src.AdmonTestApp;

import io.flutter.plugin.common.BasicMessageChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    @Test
    public void loadedInterstitialIsShownItsRevenueTrackedAndItsCloseReachesTheScript() {
        AdmonTestApp app = AdmonTestApp.startWithAds();
        assertTrue(Mediation.isAnyAdAvailableNative(1, "gameplay", false));
        app.js.clear();
        BasicMessageChannel.SENT.clear();
        assertTrue(Mediation.showAnyAdAvailableNative(1, "gameplay", ""));
        // Six seconds cover the show, the ad's close and the reload request that follows.
        app.idle(6);
        assertEquals(1, app.calls("mediationObj.afterView").size());
        // the revenue goes to the script and to Dart
        assertEquals(1, app.calls("adjustRevenueObj.calculateAndUpdateAdRevenueFromImpressionMax").size());
        assertTrue(BasicMessageChannel.SENT.toString(), BasicMessageChannel.SENT.stream().anyMatch(m -> m.contains("\"action\":\"onImpressionReceived\"")));
        // Counts of exactly one mean a repeated close callback would fail the test as surely as a
        // missing one.
        assertEquals(1, app.calls("mediationObj.onInterstitialCloseCallback").size());
        assertEquals(1, app.calls("adsObj.interstitialDismissed").size());
        // the unit is loaded again after the close
        assertFalse(app.calls("adsObj.updatePlacementLoadStatus").isEmpty());
    }
}
