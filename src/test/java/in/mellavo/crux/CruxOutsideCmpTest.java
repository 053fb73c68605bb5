package in.mellavo.crux;

import static org.junit.Assert.assertEquals;

import com.usercentrics.sdk.ui.UsercentricsBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A player outside the CMP variant is never asked for consent at the start. */
@RunWith(RobolectricTestRunner.class)
public class CruxOutsideCmpTest {
    @Test
    public void aPlayerOutsideTheCmpVariantIsNotAsked() {
        CruxStartTest.startGame(false);
        assertEquals(0, UsercentricsBanner.getShown());
    }
}
