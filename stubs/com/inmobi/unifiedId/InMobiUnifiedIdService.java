// Stand-in for the InMobi SDK (not served): only the members this project calls.
package com.inmobi.unifiedId;

import android.os.Handler;
import android.os.Looper;

import com.inmobi.sdk.InMobiSdk;

import org.json.JSONException;
import org.json.JSONObject;

/** Holds the pushed user data; fetch answers with an id made from the pushed e-mail hash. */
public class InMobiUnifiedIdService {
    private static InMobiUserDataModel data;

    public static void push(InMobiUserDataModel model) { data = model; }
    public static void reset() { data = null; }

    public static void fetchUnifiedIds(InMobiUnifiedIdInterface callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!InMobiSdk.isSDKInitialized()) { callback.onFetchCompleted(null, new Error("SDK not initialized")); return; }
            if (data == null || data.getEmailId() == null || data.getEmailId().getSha256() == null) { callback.onFetchCompleted(null, new Error("No user data pushed")); return; }
            try {
                JSONObject ids = new JSONObject().put("inmobi", new JSONObject().put("id", data.getEmailId().getSha256()));
                callback.onFetchCompleted(ids, null);
            } catch (JSONException e) {
                callback.onFetchCompleted(null, new Error(e.getMessage()));
            }
        });
    }
}
