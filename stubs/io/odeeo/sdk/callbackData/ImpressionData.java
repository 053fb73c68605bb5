// Stand-in for the Odeeo audio-ad SDK (not served): only the members this project calls.
package io.odeeo.sdk.callbackData;

import io.odeeo.sdk.AdUnit;

public class ImpressionData {
    private final String sessionID, placementID, country;
    private final AdUnit.PlacementType placementType;
    private final double payableAmount;
    public ImpressionData(String sessionID, AdUnit.PlacementType placementType, String placementID, String country, double payableAmount) {
        this.sessionID = sessionID; this.placementType = placementType; this.placementID = placementID; this.country = country; this.payableAmount = payableAmount;
    }
    public String getSessionID() { return sessionID; }
    public AdUnit.PlacementType getPlacementType() { return placementType; }
    public String getPlacementID() { return placementID; }
    public String getCountry() { return country; }
    public double getPayableAmount() { return payableAmount; }
}
