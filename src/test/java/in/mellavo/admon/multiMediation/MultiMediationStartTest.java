package in.mellavo.admon.multiMediation;

import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import in.mellavo.Util;
import in.mellavo.admon.src.controller.Mediation;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3 from the start: a device that holds what an earlier session left (the ad layer's
 * multi_mediation_flag setting, and the experiment and runtimes the script saved in its local
 * storage) starts the app in multi mediation; MAX and AdMob interstitials load and the one with
 * the highest CPM is shown, its revenue reported and its close reaching the script.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MultiMediationStartTest {
    private static final String EXPERIMENTS = "{\"arr\":[{\"expName\":\"admon_multi_mediation_v2\",\"chosenVariant\":\"1\"},"
            + "{\"expName\":\"admon_multi_mediation_banner_psg\",\"chosenVariant\":\"1\"},{\"expName\":\"admon_multi_mediation_inter_psg\",\"chosenVariant\":\"1\"}]}";
    // MAX first; banners and interstitials each cache a MAX and an AdMob unit, one second apart
    private static final String RUNTIME = "{\"rawRuntime\":{\"admon_multimed_var1\":\"MX_AM::-1:0:-1\","
            + "\"admon_multi_banner_set1\":\"1:0_0:MXBN0_AMBN0:1:1:30_30:30_30:-1:::::::\","
            + "\"admon_multi_inter_set1\":\"1:0_0:MXIT0_AMIT0:1:0:1.0_1.0:1.0:0.6:-1:1:0:0.6:1:::::1.0\"}}";

    private final List<String> js = new CopyOnWriteArrayList<>();

    @Test
    public void savedStateStartsMultiMediationAndShowsTheHighestCpmInterstitial() throws Exception {
        Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists("in.WordSearch.WordBliss-dataDir");
        Files.createDirectories(data.resolve("shared_prefs"));
        Files.writeString(data.resolve("shared_prefs/admon.xml"), "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map>\n    <string name=\"multi_mediation_flag\">1</string>\n</map>\n");
        Files.createDirectories(data.resolve("databases"));
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data.resolve("databases/jsb.sqlite").toFile(), null);
        db.execSQL("CREATE TABLE data(key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("INSERT INTO data VALUES (?, ?)", new Object[]{"bliss_experiments.json", EXPERIMENTS});
        db.execSQL("INSERT INTO data VALUES (?, ?)", new Object[]{"bliss_runtime.json", RUNTIME});
        db.close();

        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 2L << 30; // the device has memory to spare
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Cocos2dxJavascriptJavaBridge.listener = js::add;
        Robolectric.buildActivity(AppActivity.class).setup();
        Util.setInitJSComplete();

        assertTrue(Mediation.getInstance().getIsMultiMediationEnabled());
        waitFor(() -> js.contains("adsObj.updatePlacementLoadStatus('{\"success\":true,\"adUnitName\":\"MXIT0\"}')")
                && js.contains("adsObj.updatePlacementLoadStatus('{\"success\":true,\"adUnitName\":\"AMIT0\"}')"));
        assertTrue(Mediation.showAnyAdAvailableNative(1, "home", "{\"puzzleInfo\":\"p3\",\"itCallFromMainPuzzle\":true}"));
        waitFor(() -> js.contains("adsObj.interstitialDismissed('')"));
        // MAX's ad was priced above the AdMob unit's (which loads at its floor, none yet)
        assertTrue(js.toString(), js.stream().anyMatch(c -> c.startsWith("mediationObj.afterView(") && c.contains("\"name\":\"MXIT0\"")));
        // its revenue is reported: the impression-level tracking and Firebase's impression
        assertTrue(js.toString(), js.stream().anyMatch(c -> c.startsWith("trackObj.processNativeTracking('max_ilrd:")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("ad_impression_shown")
                && l.msg.contains("adunit_name=MXIT0 ") && l.msg.contains("publisher_revenue=0.00")));
    }

    /** Device time and real time pass together (the ad layer's coroutines keep real time). */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(1000);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(js.toString(), done.getAsBoolean());
    }
}
