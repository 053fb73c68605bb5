/*
 * Turns a "##"-separated list of colon-delimited entries into tuning values for one ad type.
 * Built-in defaults stay for anything that no entry sets. loadRuntimes reads entries in order and
 * skips any that are too short or scoped to other ad types. It copies fields from the first entry
 * that parses through to the end, and the getters then expose the result. The object is mutable,
 * so a later call that finds a matching entry overwrites what earlier calls set.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config.runtime;

import android.util.Log;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.Arrays;
import java.util.List;

class CustomAdapterExternalFlowRuntimeData {
    private int waterfallStartTimeGap = 30;
    private int nextLineRequestGap = 5;
    private int maxLiveRequest = 2;
    private int loadedAdNotShownCount = 4;
    private int loadedAdFlushTime = 60 * 60;
    private double trackingSamplingRate = 1.0;
    /**
     * Both multipliers keep -1 unless a matching entry has an eighth field that splits on "_" into
     * exactly two parts.
     */
    private double ceilMultiplier = -1;
    private double floorMultiplier = -1;
    /**
     * Stays false unless a matching entry has a ninth field.
     */
    private boolean restartOnClose = false;
    /**
     * Stays 0 unless a matching entry has a tenth field.
     */
    private int loadSuccessSentIncrementValue = 0;

    public int getWaterfallStartTimeGap() {return waterfallStartTimeGap;}
    public int getNextLineRequestGap() {return nextLineRequestGap;}
    public int getMaxLiveRequest() {return maxLiveRequest;}
    public int getLoadedAdNotShownCount() {return loadedAdNotShownCount;}
    public int getLoadedAdFlushTime() {return loadedAdFlushTime;}
    public double getTrackingSamplingRate() {return trackingSamplingRate;}
    public double getCeilMultiplier() {return ceilMultiplier;}
    public double getFloorMultiplier() {return floorMultiplier;}
    public boolean getRestartOnClose() {return restartOnClose;}
    public int getLoadSuccessIncrementValue() {return loadSuccessSentIncrementValue;}

    /**
     * Null, empty, or input giving fewer than two "##" pieces changes nothing. String.split drops
     * trailing empty strings, so "entry##" also counts as one piece and is ignored.
     */
    public void loadRuntimes(String sourceRuntimes, int adType) {
        if (sourceRuntimes != null && !sourceRuntimes.equals("")) {
            try {
                String[] runtimes = sourceRuntimes.split("##");
                if (runtimes.length < 2)
                    return;
                for (String runtime: runtimes) {
                    try{
                        if (runtime == null || runtime.equals(""))
                            continue;
                        // wc_aon:waterfallStartTimeGap:nextLineRequestGap:maxLiveRequest:loadedAdNotShownCount:loadedAdFlushTime:trackingSamplingRate:floorMultiplier_ceilMultiplier:restart:loadSuccessIncrementValue
                        String[] runtimeString = runtime.split(":");
                        // Entries with fewer than seven fields are skipped, so indexes 1 through 6
                        // are always present below.
                        if (runtimeString.length < 7)
                            continue;
                        // if the first field is set, it lists the ad types this entry applies to
                        if (MediationUtil.isStringValid(runtimeString[0])) {
                            // split by _ and check whether the ad type is listed
                            String[] splitString = runtimeString[0].split("_");
                            List<String> valueList = Arrays.asList(splitString);
                            // For adType 3, a first field of "1_3" matches, but "1_4" or "13" does
                            // not. When the first field fails MediationUtil.isStringValid, the
                            // entry is not filtered by ad type at all.
                            if (!valueList.contains(""+adType))
                                continue;
                        }
                        // Fields are written straight into instance state in order. If a number
                        // fails to parse midway, the fields already assigned from this entry stay
                        // set and the loop moves on to the next entry.
                        waterfallStartTimeGap = Integer.parseInt(runtimeString[1]);
                        nextLineRequestGap = Integer.parseInt(runtimeString[2]);
                        maxLiveRequest = Integer.parseInt(runtimeString[3]);
                        loadedAdNotShownCount = Integer.parseInt(runtimeString[4]);
                        loadedAdFlushTime = Integer.parseInt(runtimeString[5]);
                        trackingSamplingRate = Double.parseDouble(runtimeString[6]);

                        if (runtimeString.length > 7) {
                            // parse floor and ceil multipliers
                            String[] valueSplit = runtimeString[7].split("_");
                            // A value like "0.8_1.2" sets floor 0.8 and ceil 1.2. Any other number
                            // of parts leaves both unchanged.
                            if (valueSplit.length == 2) {
                                floorMultiplier = Double.parseDouble(valueSplit[0]);
                                ceilMultiplier = Double.parseDouble(valueSplit[1]);
                            }
                        }

                        // Only the exact text "1" turns restart on; any other ninth field sets it
                        // false.
                        if (runtimeString.length > 8) {
                            // parse restart param
                            restartOnClose = runtimeString[8].equals("1");
                        }

                        if (runtimeString.length > 9) {
                            loadSuccessSentIncrementValue = Integer.parseInt(runtimeString[9]);
                        }

                        // Runs after all parsing, so a configured gap of 0 or below is stored as
                        // 1.
                        if (nextLineRequestGap <= 0) {
                            nextLineRequestGap =1;
                        }

                        Log.d("admon", "mediation log: max: customAdapter: external flow loadRuntimes: waterfallStartTimeGap: "+waterfallStartTimeGap);
                        Log.d("admon", "mediation log: max: customAdapter: external flow loadRuntimes: nextLineRequestGap: "+nextLineRequestGap);
                        Log.d("admon", "mediation log: max: customAdapter: external flow loadRuntimes: maxLiveRequest: "+maxLiveRequest);
                        Log.d("admon", "mediation log: max: customAdapter: external flow loadRuntimes: loadedAdNotShownCount: "+loadedAdNotShownCount);
                        Log.d("admon", "mediation log: max: customAdapter: external flow loadRuntimes: loadedAdFlushTime: "+loadedAdFlushTime);
                        Log.d("admon", "mediation log: max: customAdapter: external flow loadRuntimes: trackingSamplingRate: "+trackingSamplingRate);
                        Log.d("admon", "mediation log: max: customAdapter: external flow loadRuntimes: floorMultiplier: "+floorMultiplier);
                        Log.d("admon", "mediation log: max: customAdapter: external flow loadRuntimes: ceilMultiplier: "+ceilMultiplier);
                        Log.d("admon", "mediation log: max: customAdapter: external flow loadRuntimes: restartOnClose: "+restartOnClose);
                        Log.d("admon", "mediation log: max: customAdapter: external flow loadRuntimes: loadSuccessSentIncrementValue: "+loadSuccessSentIncrementValue);
                        // The first entry that parses fully wins, and later entries are never
                        // read.
                        break;
                    } catch (Exception e) {
                        // A failure here abandons only this entry, and the loop continues with the
                        // next one.
                        Analytics.logException(new Exception("mediation log: max: customAdapter: error in parsing runtimes for runtimes: "+sourceRuntimes+" in external flow: "+e));
                    }
                }
            } catch (Exception e) {
                // Catches failures of the outer split and loop, leaving the current values as they
                // were.
                Analytics.logException(new Exception("mediation log: max: customAdapter: error in parsing runtimes for external flow: "+e));
            }
        }
    }

}
