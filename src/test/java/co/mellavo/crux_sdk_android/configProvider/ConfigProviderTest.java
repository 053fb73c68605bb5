/*
 * Checks that the shared config keeps the first GlobalSettings it was given: a second
 * initialiseSDKConfig call with different values leaves the original object in place.
 */
package co.mellavo.crux_sdk_android.configProvider;

import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigProviderTest {
    @Test
    public void theSharedConfigKeepsTheSettingsGivenBeforeItWasBuilt() {
        GlobalSettings first = new GlobalSettings("14", "android");
        ConfigProvider.Companion.initialiseSDKConfig(first);
        assertSame(first, ConfigProvider.Companion.getInstance().getConfig().getG());
        ConfigProvider.Companion.initialiseSDKConfig(new GlobalSettings("15", "ios"));
        // assertSame checks identity, so this passes only if the second settings object was never
        // stored.
        assertSame(first, ConfigProvider.Companion.getInstance().getConfig().getG());
    }
}
