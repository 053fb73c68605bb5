package in.mellavo.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors for push handling: one background thread for network work (image downloads).
 */
public class FcmExecutorsCustom {
    public static ExecutorService newNetworkIOExecutor() {
        return Executors.newSingleThreadExecutor();
    }
}
