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
    public void grantAndRevokeReachTheAdSdksAndTheGame() {
        AdmonTestApp app = AdmonTestApp.start();
        Mediation.grantConsents();
        app.idle(1);
        assertTrue(AppLovinPrivacySettings.getHasUserConsent());
        assertFalse(AppLovinPrivacySettings.getDoNotSell());
        assertTrue(Mediation.getInstance().getConsentStatusFlag());

        app.js.clear();
        Mediation.revokeConsents();
        app.idle(1);
        assertFalse(AppLovinPrivacySettings.getHasUserConsent());
        assertTrue(AppLovinPrivacySettings.getDoNotSell());
        assertFalse(Mediation.getInstance().getConsentStatusFlag());
        assertEquals(1, app.calls("psPrivacyObj.setCurrentConsentStatus").size());
    }
}
