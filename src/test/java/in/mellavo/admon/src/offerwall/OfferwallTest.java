/*
 * Exercises the offerwall against the Tapjoy SDK as the test app sets it up. Startup connects
 * Tapjoy and loads a wall. Showing the wall records view and close tracking scripts. A Dart
 * "offerwallSurfacingOpts" call sets a view threshold that changes which events a short showing
 * produces.
 */
package in.mellavo.admon.src.offerwall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tapjoy.Tapjoy;

import in.mellavo.admon.src.AdmonTestApp;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {
    @Test
    public void mediationInitConnectsTapjoyAndTheOfferwallCanBeShown() {
        AdmonTestApp app = AdmonTestApp.start();
        assertTrue(Tapjoy.isConnected());
        assertTrue(Offerwall.hasAnyOfferwall());
        app.js.clear();
        Offerwall.showAnyOfferwallAvailable();
        // Runs pending work so the wall's open and close callbacks have posted their tracking
        // scripts before they are checked.
        app.idle(2);
        assertTrue(app.js.contains("trackObj.processNativeTracking('ad_tracking_offerwall:offerwall:view:0@0@@0::tapjoy:::')"));
        assertTrue(app.js.contains("trackObj.processNativeTracking('ad_tracking_offerwall:offerwall:close:0@0@@0::tapjoy:::')"));
        // the wall is loaded again after it closes
        assertTrue(Offerwall.hasAnyOfferwall());
    }

    @Test
    public void aWallShownAndClosedWithinTheViewThresholdIsNoViewFail() {
        AdmonTestApp app = AdmonTestApp.start();
        Map<String, Object> args = new HashMap<>();
        args.put("method", "offerwallSurfacingOpts");
        args.put("thresholdForView", "3");
        // Sends the options through the same handler Dart uses, with thresholdForView as the
        // string "3", before the wall is shown.
        Offerwall.getInstance().handleOfferwallDartCall(new MethodCall("offerwall", args));
        app.js.clear();
        Offerwall.showAnyOfferwallAvailable();
        app.idle(5);
        assertTrue(app.js.contains("trackObj.processNativeTracking('ad_tracking_offerwall:offerwall:close:0@0@@0::tapjoy:::')"));
        // Searches the whole recorded list as one string, so a view_fail event is caught whatever
        // its other fields hold.
        assertFalse(app.js.toString().contains(":offerwall:view_fail:"));
    }
}
