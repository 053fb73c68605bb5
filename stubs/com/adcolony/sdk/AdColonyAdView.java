// Stand-in for the AdColony SDK's com.adcolony.sdk.AdColonyAdView: a banner view.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    private final String zoneID;

    AdColonyAdView(Context context, String zoneID) {
        super(context);
        this.zoneID = zoneID;
    }

    public String getZoneID() { return zoneID; }

    public boolean destroy() { return true; }
}
