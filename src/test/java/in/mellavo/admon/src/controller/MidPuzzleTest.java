/*
 * Makes the mid-puzzle ad eligible, shows it as type 5 on gameplay, and checks that the tracking
 * calls label its view and close mid_interstitial.
 */
package in.mellavo.admon.src.controller;

import static org.junit.Assert.assertTrue;

import in.mellavo.admon.src.AdmonTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidPuzzleTest {
    @Test
    public void midPuzzleAdShowsAnInterstitialUnitUnderItsOwnPlacement() {
        AdmonTestApp app = AdmonTestApp.startWithAds();
        Mediation.setMidPuzzleEligible();
        assertTrue(Mediation.isAnyAdAvailableNative(5, "gameplay", false));
        app.js.clear();
        assertTrue(Mediation.showAnyAdAvailableNative(5, "gameplay", ""));
        app.idle(6);
        boolean view = false, close = false;
        for (String s : app.js) {
            // The check uses contains because the tracking key sits inside a script call, after
            // its opening quote, which the pattern includes.
            view |= s.contains("'ad_tracking_max:mid_interstitial:view:gameplay");
            close |= s.contains("'ad_tracking_max:mid_interstitial:close:gameplay");
        }
        assertTrue(view);
        assertTrue(close);
    }
}
