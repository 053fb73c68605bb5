/*
 * Static helpers that read device state (screen size, network, Android release, battery, airplane
 * mode, UTC offset, memory, volume) from an Activity's system services. Most methods are
 * independent, one-shot reads. The memory methods share two static fields:
 * setMemoryUsedByApplication throttles itself by timestamp and measures PSS on a new thread, and
 * getMemoryUsedByApplication and getRemainingMemoryForApplication read whatever value that thread
 * last stored.
 */
package in.mellavo.admon.src.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.DisplayMetrics;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import java.util.TimeZone;

public class DeviceInfo {

    /**
     * Latest total PSS in MB, written by the background thread in setMemoryUsedByApplication. It
     * stays 0 until the first measurement finishes.
     */
    private static long memUsedByApp;
    /**
     * PSUtil.getCurrentTimestamp value at the start of the last measurement. A value of 0 means no
     * measurement has started yet, so the first call always passes the throttle.
     */
    private static long lastMemComputationAt = 0;

    public static boolean isTablet(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthInPixels = dm.widthPixels;
        int widthDPI = dm.densityDpi;
        int heightInPixels = dm.heightPixels;
        int heightDPI = dm.densityDpi;
        // Integer division truncates each side to whole inches before the diagonal is taken. For
        // example, 1080x2400 at 440 dpi gives 2 and 5, so sqrt(29) ≈ 5.39 and the result is false.
        // 1600x2560 at 320 dpi gives 5 and 8, so sqrt(89) ≈ 9.43 and the result is true.
        int widthInInches = widthInPixels / widthDPI;
        int heightInInches = heightInPixels / heightDPI;
        double diagonalInches = Math.sqrt(widthInInches * widthInInches + heightInInches * heightInInches);
        if (diagonalInches >= 7.0) {
            //has tablet size
            return true;
        } else {
            return false;
        }
    }

    /**
     * Downstream bandwidth in Kbps, integer-divided by 1000. For example, 25600 Kbps gives 25. Any
     * link below 1000 Kbps gives 0, the same value returned when there is no internet capability.
     */
    public static int getNetworkConnectionSpeed(Activity activity) {
        int connectionSpeed = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        // check for internet
        if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            connectionSpeed = networkCapabilities.getLinkDownstreamBandwidthKbps() / 1000;
        }

        return connectionSpeed;
    }

    public static String getNetworkType(Activity activity) {
        String networkType = "no_internet";
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        // Wi-Fi wins when both transports are present. A connection with neither Wi-Fi nor
        // cellular transport keeps "no_internet".
        if (networkCapabilities != null) {
            boolean connectedToWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            boolean connectedToMobileData = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            if (connectedToWifi) {
                networkType = "wifi";
            } else if (connectedToMobileData) {
                networkType = "mobile_data";
            }
        }

        return networkType;
    }

    /**
     * Parses the leading digits of the release string up to the first '.', treating each character
     * as a digit. For example, "8.1.0" gives 8 and "13" gives 13. The result is the major release
     * number, not the API level.
     */
    public static int getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = 0;

        int count = 0;
        while ((count < release.length()) && release.charAt(count) != '.') {
            sdkVersion = 10 * sdkVersion + (release.charAt(count) - '0');
            count++;
        }

        return sdkVersion;
    }

    public static boolean isBatteryGettingCharged(Activity activity) {
        boolean isCharging = false;
        // Passing a null receiver reads the sticky battery broadcast once without registering a
        // listener.
        Intent batteryStatus = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) return false;

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so a plugged-in device at 100% returns true.
        isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        return isCharging;
    }

    public static float getBatteryPercentage(Activity activity) {
        Intent batteryStatus = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) return 0;
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The float cast avoids integer division. For example, level 45 and scale 100 give 45.0;
        // without the cast, 45/100 would give 0.
        float batteryPct = (100 * (level/(float)scale));

        return batteryPct;
    }

    public static boolean isAirplaneModeOn(Activity activity) {
        // A missing setting defaults to 0, which is reported as off.
        return Settings.Global.getInt(activity.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Returns the default time zone's current offset from UTC in seconds, including daylight
     * saving. For example, UTC+5:30 gives 19800, and UTC-5 gives -18000.
     */
    public static long GetTimestampDifferenceFromUTC() {
        long localTime = System.currentTimeMillis();
        long localOffset = TimeZone.getDefault().getOffset(localTime);
        long utc = (localTime - localOffset) / 1000;

        return (localTime / 1000 - utc);
    }

    /**
     * Reads the system-wide low-memory flag, not this app's usage. Any exception is logged and
     * reported as false.
     */
    public static boolean isLowMemory(Activity activity) {
        boolean isLowMem = false;
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            isLowMem = mi.lowMemory;
        } catch (Exception e) {
            isLowMem = false;
            Analytics.logException(e);
        }

        return isLowMem;
    }

    /**
     * Starts a refresh, but the refresh runs on another thread, so this returns the value from an
     * earlier measurement (0 before the first one completes).
     */
    public static long getMemoryUsedByApplication() {
        setMemoryUsedByApplication();

        return memUsedByApp;
    }

    public static void setMemoryUsedByApplication() {
        // Skips the call when the last measurement started at most 30 units of
        // PSUtil.getCurrentTimestamp ago.
        if( PSUtil.getCurrentTimestamp() - lastMemComputationAt <= 30 ) {
            return;
        }

        // The timestamp is set before the thread starts, so calls made within the window do not
        // start a second measurement.
        lastMemComputationAt = PSUtil.getCurrentTimestamp();
        Thread thread = new Thread(() -> {

            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo(); // Note: this will likely return zero unless the process's debuggable flag is true
            Debug.getMemoryInfo(memoryInfo);
            // Total PSS is reported in kB, so dividing by 1024 stores MB. For example, 184320 kB
            // becomes 180.
            memUsedByApp = memoryInfo.getTotalPss() / 1024;
        });
        thread.start();
    }

    /**
     * Returns system-wide available memory in MB. For example, 3221225472 bytes divided by 1048576
     * gives 3072.
     */
    public static long getAvailableMemory(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        activityManager.getMemoryInfo(memoryInfo);

        // Available Memory in MB
        return memoryInfo.availMem / 1048576L;
    }

    public static long getRemainingMemoryForApplication() {
        long heapAllocated = getMemoryUsedByApplication();
        // Max heap in MB minus the cached PSS in MB. For example, 512 minus 180 gives 332. PSS
        // covers the whole process rather than only the Java heap, so the result can be small or
        // negative.
        long heapLeft = Runtime.getRuntime().maxMemory() / 1048576L - heapAllocated;

        return heapLeft;
    }

    public static int getDeviceVolumePercentage(Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        int currVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer math truncates the percentage. For example, volume 7 of 15 gives 700/15 = 46. A
        // maximum volume of 0 would throw ArithmeticException.
        int currVolPerc = (100 * currVol)/maxVol;

        return currVolPerc;
    }
}
