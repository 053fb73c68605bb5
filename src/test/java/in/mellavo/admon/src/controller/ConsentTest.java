/*
 * Follows consent from the start-up dialog through Dart's revoke and grant calls. After each one
 * it checks the AppLovin privacy settings and the mediation's own consent flag, and after the
 * revoke the script's status update. Each app.dart call idles a second, so the checks see effects
 * that were posted to the looper.
 */
package in.mellavo.admon.src.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinPrivacySettings;

import in.mellavo.admon.src.AdmonTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    @Test
    public void theStartsConsentAndDartsRevokeAndGrantReachTheAdSdksAndTheGame() {
        // the user accepts the consent layer shown at the start
        AdmonTestApp app = AdmonTestApp.start();
        assertTrue(AppLovinPrivacySettings.getHasUserConsent());
        assertFalse(AppLovinPrivacySettings.getDoNotSell());
        assertTrue(Mediation.getInstance().getConsentStatusFlag());

        app.js.clear();
        assertTrue(app.dart("revokeAllConsents"));
        assertFalse(AppLovinPrivacySettings.getHasUserConsent());
        assertTrue(AppLovinPrivacySettings.getDoNotSell());
        assertFalse(Mediation.getInstance().getConsentStatusFlag());
        // The record was cleared just before the revoke, so this counts only the update the revoke
        // caused.
        assertEquals(1, app.calls("psPrivacyObj.setCurrentConsentStatus").size());

        assertTrue(app.dart("grantAllConsents"));
        assertTrue(AppLovinPrivacySettings.getHasUserConsent());
        assertTrue(Mediation.getInstance().getConsentStatusFlag());
    }
}
