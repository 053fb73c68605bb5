package in.mellavo.admon.src.admonNetwork.max;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** MAX hands a custom network the server parameters its waterfall gives: DraraTix starts with its app id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DraraTixWaterfallTest {
    @Test
    public void anInterstitialFillsThroughTheDraraTixAdapterStartedWithItsAppId() {
        System.setProperty("applovin.waterfalls", "dx-it=DraraTix|com.draratix.android.DraraTixMaxAdapter|inter|app_id=1000201301");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        MaxInterstitialAd ad = new MaxInterstitialAd("dx-it", activity);
        ad.setListener(new MaxAdListener() {
            @Override public void onAdLoaded(MaxAd maxAd) { events.add("loaded " + maxAd.getNetworkName()); }
            @Override public void onAdLoadFailed(String adUnitId, MaxError error) { events.add("failed " + error.getMessage()); }
            @Override public void onAdDisplayed(MaxAd maxAd) { }
            @Override public void onAdHidden(MaxAd maxAd) { }
            @Override public void onAdClicked(MaxAd maxAd) { }
            @Override public void onAdDisplayFailed(MaxAd maxAd, MaxError error) { }
        });
        ad.loadAd();
        for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper();
        assertEquals(List.of("loaded DraraTix"), events);
    }
}
