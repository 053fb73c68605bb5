// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import io.bidmachine.BidMachine;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class BannerView extends FrameLayout {
    private BannerListener listener;
    private AuctionResult auctionResult;

    public BannerView(Context context) { super(context); }

    public BannerView setListener(BannerListener l) { listener = l; return this; }
    public AuctionResult getAuctionResult() { return auctionResult; }

    /**
     * No auction runs in this stub: on the main thread it reports a load at price max(floor, 0.2),
     * so a floor of 0.5 gives 0.5, then an impression at once.
     */
    public BannerView load(BannerRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (!BidMachine.isInitialized()) { listener.onAdLoadFailed(this, new BMError(BMError.NOT_INITIALIZED, "BidMachine is not initialized")); return; }
            double floor = request.getPriceFloorParams() == null ? 0 : request.getPriceFloorParams().highest();
            double price = Math.max(floor, 0.2);
            auctionResult = () -> price;
            listener.onAdLoaded(this);
            listener.onAdImpression(this);
        });
        return this;
    }

    public void destroy() { listener = null; }
}
