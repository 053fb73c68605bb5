// Stand-in for Amazon Publisher Services (APS, not served): only the members this project calls.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A bid request: answers with a bid for each requested size once APS is registered, else fails. */
public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public DTBAdRequest() {}
    public DTBAdRequest(DTBAdNetworkInfo networkInfo) {}

    public void setSizes(DTBAdSize... s) { sizes.clear(); sizes.addAll(Arrays.asList(s)); }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AdRegistration.isInitialized()) { callback.onFailure(new AdError("APS is not registered")); return; }
            if (sizes.isEmpty()) { callback.onFailure(new AdError("No sizes set")); return; }
            callback.onSuccess(new DTBAdResponse(new ArrayList<>(sizes)));
        });
    }
}
