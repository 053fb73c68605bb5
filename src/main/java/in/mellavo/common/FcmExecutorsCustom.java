package in.mellavo.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executors for push handling: one background thread for network work (image downloads), which
 * ends when idle.
 */
public class FcmExecutorsCustom {
    public static ExecutorService newNetworkIOExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> new Thread(r, "Firebase-Messaging-Network-Io"));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
