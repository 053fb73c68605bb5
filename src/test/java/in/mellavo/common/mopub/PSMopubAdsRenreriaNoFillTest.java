/*
 * Runs the legacy layer with renreria mediation against a local HTTP server whose waterfall config
 * offers an interstitial that cannot load. The test counts interstitial request tracking scripts
 * to check the retry timing. tearDown stops the server after each test, including failed ones.
 */
package in.mellavo.common.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import mobi.renreria.sdk.LocalServer;
import mobi.renreria.sdk.SdkTestSupportKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** With the mediation type "renreria", an interstitial that the in-house SDK cannot fill. */
@RunWith(RobolectricTestRunner.class)
public class PSMopubAdsRenreriaNoFillTest {
    private LocalServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private static long requests(LegacyAdsHost host) {
        // Each load attempt records one request tracking script, so the count equals the number of
        // attempts.
        return host.js.stream().filter(s -> s.contains("ad_tracking_aq:interstitial:request:")).count();
    }

    @Test
    public void aFailedLoadIsReportedToTheGameAndRetriedAfterABackOff() {
        LegacyAdsHost host = new LegacyAdsHost(PSMopubAds.AD_MEDIATION_RENRERIA);
        SdkTestSupportKt.sdkHost(host.activity);
        // the placement's only ad unit is of a network whose adapter the app lacks
        String config = PSMopubAdsRenreriaTest.config(PSMopubAdsRenreriaTest.placement(11, "WB0ITcontE_", "INTERSTITIAL", "Smaato"));
        // Paths starting with /api/waterfall get 200 and the config; every other path gets 204
        // with an empty body.
        server = new LocalServer((path, body) -> path.startsWith("/api/waterfall") ? new Pair<>(200, config) : new Pair<>(204, ""));
        // Set before init, so the first load already talks to the local server.
        SdkTestSupportKt.useLocalServer(server);

        PSMopubAds.init(host.activity);
        host.waitFor("adsObj.updatePlacementLoadStatus", "\"success\":false,\"adUnitName\":\"INTERSTITIAL\"");
        // Showing fails because nothing loaded.
        assertFalse(PSMopubAds.showPlacement("INTERSTITIAL", "home", ""));
        assertEquals(1, requests(host));
        // the first retry waits two seconds
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one second of looper time, no second request has gone out yet.
        assertEquals(1, requests(host));
        // waitUntil runs up to 1500 rounds of 20 ms sleep and 20 ms of looper time, until the
        // second attempt appears.
        assertTrue(LegacyAdsHost.waitUntil(() -> requests(host) == 2));
    }
}
