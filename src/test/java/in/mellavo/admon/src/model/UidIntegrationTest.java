package in.mellavo.admon.src.model;

import static org.junit.Assert.assertTrue;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.StandInTls;
import in.mellavo.admon.src.AdmonTestApp;
import in.mellavo.admon.src.controller.Mediation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Issue 8 job 11: a consenting user in the UID2 experiment gets a UID2 token from the operator for the email's hash. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server, as in the launcher
public class UidIntegrationTest {
    @Test
    public void aConsentingUserInTheExperimentGetsAUid2TokenForTheHashedEmail() throws Exception {
        StandInTls.start("prod.uidapi.com");
        AdmonTestApp app = AdmonTestApp.start();
        // the game's experiment and runtime: variant 1, the token for AppLovin and InMobi
        Mediation.getInstance().gameSpecificAdmonCallback = new AdsGameSpecific() {
            @Override
            public int getExperimentVariant(String name) {
                return name.equals("admon_uid_integration") ? 1 : super.getExperimentVariant(name);
            }

            @Override
            public String getRuntimeData(String name) {
                return name.equals("admon_uid_integration_var1") ? "al|im:" : super.getRuntimeData(name);
            }

            @Override
            public String getUserEmail() {
                return " Player@Example.com ";
            }
        };
        Mediation.grantConsents();
        UidIntegration uid = UidIntegration.getUidIntegrationObj();
        for (int i = 0; i < 100 && !uid.isValidUidTokenAvailable(); i++) {
            app.idle(1);
            Thread.sleep(50);
        }
        assertTrue(uid.getUidToken("al"), uid.getUidToken("al").startsWith("AT-"));
        assertTrue(uid.getUidToken("mf").isEmpty());
    }
}
