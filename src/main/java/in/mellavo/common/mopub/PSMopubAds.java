/*
 * Routes ad operations to one of two mediation back ends, PSIronSourceAds/PSIronSourceBanners or
 * PSRenreriaAds/PSRenreriaBanners. Each call picks the back end by comparing
 * AdsGameSpecific.mediationType with two string constants; when it matches neither, void calls do
 * nothing and queries return false or null. It is also the bridge to the Dart side: handleDartCall
 * decodes a MethodCall's "a" action and "adUnit" JSON and dispatches it. Native events go back as
 * JSON messages built on getBaseParamsForDartCall and sent through FlutterBridge. Ad units must
 * arrive from Dart through mopubDartUnitsComputed before checkAndInitAdUnits runs, and only when
 * the game's privacy policy status is true.
 */
package in.mellavo.common.mopub;

import android.app.Activity;
import android.util.Log;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.renreria.PSRenreriaAds;
import in.mellavo.common.renreria.PSRenreriaBanners;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.ironSource.PSIronSourceAds;
import in.mellavo.common.ironSource.PSIronSourceBanners;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every field and method is static, so the class acts as one process-wide router whose flags are
 * shared by all callers.
 */
public class PSMopubAds {
    /**
     * Numeric ad-type codes passed to loadMopubAdType, resetRetryCount and isPlacementPlaying and
     * forwarded unchanged to the back ends.
     */
    public static final int MOPUB_AD_TYPE_INTERSTITIAL = 1;
    public static final int MOPUB_AD_TYPE_BANNER = 2;
    public static final int MOPUB_AD_TYPE_REWARDED = 3;

    /**
     * The PS codes alias the mopub codes, so a banner is 2 in both numberings; only
     * PS_AD_TYPE_BANNER_FLUTTER (4) has no mopub counterpart.
     */
    public static final int PS_AD_TYPE_BANNER = MOPUB_AD_TYPE_BANNER; // Using same type as mopub
    public static final int PS_AD_TYPE_INTERSTITIAL = MOPUB_AD_TYPE_INTERSTITIAL; // Using same type as mopub
    public static final int PS_AD_TYPE_REWARDED = MOPUB_AD_TYPE_REWARDED; // Using same type as mopub
    public static final int PS_AD_TYPE_BANNER_FLUTTER = 4;

    public static final String BANNER_PREFIX = "BANNER";
    public static final String BANNER_FLUTTER = "BANNER_FLUTTER";

    /**
     * Compared case-sensitively with AdsGameSpecific.mediationType by the two isXMediation checks;
     * these are non-final, so reassigning one changes which back end every dispatcher below
     * selects.
     */
    public static String AD_MEDIATION_IRON_SOURCE = "ironSource";
    public static String AD_MEDIATION_RENRERIA = "renreria";
    public static String screen = "";
    public static String puzzleInfo = "";

    /**
     * Written as "route" into every JSON message this class sends to Flutter, both in
     * getBaseParamsForDartCall and in updateCurrentConsentStatus.
     */
    private static final String FLUTTER_ROUTE_NAME = "mopub";

    private static Activity activity;

    /**
     * Starts false and is set to true only by mopubDartUnitsComputed; nothing in this class sets
     * it back to false.
     */
    private static Boolean dartUnitsComputed = false;
    /**
     * Holds the value last read from AdsGameSpecific.getGamePrivacyPolicyStatus by
     * updateConsentStatus.
     */
    private static Boolean consentToBeGranted = false;

    /**
     * Defaults to true until setShouldAdjustTrackRevenue changes it.
     */
    private static Boolean shouldAdjustTrackRevenue = true;

    /**
     * Defaults to false; written by setShouldShowFlutterBanner and its alias
     * shouldShowFlutterBanner.
     */
    private static boolean shouldShowFlutterBanner = false;

    private static ArrayList<AdUnit> adUnitsInSequence;


     /**
      * Forwards the activity only to the back end selected by mediationType; with an unmatched
      * type, no back end is initialised.
      */
     public static void init(Activity activityParam){
         if(isIronsourceMediation()) {
             PSIronSourceAds.init(activityParam);
         }
         else if(isRenreriaMediation()) {
             PSRenreriaAds.init(activityParam);
         }

     }

    /**
     * Private; reached through updateConsentStatus when the game reports that consent is not
     * granted.
     */
    private static void revokeAllConsents() {
        Log.d("WordBliss", "CCPA: DATA_PRIVACY: CONSENT: got call to revoke consent: ");

        if(isIronsourceMediation()) {
            PSIronSourceAds.revokeAllConsents();
        }
        else if(isRenreriaMediation()) {
            PSRenreriaAds.revokeAllConsents();
        }


    }

    public static void grantAllConsents() {
        if(isIronsourceMediation()) {
            PSIronSourceAds.grantAllConsents();
        }
        else if(isRenreriaMediation()){
            PSRenreriaAds.grantAllConsents();
        }
    }

    public static void grantInmobiConsent(){
    }


    /**
     * Calls equals on mediationType, so that value must be non-null, or this throws
     * NullPointerException; a type that differs only in case selects neither back end.
     */
    public static boolean isIronsourceMediation(){
        return AdsGameSpecific.mediationType.equals(AD_MEDIATION_IRON_SOURCE);
    }

    public static boolean isRenreriaMediation(){
        return AdsGameSpecific.mediationType.equals(AD_MEDIATION_RENRERIA);
    }

    /**
     * The two tracking overloads differ only in the two extra string parameters, which are passed
     * through unchanged.
     */
    public static void sendAdTrackingWithAdUnitId (AdUnit adUnit, String key) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit,key);
        }
        else if(isRenreriaMediation()) {
            PSRenreriaAds.sendAdTrackingWithAdUnitId(adUnit,key);
        }
    }

    public static void sendAdTrackingWithAdUnitId (AdUnit adUnit, String key, String param1, String param2) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit,key,param1, param2);
        }
        else if(isRenreriaMediation()) {
            PSRenreriaAds.sendAdTrackingWithAdUnitId(adUnit,key,param1, param2);
        }
    }

    public static void sendDebugAdTrackingWithAdUnitId (AdUnit adUnit, String key) {
        if(isIronsourceMediation()) {
            PSIronSourceAds.sendDebugAdTrackingWithAdUnitId(adUnit,key);
        }
        else if(isRenreriaMediation()) {
            PSRenreriaAds.sendDebugAdTrackingWithAdUnitId(adUnit,key);
        }
    }

    /**
     * Reads the game's policy status and grants consent to the active back end when it is true,
     * otherwise revokes it.
     */
    public static void updateConsentStatus(){
        consentToBeGranted = AdsGameSpecific.getGamePrivacyPolicyStatus();
        Log.d("WordBliss", "CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: "+consentToBeGranted);

        if(consentToBeGranted) {
            grantAllConsents();
        }else {
            revokeAllConsents();
        }
    }

    public static void resetRetryCount(int mopubAdtype){
        if(isIronsourceMediation()) {
            PSIronSourceAds.resetRetryCount(mopubAdtype);
        }
        else if(isRenreriaMediation()) {
            PSRenreriaAds.resetRetryCount(mopubAdtype);

        }
    }

    /**
     * Tells the game first and then Flutter. The flag is sent as the string "true" or "false" via
     * string concatenation, and any exception from put is swallowed, so the message is sent with
     * whatever keys were added.
     */
    public static void updateCurrentConsentStatus(boolean optedOut){
        GameSpecific.updateCurrentConsentStatusToGame(optedOut);

        JSONObject basicDetails = new JSONObject();
        try {
            basicDetails.put("route", FLUTTER_ROUTE_NAME);
            basicDetails.put("action", "updateConsentStatus");
            basicDetails.put("status", ""+optedOut);
        }catch (Exception e){

        }
        FlutterBridge.sendDataToFlutterModule(basicDetails.toString(),false);

    }

    /**
     * The first parameter carries the optedOut string from handleDartCall, not ad-unit JSON.
     * Unlike the dispatchers, this calls both back ends whatever mediationType is, and it returns
     * true after the game is told.
     */
    private static boolean updateCurrentConsentStatusFromDart(String adUnitJson, String optReason){

        Log.d("WordBliss", "CCPA: DATA_PRIVACY: CONSENT: got call from dart to native: "+adUnitJson+":"+optReason);

        // Only the exact string "true" opts out; "false", "TRUE" or any other value takes the
        // grant branch.
        boolean setOptOut = adUnitJson.equals("true") ? true : false ;
        if(setOptOut){
            PSIronSourceAds.revokeAllConsents();
            PSRenreriaAds.revokeAllConsents();

        }else{
            PSIronSourceAds.grantAllConsents();
            PSRenreriaAds.grantAllConsents();

        }

        GameSpecific.updateUserChosenConsentStatusToGame(setOptOut, optReason);
        return true;
    }

    /**
     * Returns the active back end's answer, or false when mediationType matches neither back end.
     */
    public static boolean isPlacementAvailable(String placementNameOrId){
        if(isIronsourceMediation()) {
            return PSIronSourceAds.isPlacementAvailable(placementNameOrId);
        }
        else if(isRenreriaMediation()) {
            return PSRenreriaAds.isPlacementAvailable(placementNameOrId);
        }
        return false;
    }

    public static boolean isAnyPlacementAvailable(String placementNamePrefix){
        if(isIronsourceMediation()) {
            return PSIronSourceAds.isAnyPlacementAvailable(placementNamePrefix);
        }
        else if(isRenreriaMediation()) {
            return PSRenreriaAds.isAnyPlacementAvailable(placementNamePrefix);
        }
        return false;
    }

    /**
     * Returns null when mediationType matches neither back end, so callers must handle a null
     * unit.
     */
    public static AdUnit getAdUnitForPlacementName(String placementName){
        if(isIronsourceMediation()) {
            return PSIronSourceAds.getAdUnitForPlacementName(placementName);
        }
        else if(isRenreriaMediation()) {
            return PSRenreriaAds.getAdUnitForPlacementName(placementName);
        }
        return null;
    }

    public static AdUnit getAdUnitForAdUnitId(String adUnitId){
        if(isIronsourceMediation()) {
            return PSIronSourceAds.getAdUnitForAdUnitId(adUnitId);
        }
        else if(isRenreriaMediation()) {
            return PSRenreriaAds.getAdUnitForAdUnitId(adUnitId);
        }
        return null;
    }



    /**
     * Receives the ad-unit JSON string that Dart delivers through mopubDartUnitsComputed.
     */
    public static void updateAdUnits(String mopubConfig){
        if(isIronsourceMediation()) {
            PSIronSourceAds.updateAdUnits(mopubConfig);
        }
        else if(isRenreriaMediation()) {
            PSRenreriaAds.updateAdUnits(mopubConfig);
        }
    }


    public static void updateAdUnitIdToUse(AdUnit updatedAdUnit){
        if(isIronsourceMediation()) {
            PSIronSourceAds.updateAdUnitIdToUse(updatedAdUnit);
        }
        else if(isRenreriaMediation()) {
            PSRenreriaAds.updateAdUnitIdToUse(updatedAdUnit);
        }
    }

    public static void updateMopubIdToUse(String adUnitId, String mopubId, String adNetwork){
        if(isIronsourceMediation()) {
            PSIronSourceAds.updateMopubIdToUse(adUnitId,mopubId,adNetwork);
        }
        else if(isRenreriaMediation()) {
            PSRenreriaAds.updateMopubIdToUse(adUnitId,mopubId,adNetwork);
        }
    }

    /**
     * The boolean result decides, in the two retry cases of handleDartCall, whether a "load_retry"
     * tracking event is sent; it is false when no back end matches.
     */
    public static boolean loadMopubAdType(int mopubAdType, int psAdType){
        if(isIronsourceMediation()) {
            return PSIronSourceAds.loadMopubAdType(mopubAdType,psAdType);
        }
        else if(isRenreriaMediation()) {
            return PSRenreriaAds.loadMopubAdType(mopubAdType,psAdType);
        }
        return false;
    }

    public static void loadAdForPlacement(String placementName){
        if(isIronsourceMediation()) {
            PSIronSourceAds.loadAdForPlacement(placementName);
        }
        else if(isRenreriaMediation()) {
            PSRenreriaAds.loadAdForPlacement(placementName);
        }
    }

    public static void loadAdForPlacements(String placementPrefix){
        if(isIronsourceMediation()) {
            PSIronSourceAds.loadAdForPlacements(placementPrefix);
        }
        else if(isRenreriaMediation()) {
            PSRenreriaAds.loadAdForPlacements(placementPrefix);
        }
    }

    /**
     * Lets callers check whether Dart has delivered ad units yet; see mopubDartUnitsComputed.
     */
    public static boolean isDartUnitsComputed(){
        return dartUnitsComputed;
    }

    public static void checkAndInitAdUnits(){
        if(isIronsourceMediation()) {
            PSIronSourceAds.checkAndInitAdUnits();
        }
        else if(isRenreriaMediation()) {
            PSRenreriaAds.checkAndInitAdUnits();
        }
    }

    /**
     * Builds the common envelope of every outgoing ad message: route, action, isTablet and, only
     * when adUnit is non-null, the unit's JSON. Exceptions from put are swallowed and a partial
     * object is returned. For example, action "updateSessionInfo" with a null unit gives only the
     * route, action and isTablet keys.
     */
    public static JSONObject getBaseParamsForDartCall(String action, AdUnit adUnit){
        JSONObject basicDetails = new JSONObject();
        try {
            basicDetails.put("route", FLUTTER_ROUTE_NAME);
            basicDetails.put("action", action);
            basicDetails.put("isTablet", PSUtil.isTablet());
            if(adUnit != null){
                basicDetails.put("adUnit", adUnit.getJSONObject());
            }
        }catch (Exception e){

        }
        return basicDetails;
    }

    /**********************************************************************
     *  Call from Dart to native
     **********************************************************************/

    public static boolean handleDartCall(MethodCall call){

        // The action key "a" must be present, since a switch on a null String throws
        // NullPointerException.
        String dartAction = call.argument("a");
        String adUnitJsonStr = call.argument("adUnit");

        Log.i("WordBliss","mopub log: handle Dart Call - adUnit:"+adUnitJsonStr);

        // The ad unit is parsed before the switch for every action, including those that never
        // read it, such as configLoaded.
        AdUnit adUnit = AdUnit.createFromJSONStr(adUnitJsonStr);

        switch (dartAction){
            case "unitsComputed":
                // The ad-unit list comes under "adUnits", separate from the single "adUnit" parsed
                // above.
                String adUnitJson = call.argument("adUnits");
                mopubDartUnitsComputed(adUnitJson);
                return true;
            case "configLoaded":
                mopubDartConfigLoaded();
                return true;
            case "isPlacementAvailable":
                return isPlacementAvailable(adUnit.getName());

            case "retryAdLoad":
                // Only names that are already keys in adLoadForced have their flag cleared; an
                // unknown name is not added to the map.
                if(AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
                }

                // Tracking is sent only when the back end reports that it started a load.
                boolean retry = loadMopubAdType(adUnit.getMopubAdType(), adUnit.getPsAdType());
                if(retry){
                    sendAdTrackingWithAdUnitId(adUnit,"load_retry");
                }
                return retry;
            // Same flow as retryAdLoad, except that a known unit's forced flag is set to true
            // before the load.
            case "retryAdLoadForced":
                if(AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(), true);
                }

                boolean retryForced = loadMopubAdType(adUnit.getMopubAdType(), adUnit.getPsAdType());
                if(retryForced){
                    sendAdTrackingWithAdUnitId(adUnit,"load_retry");
                }
                return retryForced;


            case "loadMopubAdType":
                // mType arrives as a string; a missing or non-numeric value makes Integer.parseInt
                // throw, and nothing here catches it.
                String mType = call.argument("mType");

                // psAdType is passed as 0 here, unlike loadPSAdType, which parses pType.
                return loadMopubAdType(Integer.parseInt(mType), 0);

            case "loadPSAdType":
                mType = call.argument("mType");
                String pType = call.argument("pType");

                return loadMopubAdType(Integer.parseInt(mType), Integer.parseInt(pType));

            // Acknowledged with true without changing anything.
            case "updateAdUnitIdToUse":
                return true;



            case "isPlacementPlaying":
                return isPlacementPlaying(adUnit.getMopubAdType());


            case "updateMopubConsentStatus":
                // The opt-out flag arrives as a string and is compared with "true" in
                // updateCurrentConsentStatusFromDart.
                String optedOut = call.argument("optedOut");
                String optReason = call.argument("optReason");
                return updateCurrentConsentStatusFromDart(optedOut, optReason);

            default:
                // Unknown actions return false, so Dart can tell an unhandled action from a
                // handled one.
                return false;
        }
    }

    public static boolean isPlacementPlaying(int mopubAdType){
        if(isIronsourceMediation()) {
            return PSIronSourceAds.isPlacementPlaying(mopubAdType);
        }
        else if(isRenreriaMediation()) {
            return PSRenreriaAds.isPlacementPlaying(mopubAdType);
        }
        return false;
    }

    public static boolean getShouldShowFlutterBanner(){
        return shouldShowFlutterBanner;
    }

    public static void setShouldShowFlutterBanner(boolean setShouldShowFlutterBanner){
        shouldShowFlutterBanner = setShouldShowFlutterBanner;
    }

    /**
     * Alias of setShouldShowFlutterBanner; both write the same field.
     */
    public static void shouldShowFlutterBanner(boolean setIsVisible){
        setShouldShowFlutterBanner(setIsVisible);
    }

    /**
     * The three show and hide dispatchers pass all three strings through unchanged and return
     * false when no back end matches.
     */
    public static boolean showAnyPlacementAvailable(String placementName, String publisherTag, String mopubKey){
        if(isIronsourceMediation()) {
            return PSIronSourceAds.showAnyPlacementAvailable(placementName, publisherTag, mopubKey);
        }
        else if(isRenreriaMediation()) {
            return PSRenreriaAds.showAnyPlacementAvailable(placementName, publisherTag, mopubKey);
        }
        return false;
    }

    public static boolean showPlacement(String placementName, String publisherTag, String mopubKey){
        if(isIronsourceMediation()) {
            return PSIronSourceAds.showPlacement(placementName, publisherTag, mopubKey);
        }
        else if(isRenreriaMediation()) {
            return PSRenreriaAds.showPlacement(placementName, publisherTag, mopubKey);
        }
        return false;
    }

    public static boolean hidePlacement(String placementName, String publisherTag, String mopubKey){
        if(isIronsourceMediation()) {
            return PSIronSourceAds.hidePlacement(placementName, publisherTag, mopubKey);
        }
        else if(isRenreriaMediation()) {
            return PSRenreriaAds.hidePlacement(placementName, publisherTag, mopubKey);
        }
        return false;
    }

    /**
     * Stores a flag that this class only exposes through getShouldAdjustTrackRevenue.
     */
    public static void setShouldAdjustTrackRevenue(boolean setShouldAdjust){
        shouldAdjustTrackRevenue = setShouldAdjust;
    }

    public static boolean getShouldAdjustTrackRevenue(){
        return shouldAdjustTrackRevenue;
    }

    /**********************************************************************
     *  Call from native to Dart
     **********************************************************************/

    public static void onDestroy(){
        // Tears down only the back end selected by the current mediationType.
        if(isIronsourceMediation()) {
            PSIronSourceAds.onDestroy();
        }
        else if(isRenreriaMediation()) {
            PSRenreriaAds.onDestroy();
        }
    }

    public static void mopubDartConfigLoaded(){
        Log.i("WordBliss","mopub log: mopubDartConfigLoaded");

        // Only forwards the event to the game; no state in this class changes.
        AdsGameSpecific.mediationDartConfigLoaded();

    }

    public static void mopubDartUnitsComputed(String adUnitJson){

        Log.i("WordBliss","mopub log: mopubDartUnitsComputed - "+adUnitJson);

        // Units are handed to the back end before the flag is set, so isDartUnitsComputed turns
        // true only after updateAdUnits returns.
        updateAdUnits(adUnitJson);

        dartUnitsComputed = true;

        // Initialisation is deferred when the policy status is false; updateConsentStatus does not
        // call checkAndInitAdUnits.
        if(AdsGameSpecific.getGamePrivacyPolicyStatus()) {
            checkAndInitAdUnits();
        }
    }


    public static void updateAdUnitAfterImpression(int pos, AdUnit currAdUnit){
        // Sends the unit's new priority position to Dart, then tells the game about the impression
        // using the unit's mediation form.
        JSONObject basicDetails = getBaseParamsForDartCall("updateAdUnitAfterImpression", currAdUnit);
        try {
            basicDetails.put("priority", pos);
        }catch (Exception e){

        }
        FlutterBridge.sendDataToFlutterModule(basicDetails.toString(),false);

        AdsGameSpecific.afterImpression(AdUnit.toMediation(currAdUnit));
    }

    public static void updatePlacementStatus(boolean canShow, int mopubAdType, AdUnit adUnit){
        // A null unit is only logged as a debug counter; the message is still sent, without an
        // "adUnit" key.
        if(adUnit == null){
            Track.trackCounter("debug","ad_tracking","placement_status",""+canShow,
                    "ad_unit_null", "","","","");
        }
        JSONObject basicDetails = getBaseParamsForDartCall("updatePlacementStatus", adUnit);
        try {
            // canShow travels under the key "close" and the ad type under "count"; the Dart side
            // must read those keys.
            basicDetails.put("close", canShow);
            basicDetails.put("count", mopubAdType);
        }catch (Exception e){

        }
        FlutterBridge.sendDataToFlutterModule(basicDetails.toString(),false);
    }

    public static void updatePlacementLoadStatus(boolean success, AdUnit adUnit){
        if(adUnit == null){
            Track.trackCounter("debug","ad_tracking","placement_load_status",""+success,
                    "ad_unit_null", "","","","");
        }

        JSONObject basicDetails = getBaseParamsForDartCall("updatePlacementLoadStatus", adUnit);
        try {
            basicDetails.put("success", success);
        }catch (Exception e){

        }
        // A load result clears a known unit's forced flag, whether the load succeeded or failed.
        if(adUnit != null && AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
            AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
        }
        // The game is told about the load result before the Flutter message is sent.
        AdsGameSpecific.updatePlacementLoadStatus(success, AdUnit.toMediation(adUnit), false);
        FlutterBridge.sendDataToFlutterModule(basicDetails.toString(),false);
    }

    public static void updatePlacementBidStatus(AdUnit adUnit, boolean success,long expireTimestamp){

        // Unlike the other two status methods, a null unit returns early here, so Dart gets no bid
        // message.
        if(adUnit == null){
            Track.trackCounter("debug","ad_tracking","bid_status",""+success,
                    "ad_unit_null", "","","","");
            return;
        }

        JSONObject basicDetails = getBaseParamsForDartCall("updatePlacementBidStatus", adUnit);
        try {
            basicDetails.put("success", success);
            // The expiry timestamp is passed as given; this class does not check it.
            basicDetails.put("expireTimestamp", expireTimestamp);
        }catch (Exception e){

        }
        FlutterBridge.sendDataToFlutterModule(basicDetails.toString(),false);
    }

    public static void updateSessionInfo(boolean sessionRested,int totalInPuzzle){
        // Sends session info to Dart
        Log.i("WordBliss","mopub log: updateSessionInfo "+sessionRested+" - "+totalInPuzzle);
        boolean reset = sessionRested;

        // No ad unit is attached; sessionRested is sent as "reset" and totalInPuzzle as "variant".
        JSONObject basicDetails = getBaseParamsForDartCall("updateSessionInfo", null);
        try {
            basicDetails.put("reset", reset);
            basicDetails.put("variant", totalInPuzzle);
        }catch (Exception e){
        }
        FlutterBridge.sendDataToFlutterModule(basicDetails.toString(),false);
    }

    /**
     * Only notifies the game; no message goes to Dart for a view.
     */
    public static void updateForAdView(AdUnit adUnit) {
        AdsGameSpecific.afterView(AdUnit.toMediation(adUnit));

    }

    public static void updateForAdClick(AdUnit adUnit){
        // The click message carries only the base envelope built from the unit, with no extra
        // keys.
        JSONObject basicDetails = getBaseParamsForDartCall("updateForAdClick", adUnit);

        FlutterBridge.sendDataToFlutterModule(basicDetails.toString(),false);
    }

    /**
     * Uses the banner classes rather than the ads classes, and does nothing for an unmatched
     * mediation type.
     */
    public static void setMopubBannerPlacementFlutter(String placementName){
        if(isIronsourceMediation()) {
            PSIronSourceBanners.setMopubBannerPlacementFlutter(placementName);
        }
        else if(isRenreriaMediation()) {
            PSRenreriaBanners.setMopubBannerPlacementFlutter(placementName);
        }
    }

    /**
     * Unlike the other dispatchers, any mediation type other than ironSource falls through to the
     * Renreria banners, so this never returns null for an unknown type.
     */
    public static HashMap<String, AdUnit> getBannerAdUnitsMap(){
        if(isIronsourceMediation()) {
            return PSIronSourceBanners.getAdUnitsMap();
        }
        else{
            return PSRenreriaBanners.getAdUnitsMap();

        }
    }


}
