/*
 * Shows a banner on gameplay, finds the MaxAdView by walking the activity's view tree, and checks
 * that it becomes visible, then not. find is a depth-first search that returns the first MaxAdView
 * it meets, or null if the tree holds none.
 */
package in.mellavo.admon.src.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;

import in.mellavo.admon.src.AdmonTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    @Test
    public void bannerIsShownOnTheGameScreenAndHidden() {
        AdmonTestApp app = AdmonTestApp.startWithAds();
        assertTrue(Mediation.showAnyAdAvailableNative(2, "gameplay", ""));
        // The idle lets the view changes from the show reach the tree before it is searched.
        app.idle(1);
        MaxAdView banner = find(app.activity.getWindow().getDecorView());
        assertNotNull(banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(Mediation.hideBannerNative("gameplay", ""));
        app.idle(1);
        // Any state but VISIBLE passes, so hiding may leave the view either INVISIBLE or GONE.
        assertTrue(banner.getVisibility() != View.VISIBLE);
    }

    private static MaxAdView find(View v) {
        if (v instanceof MaxAdView) return (MaxAdView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MaxAdView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
