/*
 * Keeps per-ad-type lists of recent CPM values, newest first, in two separate stores. One store is
 * seeded from a JSON string sent by Flutter through a MethodCall, and the other from nested lists
 * passed to loadKmpHistoricRevData. Each store ignores updates until its load method sets its
 * loaded flag. updateHistoricCpmData turns an ad unit's revenue into a CPM and pushes it into both
 * stores, each dropping its oldest value at a length cap. Readers get either the average of the
 * Flutter-seeded list or the newest N values of the other store.
 */
package in.mellavo.admon.src.feature.historicDataNative;

import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoricDataNative {

    private boolean dartHistoricCpmDataLoaded = false; // load from dart
    private boolean kmpHistoricDataLoaded = false;
    /**
     * Null until loadHistoricCpmData parses its JSON; keyed by BANNER, INTERSTITIAL or REWARDED.
     */
    private ConcurrentHashMap<String, List<Double>> dartHistoricCpmData = null;
    /**
     * Holds only INTERSTITIAL and REWARDED lists, with values multiplied by 1000 on the way in.
     */
    private final ConcurrentHashMap<String, List<Double>> kmpHistoricAdTypeCpmData = new ConcurrentHashMap<>();

    /**
     * Caps each list at 25 entries: when full, the last (oldest) value is dropped before the new
     * one goes in at index 0, so a full list stays at 25.
     */
    private void updateDartHistoricCpmData(String adType, double totalCpm) {

        if(!dartHistoricCpmDataLoaded || dartHistoricCpmData == null) {
            Log.d("WordBliss", "mediation log: max: customAdapter: historicCpm: historic cpm data not currently loaded. Returning");
            return;
        }

        // The stored list is changed in place; the put below matters only for a type seen for the
        // first time.
        List<Double> MRECCpmValuesList = dartHistoricCpmData.get(adType);
        if(MRECCpmValuesList == null) {
            MRECCpmValuesList = new ArrayList<>();
        }

        if(MRECCpmValuesList.size() >= 25) {
            MRECCpmValuesList.remove(MRECCpmValuesList.size() - 1);
        }
        MRECCpmValuesList.add(0, totalCpm);
        Log.d("WordBliss", "mediation log: max: customAdapter: historicCpm: final Historic CPM list for adType " + adType + " cpm list: " + MRECCpmValuesList);
        dartHistoricCpmData.put(adType, MRECCpmValuesList);
    }

    private void updateKmpHistoricAdTypeCpmData(String adType, double totalCpm) {
        if(!kmpHistoricDataLoaded) {
            return;
        }

        // Banner CPMs go only to the Flutter-seeded store.
        if(!adType.equals("INTERSTITIAL") && !adType.equals("REWARDED")) {
            return;
        }

        List<Double> currHistoricAdTypeCpm = kmpHistoricAdTypeCpmData.get(adType);
        if(currHistoricAdTypeCpm == null) {
            currHistoricAdTypeCpm = new ArrayList<>();
        }

        // The cap is read again on every update, so a changed length takes effect on the next
        // value.
        int historicFullScreenAdsCpmLength = Mediation.getInstance().getDecisionMaker().getHistoricFullScreenAdsCpmLength();

        // Only one value is removed per update, so if the cap drops below the current size the
        // list keeps its size until pruneKmpHistoricAdTypeData trims it. With cap 3, [4, 3, 2]
        // plus 5 becomes [5, 4, 3].
        if(currHistoricAdTypeCpm.size() >= historicFullScreenAdsCpmLength) {
            currHistoricAdTypeCpm.remove(currHistoricAdTypeCpm.size() - 1);
        }
        currHistoricAdTypeCpm.add(0, totalCpm);

        kmpHistoricAdTypeCpmData.put(adType, currHistoricAdTypeCpm);
        Log.d("WordBliss", "mediation log: historical client: Storing historical client data: interstitialCPMs: " + kmpHistoricAdTypeCpmData.get("INTERSTITIAL"));
        Log.d("WordBliss", "mediation log: historical client: Storing historical client data: rewardedCPMs: " + kmpHistoricAdTypeCpmData.get("REWARDED"));
    }

    public void updateHistoricCpmData(String unitId, double totalCPM) {
        try {
            Log.d("WordBliss", "mediation log: max: customAdapter: historicCpm: adUnitName: " + unitId + " Revenue: " + totalCPM);
            String adType = MediationUtil.getAdTypeNameForAdUnitName(unitId);
            // Ad units with no known type yield an empty name and are skipped.
            if (adType.isEmpty()) {
                return;
            }

            // Revenue per impression times 1000 gives CPM: 0.0025 becomes 2.5.
            double cpm = totalCPM * 1000.0;
            updateDartHistoricCpmData(adType, cpm);
            updateKmpHistoricAdTypeCpmData(adType, cpm);
        } catch (Exception e) {
            // Exceptions from either store update land here and are logged, not rethrown.
            Analytics.logException(new Exception("mediation log: max: customAdapter: updateHistoricCpmData: error: " + e));
        }
    }

    public void loadHistoricCpmData(MethodCall call) {
        if(call == null){
            return;
        }
        Log.d("WordBliss", "mediation log: max: customAdapter: historicCpm: Got historic cpm load call from dart" + call);
        // A missing or null "cpm" argument leaves the current data and loaded flag unchanged.
        if(call.hasArgument("cpm")){
            String historicCpmDataRaw = call.argument("cpm");
            if(historicCpmDataRaw != null) {
                try {
                    JSONObject historicCpmData = new JSONObject(historicCpmDataRaw);
                    // A fresh map replaces earlier data, so ad types absent from this JSON lose
                    // their old values.
                    dartHistoricCpmData = new ConcurrentHashMap<>();

                    // JSON keys BN, IT and RV map to the BANNER, INTERSTITIAL and REWARDED names
                    // used on the update path. A value that is not a JSON array makes the cast
                    // throw into the catch below.
                    if(historicCpmData.has("BN")) {
                        JSONArray BN = (JSONArray) historicCpmData.get("BN");
                        dartHistoricCpmData.put("BANNER", MediationUtil.parseJsonArrToDouble(BN));
                    }
                    if(historicCpmData.has("IT")) {
                        JSONArray IT = (JSONArray) historicCpmData.get("IT");
                        dartHistoricCpmData.put("INTERSTITIAL", MediationUtil.parseJsonArrToDouble(IT));
                    }
                    if(historicCpmData.has("RV")) {
                        JSONArray RV = (JSONArray) historicCpmData.get("RV");
                        dartHistoricCpmData.put("REWARDED", MediationUtil.parseJsonArrToDouble(RV));
                    }

                    Log.d("WordBliss", "mediation log: max: customAdapter: historicCpm: got current stored historic CPMs for user" + dartHistoricCpmData);
                    dartHistoricCpmDataLoaded = true;
                } catch (Exception error) {
                    Log.d("WordBliss", "mediation log: max: customAdapter: historicCpm: loadHistoricCpmData: error: " + error);
                    Analytics.logException(new Exception("mediation log: max: customAdapter: loadHistoricCpmData: error: " + error));
                }
            }
        }
    }

    /**
     * Keeps the newest maxNumOfElements values: a negative count empties the list, and a count
     * above the size keeps every value.
     */
    public void pruneKmpHistoricAdTypeData(String adType, int maxNumOfElements) {
        if(!kmpHistoricDataLoaded) {
            return;
        }

        List<Double> currHistoricAdTypeCpm = kmpHistoricAdTypeCpmData.get(adType);
        if(currHistoricAdTypeCpm != null) {
            currHistoricAdTypeCpm = currHistoricAdTypeCpm.stream().limit(Math.min(currHistoricAdTypeCpm.size(), Math.max(maxNumOfElements, 0))).collect(Collectors.toList());
            kmpHistoricAdTypeCpmData.put(adType, currHistoricAdTypeCpm);
        }
    }

    /**
     * Because index 0 is newest, this returns the newest lastNImps values as a new list, so [5, 4,
     * 3] with 2 gives [5, 4]. Unloaded data or an unknown type gives an empty list.
     */
    public List<Double> getAdTypeCpmLastNImps(String adType, int lastNImps) {
        if(!kmpHistoricDataLoaded) {
            return new ArrayList<>();
        }

        List<Double> currHistoricAdTypeCpm = kmpHistoricAdTypeCpmData.get(adType);

        if(currHistoricAdTypeCpm != null) {
            currHistoricAdTypeCpm = currHistoricAdTypeCpm.stream().limit(Math.min(currHistoricAdTypeCpm.size(), Math.max(lastNImps, 0))).collect(Collectors.toList());
            return currHistoricAdTypeCpm;
        }
        return new ArrayList<>();
    }

    /**
     * Index 0 is taken as interstitial and index 1 as rewarded; any further entries are ignored,
     * and fewer than two leave the store unloaded.
     */
    public void loadKmpHistoricRevData(List<? extends List<Double>> historicClientData) {
        if(historicClientData == null || historicClientData.size() < 2) {
            return;
        }

        // Values are multiplied by 1000, the same scaling updateHistoricCpmData applies to new
        // revenue.
        kmpHistoricAdTypeCpmData.put("INTERSTITIAL", historicClientData.get(0).stream().map(f -> f * 1000.0).collect(Collectors.toList()));
        kmpHistoricAdTypeCpmData.put("REWARDED", historicClientData.get(1).stream().map(f -> f * 1000.0).collect(Collectors.toList()));
        kmpHistoricDataLoaded = true;
    }

    /**
     * Returns -1 when the data is not loaded, the type is absent, fewer than five values exist, or
     * an error is caught. Otherwise it returns the plain mean, so [1, 2, 3, 4, 5] gives 3.0.
     */
    public double getDartHistoricCpmAverageForAdType(String adType) {
        try {
            if(!dartHistoricCpmDataLoaded || dartHistoricCpmData == null) {
                Log.d("WordBliss", "mediation log: max: customAdapter: historicCpm: historic cpm data not currently loaded. Returning");
                return -1;
            }

            List<Double> adTypeCpmList = dartHistoricCpmData.get(adType);

            if(adTypeCpmList == null) {
                return -1;
            } else if(adTypeCpmList.size() < 5) {
                return -1;
            }

            return adTypeCpmList.stream().mapToDouble(a -> a).average().orElse(-1.0);
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: getHistoricCpmForAdType: error: " + e));
            return -1;
        }
    }
}
