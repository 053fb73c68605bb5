// Stand-in for the AdColony SDK's com.adcolony.sdk.AdColonyReward.
package com.adcolony.sdk;

public class AdColonyReward {
    private final String zoneID;

    AdColonyReward(String zoneID) { this.zoneID = zoneID; }

    public String getZoneID() { return zoneID; }

}
