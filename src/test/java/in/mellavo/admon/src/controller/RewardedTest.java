/*
 * Shows rewarded videos on the hint placement and checks two outcomes: the reward when the video
 * has run long enough, and only the close when it has not. A third test checks the case where
 * every rewarded unit finds no fill and later recovers. Device time moves only through app.idle,
 * while the reward rule reads real time, so the first test also sleeps.
 */
package in.mellavo.admon.src.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.impl.mediation.MediationEngine;

import in.mellavo.admon.src.AdmonTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedTest {
    @Test
    public void videoWatchedLongEnoughGrantsTheReward() {
        AdmonTestApp app = AdmonTestApp.startWithAds();
        assertTrue(Mediation.isAnyAdAvailableNative(3, "hint", true));
        app.js.clear();
        assertTrue(Mediation.showAnyAdAvailableNative(3, "hint", ""));
        app.idle(1);
        // The reward rule reads the wall clock: the video must have run five seconds.
        sleep(5_100);
        // Fifteen looper seconds let the ad finish and close after the wall-clock wait.
        app.idle(15);
        assertEquals(1, app.calls("adsObj.grantVideoReward").size());
        // A granted reward is reported instead of the closed call, not as well as it.
        assertTrue(app.calls("adsObj.rewardedVideoClosed").isEmpty());
    }

    @Test
    public void videoClosedTooSoonOnlyReportsTheClose() {
        AdmonTestApp app = AdmonTestApp.startWithAds();
        app.js.clear();
        assertTrue(Mediation.showAnyAdAvailableNative(3, "hint", ""));
        // Sixteen looper seconds take only about four of real time, since idle sleeps a quarter
        // second per step. That is under the five the reward needs, so only the close is reported.
        app.idle(16);
        assertTrue(app.calls("adsObj.grantVideoReward").isEmpty());
        assertEquals(1, app.calls("adsObj.rewardedVideoClosed").size());
    }

    @Test
    public void showWithNothingLoadedAnswersFalseAndFailedLoadsAreRetried() {
        AdmonTestApp app = AdmonTestApp.startWithAds();
        for (String name : new String[]{"VIDEO_1", "VIDEO_2", "RV_BACKFILL"}) {
            String unitId = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(name).getAdUnitId();
            // NO_FILL routes each rewarded unit, the backfill included, to a network that never
            // fills.
            MediationEngine.setNetwork(unitId, MediationEngine.NO_FILL, "", "");
        }
        // the loaded videos are used up, and their reloads find no fill
        for (int i = 0; i < 3 && Mediation.showAnyAdAvailableNative(3, "hint", ""); i++) app.idle(16);
        // At most three shows succeed, one per unit already loaded. The loop stops at the first
        // refused show.
        assertFalse(Mediation.isAnyAdAvailableNative(3, "hint", true));
        assertFalse(Mediation.showAnyAdAvailableNative(3, "hint", ""));
        // failed loads are retried with a growing delay, so the videos come back once there is fill
        MediationEngine.reset();
        // The long idle is sized to outlast the retry delays that built up while the loads were
        // failing.
        app.idle(130);
        assertTrue(Mediation.isAnyAdAvailableNative(3, "hint", true));
    }

    /**
     * Restores the interrupt flag instead of throwing, so a cut-short wait shows up as a failed
     * reward assertion.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
