package in.mellavo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Calendar;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game's bridge to the script side and the small helpers the glue shares. Where
 * common/PSUtil does the same work, the call is handed on to it.
 */
public class Util {
    private static AppActivity activity;
    private static Context context;
    /** Set once the game's script has finished its start; script calls are refused before. */
    public static boolean initJSComplete = false;
    /** Last result of the host check (CheckHostAvailability writes it). */
    public static boolean isPingWorking = false;

    private static final String PING_HOST = "prod.game-server.example";

    public static void setActivity(AppActivity act) {
        activity = act;
        if (context == null) context = act;
    }

    public static void setContext(Context ctx) {
        context = ctx;
        PSUtil.setContext(ctx);
    }

    /** Called by the script once its start is done. */
    public static void setInitJSComplete() {
        initJSComplete = true;
    }

    /**
     * Builds fn('data') and evaluates it on the engine's thread. Returns false, without sending,
     * while the script is not ready, so callers can retry.
     */
    public static boolean sendJSCallBack(final String jsFunction, final String data) {
        if (!initJSComplete) {
            Log.i("WordBliss", "JS not ready, dropped: " + jsFunction);
            return false;
        }
        return evalOnGLThread(jsFunction, data);
    }

    /** Same as sendJSCallBack, for the objects that exist before the script's start is done. */
    public static void sendJSCallbackBeforeJSInit(String jsFunction, String data) {
        evalOnGLThread(jsFunction, data);
    }

    private static boolean evalOnGLThread(String jsFunction, String data) {
        if (activity == null) return false;
        String escaped = (data == null ? "" : data).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        final String script = jsFunction + "('" + escaped + "')";
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
        return true;
    }

    public static long getCurrentTimestampMs() {
        return PSUtil.getCurrentTimestampMs();
    }

    public static long getCurrentTimestamp() {
        return PSUtil.getCurrentTimestamp();
    }

    public static int getDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /** timestamp in seconds; true when it falls on today's local date. */
    public static boolean isTodaysTimestamp(long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp * 1000L);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /** Nothing on the Java side reads a start time, so none is kept. */
    public static void setAppStartTime() {
    }

    public static String getOsVersion() {
        return PSUtil.getOsVersion();
    }

    /** The major Android version, e.g. 12 for "12L" or "12.1"; 0 when it cannot be read. */
    public static int getOsVersionInInteger() {
        try {
            return Integer.parseInt(getOsVersion().split("[^0-9]")[0]);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getBuildVersion() {
        return PSUtil.getBuildVersion();
    }

    public static int getVersionCode() {
        return PSUtil.getVersionCode();
    }

    public static int getRandomIntInRange(int min, int max) {
        return PSUtil.getRandomIntInRange(min, max);
    }

    /** Odd version codes are staging builds (as the jsError/jsErrorStaging split reads them). */
    public static boolean isStaging() {
        return getVersionCode() % 2 != 0;
    }

    public static boolean isTablet() {
        return PSUtil.isTablet();
    }

    /** Share of CPU time in use over about 360 ms, 0..1, from /proc/stat; 0 when unreadable. */
    public static float readCpuUsage() {
        try {
            long[] a = readCpuTimes();
            Thread.sleep(360);
            long[] b = readCpuTimes();
            long total = b[0] - a[0];
            return total <= 0 ? 0 : (float) (b[1] - a[1]) / total;
        } catch (Exception e) {
            return 0;
        }
    }

    private static long[] readCpuTimes() throws Exception {
        try (RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r")) {
            String[] toks = reader.readLine().trim().split("\\s+");
            long idle = Long.parseLong(toks[4]);
            long total = 0;
            for (int i = 1; i < toks.length && i <= 7; i++) total += Long.parseLong(toks[i]);
            return new long[]{total, total - idle};
        }
    }

    private static File resolve(String dir, String name) {
        File base = (dir == null || dir.isEmpty()) ? context.getFilesDir()
                : (dir.startsWith("/") ? new File(dir) : new File(context.getFilesDir(), dir));
        return name == null ? base : new File(base, name);
    }

    /**
     * Fetches downloadURL into downloadStorage/fileName (under the files folder unless absolute)
     * on a background thread. A file whose size or MD5 does not match what was given is removed.
     */
    public static void downloadFile(final String downloadURL, final String downloadStorage, final String fileName,
                                    final String fileSize, final String fileMD5) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File out = resolve(downloadStorage, fileName);
                try {
                    out.getParentFile().mkdirs();
                    HttpURLConnection con = (HttpURLConnection) new URL(downloadURL).openConnection();
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    long size = 0;
                    try (InputStream in = con.getInputStream(); FileOutputStream fos = new FileOutputStream(out)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            fos.write(buf, 0, n);
                            md5.update(buf, 0, n);
                            size += n;
                        }
                    }
                    StringBuilder hex = new StringBuilder();
                    for (byte x : md5.digest()) hex.append(String.format("%02x", x));
                    boolean sizeOk = fileSize == null || fileSize.isEmpty() || Long.parseLong(fileSize) == size;
                    boolean md5Ok = fileMD5 == null || fileMD5.isEmpty() || fileMD5.equalsIgnoreCase(hex.toString());
                    if (!sizeOk || !md5Ok) {
                        out.delete();
                        Log.i("WordBliss", "Download check failed: " + fileName);
                    }
                } catch (Exception e) {
                    out.delete();
                    Analytics.logException(e);
                }
            }
        }).start();
    }

    public static void saveFileAs(String filePath, byte[] data) {
        try (FileOutputStream fos = new FileOutputStream(resolve(null, filePath))) {
            fos.write(data);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /** The names in the app's files folder (logged). */
    public static String[] getFileList() {
        String[] files = context.getFilesDir().list();
        if (files == null) files = new String[0];
        Log.i("WordBliss", "Files: " + String.join(",", files));
        return files;
    }

    /** Those who need the advertising id read it through PSUtil.getAdvertiserId; nothing is kept here. */
    public static void fetchAdvertiserDetails() {
    }

    /** Starts a host check and returns the last known result. */
    public static boolean isPingWorking() {
        new CheckHostAvailability().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PING_HOST);
        return isPingWorking;
    }

    public static void showMessage(String msg) {
        PSUtil.showMessage(msg);
    }

    public static void showAlert(String title, String msg) {
        PSUtil.showAlert(title, msg);
    }

    public static void setupDailyAlarm() {
        NotificationAlarm.setUpNotificationsAlarm();
    }

    /** GameSpecific tracks the click itself; nothing reads the flag, so none is kept. */
    public static void setIsNotifClicked(boolean clicked) {
    }

    /** Records, in the prefs file named group, whether the named notification was triggered/clicked. */
    public static void setNotifTriggeredOrClicked(String group, boolean value, String name, Context ctx) {
        ctx.getSharedPreferences(group, Context.MODE_PRIVATE).edit().putBoolean(name, value).apply();
    }
}
