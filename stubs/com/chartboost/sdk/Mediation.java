// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk;

public class Mediation {
    private final String mediationType, libraryVersion, adapterVersion;
    public Mediation(String mediationType, String libraryVersion, String adapterVersion) {
        this.mediationType = mediationType; this.libraryVersion = libraryVersion; this.adapterVersion = adapterVersion;
    }
    public String getMediationType() { return mediationType; }
}
