/*
 * Manages MoPub interstitial and rewarded ads, one MoPubInterstitial object per ad unit id, keyed
 * in mopubInterstitials. adUnitsMap holds units by name, and adUnitToPlacement maps ids back to
 * names. Loads pass through checkAndLoad, which raises a per-psAdType counter; onLoaded and
 * onFailed lower it again, and getBids, load and loadAdForPlacement refuse to start while it is
 * positive. showPlacement shows a ready ad. onShown marks an ad as playing, which blocks new loads
 * until onDismissed, and onDismissed may request a reload of that type. setActivity and initAdUnit
 * must precede init.
 */
package in.mellavo.common.mopub;

import android.app.Activity;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Experiment;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PSMopubInterstitials {
    /**
     * Indexed directly by psAdType, so only types 0 to 3 fit. Every increment in checkAndLoad must
     * be matched by a decrement in onLoaded or onFailed, or that type stays blocked.
     */
    private static int[] loadInProgressCount = new int[4];
    private static boolean isInitDone = false;
    /**
     * Set in onShown and cleared in onDismissed; checkAndLoad refuses to load while it is true.
     */
    private static boolean isPlacementPlaying = false;
    private static HashMap<String, MoPubInterstitial> mopubInterstitials = new HashMap<>();
    /**
     * Maps a placement name to a flag. When the flag is true, checkAndLoad recreates the
     * interstitial object before loading; initAdUnitHelper resets it to false.
     */
    private static HashMap<String, Boolean> updateInterstitials = new HashMap<>();
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    private static Activity activity;
    private static String keywords = null;
    private static Map<String, Object> localExtras = null;


    /**
     * Skips the load when an ad is playing, or when this unit is ready and the load is not forced.
     * The counter rises before the UI-thread post, so a getBids call in between already sees a
     * pending load.
     */
    public static boolean checkAndLoad(AdUnit adUnit){
        Log.d("WordBliss", "mopub log: interstitial: is loading "+adUnit.getAdUnitId());

        MoPubInterstitial mInterstitial = mopubInterstitials.get(adUnit.getAdUnitId());

        if (getIsPlacementPlaying() ||
                    (mInterstitial.isReady() && !AdsGameSpecific.adLoadForced.get(adUnit.getName()))
        ) {
                Log.d("WordBliss", "mopub log: interstitial: not loading - playing or present:"+ adUnit+" - "+getIsPlacementPlaying());
                return false;
        }

        loadInProgressCount[adUnit.getPsAdType()]++;
        PSMopubAds.sendDebugAdTrackingWithAdUnitId(adUnit, loadInProgressCount[adUnit.getPsAdType()]+"");

        activity.runOnUiThread(() -> {


            String name = adUnit.getName();
            if (updateInterstitials.containsKey(name) && updateInterstitials.get(name)) {

                initAdUnitHelper(adUnit);
            }

            // The object is fetched again because initAdUnitHelper may just have replaced it.
            MoPubInterstitial mInterstitial1 = mopubInterstitials.get(adUnit.getAdUnitId());

            if (keywords != null){
                mInterstitial1.setKeywords(keywords);
            }
            if (localExtras != null){
                mInterstitial1.setLocalExtras(localExtras);
            }

            mInterstitial1.load();
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request");
        });



        return true;
    }
    /**
     * Resolves an id in two steps. An id with no mapping yields a null name, and the second lookup
     * then yields null.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId){
        try {
            String placement = adUnitToPlacement.get(adUnitId);
            AdUnit adUnit = adUnitsMap.get(placement);
            return adUnit;
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Finds the id by a linear scan that compares object values, then resolves the id to a unit.
     * Returns null if the object is not registered.
     */
    private static AdUnit getAdUnitForInterstitial(MoPubInterstitial moPubInterstitial){
        try{
            for (Map.Entry<String, MoPubInterstitial> interstitialEntry: mopubInterstitials.entrySet()) {

               if (interstitialEntry.getValue().equals(moPubInterstitial)){
                   return getAdUnitForAdUnitId(interstitialEntry.getKey());
               }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * psAdType 0 means all types, so any pending load blocks it; a specific type is blocked only
     * by its own count. For example, with counts [0,1,0,0], getBids(0) sees a total of 1 and
     * returns false, while getBids(3) calls load(3).
     */
    public static boolean getBids(int psAdType) {
        int totalLoadsInProgress = getTotalLoadInProgress();
        if (psAdType == 0 && totalLoadsInProgress > 0) {
            Log.i("WordBliss", "mopub log: interstitial: load already in progress:" + totalLoadsInProgress);
            return false;
        }
        if (loadInProgressCount[psAdType] > 0) {
            Log.i("WordBliss", "mopub log: interstitial: load already in progress - for psAdType:" +psAdType +" - "+ loadInProgressCount[psAdType]);
            return false;
        }
        load(psAdType);
        return true;
    }

    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    /**
     * An unknown name makes the AdUnit null, and the resulting exception is caught, so null is
     * returned and isPlacementAvailable reports false.
     */
    private static MoPubInterstitial getObjectForPlacementName(String placementName){
        try {
            AdUnit adUnit = adUnitsMap.get(placementName);
            return mopubInterstitials.get(adUnit.getAdUnitId());

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }
    private static int getTotalLoadInProgress(){
        int totalLoadInProgress = 0 ;
        for (int i=0; i< loadInProgressCount.length; i++){
            totalLoadInProgress+=loadInProgressCount[i];
        }
        return totalLoadInProgress;
    }

    /**
     * Creates an interstitial object for every registered unit. If the experiment variant does not
     * parse, the exception stops the remaining puts, so the message goes out without variant and
     * adExpiryVariant.
     */
    public static void init() {

            // iterating over name of placements, then figuring mediaId of these and initializing those mediaId
            for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
                AdUnit adUnit = entry.getValue();

                initAdUnitHelper(adUnit);
                adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());

            }
            isInitDone = true;

        JSONObject jsonObject = PSMopubAds.getBaseParamsForDartCall("initComplete",null );
        try {
            jsonObject.put("mType", 1);
            jsonObject.put("isPayer", AdsGameSpecific.getIsPayer());
            jsonObject.put("variant", Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials")));
            jsonObject.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        }catch (Exception e){

        }

        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(),false);
    }

    public static void initAdUnit(AdUnit adUnit){
        adUnitsMap.put(adUnit.getName(), adUnit);
    }


    /**
     * Replaces any earlier object for the same id and clears the name's update flag.
     */
    private static void initAdUnitHelper(AdUnit adUnit) {

        MoPubInterstitial mopubInterstitial = new MoPubInterstitial(activity, adUnit.getAdUnitId());
        AdsGameSpecific.setInterstitialAdListener(mopubInterstitial);
        mopubInterstitials.put(adUnit.getAdUnitId(), mopubInterstitial);
        updateInterstitials.put(adUnit.getName(),false);

    }

    public static boolean isPlacementAvailable(String placementName) {
        MoPubInterstitial mInterstitial = getObjectForPlacementName(placementName);
        if (mInterstitial != null) {
            return mInterstitial.isReady();
        }
        return false;
    }

    /**
     * Type 0 loads every unit, while other types filter to that type only. The counter is checked
     * once at the start, so one pass can send several units to checkAndLoad and raise several
     * counts.
     */
    public static void load(int psAdType) {
        if (loadInProgressCount[psAdType] > 0) {
            Log.i("WordBliss", "mopub log: interstitial: in load fn - load already in progress:" + loadInProgressCount[psAdType]);
            return;
        }

        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            if (psAdType != 0 && adUnit.getPsAdType() != psAdType) {
                continue;
            }
            checkAndLoad(adUnit);

        }
    }

    /**
     * Accepts types 1 to 3 only, so the all-types value 0 and out-of-range values are dropped
     * before they can index the array.
     */
    public static void loadAdForPlacement(AdUnit adUnit){
        if (adUnit.getPsAdType()<=0 || adUnit.getPsAdType() >= loadInProgressCount.length){
            return ;
        }

        // no point in calling loadForAdType since init is not done
        if (!isInitDone){
            return;
        }

        if (loadInProgressCount[adUnit.getPsAdType()] > 0) {
            return ;
        }

        checkAndLoad(adUnit);
    }

    public static void onClicked(MoPubInterstitial moPubInterstitial){
        AdUnit adUnit = getAdUnitForInterstitial(moPubInterstitial);
        PSMopubAds.updateForAdClick(adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit,"click");
    }

    /**
     * The playing flag is cleared before any other check. An unresolved unit still grants a reward
     * but sends no "close" event. The ad type is reloaded only when the variant parses to 0, and a
     * parse failure skips the reload.
     */
    public static void onDismissed(MoPubInterstitial moPubInterstitial) {

        AdUnit adUnit = getAdUnitForInterstitial(moPubInterstitial);
        PSMopubAds.updatePlacementStatus(true,1,adUnit);
        isPlacementPlaying = false;
        if(adUnit == null){
            AdsGameSpecific.grantVideoReward();
            return;
        }
        if (adUnit.getPsAdType() == 3) {
            AdsGameSpecific.grantVideoReward();
        } else if (adUnit.getPsAdType() == 1) {
            AdsGameSpecific.interstitialAdDismiss();
        }
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit,"close");
        try {
            if (Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials")) == 0){
                getBids(adUnit.getPsAdType());
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }



    }

    /**
     * For an unresolved unit, only a debug counter is recorded and no load counter is lowered.
     */
    public static void onFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode){
        AdUnit adunit = getAdUnitForInterstitial(moPubInterstitial);
        if (adunit == null){
            Track.trackCounter("debug" ,"ad_tracking","interstitial","fail","ad_unit_null","","","","");
            return;
        }
        loadInProgressCount[adunit.getPsAdType()]--;
        Log.i("WordBliss", "mopub log: interstitial failed to load:" + loadInProgressCount[adunit.getPsAdType()] +" - "+moPubErrorCode);
        PSMopubAds.updatePlacementLoadStatus(false, adunit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adunit,"load_fail");
    }

    /**
     * A load callback on an object that is not ready is tracked as "load_s_fail" rather than
     * "success".
     */
    public static void onLoaded(MoPubInterstitial moPubInterstitial){
        AdUnit adUnit = getAdUnitForInterstitial(moPubInterstitial);
        if (adUnit == null){
            Track.trackCounter("debug" ,"ad_tracking","interstitial","loaded","ad_unit_null","","","","");
            return;
        }
        loadInProgressCount[adUnit.getPsAdType()]--;
        Log.i("WordBliss", "mopub log: interstitial is loaded:" + loadInProgressCount[adUnit.getPsAdType()]+" - "+adUnit.getAdUnitId());
        Boolean ready = moPubInterstitial.isReady();
        String status = ready ? "success" :"load_s_fail";
        PSMopubAds.updatePlacementLoadStatus(ready, adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit,status);

    }

    public static void onShown(MoPubInterstitial moPubInterstitial){
        isPlacementPlaying = true;
        AdUnit adUnit = getAdUnitForInterstitial(moPubInterstitial);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit,"view");
        PSMopubAds.updateForAdView(adUnit);
    }

    /**
     * Sends the Flutter side a resetRetryCount message tagged with mType 1.
     */
    public static void resetRetryCount(){
        JSONObject jsonObject = PSMopubAds.getBaseParamsForDartCall("resetRetryCount",null );
        try {
            jsonObject.put("mType", 1);
        }catch (Exception e){

        }

        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(),false);
    }

    public static void setActivity(Activity activity1) {
        activity = activity1;
    }

    /**
     * Unlike the banner version, the values are kept and applied to every later load.
     */
    public static void setKeywords(String keywordsLocal){
        keywords = keywordsLocal;
    }
    public static void setLocalExtras(Map<String, Object> localExtras1){
        localExtras = localExtras1;
    }

    /**
     * The screen and puzzle info are stored even when no ad is ready. The object is looked up
     * again on the UI thread before it is shown.
     */
    public static boolean showPlacement(String name, String _screen, String _puzzleInfo) {

        PSMopubAds.screen =_screen;
        PSMopubAds.puzzleInfo = _puzzleInfo;
        if (isPlacementAvailable(name)) {
            Log.d("WordBliss", "mopub log: interstitial is ready and is shown");
            activity.runOnUiThread(() -> {
                MoPubInterstitial mInterstitial = getObjectForPlacementName(name);

                mInterstitial.show();
            });
            return true;
        }
        Log.d("WordBliss", "mopub log: interstitial is not ready and not shown");
        return false;
    }

    /**
     * Ignored before init. After init it replaces the unit's object and mappings but does not
     * start a load.
     */
    public static void updateAdUnit(AdUnit adUnit){
        if (!isInitDone)
            return;

        initAdUnitHelper(adUnit);
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(),adUnit);
    }

}
