package in.mellavo.admon.src;

import in.mellavo.Util;
import in.mellavo.admon.src.controller.Mediation;

import io.flutter.plugin.common.MethodCall;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the host does (AppActivity, then the delayed mediation init), records every
 * script call, and plays the parts of the consent dialog and of Dart that the jobs need. The
 * mediation keeps its state for the process, as on a device, so tests share one started app.
 */
public final class AdmonTestApp {
    public final List<String> js = new ArrayList<>();
    private static ActivityController<AppActivity> started;
    public final ActivityController<AppActivity> controller;
    public final AppActivity activity;

    private AdmonTestApp() {
        Cocos2dxJavascriptJavaBridge.listener = js::add;
        if (started == null) started = Robolectric.buildActivity(AppActivity.class).create().start();
        controller = started;
        activity = controller.get();
        Util.setInitJSComplete();
        // As getIsMultiMediationEnabled does at its first call; a no-op unless a call that came
        // before any activity existed (another test's) left the ads SDK unstarted.
        Mediation.getInstance().getFeatureController().getAdsSdk().initialize();
        idle(2);
    }

    /** App started; nothing granted yet. */
    public static AdmonTestApp start() {
        return new AdmonTestApp();
    }

    /** App started, consent granted and the ad units Dart computed applied: ads load. */
    public static AdmonTestApp startWithAds() {
        AdmonTestApp app = new AdmonTestApp();
        Mediation.grantConsents();
        app.idle(2);
        app.dart("unitsComputed", "adUnits", "{\"INTERSTITIAL\":\"it-unit\",\"VIDEO_1\":\"rv-unit-1\",\"VIDEO_2\":\"rv-unit-2\",\"BANNER\":\"bn-unit\"}");
        app.idle(5);
        return app;
    }

    public void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** A call on the Flutter method channel's "mediation" route. */
    public boolean dart(String action, String... keyValues) {
        Map<String, Object> args = new HashMap<>();
        args.put("a", action);
        for (int i = 0; i + 1 < keyValues.length; i += 2) args.put(keyValues[i], keyValues[i + 1]);
        boolean result = Mediation.getInstance().handleDartCall(new MethodCall("mediation", args));
        idle(1);
        return result;
    }

    /** The script calls made to the given function. */
    public List<String> calls(String function) {
        List<String> out = new ArrayList<>();
        for (String s : js) if (s.startsWith(function + "(")) out.add(s);
        return out;
    }
}
