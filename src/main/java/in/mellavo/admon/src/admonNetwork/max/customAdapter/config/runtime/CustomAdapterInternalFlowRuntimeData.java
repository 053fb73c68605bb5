/*
 * Parses the same "##"-separated, ad-type-scoped entry list as the external flow. Here each entry
 * carries only a request timeout, a sequential loading value and a tracking sampling rate.
 * Defaults hold until loadRuntimes finds the first matching entry that parses, and the getters
 * then return its values.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config.runtime;

import android.util.Log;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.Arrays;
import java.util.List;

class CustomAdapterInternalFlowRuntimeData {
    private int requestTimeOut = 10;
    private int sequentialLoading = 1;
    private double trackingSamplingRate = 1.0;

    public int getRequestTimeOut() {return requestTimeOut;}
    public int getSequentialLoading() {return sequentialLoading;}
    public double getTrackingSamplingRate() {return trackingSamplingRate;}

    /**
     * As in the external flow, the input needs at least two "##" pieces, so a lone entry without a
     * separator is ignored.
     */
    public void loadRuntimes(String runtimes, int adType) {
        if (runtimes != null && !runtimes.equals("")) {
            try{
                String[] sourceRuntimeString = runtimes.split("##");
                if (sourceRuntimeString.length < 2)
                    return;
                for (String runtimeString: sourceRuntimeString) {
                    try{
                        if (runtimeString == null || runtimeString.equals(""))
                            continue;
                        // wc_aon:requestTimeOut:sequentialLoading:trackingSamplingRate
                        String[] runtime = runtimeString.split(":");
                        // Entries with fewer than four fields are skipped, and any fields after
                        // the fourth are ignored.
                        if (runtime.length < 4)
                            continue;
                        // if the first field is set, it lists the ad types this entry applies to
                        if (MediationUtil.isStringValid(runtime[0])) {
                            // split by _ and check whether the ad type is listed
                            String[] splitString = runtime[0].split("_");
                            List<String> valueList = Arrays.asList(splitString);
                            // For adType 2, a first field of "2_5" matches but "25" does not. An
                            // entry whose first field fails MediationUtil.isStringValid applies to
                            // any ad type.
                            if (!valueList.contains(""+adType))
                                continue;
                        }
                        // Values are assigned one at a time. If sequentialLoading fails to parse,
                        // this entry's requestTimeOut is already stored and the next entry is
                        // tried. No value is clamped here.
                        requestTimeOut = Integer.parseInt(runtime[1]);
                        sequentialLoading = Integer.parseInt(runtime[2]);
                        trackingSamplingRate = Double.parseDouble(runtime[3]);

                        Log.d("admon", "mediation log: max: customAdapter: internal flow loadRuntimes: requestTimeOut: "+requestTimeOut);
                        Log.d("admon", "mediation log: max: customAdapter: internal flow loadRuntimes: sequentialLoading: "+sequentialLoading);
                        Log.d("admon", "mediation log: max: customAdapter: internal flow loadRuntimes: trackingSamplingRate: "+trackingSamplingRate);
                        // Stops at the first entry that parses fully.
                        break;
                    } catch (Exception e) {
                        Analytics.logException(new Exception("mediation log: max: customAdapter: error in parsing runtimes for runtimes: "+runtimes+" in internal flow: "+e));
                    }
                }
            } catch (Exception e) {
                Analytics.logException(new Exception("mediation log: max: customAdapter: error in parsing runtimes for internal flow: "+e));
            }
        }
    }
}
