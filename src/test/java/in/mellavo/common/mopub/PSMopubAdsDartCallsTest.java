/*
 * Calls the legacy ad layer's Dart handler directly, with ironSource or renreria mediation, and
 * checks what reaches the SDKs and the game script. The dart helper builds a "mopub" MethodCall
 * whose arguments hold the action under "a" plus key-value pairs. The tests cover when a loaded
 * interstitial is really reloaded, how the consent string is parsed and applied to ironSource, and
 * the in-house layer's starting consent status.
 */
package in.mellavo.common.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.renreria.PSRenreriaAds;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Dart's calls to the legacy layer (ironSource mediation): forced reloads and the user's consent choice. */
@RunWith(RobolectricTestRunner.class)
public class PSMopubAdsDartCallsTest {
    /**
     * The interstitial unit as Dart describes it, passed as the adUnit argument of the retry
     * calls.
     */
    private static final String INTERSTITIAL = "{\"sequence\":2,\"name\":\"INTERSTITIAL\",\"mopubAdType\":1,\"psAdType\":1,"
            + "\"adUnitId\":\"YOUR_AD_UNIT_ID\",\"trackP\":\"interstitial\",\"trackG\":\"mopub_vi_tablet\",\"trackC\":\"\"}";

    private static boolean dart(String action, String... keyValues) {
        Map<String, Object> args = new HashMap<>();
        args.put("a", action);
        // Reads the arguments two at a time; a trailing key without a value is dropped because the
        // loop needs i + 1 < length.
        for (int i = 0; i + 1 < keyValues.length; i += 2) args.put(keyValues[i], keyValues[i + 1]);
        return PSMopubAds.handleDartCall(new MethodCall("mopub", args));
    }

    @Test
    public void aLoadedInterstitialIsReloadedOnlyWhenTheRetryIsForced() {
        LegacyAdsHost host = new LegacyAdsHost(PSMopubAds.AD_MEDIATION_IRON_SOURCE);
        PSMopubAds.init(host.activity);
        // Waits for the first successful load, so the retries below meet an ad that is already
        // loaded.
        host.waitFor("adsObj.updatePlacementLoadStatus", "\"success\":true,\"adUnitName\":\"INTERSTITIAL\"");

        host.js.clear();
        assertTrue(dart("retryAdLoad", "adUnit", INTERSTITIAL));
        // Three seconds of looper time with no load status shows that the plain retry left the
        // loaded ad alone.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(host.js.toString(), host.called("adsObj.updatePlacementLoadStatus", "INTERSTITIAL"));

        assertTrue(dart("retryAdLoadForced", "adUnit", INTERSTITIAL));
        // Only the forced retry brings a new successful load report.
        host.waitFor("adsObj.updatePlacementLoadStatus", "\"success\":true,\"adUnitName\":\"INTERSTITIAL\"");
        // the load's result clears the forced flag
        assertFalse(AdsGameSpecific.adLoadForced.get("INTERSTITIAL"));
    }

    @Test
    public void onlyTheExactOptOutRevokesConsentOnBothSdksAndTheGameIsTold() {
        LegacyAdsHost host = new LegacyAdsHost(PSMopubAds.AD_MEDIATION_IRON_SOURCE);
        // The exact string "true" opts out: consent is revoked and do_not_sell is set to "true".
        assertTrue(dart("updateMopubConsentStatus", "optedOut", "true", "optReason", "settings"));
        assertFalse(IronSource.getConsent());
        assertEquals("true", IronSource.getMetaData("do_not_sell"));
        // The game is told the status and the reason joined by a colon, here "1:settings".
        host.waitFor("psPrivacyObj.updateUserChosenConsentStatusToGame", "1:settings");

        host.js.clear();
        // "TRUE" in capitals is not an opt-out, so consent is granted, do_not_sell becomes
        // "false", and the game is told "0:settings".
        assertTrue(dart("updateMopubConsentStatus", "optedOut", "TRUE", "optReason", "settings"));
        assertTrue(IronSource.getConsent());
        assertEquals("false", IronSource.getMetaData("do_not_sell"));
        host.waitFor("psPrivacyObj.updateUserChosenConsentStatusToGame", "0:settings");
    }

    @Test
    public void theInHouseLayerRevokesConsentWhileTheGameHasNoneStored() {
        LegacyAdsHost host = new LegacyAdsHost(PSMopubAds.AD_MEDIATION_RENRERIA);
        // a new game: its privacy policy is not accepted; PSRenreriaAds.init applies this status first
        PSRenreriaAds.updateConsentStatus();
        // The status reaches the script as the quoted '0'.
        host.waitFor("psPrivacyObj.setCurrentConsentStatus", "'0'");
    }
}
