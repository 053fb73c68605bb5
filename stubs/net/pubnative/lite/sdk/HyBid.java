// Stand-in for the Verve HyBid SDK (not served): only the members this project calls.
package net.pubnative.lite.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class HyBid {
    public interface InitialisationListener {
        void onInitialisationFinished(boolean success);
    }

    private static boolean initialized;
    private static final UserDataManager userDataManager = new UserDataManager();

    /**
     * Succeeds on any non-empty token and ignores the application, unlike the real SDK.
     */
    public static void initialize(String appToken, Application application, InitialisationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = appToken != null && !appToken.isEmpty();
            if (listener != null) listener.onInitialisationFinished(initialized);
        });
    }

    public static boolean isInitialized() { return initialized; }
    public static UserDataManager getUserDataManager() { return userDataManager; }
}
