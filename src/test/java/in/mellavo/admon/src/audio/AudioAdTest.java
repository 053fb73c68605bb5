/*
 * Feeds the audio-ad controller two Dart calls, eligibility and mediation status, then shows an ad
 * and checks from the recorded script calls that the view callback comes before the close. audio()
 * builds the same JSON shape as AdmonTestApp.dart, but on the audioAds method with a methodName
 * key.
 */
package in.mellavo.admon.src.audio;

import static org.junit.Assert.assertTrue;

import in.mellavo.admon.src.AdmonTestApp;

import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AudioAdTest {
    /** Dart's call "audioAds" on the method channel, delivered to the handler the app registered. */
    private static void audio(AdmonTestApp app, String method, String... kv) {
        Map<String, Object> args = new HashMap<>();
        args.put("methodName", method);
        // Pairs the varargs as key then value; the i + 1 bound drops an odd trailing key.
        for (int i = 0; i + 1 < kv.length; i += 2) args.put(kv[i], kv[i + 1]);
        MethodChannel.deliverDartCall("in.mellavo.flutter.method", "audioAds", new JSONObject(args).toString());
        app.idle(2);
    }

    @Test
    public void odeeoAudioAdIsShownAndItsViewAndCloseReachTheScript() {
        AdmonTestApp app = AdmonTestApp.startWithAds();
        audio(app, "updateOdeeoAdsEligibilityNative", "isEligible", "true", "uiVariant", "1");
        audio(app, "updateMediationStatus", "sis", "1_0_0", "scl", "0");
        assertTrue(AudioAdController.isAdAvailableNative());
        // Clearing the record leaves only calls caused by this show, so indexOf finds its own view
        // and close.
        app.js.clear();
        AudioAdController.showAdNative("gameplay", 3, 1);
        app.idle(3);
        int view = app.js.indexOf("audioAdsObj.handleAfterAudioAdView('')");
        int close = app.js.indexOf("audioAdsObj.handleAfterAudioAdClose('')");
        assertTrue(view >= 0);
        // indexOf gives -1 when a call is absent, so close > view also proves the close was
        // recorded at all.
        assertTrue(close > view);
    }
}
