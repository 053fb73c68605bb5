/*
 * Parses a colon-separated enrichment runtime string into a flag and a map from short network keys
 * to arrays of IDs, and exposes both through getters. loadRequestEnrichmentRuntimes must run
 * before the getters return anything useful, and each call adds to the same map without clearing
 * it.
 */
package in.mellavo.admon.src.feature.RequestEnrichment;

import android.util.Log;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RequestEnrichmentRuntimes {
    private List<String> networkNames = new ArrayList<>();
    private List<String> enrichmentIdsForNetwork = new ArrayList<>();
    /**
     * Keyed by the text before '^' in each segment; a repeated key, in the same call or a later
     * one, replaces the earlier array.
     */
    private HashMap<String, String[]> networkEIDs = new HashMap<>();
    private boolean latFlag;

    public List<String> getEnrichmentIdsForNetwork() {
        return enrichmentIdsForNetwork;
    }

    public boolean getLatFlag() {
        return latFlag;
    }

    public HashMap<String, String[]> getNetworkEIDs() {
        return networkEIDs;
    }

    public boolean loadRequestEnrichmentRuntimes(String runtimeData) {
        try {
            if (!MediationUtil.isStringValid(runtimeData)) {
                return false;
            }

            //Normal String: "1:bm^7447633_239279673_239280729_239280597:mf^39216598_39216687_39216604:vu^5480306_5480410_5480478"
            String[] networkData = runtimeData.split(":", -1);
            if (networkData.length < 2) {
                return false;
            }

            if (MediationUtil.isStringValid(networkData[0])) {
                // Only the exact text "1" sets the flag true; any other valid first field sets it
                // false, and an invalid one leaves the previous value.
                latFlag = networkData[0].equals("1");
            }
            if (MediationUtil.isStringValid(networkData[1])) {
                // A segment needs exactly one '^' with text after it; "ab^" splits to one element
                // because trailing empties are dropped, so it is skipped, while "ab^1_2" maps "ab"
                // to ["1","2"].
                String[] bmSplit = networkData[1].split("\\^");
                if (bmSplit.length == 2) {
                    networkEIDs.put(bmSplit[0], bmSplit[1].split("_"));
                }
            }
            // Segments after the fourth are ignored.
            if(networkData.length >= 3 && MediationUtil.isStringValid(networkData[2])) {
                String[] mfSplit = networkData[2].split("\\^");
                if (mfSplit.length == 2) {
                    networkEIDs.put(mfSplit[0], mfSplit[1].split("_"));
                }
            }
            if(networkData.length >= 4 && MediationUtil.isStringValid(networkData[3])) {
                String[] vuSplit = networkData[3].split("\\^");
                if (vuSplit.length == 2) {
                    networkEIDs.put(vuSplit[0], vuSplit[1].split("_"));
                }
            }

            Log.d("WordBliss", "mediation log: requestEnrichment: networkEIDs: " + networkEIDs);
            Log.d("WordBliss", "mediation log: requestEnrichment: networkEIDs: mobileFuse: " + Arrays.toString(networkEIDs.get("mf")));
            Log.d("WordBliss", "mediation log: requestEnrichment: networkEIDs: bidMachine: " + Arrays.toString(networkEIDs.get("bm")));
            Log.d("WordBliss", "mediation log: requestEnrichment: networkEIDs: vungle: " + Arrays.toString(networkEIDs.get("vu")));

        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
        // True is returned even when no segment produced a map entry.
        return true;
    }

}
