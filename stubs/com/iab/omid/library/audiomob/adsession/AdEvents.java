// Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.audiomob, not served): only the members the evtavio SDK calls.
package com.iab.omid.library.audiomob.adsession;

import com.iab.omid.library.audiomob.adsession.media.VastProperties;

public final class AdEvents {
    private final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) throw new IllegalArgumentException("AdSession is null");
        return new AdEvents(adSession);
    }

    public void loaded(VastProperties vastProperties) {
        adSession.record("loaded" + (vastProperties.isSkippable() ? ":skippable" : ""));
    }

    public void impressionOccurred() {
        adSession.record("impression");
    }
}
