/*
 * Connects a Flutter/Dart ad layer to the Renreria ad SDK. Dart calls arrive through
 * handleDartCall, which dispatches by action to load, availability, retry, consent and ad-unit-id
 * updates, and results and ad events go back to Flutter as JSON strings through FlutterBridge.
 * Work for each format is handed to the interstitial, rewarded or banner helper by the unit's
 * mediation type, and banners go to the AdMob helper instead whenever AdMob banners are enabled.
 * All state is static and shared: the activity, the two readiness flags, the sequence-ordered unit
 * list, the screen name and the consent choice. init must run first; the SDK's success callback
 * and Dart's "unitsComputed" call then both feed checkAndInitAdUnits, and impressions are reported
 * to tracking, Adjust and Firebase Analytics.
 */
package in.mellavo.common.renreria;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.admob.PSAdmobBanners;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import mobi.renreria.sdk.internal.RenreriaLogger;
import mobi.renreria.sdk.publisher.Renreria;
import mobi.renreria.sdk.publisher.RenreriaAdError;
import mobi.renreria.sdk.publisher.RenreriaILRDListener;
import mobi.renreria.sdk.publisher.RenreriaImpressionData;
import mobi.renreria.sdk.publisher.RenreriaInitializationListener;
import mobi.renreria.sdk.publisher.RenreriaPrivacy;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class PSRenreriaAds {

    /**
     * Written as "route" into every JSON message built here, so Flutter can route these messages
     * to the ad handler.
     */
    private static final String FLUTTER_ROUTE_NAME = "mopub";

    public static final String BANNER_PREFIX = "BANNER";

    public static final String BANNER_FLUTTER = "BANNER_FLUTTER";

    /**
     * Mediation ad types as returned by AdUnit.getMopubAdType() and sent by Dart as "mType"; every
     * switch here acts only on these three values and does nothing for any other.
     */
    public static final int MOPUB_AD_TYPE_BANNER = 2;
    public static final int MOPUB_AD_TYPE_INTERSTITIAL = 1;
    public static final int MOPUB_AD_TYPE_REWARDED = 3;

    /**
     * Secondary types from AdUnit.getPsAdType() or Dart's "pType"; the only one tested here is
     * PS_AD_TYPE_BANNER_FLUTTER, which keeps the native Renreria banner helper away from banners
     * that Flutter draws itself.
     */
    public static final int PS_AD_TYPE_BANNER = 2;
    public static final int PS_AD_TYPE_BANNER_FLUTTER = 4;
    public static final int PS_AD_TYPE_INTERSTITIAL = 1;
    public static final int PS_AD_TYPE_REWARDED = 3;

    public static String puzzleInfo = "";

    /**
     * Registered with the SDK in initImpressionDataListener; kept here so onDestroy can drop the
     * reference.
     */
    private static RenreriaILRDListener mImpressionListener;
    /**
     * Set by init and used as the thread target in checkAndInitAdUnits and as the context for
     * FirebaseAnalytics, so both need init to have run.
     */
    private static Activity activity;

    /**
     * Set to true only in the SDK's successful init callback; together with dartUnitsComputed it
     * gates checkAndInitAdUnits.
     */
    private static Boolean renreriaInitComplete = false;
    /**
     * Set to true once mopubDartUnitsComputed has applied Dart's id list, even if that list failed
     * to parse.
     */
    private static Boolean dartUnitsComputed = false;

    /**
     * Slot i holds the unit whose getSequence() is i, so Dart's id array can be matched by
     * position; rebuilt by each updateAdUnits call.
     */
    private static ArrayList<AdUnit> adUnitsInSequence;

    /**
     * Written from outside; it is added to the network name in impression tracking and sent as a
     * field of ad tracking events.
     */
    public static String screen = "";

    /**
     * The latest consent choice, written by grantAllConsents, revokeAllConsents and
     * updateConsentStatus and read again when checkAndInitAdUnits runs.
     */
    private static Boolean consentToBeGranted = false;
    /**
     * Starts true; when set false, shown impressions are no longer sent to Adjust as ad revenue.
     */
    private static Boolean shouldAdjustTrackRevenue = true;

    /**
     * Proceeds only once both the SDK init callback and the Dart unit list have arrived, in either
     * order. Both flags are only ever set to true, so any call after that repeats the consent
     * grant on the UI thread, while the user's choice is to grant it.
     */
    public static void checkAndInitAdUnits() {
        Log.i("WordBliss", "renreria log: checkAndInitAdUnits " + dartUnitsComputed + " " + renreriaInitComplete);
        if((dartUnitsComputed && renreriaInitComplete)) {
            // consentToBeGranted is read when the posted task runs on the UI thread, not when it
            // is posted, so a revoke in between prevents the grant.
            PSRenreriaAds.activity.runOnUiThread(() -> {
                if (PSRenreriaAds.consentToBeGranted) PSRenreriaAds.grantAllConsents();
            });
        }
    }

    /**
     * Asks the rewarded helper first, which takes no id; only when it returns null is the banner
     * side asked, the AdMob helper with the given id or else the Renreria banner helper with none.
     * The result is null when neither matches.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        AdUnit adUnit = PSRenreriaRewardedVideos.getAdUnitForAdUnitId();

        if(adUnit == null && adUnit == null) {
            String prefixAdUnitId = adUnitId;
            if (PSAdmobBanners.areAdmobBannersEnabled()) {
                adUnit = PSAdmobBanners.getAdUnitForAdUnitId(prefixAdUnitId);
            } else {
                adUnit = PSRenreriaBanners.getAdUnitForAdUnitId();
            }
        }

        return adUnit;
    }

    /**
     * Merges the rewarded, interstitial and active banner maps with putAll, so on a duplicate
     * placement name the later map wins: a banner unit hides an interstitial one of the same name,
     * which hides a rewarded one. Returns null when no map has the name.
     */
    public static AdUnit getAdUnitForPlacementName(String placement) {
        HashMap<String, AdUnit> adUnitsMap = PSRenreriaRewardedVideos.getAdUnitsMap();

        HashMap<String, AdUnit> interstitialAdUnitsMap = PSRenreriaInterstitials.getAdUnitsMap();

        adUnitsMap.putAll(interstitialAdUnitsMap);

        if (PSAdmobBanners.areAdmobBannersEnabled()) {
            HashMap<String, AdUnit> bannerAdUnitsMap = PSAdmobBanners.getAdUnitsMap();

            adUnitsMap.putAll(bannerAdUnitsMap);
        } else {
            HashMap<String, AdUnit> bannerAdUnitsMap = PSRenreriaBanners.getAdUnitsMap();

            adUnitsMap.putAll(bannerAdUnitsMap);
        }

        return adUnitsMap.get(placement);
    }

    /**
     * Every message to Flutter starts with route, action and isTablet; the adUnit key is added
     * only for a non-null unit. A JSON error is swallowed, leaving whatever keys were already put.
     */
    public static JSONObject getBaseParamsForDartCall (String type, AdUnit adUnit) {
        JSONObject eventParams = new JSONObject();

        try {
            eventParams.put("route", FLUTTER_ROUTE_NAME);
            eventParams.put("action", type);
            eventParams.put("isTablet", PSUtil.isTablet());
            if(adUnit != null) eventParams.put("adUnit", adUnit.getJSONObject());
        } catch (Exception e) {
        }

        return eventParams;
    }

    /**
     * Keeps at most the first 50 characters: a 30-char error string gives 30 characters, an
     * 80-char one gives 50.
     */
    public static String getErrorStringForTracking(@NotNull RenreriaAdError error) {
        String errorStr = error.toString();
        int messageCharLength = errorStr.length();
        int endStr = Math.min(messageCharLength, 50);

        return errorStr.substring(0, endStr);
    }

    public static boolean getShouldAdjustTrackRevenue() {
        return PSRenreriaAds.shouldAdjustTrackRevenue;
    }

    /**
     * Records the choice before applying it, so later runs of checkAndInitAdUnits repeat the
     * grant.
     */
    public static void grantAllConsents(){
        // The logged flag is the value before this call, since it is set on the next line.
        Log.d("WordBliss", "CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: " + PSRenreriaAds.consentToBeGranted);
        PSRenreriaAds.consentToBeGranted = true;
        grantConsent();
    }

    /**
     * Sets GDPR consent on and CCPA do-not-sell off in one privacy object, then reports true to
     * the game and to Flutter. Unlike grantAllConsents it leaves consentToBeGranted unchanged.
     */
    public static void grantConsent() {
        RenreriaPrivacy.Builder pb = RenreriaPrivacy.Builder();
        pb.GDPRConsent(true);
        pb.CCPADoNotSell(false);
        Renreria.setPrivacy(pb.build());
        PSRenreriaAds.updateCurrentConsentStatus(true);
    }

    /**
     * Returns true for the notification actions, the helper's result for load and query actions,
     * and false for an unknown action. The action "a" must be non-null, because switching on a
     * null String throws NullPointerException.
     */
    public static boolean handleDartCall(MethodCall call) {
        boolean returnValue = true;
        String action = call.argument("a");
        String adUnitStr = call.argument("adUnit");

        Log.i("WordBliss", "renreria log: handle Dart Call - adUnit:" + adUnitStr);
        AdUnit adUnit = AdUnit.createFromJSONStr(adUnitStr);

        switch(action) {
            case "unitsComputed":
                PSRenreriaAds.mopubDartUnitsComputed(call.argument("adUnits"));
                break;
            case "configLoaded":
                PSRenreriaAds.mopubDartConfigLoaded();
                break;
            case "updateAdUnitIdToUse" :
                PSRenreriaAds.updateAdUnitIdToUse(adUnit);
                break;
            case "loadMopubAdType" :
                // Passes biddingType 0, which matches no PS type, so with AdMob off a banner
                // request still reaches the Renreria banner helper.
                int mType = Integer.parseInt(call.argument("mType"));
                returnValue = PSRenreriaAds.loadMopubAdType(mType, 0);
                break;
            case "loadPSAdType" :
                // pType becomes the biddingType: for example mType "2" with pType "4" and AdMob
                // off loads nothing and returns false, because 4 is the Flutter banner type. A
                // non-numeric string makes parseInt throw out of this method.
                int mastType = Integer.parseInt(call.argument("mType"));
                int pType = Integer.parseInt(call.argument("pType"));
                returnValue = PSRenreriaAds.loadMopubAdType(mastType, pType);
                break;
            case "retryAdLoad" :
                // Only names already in adLoadForced are updated, so this never adds an entry; the
                // retry then loads with the unit's own two types and records "load_retry" only
                // when that load returned true.
                if(AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
                }
                returnValue = PSRenreriaAds.loadMopubAdType(adUnit.getMopubAdType(), adUnit.getPsAdType());
                if(returnValue) PSRenreriaAds.sendAdTrackingWithAdUnitId(adUnit, "load_retry");
                break;
            case "retryAdLoadForced" :
                // Same as retryAdLoad except that the forced flag is set to true before loading.
                if(AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(), true);
                }
                returnValue = PSRenreriaAds.loadMopubAdType(adUnit.getMopubAdType(), adUnit.getPsAdType());
                if(returnValue) PSRenreriaAds.sendAdTrackingWithAdUnitId(adUnit, "load_retry");
                break;
            case "isPlacementAvailable" :
                returnValue = PSRenreriaAds.isPlacementAvailable(adUnit.getName());
                break;
            case "isPlacementPlaying" :
                // Always yields false, since isPlacementPlaying ignores its argument.
                returnValue = PSRenreriaAds.isPlacementPlaying(adUnit.getMopubAdType());
                break;
            case "updateMopubConsentStatus" :
                // Both values come from Dart as strings; this action always returns true.
                returnValue = PSRenreriaAds.updateCurrentConsentStatusFromDart(call.argument("optedOut"), call.argument("optReason"));
                break;
            default:
                returnValue = false;
                break;
        }

        return returnValue;
    }

    /**
     * For an unknown placement, the active banner helper is told not to show its placement and
     * false is returned. Only banner units are hidden; interstitial and rewarded units give false,
     * and a Flutter banner with AdMob off is left to Flutter.
     */
    public static boolean hidePlacement(String placement, String prefix, String suffix) {
        AdUnit adUnit = PSRenreriaAds.getAdUnitForPlacementName(placement);
        if(adUnit == null) {
            if (PSAdmobBanners.areAdmobBannersEnabled()) {
                PSAdmobBanners.setShouldShowPlacement(false);
            } else {
                PSRenreriaBanners.setShouldShowPlacement(false);
            }
            return false;
        }

        boolean returnValue = false;
        switch (adUnit.getMopubAdType()) {
            case MOPUB_AD_TYPE_BANNER: {
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    returnValue = PSAdmobBanners.hidePlacement(prefix, suffix);
                } else if (adUnit.getPsAdType() != PS_AD_TYPE_BANNER_FLUTTER) {
                    returnValue = PSRenreriaBanners.hidePlacement(prefix, suffix);
                }
                break;
            }
        }

        return returnValue;
    }

    /**
     * The activity is stored first because the helpers and the impression listener use it. Consent
     * is pushed before Renreria.initialize so the privacy settings exist when the SDK starts.
     */
    public static void init(Activity activity) {
        PSRenreriaAds.activity = activity;

        PSRenreriaBanners.setActivity(activity);
        PSRenreriaInterstitials.setActivity(activity);
        PSRenreriaRewardedVideos.setActivity(activity);

        // SDK key used for initialization
        String SDK_KEY = "YOUR_RENRERIA_SDK_KEY";
        // Ad placement ID used for initialization
        String AD_PLACEMENT_ID = "YOUR_RENRERIA_PLACEMENT_ID";

        Log.d("WordBliss", "Renreria init is called");
        updateConsentStatus();

        // Turns on the SDK's own logging for every build.
        RenreriaLogger.setLogEnabled(true);

         Renreria.initialize(activity, SDK_KEY, AD_PLACEMENT_ID, new RenreriaInitializationListener() {
             @Override
             public void onRenreriaInitializationStatus(boolean isSuccess, @NotNull String initLog) {
                 RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
                 builder.setTestDeviceIds(Arrays.asList("DA4BBF43C70AF8BF476D26B5BD213581"));
                 Log.d("WordBliss", "Renreria init completion call came" + isSuccess);
                 // On failure nothing is initialised and renreriaInitComplete stays false, so
                 // checkAndInitAdUnits never proceeds.
                 if(isSuccess) {
                     renreriaInitComplete = true;
                     // The three helpers are initialised before AdsGameSpecific.initAdUnitMaps and
                     // the impression listener; checkAndInitAdUnits runs last, so a Dart unit list
                     // that arrived before the SDK finished is acted on now.
                     PSRenreriaRewardedVideos.init();
                     PSRenreriaInterstitials.init();
                     PSRenreriaBanners.init();

                     AdsGameSpecific.initAdUnitMaps();

                     PSRenreriaAds.initImpressionDataListener();
                     checkAndInitAdUnits();
                 }
             }
         });
    }

    /**
     * Interstitials are not part of this list, only the rewarded units and the active banner
     * units. A unit whose sequence is negative or not below the map size makes set throw
     * IndexOutOfBoundsException: sequences 0, 1, 2 in a three-unit map fill every slot, while 0,
     * 1, 5 throw on the 5. With a duplicate sequence, the later entry in map order overwrites the
     * earlier one.
     */
    private static void initAdUnitSequence() {
        HashMap<String, AdUnit> adUnitsMap = PSRenreriaRewardedVideos.getAdUnitsMap();

        if (PSAdmobBanners.areAdmobBannersEnabled()) {
            HashMap<String, AdUnit> bannerAdUnitsMap = PSAdmobBanners.getAdUnitsMap();

            adUnitsMap.putAll(bannerAdUnitsMap);
        } else {
            HashMap<String, AdUnit> bannerAdUnitsMap = PSRenreriaBanners.getAdUnitsMap();

            adUnitsMap.putAll(bannerAdUnitsMap);
        }


        Set<Map.Entry<String,AdUnit>> entries = adUnitsMap.entrySet();
        Iterator<Map.Entry<String,AdUnit>> enrtiesIterator = entries.iterator();

        int len = adUnitsMap.size();

        adUnitsInSequence = new ArrayList<>(len);

        // A new ArrayList has size 0 whatever its capacity, and set only works on existing
        // indexes, so len slots are filled first with whatever createFromJSONStr(null) returns.
        for(int i=0;i<len;i++) {
            adUnitsInSequence.add(AdUnit.createFromJSONStr(null));
        }

        while(enrtiesIterator.hasNext()) {
            AdUnit adUnit = enrtiesIterator.next().getValue();
            adUnitsInSequence.set(adUnit.getSequence(), adUnit);
        }

    }


    public static void initImpressionDataListener() {
        // Only the show callback does any reporting; the load callback just logs the impression
        // JSON.
        PSRenreriaAds.mImpressionListener = new RenreriaILRDListener() {
            @Override
            public void onRenreriaILRDImpressionLoad(@NotNull RenreriaImpressionData renreriaImpressionData) {
                Log.d("WordBliss", "ILRD: DATA: load" + renreriaImpressionData.getJsonRepresentation());
                String adType = renreriaImpressionData.getNetworkName();
                String impressionLevelRevenueJson = renreriaImpressionData.getJsonRepresentation();
            }

            @Override
            public void onRenreriaILRDImpressionShow(@NotNull RenreriaImpressionData renreriaImpressionData) {
                // Returns quietly on a null impression even though the parameter is annotated as
                // not null.
                if(renreriaImpressionData == null) return;

                Log.d("WordBliss", "ILRD: DATA: show" + renreriaImpressionData.getJsonRepresentation());
                // An exception at any step is printed and the steps after it are skipped, so a
                // failed Adjust call also means no Firebase event.
                try {
                    String revenue = renreriaImpressionData.getPublisherRevenue() + "";
                    // For example, screen "game" and network "X" give "X.game"; an empty screen
                    // still gives "X.", and only a null screen gives "X".
                    String sc = "";
                    if(PSRenreriaAds.screen != null) {
                        sc =  "." + PSRenreriaAds.screen;
                    }
                    Track.trackCounter("renreria_ilrd",  renreriaImpressionData.getNetworkAdUnitId(), renreriaImpressionData.getNetworkAdUnitName(), renreriaImpressionData.getPlacementName(), renreriaImpressionData.getNetworkName()+sc, renreriaImpressionData.getImpressionId(), revenue, "", "");

                    String adType = renreriaImpressionData.getAdFormatName();

                    // The format name is compared case-insensitively; a banner impression gets a
                    // "success" event with empty prefix and suffix through the four-argument
                    // overload.
                    if (adType.equalsIgnoreCase("banner")) {
                        PSRenreriaAds.sendAdTrackingWithAdUnitId(PSRenreriaBanners.getAdUnitForAdUnitId(), "success", "", "");
                    }
                    // Priority 1 is sent with the unit found by the network's ad unit id; if none
                    // matches, the Flutter message goes out without an adUnit key.
                    PSRenreriaAds.updateAdUnitAfterImpression(1, PSRenreriaAds.getAdUnitForAdUnitId(renreriaImpressionData.getNetworkAdUnitId()));
                    if (PSRenreriaAds.getShouldAdjustTrackRevenue()) {
                        // The complete impression JSON is handed to Adjust, tagged with the source
                        // name "mopub".
                        Adjust.trackAdRevenue("mopub", new JSONObject(renreriaImpressionData.getJsonRepresentation()));
                    }

                    // Uses the activity stored by init as the context.
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(PSRenreriaAds.activity);
                    Bundle bundle = new Bundle();
                    bundle.putString("adunit_id", renreriaImpressionData.getNetworkAdUnitId());
                    bundle.putString("adunit_name", renreriaImpressionData.getNetworkAdUnitName());
                    bundle.putString("currency", renreriaImpressionData.getCurrency());
                    bundle.putString("publisher_revenue", renreriaImpressionData.getPublisherRevenue() + "");
                    bundle.putString("network_name", renreriaImpressionData.getNetworkName());
                    bundle.putString("precision", renreriaImpressionData.getPrecision());
                    mFirebaseAnalytics.logEvent("ad_impression_shown", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String adType = renreriaImpressionData.getNetworkName();
                String impressionLevelRevenueJson = renreriaImpressionData.getJsonRepresentation();
            }
        };
        Renreria.setILRDListener(mImpressionListener);
    }

    /**
     * Splits on ":" and stops at the first available name: for "a:b" with only b available it does
     * two lookups and returns true. An empty string splits to one empty name, which is looked up
     * once.
     */
    public static boolean isAnyPlacementAvailable(String placements) {
        String[] placementsArray = placements.split(":");

        for(int i=0;i<placementsArray.length;i++){
            String placement = placementsArray[i];
            if(PSRenreriaAds.isPlacementAvailable(placement)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unknown placements give false; banner units are reported available as soon as their unit is
     * known, with no helper asked.
     */
    public static boolean isPlacementAvailable(String placement) {
        AdUnit adUnit = PSRenreriaAds.getAdUnitForPlacementName(placement);
        if(adUnit == null) {
            return false;
        }
        boolean returnValue = false;
        switch (adUnit.getMopubAdType()) {
            case MOPUB_AD_TYPE_INTERSTITIAL: {
                returnValue = PSRenreriaInterstitials.isPlacementAvailable(placement);
                break;
            }

            case MOPUB_AD_TYPE_REWARDED: {
                returnValue = PSRenreriaRewardedVideos.isPlacementAvailable(placement);
                break;
            }

            case MOPUB_AD_TYPE_BANNER: {
                returnValue = true;
                break;
            }
        }


        return returnValue;
    }

    /**
     * Returns false for every type.
     */
    public static boolean isPlacementPlaying(int mastType) {
        return false;
    }

    /**
     * Does nothing for an unknown placement. Unlike the other banner dispatches, this one never
     * consults the AdMob helper: banners go to PSRenreriaBanners.load unless they are Flutter
     * banners.
     */
    public static void loadAdForPlacement(String placement) {
        AdUnit adUnit = PSRenreriaAds.getAdUnitForPlacementName(placement);
        if(adUnit == null) {
            return;
        }

        switch (adUnit.getMopubAdType()) {
            case MOPUB_AD_TYPE_INTERSTITIAL: {
                PSRenreriaInterstitials.loadAdForPlacement(adUnit);
                break;
            }

            case MOPUB_AD_TYPE_REWARDED: {
                PSRenreriaRewardedVideos.loadAdForPlacement(adUnit);
                break;
            }

            case MOPUB_AD_TYPE_BANNER: {
                if (adUnit.getPsAdType() != PS_AD_TYPE_BANNER_FLUTTER) {
                    PSRenreriaBanners.load();
                }
                break;
            }
        }
    }

    /**
     * Loads each colon-separated name in order and reports no result, so an unknown name is
     * skipped without notice.
     */
    public static void loadAdForPlacements(String placements) {
        String[] placementsArray = placements.split(":");

        for(int i=0;i<placementsArray.length;i++){
            String placement = placementsArray[i];
            PSRenreriaAds.loadAdForPlacement(placement);
        }
    }

    /**
     * Returns the helper's result for the bid request and false for an unknown mastType; a Flutter
     * banner type is filtered out only when AdMob banners are off.
     */
    public static boolean loadMopubAdType(int mastType, int biddingType) {
        boolean returnType = false;
        switch (mastType) {
            case MOPUB_AD_TYPE_INTERSTITIAL:
                returnType = PSRenreriaInterstitials.getBids(biddingType);
                break;
            case MOPUB_AD_TYPE_REWARDED:
                returnType = PSRenreriaRewardedVideos.getBids(biddingType);
                break;
            case MOPUB_AD_TYPE_BANNER:
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    returnType = PSAdmobBanners.getBids(biddingType);
                } else if (biddingType != PS_AD_TYPE_BANNER_FLUTTER) {
                    returnType = PSRenreriaBanners.getBids(biddingType);
                }
                break;
        }

        return returnType;
    }

    public static void mopubDartConfigLoaded() {
        Log.i("WordBliss", "renreria log: mopubDartConfigLoaded");
        AdsGameSpecific.mediationDartConfigLoaded();
    }

    /**
     * The ids are applied before the flag is set, so checkAndInitAdUnits never sees the flag true
     * ahead of the ids.
     */
    public static void mopubDartUnitsComputed(String adUnits) {
        Log.i("WordBliss", "renreria log: mopubDartUnitsComputed - " + adUnits);
        PSRenreriaAds.updateAdUnits(adUnits);
        PSRenreriaAds.dartUnitsComputed = true;

        checkAndInitAdUnits();
    }

    /**
     * Only clears this class's reference to the listener.
     */
    public static void onDestroy() {
        if(PSRenreriaAds.mImpressionListener != null) {
            PSRenreriaAds.mImpressionListener = null;
        }
    }

    /**
     * Records the revoke first, so a consent grant posted by checkAndInitAdUnits that has not yet
     * run no longer grants.
     */
    public static void revokeAllConsents(){
        Log.d("WordBliss", "CCPA: DATA_PRIVACY: CONSENT: going to call revoke consent: " + PSRenreriaAds.consentToBeGranted);
        PSRenreriaAds.consentToBeGranted = false;
        PSRenreriaAds.revokeConsent();
    }

    /**
     * Sets GDPR consent off and CCPA do-not-sell on, then reports false to the game and to
     * Flutter, leaving consentToBeGranted unchanged.
     */
    public static void revokeConsent() {
        RenreriaPrivacy.Builder pb = RenreriaPrivacy.Builder();
        pb.GDPRConsent(false);
        pb.CCPADoNotSell(true);
        Renreria.setPrivacy(pb.build());
        PSRenreriaAds.updateCurrentConsentStatus(false);
    }

    /**
     * A null unit is only logged. The online state is sent as the string "true" or "false" in the
     * fifth field, followed by the unit's group track value.
     */
    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String message) {
        if(adUnit == null) {
            Log.i("WordBliss", "renreria log: BAD LOGIC - adUnit match failed in tracking");
            return;
        }
        Track.trackCounter("ad_tracking_aq", adUnit.getTrackP(), message, PSRenreriaAds.screen, PSUtil.isOnline()+"", adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
    }

    /**
     * Same fields as sendAdTrackingWithAdUnitId, but counted under "debug".
     */
    public static void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String message) {
        if(adUnit == null) {
            Log.i("WordBliss", "renreria log: BAD LOGIC - adUnit match failed in tracking");
            return;
        }
        Track.trackCounter("debug", adUnit.getTrackP(), message, PSRenreriaAds.screen, PSUtil.isOnline()+"", adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
    }

    public static void setShouldAdjustTrackRevenue(boolean _shouldAdjustTrackRevenue) {
        PSRenreriaAds.shouldAdjustTrackRevenue = _shouldAdjustTrackRevenue;
    }

    public static void shouldShowFlutterBanner(boolean shouldShowFlutterBanner) {
        PSRenreriaBanners.setShouldShowFlutterBanner(shouldShowFlutterBanner);
    }

    /**
     * Tries each colon-separated name in order and moves on when an available placement fails to
     * show: for "a:b", if a is available but not shown and b is shown, it returns true.
     */
    public static boolean showAnyPlacementAvailable(String placements, String prefix, String suffix) {
        String[] placementsArray = placements.split(":");

        for(int i=0;i<placementsArray.length;i++){
            String placement = placementsArray[i];
            if(PSRenreriaAds.isPlacementAvailable(placement)) {
                if(PSRenreriaAds.showPlacement(placement, prefix, suffix)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Banner helpers get only prefix and suffix, not the placement name; unknown placements and
     * unmatched types give false.
     */
    public static boolean showPlacement(String placement, String prefix, String suffix) {
        AdUnit adUnit = PSRenreriaAds.getAdUnitForPlacementName(placement);
        if(adUnit == null) {
            return false;
        }

        boolean returnValue = false;
        switch (adUnit.getMopubAdType()) {
            case MOPUB_AD_TYPE_INTERSTITIAL: {
                returnValue = PSRenreriaInterstitials.showPlacement(placement, prefix, suffix);
                break;
            }

            case MOPUB_AD_TYPE_REWARDED: {
                returnValue = PSRenreriaRewardedVideos.showPlacement(placement, prefix, suffix);
                break;
            }

            case MOPUB_AD_TYPE_BANNER: {
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    returnValue = PSAdmobBanners.showPlacement(prefix, suffix);
                } else if (adUnit.getPsAdType() != PS_AD_TYPE_BANNER_FLUTTER) {
                    returnValue = PSRenreriaBanners.showPlacement(prefix, suffix);
                }
                break;
            }
        }

        return returnValue;
    }

    /**
     * Tells Flutter first, then the game code; a null unit gives a message without an adUnit key.
     */
    public static void updateAdUnitAfterImpression(int priority, AdUnit adUnit) {
        JSONObject eventParams = getBaseParamsForDartCall("updateAdUnitAfterImpression", adUnit);

        try {
            eventParams.put("priority", priority);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(eventParams.toString(), false);

        AdsGameSpecific.afterImpression(AdUnit.toMediation(adUnit));
    }

    /**
     * The unit must be non-null, since its type is read at once; the id it carries replaces the
     * one in the matching helper.
     */
    public static void updateAdUnitIdToUse(AdUnit adUnit) {
        switch (adUnit.getMopubAdType()) {
            case MOPUB_AD_TYPE_INTERSTITIAL : {
                PSRenreriaInterstitials.updateAdUnit(adUnit);
                break;
            }

            case MOPUB_AD_TYPE_REWARDED: {
                PSRenreriaRewardedVideos.updateAdUnit(adUnit);
                break;
            }

            case MOPUB_AD_TYPE_BANNER: {
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    PSAdmobBanners.updateAdUnit(adUnit);
                } else {
                    PSRenreriaBanners.updateAdUnit(adUnit);
                }
                break;
            }
        }
    }

    /**
     * Ids are matched by position: the i-th id goes to the unit at sequence i. The Dart array must
     * be no longer than adUnitsInSequence. Ids applied before a failing index stay applied,
     * because the exception is only logged.
     */
    public static void updateAdUnits(String adUnitsArray) {
        try {
            JSONArray adUnitArray = new JSONArray(adUnitsArray);
            int n = adUnitArray.length();
            // Rebuilt only after the JSON has parsed, so bad input leaves the previous sequence
            // list in place.
            initAdUnitSequence();
            for (int i = 0; i < n; i++) {
                AdUnit adUnit = adUnitsInSequence.get(i);
                adUnit.setAdUnitId(adUnitArray.getString(i));
                // Only rewarded and banner units are pushed to a helper; any other type just keeps
                // the new id on the list entry.
                switch (adUnit.getMopubAdType()) {
                    case MOPUB_AD_TYPE_REWARDED: {
                        PSRenreriaRewardedVideos.updateAdUnit(adUnit);
                        break;
                    }

                    case MOPUB_AD_TYPE_BANNER: {
                        if (PSAdmobBanners.areAdmobBannersEnabled()) {
                            PSAdmobBanners.updateAdUnit(adUnit);
                        } else {
                            PSRenreriaBanners.updateAdUnit(adUnit);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("WordBliss", "renreria log: updateAdUnits - Unable to parse as json - " + adUnitsArray);
        }
    }

    /**
     * Takes the game's stored privacy choice and applies it; either branch also reports the result
     * to the game and to Flutter.
     */
    public static void updateConsentStatus(){
        PSRenreriaAds.consentToBeGranted = AdsGameSpecific.getGamePrivacyPolicyStatus();
        Log.d("WordBliss", "CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: " + PSRenreriaAds.consentToBeGranted);
        if (PSRenreriaAds.consentToBeGranted) {
            PSRenreriaAds.grantAllConsents();
        } else {
            PSRenreriaAds.revokeAllConsents();
        }
    }

    /**
     * The game is told first, then Flutter, which receives the status as the string "true" or
     * "false".
     */
    private static void updateCurrentConsentStatus(boolean consentStatus) {
        GameSpecific.updateCurrentConsentStatusToGame(consentStatus);

        JSONObject eventParams = new JSONObject();

        try {
            eventParams.put("route", FLUTTER_ROUTE_NAME);
            eventParams.put("action", "updateConsentStatus");
            eventParams.put("status", consentStatus + "");
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(eventParams.toString(), false);
    }



    /**
     * Only an optedOut of exactly "true" revokes; any other string, "false" included, grants. A
     * null optedOut throws from equals. The game then gets the choice and who made it, and the
     * call always returns true.
     */
    private static boolean updateCurrentConsentStatusFromDart(String optedOut, String chosenBy) {
        Log.d("WordBliss", "CCPA: DATA_PRIVACY: CONSENT: got call from dart to native: " + optedOut + ":" + chosenBy);

        boolean userHasOpplyed = optedOut.equals("true");

        if (userHasOpplyed) {
            PSRenreriaAds.revokeAllConsents();
        } else {
            PSRenreriaAds.grantAllConsents();
        }

        GameSpecific.updateUserChosenConsentStatusToGame(userHasOpplyed, chosenBy);

        return true;
    }

    /**
     * The click message carries only the base params.
     */
    public static void updateForAdClick(AdUnit adUnit) {
        JSONObject eventParams = getBaseParamsForDartCall("updateForAdClick", adUnit);

        FlutterBridge.sendDataToFlutterModule(eventParams.toString(), false);
    }

    /**
     * Views go only to the game code; Flutter gets no message.
     */
    public static void updateForAdView(AdUnit adUnit) {
        AdsGameSpecific.afterView(AdUnit.toMediation(adUnit));
    }

    /**
     * Looks the unit up by placement name across all merged maps, changes its id in place, then
     * pushes it to the helper for its type; trackP is only part of the signature.
     */
    public static void updateMopubIdToUse(String adUnitName, String adUnitId, String trackP) {
        Log.i("WordBliss", "renreria log: mopub priority - setting for ad unit:" + adUnitName + " - " + adUnitId);
        AdUnit adUnit = PSRenreriaAds.getAdUnitForPlacementName(adUnitName);
        if(adUnit == null) {
            Log.i("WordBliss", "renreria log: mopub priority - no match found for adUnitName:" + adUnitName + " - " + adUnitId);
            return;
        }

        adUnit.setAdUnitId(adUnitId);
        switch (adUnit.getMopubAdType()) {
            case MOPUB_AD_TYPE_INTERSTITIAL : {
                PSRenreriaInterstitials.updateAdUnit(adUnit);
                break;
            }

            case MOPUB_AD_TYPE_REWARDED: {
                PSRenreriaRewardedVideos.updateAdUnit(adUnit);
                break;
            }

            case MOPUB_AD_TYPE_BANNER: {
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    PSAdmobBanners.updateAdUnit(adUnit);
                } else {
                    PSRenreriaBanners.updateAdUnit(adUnit);
                }
                break;
            }
        }
    }

    /**
     * A null unit is only counted under "debug" and sends nothing to Flutter; otherwise the
     * success flag and expiry timestamp are sent unchanged.
     */
    public static void updatePlacementBidStatus(AdUnit adUnit, boolean status, long expireTimestamp) {
        if(adUnit == null) {
            Track.trackCounter("debug", "ad_tracking_aq", "bid_status", status + "", "ad_unit_null", "", "", "", "");
            return;
        }
        JSONObject eventParams = getBaseParamsForDartCall("updatePlacementBidStatus", adUnit);

        try {
            eventParams.put("success", status);
            eventParams.put("expireTimestamp", expireTimestamp);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(eventParams.toString(), false);

    }

    /**
     * After any load result, success or not, the forced flag of a known name is cleared before the
     * game and Flutter are told.
     */
    public static void updatePlacementLoadStatus(boolean status, AdUnit adUnit) {
        if(adUnit == null) {
            Track.trackCounter("debug", "ad_tracking_aq", "placement_load_status", status + "", "ad_unit_null", "", "", "", "");
            return;
        }

        JSONObject eventParams = getBaseParamsForDartCall("updatePlacementLoadStatus", adUnit);

        try {
            eventParams.put("success", status);
        } catch (Exception e) {
        }

        if(AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
            AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
        }
        AdsGameSpecific.updatePlacementLoadStatus(status, AdUnit.toMediation(adUnit), false);

        FlutterBridge.sendDataToFlutterModule(eventParams.toString(), false);
    }

    /**
     * A null unit is counted under "debug" but the message is still sent, without an adUnit key.
     */
    public static void updatePlacementStatus(boolean status, int count, AdUnit adUnit) {
        if(adUnit == null) {
            Track.trackCounter("debug", "ad_tracking_aq", "placement_status", status + "", "ad_unit_null", "", "", "", "");
        }

        JSONObject eventParams = getBaseParamsForDartCall("updatePlacementStatus", adUnit);

        try {
            eventParams.put("close", status);
            eventParams.put("count", count);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(eventParams.toString(), false);
    }

    /**
     * count is sent under the key "variant", and no adUnit key is included.
     */
    public static void updateSessionInfo(boolean reset, int count) {
        Log.i("WordBliss", "renreria log: updateSessionInfo " + reset + " - " + count);
        JSONObject eventParams = getBaseParamsForDartCall("updateSessionInfo", null);

        try {
            eventParams.put("reset", reset);
            eventParams.put("variant", count);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(eventParams.toString(), false);
    }

    /**
     * Here prefix and suffix fill the two slots where the two-argument version sends the online
     * state and the group track value.
     */
    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String message, String onlinePlacementPrefix, String onlinePlacementSufffix) {
        if(adUnit == null) {
            Log.i("WordBliss", "renreria log: BAD LOGIC - adUnit match failed in tracking");
            return;
        }
        Track.trackCounter("ad_tracking_aq", adUnit.getTrackP(), message, PSRenreriaAds.screen, onlinePlacementPrefix, onlinePlacementSufffix, adUnit.getAdUnitId(), "", "");
    }

    public static void resetRetryCount(int adType) {
    }
}
