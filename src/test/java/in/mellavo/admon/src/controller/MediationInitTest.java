/*
 * Checks what the process-wide start leaves behind: MAX initialised, a default ad unit under each
 * of five names, and Dart's configLoaded call passed on to the script. The second test checks that
 * the single-mediation choice and its DecisionMaker stay the same across repeated reads.
 */
package in.mellavo.admon.src.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import in.mellavo.admon.src.model.DecisionMaker;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;

import in.mellavo.admon.src.AdmonTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationInitTest {
    @Test
    public void appStartAndConsentInitialiseMaxWithTheDefaultAdUnits() {
        // the consent the user gives at the start starts MAX
        AdmonTestApp app = AdmonTestApp.start();
        assertTrue(AppLovinSdk.getInstance(null).isInitialized());
        for (String name : new String[]{"INTERSTITIAL", "BANNER", "VIDEO_1", "VIDEO_2", "RV_BACKFILL"}) {
            assertNotNull(name, Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(name));
        }
        // dart returns true only when the handler replies exactly "success true".
        assertTrue(app.dart("configLoaded"));
        assertFalse(app.calls("mediationObj.dartConfigLoaded").isEmpty());
    }

    @Test
    public void singleMediationIsChosenOnceForTheProcess() {
        AdmonTestApp.start();
        Mediation mediation = Mediation.getInstance();
        // The mode is read on both sides of getDecisionMaker, to show that fetching the decision
        // maker does not switch it.
        assertFalse(mediation.getIsMultiMediationEnabled());
        DecisionMaker first = mediation.getDecisionMaker();
        assertNotNull(first);
        assertFalse(mediation.getIsMultiMediationEnabled());
        // assertSame requires the very same instance, not merely an equal one.
        assertSame(first, mediation.getDecisionMaker());
    }
}
