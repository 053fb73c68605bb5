/*
 * Application start-up that runs GameSpecific initialization, configures Adjust attribution and
 * session tracking, and then registers lifecycle callbacks. Those callbacks forward resume and
 * pause to Adjust and record the current activity.
 */
package in.mellavo.common;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;

import in.mellavo.GameSpecific;
import in.mellavo.GameSpecificApplication;

public class GameApplication extends GameSpecificApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        GameSpecific.initializePubnativeSDK(this);

        String appToken = "YOUR_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setAppSecret(0L, 0L, 0L, 0L, 0L);
        config.setUrlStrategy("url_strategy_india");
        // Returning false keeps Adjust from opening a received deferred deep link on its own.
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {
                return false;
            }
        });
        config.setOnSessionTrackingSucceededListener(
                (AdjustSessionSuccess succ) -> {
                    // Each successful Adjust session is logged as a counter with Adjust's message,
                    // device id and timestamp, plus the local time.
                    Track.trackCounter("pii_debug_adjust", "session_success", "" + succ.message, "" + succ.adid, "" + succ.timestamp, "" + PSUtil.getCurrentTimestamp(), "", "0", "");
                }
        );
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // The latest attribution is handed to PSUtil whenever Adjust reports a change.
                PSUtil.setAdjustUserAttribution(attribution);
            }
        });
        Adjust.onCreate(config);
        // Adjust measures sessions from onResume and onPause calls, and these app-wide callbacks
        // supply them for every activity.
        registerActivityLifecycleCallbacks(new CustomActivityLifecycleCallbacks());

    }

    private static final class CustomActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Each resumed activity becomes PSUtil's current activity.
            PSUtil.setCurrentActivity(activity);
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

}
