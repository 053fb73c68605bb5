// Stand-in for the Fyber (DT Exchange) SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

/** A spot loads one ad with the controller that was added to it. */
public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);
        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    private InneractiveUnitController<?> controller;
    private RequestListener requestListener;
    private String requestedSpotId;
    private boolean ready, destroyed;

    InneractiveAdSpot() {}

    public void addUnitController(InneractiveUnitController<?> controller) { this.controller = controller; controller.setAdSpot(this); }
    public InneractiveUnitController<?> getSelectedUnitController() { return controller; }
    public void setRequestListener(RequestListener l) { requestListener = l; }
    public RequestListener getRequestListener() { return requestListener; }
    public String getRequestedSpotId() { return requestedSpotId; }
    public boolean isReady() { return ready && !destroyed; }
    void consume() { ready = false; }

    public void requestAd(InneractiveAdRequest request) {
        requestedSpotId = request.getSpotId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || requestListener == null) return;
            if (!InneractiveAdManager.wasInitialized()) { requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.SDK_NOT_INITIALIZED); return; }
            ready = true;
            requestListener.onInneractiveSuccessfulAdRequest(this);
        });
    }

    public void destroy() { destroyed = true; requestListener = null; }
}
