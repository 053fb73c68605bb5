/*
 * Bridges a Flutter/Dart layer and the ironSource mediation SDK for interstitial, rewarded and
 * banner ads. Banners go to an AdMob-based manager instead whenever PSAdmobBanners reports it is
 * enabled. Dart calls arrive through handleDartCall, which dispatches load, retry, availability
 * and ad-unit-id updates to the per-format managers; results flow back as JSON messages carrying
 * the route "mopub" through FlutterBridge. All state is static: init must run first to store the
 * activity, wire the managers, apply consent and start the SDK, and the impression listener it
 * registers feeds Track, Adjust, Firebase Analytics and Dart. Placement lookups merge the
 * managers' ad-unit maps by name, and consent changes are mirrored to both the game and Dart.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.admob.PSAdmobBanners;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members, so every caller shares one activity, one ad-unit sequence and one set
 * of consent and revenue flags.
 */
public class PSIronSourceAds {
    public static final String BANNER_PREFIX = "BANNER";
    public static final String BANNER_FLUTTER = "BANNER_FLUTTER";
    /**
     * Format codes read from AdUnit.getMopubAdType(); every switch here routes on them, and
     * loadAdForPlacement compares against the literals 1, 2 and 3, which equal these values.
     */
    public static final int MOPUB_AD_TYPE_INTERSTITIAL = 1;
    public static final int MOPUB_AD_TYPE_BANNER = 2;
    public static final int MOPUB_AD_TYPE_REWARDED = 3;

    /**
     * Sub-type codes from AdUnit.getPsAdType(). They share the values 1 to 3 with the format
     * codes, and 4 marks a banner drawn on the Flutter side, which the ironSource banner paths in
     * hidePlacement, loadAdForPlacement, loadMopubAdType and showPlacement skip.
     */
    public static final int PS_AD_TYPE_INTERSTITIAL = 1;
    public static final int PS_AD_TYPE_BANNER = 2;
    public static final int PS_AD_TYPE_REWARDED = 3;
    public static final int PS_AD_TYPE_BANNER_FLUTTER = 4;

    /**
     * Route value put into every JSON message sent to Flutter, so the Dart side can dispatch it.
     */
    private static final String FLUTTER_ROUTE_NAME = "mopub";

    /**
     * Set by init, then read by checkAndInitAdUnits for runOnUiThread and by the impression
     * listener for Firebase; calls made before init would find it null.
     */
    private static Activity activity;

    public static String puzzleInfo = "";
    /**
     * Current screen name, added to tracking counters and, after a dot, to the ad network name in
     * impression tracking.
     */
    public static String screen = "";
    /**
     * This flag and dartUnitsComputed must both be true before checkAndInitAdUnits grants consent;
     * dartUnitsComputed and consentToBeGranted take this field's initial false.
     */
    private static Boolean mopubInitComplete = false;
    private static Boolean dartUnitsComputed = mopubInitComplete;
    /**
     * Last result of AdsGameSpecific.getGamePrivacyPolicyStatus as read by updateConsentStatus;
     * elsewhere it is only logged.
     */
    private static Boolean consentToBeGranted = mopubInitComplete;
    /**
     * Gates Adjust ad-revenue reporting in the impression listener; starts true and is changed
     * through setShouldAdjustTrackRevenue.
     */
    private static Boolean shouldAdjustTrackRevenue = true;
    /**
     * Ad units indexed by their sequence number. initAdUnitSequence rebuilds it on each
     * updateAdUnits call, so the i-th id in the Dart array lands on the unit whose sequence is i.
     */
    private static ArrayList<AdUnit> adUnitsInSequence;

    /**
     * Kept so onDestroy can unregister the same listener instance that was registered.
     */
    private static ImpressionDataListener mImpressionListener;

    /**
     * Runs grantAllConsents on the UI thread only once Dart has computed the units and the init
     * flag is set; with either flag false it just logs and returns.
     */
    public static void checkAndInitAdUnits() {
        Log.i("WordBliss", "ironsource log: checkAndInitAdUnits " + dartUnitsComputed + " " + mopubInitComplete);
        if (dartUnitsComputed && mopubInitComplete) {
            activity.runOnUiThread(() -> {
                // Grant consent
                grantAllConsents();
            });
        }
    }

    /**
     * The rewarded lookup ignores the argument, and the rewarded manager's unit wins whenever it
     * is non-null. Otherwise the banner unit comes from AdMob when enabled, looked up by this id,
     * or from the ironSource banner manager.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        AdUnit adUnit = PSIronSourceRewardedVideos.getAdUnitForAdUnitId();
        if (adUnit == null) {
            if (adUnit == null) {
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    adUnit = PSAdmobBanners.getAdUnitForAdUnitId(adUnitId);
                } else {
                    adUnit = PSIronSourceBanners.getAdUnitForAdUnitId();
                }
            }
        }

        return adUnit;
    }

    /**
     * Merges rewarded, interstitial and one banner source into the map returned by the rewarded
     * manager, then looks the name up. putAll overwrites on duplicate keys, so a banner sharing a
     * rewarded unit's name shadows it. An unknown name gives null, which each caller here handles
     * by returning early or false.
     */
    public static AdUnit getAdUnitForPlacementName(String adUnitId) {
        Map<String, AdUnit> adUnitMap = PSIronSourceRewardedVideos.getAdUnitsMap();
        adUnitMap.putAll(PSIronSourceInterstitials.getAdUnitsMap());
        if (PSAdmobBanners.areAdmobBannersEnabled()) {
            adUnitMap.putAll(PSAdmobBanners.getAdUnitsMap());
        } else {
            adUnitMap.putAll(PSIronSourceBanners.getAdUnitsMap());
        }
        AdUnit adUnit = adUnitMap.get(adUnitId);

        return adUnit;
    }

    /**
     * Builds the common header of each Dart message: route, action and tablet flag, plus the
     * unit's JSON when a unit is given. A JSON failure is swallowed, so callers always get an
     * object, possibly partial.
     */
    public static JSONObject getBaseParamsForDartCall(String action, AdUnit adUnit) {
        JSONObject data = new JSONObject();

        try {
            data.put("route", FLUTTER_ROUTE_NAME);
            data.put("action", action);
            data.put("isTablet", PSUtil.isTablet());

            if (adUnit != null) {
                data.put("adUnit", adUnit.getJSONObject());
            }
        } catch (Exception e) {
        }

        return  data;
    }

    /**
     * Caps the error text at 50 characters for tracking: an 80-character error string yields its
     * first 50, a 20-character one comes back whole. A null error throws.
     */
    public static String getErrorStringForTracking(IronSourceError adError) {
        String adErrorString = adError.toString();
        return adErrorString.substring(0, Math.min(adErrorString.length(), 50));
    }

    public static boolean getShouldAdjustTrackRevenue() {
        return shouldAdjustTrackRevenue;
    }

    /**
     * Logs consentToBeGranted only for reference; the grant itself happens regardless of that
     * value.
     */
    public static void grantAllConsents() {
        Log.d("WordBliss", "CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: " + consentToBeGranted);
        grantConsent();
    }

    /**
     * Turns ironSource consent on and sets the do_not_sell metadata to "false", then reports true
     * to the game and to Dart.
     */
    public static void grantConsent() {
        IronSource.setConsent(true);
        IronSource.setMetaData("do_not_sell","false");

        updateCurrentConsentStatus(true);
    }

    /**
     * Dispatches a Dart method call by its "a" argument. The "adUnit" argument is parsed before
     * the switch for every action, though only the retry, update and placement-query cases read
     * it. Actions that break reach the final return true, query-like actions return their own
     * result and unknown actions return false; a null action makes the string switch throw
     * NullPointerException.
     */
    public static boolean handleDartCall(MethodCall call) {
        String action = call.argument("a");
        String adUnitJSONStr = call.argument("adUnit");

        Log.i("WordBliss", "ironsource log: handle Dart Call - adUnit:" + adUnitJSONStr);

        AdUnit adUnit = AdUnit.createFromJSONStr(adUnitJSONStr);

        switch (action) {
            case "unitsComputed": {
                String adUnitsJsonStr = call.argument("adUnits");
                mopubDartUnitsComputed(adUnitsJsonStr);
                break;
            }

            case "configLoaded": {
                mopubDartConfigLoaded();
                break;
            }

            // The consent choice arrives as strings; updateCurrentConsentStatusFromDart decides
            // how "true" is matched.
            case "updateMopubConsentStatus": {
                String optedOut = call.argument("optedOut");
                String optReason = call.argument("optReason");
                return updateCurrentConsentStatusFromDart(optedOut, optReason);
            }

            // Both types arrive as decimal strings, and a non-numeric value makes parseInt throw
            // NumberFormatException out of this method. Example: mType "2" with pType "4" asks for
            // Flutter banner bids, which only the AdMob path serves; otherwise the result is
            // false.
            case "loadPSAdType": {
                String mopubType = call.argument("mType");
                String psType = call.argument("pType");

                return loadMopubAdType(Integer.parseInt(mopubType), Integer.parseInt(psType));
            }
            // Loads by format only, passing sub-type 0, which matches none of the PS_AD_TYPE
            // codes.
            case "loadMopubAdType": {
                String adType = call.argument("mType");

                return loadMopubAdType(Integer.parseInt(adType), 0);
            }

            // Clears the forced-load flag only when the game already tracks this unit's name, so
            // retries never add keys. The load_retry counter fires only when the bid request
            // reports success.
            case "retryAdLoad": {
                if (AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
                }

                boolean shouldTrack = loadMopubAdType(adUnit.getMopubAdType(), adUnit.getPsAdType());

                if (shouldTrack) {
                    sendAdTrackingWithAdUnitId(adUnit, "load_retry");
                }

                return shouldTrack;
            }

            // Same as retryAdLoad, except it marks the unit's load as forced before requesting
            // bids; updatePlacementLoadStatus sets the flag back to false once a result arrives.
            case "retryAdLoadForced": {
                if (AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(), true);
                }
                boolean shouldTrack = loadMopubAdType(adUnit.getMopubAdType(), adUnit.getPsAdType());

                if (shouldTrack) {
                    sendAdTrackingWithAdUnitId(adUnit, "load_retry");
                }

                return shouldTrack;
            }

            case "updateAdUnitIdToUse": {
                updateAdUnitIdToUse(adUnit);
                break;
            }

            // Queried by the unit's name, so the answer depends on that name being present in the
            // merged maps.
            case "isPlacementAvailable": {
                return isPlacementAvailable(adUnit.getName());
            }

            case "isPlacementPlaying": {
                return isPlacementPlaying(adUnit.getMopubAdType());
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Hides a banner placement. An unknown name still turns off the active banner source's show
     * flag and returns false. For known units only banners are handled, so interstitial and
     * rewarded names return false, as do Flutter banners on the ironSource path.
     */
    public static boolean hidePlacement(String strPlacement, String actionDetails, String source) {
        AdUnit adUnit = getAdUnitForPlacementName(strPlacement);
        if (adUnit == null) {
            if (PSAdmobBanners.areAdmobBannersEnabled()) {
                PSAdmobBanners.setShouldShowPlacement(false);
            } else {
                PSIronSourceBanners.setShouldShowPlacement(false);
            }

            return false;
        }

        boolean success = false;
        switch (adUnit.getMopubAdType()) {
            case PSIronSourceAds.MOPUB_AD_TYPE_BANNER:
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    success = PSAdmobBanners.hidePlacement(actionDetails, source);
                } else {
                    if (adUnit.getPsAdType() != PS_AD_TYPE_BANNER_FLUTTER) {
                        success = PSIronSourceBanners.hidePlacement(actionDetails, source);
                    }
                }
                break;
        }

        return success;
    }

    /**
     * Order matters here. The activity is stored and handed to every manager before anything uses
     * it, and the ad-unit maps are built before the rewarded and interstitial managers initialise.
     * The impression listener is registered and consent applied before IronSource.init, so the SDK
     * starts with the current choice. Banner setup and the first interstitial bid request come
     * after the SDK init.
     */
    public static void init(Activity act) {
        Log.d("WordBliss", "Ironsource init is called");

        activity = act;

        PSIronSourceBanners.setActivity(act);
        PSIronSourceInterstitials.setActivity(act);
        PSIronSourceRewardedVideos.setActivity(act);

        AdsGameSpecific.initAdUnitMaps();

        initImpressionDataListener();

        PSIronSourceRewardedVideos.init();
        PSIronSourceInterstitials.init();
        updateConsentStatus();
        // The SDK is initialised once per ad format, each time with the same app key.
        IronSource.init(act, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);
        IronSource.init(act, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.init(act, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.BANNER);

        PSIronSourceBanners.init();
        PSIronSourceInterstitials.getBids(PS_AD_TYPE_INTERSTITIAL);
    }

    /**
     * Rebuilds adUnitsInSequence from the rewarded map plus one banner map; interstitial units are
     * not included. The list is first filled with len placeholder units, so set can place each
     * real unit at its getSequence index in any iteration order. For example, units with sequences
     * 2, 0 and 1 end up ordered 0, 1, 2. A sequence outside 0 to len-1 makes set throw
     * IndexOutOfBoundsException, and two units sharing a sequence leave one placeholder behind.
     */
    private static void initAdUnitSequence() {
        Map<String, AdUnit> adUnitMap = PSIronSourceRewardedVideos.getAdUnitsMap();

        if (PSAdmobBanners.areAdmobBannersEnabled()) {
            adUnitMap.putAll(PSAdmobBanners.getAdUnitsMap());
        } else {
            adUnitMap.putAll(PSIronSourceBanners.getAdUnitsMap());
        }

        Iterator it = adUnitMap.entrySet().iterator();
        int len = adUnitMap.size();
        adUnitsInSequence = new ArrayList<>(len);

        // Init all items to get inserted in right sequence later
        for (int i = 0; i < len; ++i) {
            AdUnit adUnit = AdUnit.createFromJSONStr(null);
            adUnitsInSequence.add(adUnit);
        }

        while (it.hasNext()) {
            HashMap.Entry pair = (HashMap.Entry)it.next();
            AdUnit adUnit = (AdUnit) pair.getValue();
            int sequence = adUnit.getSequence();

            adUnitsInSequence.set(sequence, adUnit);
        }
    }

    /**
     * Registers one listener that turns every ironSource impression into tracking, revenue and
     * Dart updates. Any exception inside the callback is caught and printed, so none escapes into
     * the SDK.
     */
    public static void initImpressionDataListener() {
        mImpressionListener = new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                Log.d("WordBliss", "mopub log: impression data received:" + impressionData);

                if (impressionData == null) {
                    return;
                }

                try {
                    // The encrypted CPM serves as the id reported to tracking; when it is absent,
                    // the revenue value converted to text is used instead.
                    String adUnitId = "";
                    try {
                        if (impressionData != null && impressionData.getEncryptedCPM() != null) {
                            Log.i("ILRD", "mopub log: impression data adUnitId= " + "data");
                            adUnitId = impressionData.getEncryptedCPM();
                        }
                    } catch (Exception e) {

                        Log.i("ILRD", "mopub log: impression data adUnitId2= " + e.toString());
                        e.printStackTrace();
                    }

                    String adId = "";
                    if (!adUnitId.equals("")) {
                        adId = "" + adUnitId;
                    } else {
                        adId = "" + impressionData.getRevenue();
                    }

                    // Because screen starts as an empty string, the dot is added even with no
                    // screen set: network "X" becomes "X.", or "X.home" on screen "home".
                    String theScreen = screen != null ? ("." + screen) : "";
                    Track.trackCounter("ironsource_ilrd", impressionData.getInstanceId(), impressionData.getInstanceName(), impressionData.getSegmentName(), impressionData.getAdNetwork() + theScreen, impressionData.getAuctionId(), adId, "", "");

                    // Banner impressions also count as a banner success, attributed to the banner
                    // manager's current unit.
                    if (impressionData.getAdUnit().equalsIgnoreCase("banner")) {
                        PSIronSourceAds.sendAdTrackingWithAdUnitId(PSIronSourceBanners.getAdUnitForAdUnitId(), "success", "","");
                    }

                    // The SDK's ad-unit string goes to getAdUnitForAdUnitId, which returns the
                    // rewarded manager's unit whenever that is non-null, so the priority-1 update
                    // is sent for that unit.
                    PSIronSourceAds.updateAdUnitAfterImpression(1, PSIronSourceAds.getAdUnitForAdUnitId(impressionData.getAdUnit()));

                    // Adjust receives the full impression data only while revenue tracking is
                    // enabled.
                    if (getShouldAdjustTrackRevenue()) {
                        Adjust.trackAdRevenue("mopub", impressionData.getAllData());
                    }

                    // Firebase gets an ad_impression_shown event that uses the SDK's ad-unit
                    // string as both id and name.
                    FirebaseAnalytics analytics;
                    analytics = FirebaseAnalytics.getInstance(PSIronSourceAds.activity);
                    Bundle bundle = new Bundle();
                    bundle.putString("adunit_id", impressionData.getAdUnit());
                    bundle.putString("adunit_name", impressionData.getAdUnit());
                    bundle.putString("publisher_revenue", ""+impressionData.getRevenue());
                    bundle.putString("network_name", impressionData.getAdNetwork());
                    bundle.putString("precision", impressionData.getPrecision());
                    analytics.logEvent("ad_impression_shown", bundle);


                    Log.d("WordBliss", "ironsource log: impression data received:" + impressionData.getInstanceId() + " - " + impressionData.getInstanceName() + " - " + impressionData.getAdUnit() + " - " + impressionData.getAuctionId() + "-" + impressionData.getPrecision() + " - " + theScreen + " - " + adId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        IronSource.addImpressionDataListener(mImpressionListener);
    }

    /**
     * Takes colon-separated names and stops at the first available one: for "a:b" it returns true
     * as soon as a is available, without checking b. An empty string splits into one empty name,
     * which matches only a unit keyed by the empty string.
     */
    public static boolean isAnyPlacementAvailable(String placementNamesStr) {
        String placementNames[] = placementNamesStr.split(":");

        for (int i = 0; i < placementNames.length; ++i) {
            if (isPlacementAvailable(placementNames[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Banners count as available whenever their name maps to a unit, without asking a manager.
     * Interstitial and rewarded units defer to their managers, and an unknown name or format gives
     * false.
     */
    public static boolean isPlacementAvailable(String strPlacement) {
        AdUnit adUnit = getAdUnitForPlacementName(strPlacement);
        if (adUnit == null) {
            return false;
        }

        boolean available = false;
        switch (adUnit.getMopubAdType()) {
            case PSIronSourceAds.MOPUB_AD_TYPE_INTERSTITIAL: {
                available = PSIronSourceInterstitials.isPlacementAvailable(strPlacement);
                break;
            }

            case PSIronSourceAds.MOPUB_AD_TYPE_BANNER: {
                available = true;
                break;
            }

            case PSIronSourceAds.MOPUB_AD_TYPE_REWARDED: {
                available = PSIronSourceRewardedVideos.isPlacementAvailable(strPlacement);
                break;
            }
        }

        return available;
    }

    /**
     * Banners load only through the ironSource banner manager here, with Flutter banners skipped;
     * unknown names are ignored.
     */
    public static void loadAdForPlacement(String strPlacement) {
        AdUnit adUnit = getAdUnitForPlacementName(strPlacement);
        if (adUnit == null) {
            return;
        }

        switch (adUnit.getMopubAdType()) {
            case 1:
                PSIronSourceInterstitials.loadAdForPlacement(adUnit);
                break;

            case 2:
                if (adUnit.getPsAdType() != PS_AD_TYPE_BANNER_FLUTTER) {
                    PSIronSourceBanners.load();
                }
                break;

            case 3:
                PSIronSourceRewardedVideos.loadAdForPlacement(adUnit);
                break;
        }

    }

    /**
     * Loads every colon-separated name in order through loadAdForPlacement, so unknown names are
     * skipped silently.
     */
    public static void loadAdForPlacements(String placementNamesStr) {
        String placementNames[] = placementNamesStr.split(":");

        for (int i = 0; i < placementNames.length; ++i) {
            loadAdForPlacement(placementNames[i]);
        }
    }

    /**
     * Requests bids from the manager for the given format and returns its result, passing the
     * sub-type through. Flutter banners with AdMob off, and unknown formats, return false without
     * any request.
     */
    public static boolean loadMopubAdType(int adType, int psAdType) {
        boolean success = false;

        switch (adType) {
            case MOPUB_AD_TYPE_BANNER: {
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    success = PSAdmobBanners.getBids(psAdType);
                } else {
                    if (psAdType != PS_AD_TYPE_BANNER_FLUTTER) {
                        success = PSIronSourceBanners.getBids(psAdType);
                    }
                }
                break;
            }

            case MOPUB_AD_TYPE_INTERSTITIAL: {
                success = PSIronSourceInterstitials.getBids(psAdType);
                break;
            }

            case MOPUB_AD_TYPE_REWARDED: {
                success = PSIronSourceRewardedVideos.getBids(psAdType);
                break;
            }
        }

        return success;
    }

    /**
     * Forwards the Dart config-loaded signal to the game-specific mediation setup.
     */
    public static void mopubDartConfigLoaded() {
        Log.i("WordBliss", "ironsource log: mopubDartConfigLoaded");
        AdsGameSpecific.mediationDartConfigLoaded();
    }

    /**
     * Applies the Dart-supplied ids before raising dartUnitsComputed, so checkAndInitAdUnits runs
     * after the units are in place. A parse failure inside updateAdUnits is only logged, and the
     * flag is still set.
     */
    public static void mopubDartUnitsComputed(String adUnitsJSONStr) {
        Log.i("WordBliss", "ironsource log: mopubDartUnitsComputed - " + adUnitsJSONStr);

        // Update the ad units computed on the dart side
        updateAdUnits(adUnitsJSONStr);

        dartUnitsComputed = true;
        checkAndInitAdUnits();
    }

    /**
     * Unregisters the impression listener and nulls it, so a second call does nothing.
     */
    public static void onDestroy() {
        if (mImpressionListener != null) {
            IronSource.removeImpressionDataListener(mImpressionListener);
            mImpressionListener = null;
        }
    }

    public static void resetRetryCount(int adType) {
    }

    public static void revokeAllConsents() {
        Log.d("WordBliss", "CCPA: DATA_PRIVACY: CONSENT: going to call revoke consent: " + consentToBeGranted);
        revokeConsent();
    }

    /**
     * Turns ironSource consent off and sets do_not_sell to "true", then reports false to the game
     * and to Dart.
     */
    public static void revokeConsent() {
        IronSource.setConsent(false);
        IronSource.setMetaData("do_not_sell","true");

        updateCurrentConsentStatus(false);
    }

    /**
     * The two-argument form puts the online state and the unit's G track value in the slots that
     * the four-argument overload fills with loadFromCache and source; a null unit is only logged.
     */
    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String status) {

        if (adUnit == null) {
            Log.i("WordBliss", "ironsource log: BAD LOGIC - adUnit match failed in tracking");
        } else {
            Track.trackCounter("ad_tracking_is", adUnit.getTrackP(), status, screen, (PSUtil.isOnline() + ""), adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
        }
    }

    /**
     * Same counter layout as sendAdTrackingWithAdUnitId, but under the debug event name.
     */
    public static void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String status) {

        if (adUnit == null) {
            Log.i("WordBliss", "ironsource log: BAD LOGIC - adUnit match failed in tracking");
        } else {
            Track.trackCounter("debug", adUnit.getTrackP(), status, screen, (PSUtil.isOnline() + ""), adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
        }
    }

    public static void setShouldAdjustTrackRevenue(boolean shouldTrack) {
        shouldAdjustTrackRevenue = shouldTrack;
    }

    public static void shouldShowFlutterBanner(boolean show) {
        PSIronSourceBanners.setShouldShowFlutterBanner(show);
    }

    /**
     * Walks the colon-separated names in order and returns true at the first one that is both
     * available and shown. If an available placement fails to show, the loop tries the next name.
     */
    public static boolean showAnyPlacementAvailable(String placementNamesStr, String actionDetails, String source) {
        String placementNames[] = placementNamesStr.split(":");

        for (int i = 0; i < placementNames.length; ++i) {
            if (isPlacementAvailable(placementNames[i]) && showPlacement(placementNames[i], actionDetails, source)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Routes a show request by format. The interstitial and rewarded managers receive the
     * placement name and the banner managers do not; a Flutter banner on the ironSource path
     * returns false without showing.
     */
    public static boolean showPlacement(String strPlacement, String actionDetails, String source) {
        AdUnit adUnit = getAdUnitForPlacementName(strPlacement);
        if (adUnit == null) {
            return false;
        }

        boolean success = false;
        switch (adUnit.getMopubAdType()) {
            case PSIronSourceAds.MOPUB_AD_TYPE_INTERSTITIAL:
                success = PSIronSourceInterstitials.showPlacement(strPlacement, actionDetails, source);
                break;
            case PSIronSourceAds.MOPUB_AD_TYPE_BANNER:
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    success = PSAdmobBanners.showPlacement(actionDetails, source);
                } else {
                    if (adUnit.getPsAdType() != PS_AD_TYPE_BANNER_FLUTTER) {
                        success = PSIronSourceBanners.showPlacement(actionDetails, source);
                    }
                }
                break;
            case PSIronSourceAds.MOPUB_AD_TYPE_REWARDED:
                success = PSIronSourceRewardedVideos.showPlacement(strPlacement, actionDetails, source);
                break;
        }

        return success;
    }

    /**
     * Notifies Dart of an impression with the given priority, then tells the game through
     * AdsGameSpecific. A null unit still produces a Dart message, just without its adUnit field.
     */
    public static void updateAdUnitAfterImpression(int priority, AdUnit adUnit) {
        JSONObject data = getBaseParamsForDartCall("updateAdUnitAfterImpression", adUnit);

        try {
            data.put("priority", priority);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(data.toString(), false);

        AdsGameSpecific.afterImpression(AdUnit.toMediation(adUnit));
    }

    /**
     * Hands a Dart-updated unit to the manager for its format; units of other formats are ignored,
     * and a null unit throws.
     */
    public static void updateAdUnitIdToUse(AdUnit adUnit) {
        switch (adUnit.getMopubAdType()) {
            case MOPUB_AD_TYPE_REWARDED:
                PSIronSourceRewardedVideos.updateAdUnit(adUnit);
                break;
            case MOPUB_AD_TYPE_INTERSTITIAL:
                PSIronSourceInterstitials.updateAdUnit(adUnit);
                break;

            case MOPUB_AD_TYPE_BANNER:
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    PSAdmobBanners.updateAdUnit(adUnit);
                } else {
                    PSIronSourceBanners.updateAdUnit(adUnit);
                }
                break;
        }
    }

    /**
     * Expects a JSON array of id strings ordered by sequence. Example: ["r1","b1"] with a rewarded
     * unit at sequence 0 and a banner at 1 sets r1 on the rewarded unit and b1 on the banner, then
     * pushes each to its manager. An array longer than the sequence list throws inside the try and
     * is logged as a parse failure, with the earlier units already updated.
     */
    public static void updateAdUnits(String adUnitsJSONStr) {
        try {
            JSONArray adUnitStr = new JSONArray(adUnitsJSONStr);
            int len = adUnitStr.length();
            initAdUnitSequence();

            for (int i = 0; i < len; ++i) {
                AdUnit adUnit = adUnitsInSequence.get(i);
                adUnit.setAdUnitId(adUnitStr.getString(i));

                // Only rewarded and banner units are pushed to a manager; units of any other
                // format keep the new id on the object alone.
                switch (adUnit.getMopubAdType()) {
                    case MOPUB_AD_TYPE_REWARDED:
                        PSIronSourceRewardedVideos.updateAdUnit(adUnit);
                        break;

                    case MOPUB_AD_TYPE_BANNER:
                        if (PSAdmobBanners.areAdmobBannersEnabled()) {
                            PSAdmobBanners.updateAdUnit(adUnit);
                        } else {
                            PSIronSourceBanners.updateAdUnit(adUnit);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            Log.i("WordBliss", "ironsource log: updateAdUnits - Unable to parse as json - " + adUnitsJSONStr);
        }
    }

    /**
     * Reads the game's privacy-policy status and applies it; init calls this before
     * IronSource.init, so the decision is in place before the SDK starts.
     */
    public static void updateConsentStatus() {
        consentToBeGranted = AdsGameSpecific.getGamePrivacyPolicyStatus();

        Log.d("WordBliss", "CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: " + consentToBeGranted);

        if (consentToBeGranted) {
            grantAllConsents();
        } else {
            revokeAllConsents();
        }
    }

    /**
     * Keeps the game and Dart in step: the game receives the boolean, and Dart gets the string
     * "true" or "false" under the updateConsentStatus action. A JSON failure still sends the
     * partial object.
     */
    private static void updateCurrentConsentStatus(boolean status) {
        GameSpecific.updateCurrentConsentStatusToGame(status);

        JSONObject data = new JSONObject();

        try {
            data.put("route", FLUTTER_ROUTE_NAME);
            data.put("action", "updateConsentStatus");
            data.put("status", status + "");
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(data.toString(), false);
    }

    /**
     * Only the exact string "true" counts as opt-out; "false", "TRUE" or any other value grants
     * consent, and a null optedOut throws. The grant or revoke already reports the status, then
     * the game is told the user's choice and reason. The result is always true.
     */
    private static boolean updateCurrentConsentStatusFromDart(String optedOut, String optReason) {
        Log.d("WordBliss", "CCPA: DATA_PRIVACY: CONSENT: got call from dart to native: " + optedOut + ":" + optReason);

        boolean bOptedOut = optedOut.equals("true");

        if (!bOptedOut) {
            grantAllConsents();
        } else {
            revokeAllConsents();
        }

        // Update the status to game here
        GameSpecific.updateUserChosenConsentStatusToGame(bOptedOut, optReason);

        return true;
    }

    /**
     * Reports a click to Dart with only the base fields.
     */
    public static void updateForAdClick(AdUnit adUnit) {
        JSONObject data = getBaseParamsForDartCall("updateForAdClick", adUnit);

        FlutterBridge.sendDataToFlutterModule(data.toString(), false);
    }

    /**
     * Reports a view to the game only; no Dart message is sent.
     */
    public static void updateForAdView(AdUnit adUnit) {
        AdsGameSpecific.afterView(AdUnit.toMediation(adUnit));
    }

    /**
     * Replaces a unit's id by placement name and pushes the unit to its format's manager; unknown
     * names are logged and ignored. The id is set on the unit taken from the merged map before
     * dispatch, so the manager receives the updated unit.
     */
    public static void updateMopubIdToUse(String adUnitName, String mopubId, String reason) {
        Log.i("WordBliss", "ironsource log: mopub priority - setting for ad unit:" + adUnitName + " - " + mopubId);

        AdUnit adUnit = getAdUnitForPlacementName(adUnitName);
        if (adUnit == null) {
            Log.i("WordBliss", "ironsource log: mopub priority - no match found for adUnitName:" + adUnitName + " - " + mopubId);
            return;
        }

        // Update locally
        adUnit.setAdUnitId(mopubId);

        switch (adUnit.getMopubAdType()) {
            case MOPUB_AD_TYPE_REWARDED:
                PSIronSourceRewardedVideos.updateAdUnit(adUnit);
                break;
            case MOPUB_AD_TYPE_INTERSTITIAL:
                PSIronSourceInterstitials.updateAdUnit(adUnit);
                break;

            case MOPUB_AD_TYPE_BANNER:
                if (PSAdmobBanners.areAdmobBannersEnabled()) {
                    PSAdmobBanners.updateAdUnit(adUnit);
                } else {
                    PSIronSourceBanners.updateAdUnit(adUnit);
                }
                break;
        }
    }

    /**
     * A null unit is counted under debug with the success flag, and nothing goes to Dart;
     * otherwise Dart learns the bid result and its expiry timestamp.
     */
    public static void updatePlacementBidStatus(AdUnit adUnit, boolean success, long expireTimestamp) {
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking_is", "bid_status", "" + success, "ad_unit_null", "", "", "", "");
            return;
        }

        JSONObject data = getBaseParamsForDartCall("updatePlacementBidStatus", adUnit);

        try {
            data.put("success", success);
            data.put("expireTimestamp", expireTimestamp);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(data.toString(), false);
    }

    /**
     * Clears the forced flag, if tracked, once a load result arrives, so forcing again needs
     * another retryAdLoadForced. The game hears the result before Dart does.
     */
    public static void updatePlacementLoadStatus(boolean success, AdUnit adUnit) {
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking_is", "placement_load_status", "" + success, "ad_unit_null", "", "", "", "");
            return;
        }

        JSONObject data = getBaseParamsForDartCall("updatePlacementLoadStatus", adUnit);

        try {
            data.put("success", success);
        } catch (Exception e) {
        }

        if (AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) {
            AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
        }

        AdsGameSpecific.updatePlacementLoadStatus(success, AdUnit.toMediation(adUnit), false);
        FlutterBridge.sendDataToFlutterModule(data.toString(), false);
    }

    /**
     * Unlike the other status updates, a null unit is counted but does not stop the method, so
     * Dart still receives close and count without an adUnit field.
     */
    public static void updatePlacementStatus(boolean close, int value, AdUnit adUnit) {
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking_is", "placement_status", "" + close, "ad_unit_null", "", "", "", "");
        }

        JSONObject data = getBaseParamsForDartCall("updatePlacementStatus", adUnit);

        try {
            data.put("close", close);
            data.put("count", value);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(data.toString(), false);
    }

    /**
     * Session info carries no ad unit, so the message holds only the base fields plus reset and
     * variant.
     */
    public static void updateSessionInfo(boolean reset, int variant) {
        Log.i("WordBliss", "ironsource log: updateSessionInfo " + reset + " - " + variant);
        JSONObject data = getBaseParamsForDartCall("updateSessionInfo", null);

        try {
            data.put("reset", reset);
            data.put("variant", variant);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(data.toString(), false);
    }

    /**
     * Always reports false; the argument is not read.
     */
    public static boolean isPlacementPlaying(int loadPlayingOtherPlacementFor) {
        return false;
    }

    /**
     * Puts loadFromCache and source where the two-argument overload puts the online state and the
     * G value; the impression listener calls it with empty strings for both.
     */
    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String status, String loadFromCache, String source) {

        if (adUnit == null) {
            Log.i("WordBliss", "ironsource log: BAD LOGIC - adUnit match failed in tracking");
        } else {
            Track.trackCounter("ad_tracking_is", adUnit.getTrackP(), status, screen, loadFromCache, source, adUnit.getAdUnitId(), "", "");
        }
    }
}
