// Stand-in for the Fyber (DT Exchange) SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Binding the loaded banner into a view counts its impression. */
public class InneractiveAdViewUnitController extends InneractiveUnitControllerBase<InneractiveAdViewEventsListener> {
    public void bindView(ViewGroup parent) {
        parent.addView(new FrameLayout(parent.getContext()));
        new Handler(Looper.getMainLooper()).post(() -> {
            InneractiveAdViewEventsListener l = eventsListener;
            if (l == null) return;
            if (l instanceof InneractiveAdViewEventsListenerWithImpressionData)
                ((InneractiveAdViewEventsListenerWithImpressionData) l).onAdImpression(spot, new ImpressionData("fyber-" + (spot == null ? "" : spot.getRequestedSpotId())));
            else l.onAdImpression(spot);
        });
    }
}
