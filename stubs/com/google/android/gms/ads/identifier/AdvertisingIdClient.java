// Stand-in for Google Mobile Ads (play-services-ads, not served): only the members this project calls.
package com.google.android.gms.ads.identifier;

import android.content.Context;

/** No advertising id service on this host: the id is the zero id, with limit-ad-tracking on. */
public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) { return new Info("00000000-0000-0000-0000-000000000000", true); }

    public static class Info {
        private final String id;
        private final boolean limitAdTracking;
        public Info(String id, boolean limitAdTracking) { this.id = id; this.limitAdTracking = limitAdTracking; }
        public String getId() { return id; }
        public boolean isLimitAdTrackingEnabled() { return limitAdTracking; }
    }
}
