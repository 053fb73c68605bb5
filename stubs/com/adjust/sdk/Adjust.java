package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Adjust attribution SDK (v4 API): no Adjust backend is reached. onCreate keeps
 * the config; the first resume after it starts a session, which reports success and an organic
 * attribution to the config's listeners on the main looper a second later (device time), as the
 * SDK does once its backend answers the session. Events are logged under the tag "Adjust".
 */
public class Adjust {
    private static AdjustConfig config;
    private static AdjustAttribution attribution;
    private static String adid;
    private static boolean sessionStarted = false;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        sessionStarted = false;
        adid = UUID.randomUUID().toString().replace("-", "");
    }

    public static void onResume() {
        if (config == null || sessionStarted) return;
        sessionStarted = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            AdjustSessionSuccess success = new AdjustSessionSuccess();
            success.message = "Session tracked";
            success.adid = adid;
            success.timestamp = String.valueOf(System.currentTimeMillis());
            if (config.sessionSuccessListener != null) config.sessionSuccessListener.onFinishedSessionTrackingSucceeded(success);
            AdjustAttribution attr = new AdjustAttribution();
            attr.trackerToken = "organic";
            attr.trackerName = "Organic";
            attr.network = "Organic";
            attr.campaign = "";
            attr.adgroup = "";
            attr.creative = "";
            attr.clickLabel = "";
            attr.adid = adid;
            attribution = attr;
            if (config.attributionListener != null) config.attributionListener.onAttributionChanged(attr);
        }, 1000);
    }

    public static void onPause() {
    }

    public static String getAdid() {
        return sessionStarted ? adid : null;
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        Log.i("Adjust", "deep link " + url);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event " + event.eventToken + " partner=" + event.partnerParameters + " callback="
                + event.callbackParameters + (event.currency != null ? " revenue=" + event.revenue + " " + event.currency : ""));
    }

    public static void trackAdRevenue(String source, JSONObject payload) {
        Log.i("Adjust", "ad revenue " + source + " " + payload);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Log.i("Adjust", "third party sharing " + sharing.isEnabled);
    }
}
