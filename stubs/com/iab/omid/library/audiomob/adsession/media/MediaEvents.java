// Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.audiomob, not served): only the members the evtavio SDK calls.
package com.iab.omid.library.audiomob.adsession.media;

import com.iab.omid.library.audiomob.adsession.AdSession;

public final class MediaEvents {
    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        if (adSession == null) throw new IllegalArgumentException("AdSession is null");
        return new MediaEvents(adSession);
    }

    /**
     * The volume is not checked here, while the OM SDK rejects a player volume outside 0 to 1.
     */
    public void start(float duration, float mediaPlayerVolume) {
        if (duration <= 0) throw new IllegalArgumentException("Invalid Media duration");
        adSession.record("start");
    }

    public void firstQuartile() { adSession.record("firstQuartile"); }

    public void midpoint() { adSession.record("midpoint"); }

    public void thirdQuartile() { adSession.record("thirdQuartile"); }

    public void complete() { adSession.record("complete"); }

    public void pause() { adSession.record("pause"); }

    public void resume() { adSession.record("resume"); }

    public void skipped() { adSession.record("skipped"); }

    public void adUserInteraction(InteractionType interactionType) { adSession.record("adUserInteraction:" + interactionType); }
}
