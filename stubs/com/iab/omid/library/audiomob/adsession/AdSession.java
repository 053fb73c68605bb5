// Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.audiomob, not served): only the members the evtavio SDK calls.
// The session only checks that each event comes while it is started and not finished, in place of sending
// them to verification scripts.
package com.iab.omid.library.audiomob.adsession;

import android.view.View;

public class AdSession {
    private boolean started;
    private boolean finished;

    private AdSession() {
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null) throw new IllegalArgumentException("AdSession needs a configuration and a context");
        return new AdSession();
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
    }

    public void registerAdView(View view) {
    }

    public void start() {
        started = true;
    }

    public void finish() {
        finished = true;
    }

    /** An event: only a started, unfinished session takes one. */
    public void record(String event) {
        if (!started) throw new IllegalStateException("AdSession is not started");
        if (finished) throw new IllegalStateException("AdSession is finished");
    }
}
