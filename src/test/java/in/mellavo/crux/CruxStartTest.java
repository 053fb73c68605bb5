package in.mellavo.crux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.usercentrics.sdk.ui.UsercentricsBanner;
import com.usercentrics.sdk.ui.UsercentricsUserInteraction;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Collections;

import co.mellavo.crux_sdk_android.configProvider.ConfigProvider;
import in.mellavo.crux.compliance.ComplianceBridge;
import in.mellavo.Util;
import in.mellavo.admon.src.controller.Mediation;
import io.flutter.plugin.common.MethodChannel;

/** Consent from the program's start: Crux starts the config provider and the consent bridge, Dart's second layer reaches it. */
@RunWith(RobolectricTestRunner.class)
public class CruxStartTest {
    @Test
    public void theStartAsksForConsentAndTheSecondLayerAppliesItToTheAdSdks() {
        // The user leaves the first layer without answering: nothing is stored or applied.
        UsercentricsBanner.setNextInteraction(UsercentricsUserInteraction.NO_INTERACTION);
        startGame(true);
        Util.initJSComplete = true;
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, UsercentricsBanner.getShown());
        assertEquals("14", ConfigProvider.Companion.getInstance().getConfig().getG().getGid());
        assertFalse(Mediation.getInstance().getConsentChecked());

        // From the game's privacy screen (Dart) the user saves AppLovin only.
        UsercentricsBanner.setNextInteraction(UsercentricsUserInteraction.GRANULAR);
        UsercentricsBanner.setGranularAccepted(Collections.singleton("AppLovin"));
        assertEquals("success true", MethodChannel.deliverDartCall("in.mellavo.flutter.method", "showSecondLayer", "{}"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, UsercentricsBanner.getShown());
        assertTrue(Mediation.getInstance().getConsentChecked());
        assertTrue(Mediation.getInstance().getConsentStatusFlag());
        assertEquals("CP100", ComplianceBridge.getAppliedConsents().getTcString());
    }

    /** Starts the game with the CMP variant flag saved in its state (Game keeps it for the process). */
    static void startGame(boolean eligibleForCmp) {
        UsercentricsBanner.setShown(0);
        Cocos2dxLocalStorage.setContext(RuntimeEnvironment.getApplication());
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("bliss_native.json", "{\"isEligbleForCmp\":" + eligibleForCmp + "}");
        Robolectric.buildActivity(AppActivity.class).setup();
    }
}
