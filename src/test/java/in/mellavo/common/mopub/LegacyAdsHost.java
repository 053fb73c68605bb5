package in.mellavo.common.mopub;

import static org.junit.Assert.assertTrue;

import in.mellavo.AdsGameSpecific;
import in.mellavo.Util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import androidx.startup.AppInitializer;

import mobi.renreria.sdk.internal.common.AppStartupComponentInitialization;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The started app with a legacy ad layer's mediation type, recording every script call. */
final class LegacyAdsHost {
    final List<String> js = new CopyOnWriteArrayList<>();
    final AppActivity activity;

    LegacyAdsHost(String mediationType) {
        Cocos2dxJavascriptJavaBridge.listener = js::add;
        // the manifest's startup initializers, which a device runs as the process starts
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(AppStartupComponentInitialization.class);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Util.setInitJSComplete();
        AdsGameSpecific.mediationType = mediationType;
    }

    /** Waits for a script call to the function whose argument contains data. */
    void waitFor(String function, String data) {
        assertTrue(function + " " + data + " in " + js, waitUntil(() -> called(function, data)));
    }

    boolean called(String function, String data) {
        for (String s : js) if (s.startsWith(function + "(") && s.contains(data)) return true;
        return false;
    }

    /** Runs the main looper, letting the SDKs' IO threads and ad servers work, until the condition holds (30 s of device and real time at most). */
    static boolean waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return done.getAsBoolean();
    }
}
