// Stand-in for the ironSource SDK (not served): only the members this project calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener bannerListener;
    public IronSourceBannerLayout(Activity activity, ISBannerSize size) { super(activity); }
    public void setBannerListener(BannerListener listener) { bannerListener = listener; }
    public BannerListener getBannerListener() { return bannerListener; }
    public void removeBannerListener() { bannerListener = null; }
}
