package in.mellavo.admon.src.audio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.evtavio.sdk.AdServerStandIn;

import in.WordSearch.WordBliss.R;
import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.AdmonTestApp;
import in.mellavo.admon.src.controller.Mediation;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** The skippable audio ad of the audio-ad SDK, chosen by the audio mediation, against a local ad server. */
@RunWith(RobolectricTestRunner.class)
public class EvtaVioAudioAdTest {
    private static void audio(String method, String... kv) {
        Map<String, Object> args = new HashMap<>();
        args.put("methodName", method);
        for (int i = 0; i + 1 < kv.length; i += 2) args.put(kv[i], kv[i + 1]);
        AudioAdController.getAudioAdControllerInstance().handleDartCall(new MethodCall("audioAds", args));
    }

    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + ": " + ShadowLog.getLogsForTag("WordBliss").stream().map(l -> l.msg).filter(m -> m != null && (m.contains("audioads: evtavio") || m.contains("audioAds: evtaVio"))).collect(Collectors.toList()));
            // device time keeps pace with real time, which the player's loading and playback threads run on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void skippableAdPlaysInTheGamesBannerUiAndItsViewAndCloseReachTheScript() throws Exception {
        AdServerStandIn server = new AdServerStandIn(5, 2, 201, false, true, "null");
        System.setProperty("evtavio.sessionBaseUrl", server.getBase());
        try {
            AdmonTestApp app = AdmonTestApp.startWithAds();
            app.controller.resume(); // in the foreground: an ad that starts in the background is paused at once
            ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.RESUMED);
            ((AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
            // the game's key for the audio-ad SDK (the shipped callback has none, which keeps the SDK off)
            Mediation.getInstance().gameSpecificAdmonCallback = new AdsGameSpecific() {
                @Override
                public String getEvtaVioApiKey() {
                    return "test-key";
                }
            };
            audio("updateOdeeoAdsEligibilityNative", "isEligible", "true", "uiVariant", "1");
            audio("updateMediationStatus", "sis", "0_1_0", "scl", "0");
            waitUntil("an audio ad", AudioAdController::isAdAvailableNative);
            app.js.clear();
            AudioAdController.showAdNative("gameplay", 3, 1);
            waitUntil("the ad's close", () -> !app.calls("audioAdsObj.handleAfterAudioAdClose").isEmpty());
            assertNotNull(app.activity.findViewById(R.id.ad_skip));
            int view = app.js.indexOf("audioAdsObj.handleAfterAudioAdView('')");
            assertTrue(app.js.toString(), view >= 0 && view < app.js.indexOf("audioAdsObj.handleAfterAudioAdClose('')"));
            assertTrue(server.paths("/v1/aaf/requests").size() == 1);
        } finally {
            server.stop();
        }
    }
}
