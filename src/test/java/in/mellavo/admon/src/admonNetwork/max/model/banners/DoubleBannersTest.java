package in.mellavo.admon.src.admonNetwork.max.model.banners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;

import in.mellavo.admon.AdmonMediation;
import in.mellavo.admon.AndroidData;
import in.mellavo.admon.TestAdmonConfig;
import in.mellavo.admon.features.doubleBanners.DoubleBanners;
import in.mellavo.admon.src.AdmonTestApp;
import in.mellavo.admon.src.controller.Mediation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Issue 9 job 11: two banners on a tablet, through the MAX banners the Java layer hands in. */
@RunWith(RobolectricTestRunner.class)
public class DoubleBannersTest {
    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static List<MaxAdView> visibleBanners(ViewGroup content) {
        List<MaxAdView> out = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof MaxAdView && v.getVisibility() == View.VISIBLE && ((MaxAdView) v).getAdUnitId().startsWith("db-unit")) out.add((MaxAdView) v);
        }
        return out;
    }

    @Test
    public void aTabletShowsTheTwoBestBannersSideBySideAndHidesThem() throws Exception {
        // the host enables the feature for tablets; banner variant 1 is in the first runtime set
        Map<String, String> runtimes = new HashMap<>();
        runtimes.put("admon_2_banner_on_tablets_set1", "1:0_0:0@0");
        runtimes.put("admon_2_banner_on_tablets_set2", "2:0_0:0@0");
        Map<String, Boolean> flags = new HashMap<>();
        flags.put("dbft", true);
        AndroidData.INSTANCE.setPlatformActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        CountDownLatch ready = new CountDownLatch(1);
        AdmonMediation.Companion.getInstance().initialize(new TestAdmonConfig(new HashMap<>(), runtimes, flags, true), new AdmonMediation.InitializationCallback() {
            @Override
            public void onSuccess() {
                ready.countDown();
            }

            @Override
            public void onError(Exception e) {
            }
        });
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        AdmonTestApp app = AdmonTestApp.startWithAds();
        DoubleBanners doubleBanners = AdmonMediation.Companion.getInstance().getFeatureController().getDoubleBanners();
        Mediation.getInstance().getFeatureController().initVariantDependentFeatures(true);
        waitUntil("the feature", doubleBanners::getIsFeatureEnabled);

        Map<String, String> units = new HashMap<>();
        units.put("BANNER_TABLET", "{\"banner_0\":\"db-unit-0\",\"banner_1\":\"db-unit-1\"}");
        doubleBanners.updateAdUnit(units);
        app.idle(1);
        doubleBanners.show();
        ViewGroup content = app.activity.findViewById(android.R.id.content);
        waitUntil("both banners", () -> visibleBanners(content).size() == 2);
        List<MaxAdView> shown = visibleBanners(content);
        int left = Gravity.BOTTOM | Gravity.LEFT, right = Gravity.BOTTOM | Gravity.RIGHT;
        assertEquals(left | right, ((FrameLayout.LayoutParams) shown.get(0).getLayoutParams()).gravity
                | ((FrameLayout.LayoutParams) shown.get(1).getLayoutParams()).gravity);

        assertTrue(doubleBanners.hide());
        app.idle(1);
        assertEquals(0, visibleBanners(content).size());
    }
}
