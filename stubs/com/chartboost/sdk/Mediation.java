// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk;

public class Mediation {
    public Mediation(String mediationType, String libraryVersion, String adapterVersion) {}
}
