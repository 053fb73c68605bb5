/*
 * Parses one placement string of the form "network::placementId::cpm". For example, "net::p1::2.5"
 * gives networkName "net", placementId "p1" and cpm 2.5.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

public class PlacementInfo {
    private String networkName;
    private String placementId;
    private double cpm;

    PlacementInfo(String placementString){
        String[] placementDetails = placementString.split("::");
        // String.split drops trailing empty parts, so "net::p1::" gives two parts and is treated
        // as malformed. Malformed entries get empty strings and a cpm of 0, and are counted in
        // tracking.
        if(placementDetails.length != 3){
            this.networkName = "";
            this.placementId = "";
            this.cpm = 0d;

            Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "incorrect_placement_info", placementString, "", "", "", "", "");
            return;
        }

        try {
            this.networkName = placementDetails[0];
            this.placementId = placementDetails[1];
            // The name and id are assigned before the cpm is parsed. If the cpm is not a number,
            // the exception is logged, the name and id are kept and cpm stays 0.0.
            this.cpm = Double.parseDouble(placementDetails[2]);
        }
        catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: error is reading the placementInfo for "+ placementString+" and error is: "+e));
        }
    }

    public double getCpm() {
        return cpm;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getPlacementId() {
        return placementId;
    }
}
