// Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.audiomob, not served): only the members the evtavio SDK calls.
// The session keeps the events it is given, in order, in place of sending them to verification scripts.
package com.iab.omid.library.audiomob.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AdSession {
    public final List<String> events = new ArrayList<>();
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
        if (started) return;
        started = true;
        events.add("sessionStart");
    }

    public void finish() {
        if (finished) return;
        finished = true;
        events.add("sessionFinish");
    }

    /** Records an event of a started, unfinished session. */
    public void record(String event) {
        if (!started) throw new IllegalStateException("AdSession is not started");
        if (finished) throw new IllegalStateException("AdSession is finished");
        events.add(event);
    }
}
