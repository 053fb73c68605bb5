// Stand-in for the Tapjoy SDK (not served): only the members this project calls.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A placement: requestContent makes its content ready once connected; showContent shows and dismisses it. */
public class TJPlacement {
    /**
     * The Tapjoy stub does not track which content is actually on screen. Only the last placement
     * passed to showContent is kept here.
     */
    private static TJPlacement showing;
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean available, ready;

    public TJPlacement(Context context, String name, TJPlacementListener listener) { this.name = name; this.listener = listener; }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public String getName() { return name; }
    public void setVideoListener(TJPlacementVideoListener l) { videoListener = l; }
    public void setMediationName(String mediationName) {}
    public void setAdapterVersion(String adapterVersion) {}
    public boolean isContentAvailable() { return available; }
    public boolean isContentReady() { return ready; }

    public void requestContent() {
        post(() -> {
            if (!Tapjoy.isConnected()) { if (listener != null) listener.onRequestFailure(this, new TJError("SDK not connected")); return; }
            // Every request fills here. Tapjoy can answer onRequestSuccess with no content
            // available.
            available = true;
            if (listener != null) listener.onRequestSuccess(this);
            ready = true;
            if (listener != null) listener.onContentReady(this);
        });
    }

    public void showContent() {
        post(() -> {
            if (!ready) return;
            ready = false; available = false;
            showing = this;
            if (listener != null) listener.onContentShow(this);
            if (videoListener != null) { videoListener.onVideoStart(this); videoListener.onVideoComplete(this); }
            // Content is dismissed at once. Tapjoy keeps it on screen until the user closes it.
            dismissContent();
        });
    }

    /** Closes the content on screen, if any. */
    public static void dismissContent() {
        TJPlacement p = showing;
        showing = null;
        if (p != null && p.listener != null) p.listener.onContentDismiss(p);
    }
}
