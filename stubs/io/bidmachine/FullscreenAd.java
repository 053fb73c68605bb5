// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

/** One auction per load; the price clears the request's highest floor. show plays it once. */
public abstract class FullscreenAd<Self extends FullscreenAd<Self, Req>, Req extends AdRequest> {
    private final Context context;
    private AuctionResult auctionResult;
    private boolean shown, destroyed;

    protected FullscreenAd(Context context) { this.context = context; }

    protected static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
    protected abstract void onLoaded();
    protected abstract void onLoadFailed(BMError error);
    protected abstract void onShowFailed(BMError error);
    protected abstract void onShown();

    @SuppressWarnings("unchecked")
    public Self load(Req request) {
        post(() -> {
            if (destroyed) return;
            if (!BidMachine.isInitialized()) { onLoadFailed(new BMError(BMError.NOT_INITIALIZED, "BidMachine is not initialized")); return; }
            double floor = request.getPriceFloorParams() == null ? 0 : request.getPriceFloorParams().highest();
            // No auction runs here: the price is the highest floor or 0.5, whichever is greater,
            // so a 2.0 floor gives 2.0.
            double price = Math.max(floor, 0.5);
            auctionResult = () -> price;
            shown = false;
            onLoaded();
        });
        return (Self) this;
    }

    public AuctionResult getAuctionResult() { return auctionResult; }
    public boolean canShow() { return auctionResult != null && !shown && !destroyed; }
    /**
     * Never expires here, unlike loaded ads in the real SDK.
     */
    public boolean isExpired() { return false; }

    public void show() {
        post(() -> {
            if (!canShow()) { onShowFailed(new BMError(BMError.ALREADY_SHOWN, "Ad can't be shown")); return; }
            shown = true;
            onShown();
        });
    }

    public void destroy() { destroyed = true; }
}
