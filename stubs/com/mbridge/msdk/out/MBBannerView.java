// Stand-in for com.mbridge.msdk.out.MBBannerView (ad SDK, not served): only the members this project calls.
// A banner view; a load answers on the main thread as MBStandInVideo's loads do, then logs its impression.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private MBStandInVideo ad;
    private BannerAdListener listener;
    private final MBStandInVideo.Callbacks callbacks = new MBStandInVideo.Callbacks() {
        @Override public void loaded(MBridgeIds ids) {
            if (listener == null) return;
            listener.onLoadSuccessed(ids);
            listener.onLogImpression(ids);
        }

        @Override public void failed(MBridgeIds ids, String message) { if (listener != null) listener.onLoadFailed(ids, message); }

        @Override public void played(MBridgeIds ids) {}

        @Override public void showFailed(MBridgeIds ids, String message) {}
    };

    public MBBannerView(Context context) { super(context); }

    public void init(BannerSize size, String placementId, String unitId) { ad = new MBStandInVideo(placementId, unitId); }

    public void setAllowShowCloseBtn(boolean allow) {}

    public void setRefreshTime(int seconds) {}

    public void setBannerAdListener(BannerAdListener listener) { this.listener = listener; }

    public void load() { ad.load(false, null, callbacks); }

    public void loadFromBid(String bidToken) { ad.load(true, bidToken, callbacks); }

    public void release() { listener = null; }
}
