package in.mellavo.admon.src;

import in.mellavo.Util;

import io.flutter.plugin.common.MethodChannel;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the host does (GameApplication from the manifest, then AppActivity created,
 * started and resumed; the script reports itself ready), with the user accepting the consent
 * layer shown at the start. Every script call is recorded, and tests play Dart's part. The
 * mediation keeps its state for the process, as on a device, so tests share one started app.
 */
public final class AdmonTestApp {
    public final List<String> js = new ArrayList<>();
    private static ActivityController<AppActivity> started;
    public final ActivityController<AppActivity> controller;
    public final AppActivity activity;

    private AdmonTestApp() {
        Cocos2dxJavascriptJavaBridge.listener = js::add;
        if (started == null) {
            started = Robolectric.buildActivity(AppActivity.class).setup();
            Util.setInitJSComplete();
        }
        controller = started;
        activity = controller.get();
        idle(2);
    }

    /** App started, the consent layer answered. */
    public static AdmonTestApp start() {
        return new AdmonTestApp();
    }

    /** App started and the ad units Dart computed applied: ads load. */
    public static AdmonTestApp startWithAds() {
        AdmonTestApp app = new AdmonTestApp();
        app.dart("unitsComputed", "adUnits", "{\"INTERSTITIAL\":\"it-unit\",\"VIDEO_1\":\"rv-unit-1\",\"VIDEO_2\":\"rv-unit-2\",\"BANNER\":\"bn-unit\",\"APP_OPEN\":\"ao-unit\"}");
        app.idle(5);
        return app;
    }

    /** Device time passes a second at a step, with a quarter second of real time for the ad servers' round trips. */
    public void idle(int seconds) {
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Dart's call "mediation" on the method channel, delivered to the handler the app registered. */
    public boolean dart(String action, String... keyValues) {
        Map<String, Object> args = new HashMap<>();
        args.put("a", action);
        for (int i = 0; i + 1 < keyValues.length; i += 2) args.put(keyValues[i], keyValues[i + 1]);
        String reply = MethodChannel.deliverDartCall("in.mellavo.flutter.method", "mediation", new JSONObject(args).toString());
        idle(1);
        return "success true".equals(reply);
    }

    /** The script calls made to the given function. */
    public List<String> calls(String function) {
        List<String> out = new ArrayList<>();
        for (String s : js) if (s.startsWith(function + "(")) out.add(s);
        return out;
    }
}
