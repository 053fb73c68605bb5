package in.mellavo.admon.src.admonNetwork.max;

import static org.junit.Assert.assertTrue;

import in.mellavo.admon.src.AdmonTestApp;
import in.mellavo.admon.src.controller.Mediation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MAX hands a custom network the server parameters its waterfall gives: DraraTix starts with its app id and fills the game's interstitial. */
@RunWith(RobolectricTestRunner.class)
public class DraraTixWaterfallTest {
    @Test
    public void theGamesInterstitialFillsThroughTheDraraTixAdapterStartedWithItsAppId() {
        // MAX's configuration for the interstitial unit Dart gives: DraraTix, with the network's app id
        System.setProperty("applovin.waterfalls", "it-unit=DraraTix|com.draratix.android.DraraTixMaxAdapter|inter|app_id=1000201301");
        AdmonTestApp app = AdmonTestApp.startWithAds();
        assertTrue(Mediation.isAnyAdAvailableNative(1, "gameplay", false));
        boolean fromDraraTix = false;
        for (String s : app.js) fromDraraTix |= s.startsWith("trackObj.processNativeTracking('ad_tracking_max:interstitial:load:") && s.contains(":DraraTix@");
        assertTrue(app.js.toString(), fromDraraTix);
    }
}
