// Stand-in for the ironSource SDK (not served): only the members this project calls.
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.ISBannerSize;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    private String placementName;
    private ISDemandOnlyBannerListener listener;
    /**
     * The size is ignored here, so the layout never takes a banner's dimensions.
     */
    public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) { super(activity); }
    public String getPlacementName() { return placementName; }
    public void setPlacementName(String name) { placementName = name; }
    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener l) { listener = l; }
    public ISDemandOnlyBannerListener getBannerDemandOnlyListener() { return listener; }
}
