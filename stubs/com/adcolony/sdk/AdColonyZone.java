// Stand-in for the AdColony SDK's com.adcolony.sdk.AdColonyZone.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneID;

    AdColonyZone(String zoneID) { this.zoneID = zoneID; }

    public String getZoneID() { return zoneID; }
}
