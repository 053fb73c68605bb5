/*
 * Checks that an interstitial routed by MAX to PSCustomAdapter2 fails while the adapter has no
 * configuration, and that the unit recovers once the stubbed MediationEngine stops routing to it.
 * A second test checks PSPlacementIdData's two timestamps after a load is marked.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.impl.mediation.MediationEngine;

import in.mellavo.admon.src.AdmonTestApp;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.model.PSPlacementIdData;
import in.mellavo.admon.src.controller.Mediation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomAdapterTest {
    @Test
    public void maxLoadsThroughTheCustomAdapterWhichRefusesUntilItsConfigIsLoaded() {
        AdmonTestApp app = AdmonTestApp.startWithAds();
        // MAX's configuration names the custom network for the unit; MAX creates the adapter by class name
        String unitId = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName("INTERSTITIAL").getAdUnitId();
        // Routes this unit's loads to the custom adapter with placement "ps-placement-1". The ad
        // already loaded is shown first, so only the reload after its close goes through the
        // adapter.
        MediationEngine.setNetwork(unitId, "PS Custom Network 2", PSCustomAdapter2.class.getName(), "ps-placement-1");
        app.js.clear();
        assertTrue(Mediation.showAnyAdAvailableNative(1, "gameplay", ""));
        // Six idle seconds cover the show, the close and the reload's failure reaching the script.
        app.idle(6);
        // the reload after the close goes through PSCustomAdapter2 and ECAEventManager: no config, so NOT_INITIALIZED
        boolean notInitialized = false;
        for (String s : app.js) notInitialized |= s.contains("interstitial:load_fail") && s.contains("code=-5204");
        assertTrue(notInitialized);
        assertFalse(Mediation.isAnyAdAvailableNative(1, "gameplay", false));
        // Clearing the routing sends later loads back to the default network. The seventy seconds
        // let a retry after the failure run and fill.
        MediationEngine.reset();
        app.idle(70);
        assertTrue(Mediation.isAnyAdAvailableNative(1, "gameplay", false));
    }

    @Test
    public void aLoadedPlacementHasNoFailureTime() {
        PSPlacementIdData data = new PSPlacementIdData("ps-placement-1");
        data.setLoadedAt();
        assertEquals(0, data.getLoadFailedAt());
        assertTrue(data.getLoadedAt() > 0);
    }
}
