/*
 * Drives one IronSource interstitial on behalf of several registered ad units, all through static
 * state. Units are registered with initAdUnit; init then indexes them, installs the SDK listener
 * and sends initComplete to the Flutter side. getBids, load and loadAdForPlacement all start
 * requests through checkAndLoad, which counts each one in loadInProgressCount. The listener routes
 * SDK events to onLoaded, onFailed, onShown, onDismissed and onClicked, which lower the count,
 * retry with backoff, track the event and toggle isPlacementPlaying. setActivity must be called
 * before any load or show, because those steps post to that activity's UI thread.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PSIronSourceInterstitials {

    private static Activity activity;

    /**
     * Maps a unit name to a flag that checkAndLoad tests before each request; a true flag is
     * cleared there through initAdUnitHelper. init and updateAdUnit store false for each unit they
     * touch.
     */
    private static HashMap<String, Boolean> updateInterstitials = new HashMap<>();

    public final static int IRONSOURCE_AD_TYPE_INTERSTITIAL = 1;
    private static boolean isInitDone = false;
    /**
     * adRequestTime is stamped when the request runs and adLoadtime when the ad becomes ready.
     * Their difference is tracked as the load time, and view and view_fail times are measured from
     * adLoadtime.
     */
    private static long adRequestTime = 0;
    private static long adLoadtime = 0;

    /**
     * Holds one in-flight load counter per psAdType, indexed 0 to 3. loadAdForPlacement accepts
     * only types 1 to 3, while getBids treats 0 as "all types" and sums every slot.
     */
    private static int[] loadInProgressCount = new int[4];

    /**
     * onShown sets this and onDismissed clears it; checkAndLoad refuses to load while it is true.
     * A show failure leaves it unchanged.
     */
    private static boolean isPlacementPlaying = false;

    /**
     * Maps an adUnitId to a unit name. Only init and updateAdUnit fill it, so lookups by id miss
     * for units added with initAdUnit until init runs.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();

    /**
     * Keyed by unit name, so a second unit with the same name replaces the first one.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();

    private static InterstitialListener interstitialListener;
    private static String keywords = null;
    private static Map<String, Object> localExtras = null;

    private static void initAdUnitHelper(AdUnit adUnit) {
        String placement = adUnit.getName();

        updateInterstitials.put(placement, false);
    }

    private static AdUnit getAdUnitForInterstitial() {
        //its a fixed ad unit for interstitial
        return new AdUnit(2, "INTERSTITIAL", 1,
                "YOUR_INTERSTITIAL_AD_UNIT_ID", "interstitial", "mopub_vi_tablet", 1);
    }

    /**
     * Returns true as soon as the request is posted, not when the ad loads. The count rises at
     * once, but the SDK call only runs later on the UI thread.
     */
    public static boolean checkAndLoad(final AdUnit adUnit) {
        Log.d("WordBliss", "ironsource log: interstitial: is loading " + adUnit.getAdUnitId());
        // Skips while an ad is on screen, and while one is already ready unless a reload is forced
        // for this unit name.
        if (getIsPlacementPlaying() || (IronSource.isInterstitialReady() && !Boolean.TRUE.equals(AdsGameSpecific.adLoadForced.get(adUnit.getName())))) {
            Log.d("WordBliss", "ironsource log: interstitial: not loading - playing or present:" + adUnit + " - " + getIsPlacementPlaying());
            return false;
        }

        // Counted before the UI-thread request is posted, so getBids and load see the load as busy
        // at once. onLoaded or onFailed decrement it. Every unit loads the one interstitial, so the
        // count is kept in that ad's slot, the one the callbacks decrement.
        loadInProgressCount[getAdUnitForInterstitial().getPsAdType()]++;
        PSIronSourceAds.sendDebugAdTrackingWithAdUnitId(adUnit, "" + loadInProgressCount[getAdUnitForInterstitial().getPsAdType()]);

        activity.runOnUiThread(()-> {
            String placement = adUnit.getName();
            if (updateInterstitials.containsKey(placement) && updateInterstitials.get(placement)) {
                initAdUnitHelper(adUnit);
            }

            // The timestamp is taken on the UI thread right before the request, so the tracked
            // load time excludes the wait for the UI thread.
            adRequestTime = PSUtil.getCurrentTimestamp();
            IronSource.loadInterstitial();
            // retryAttempt here reports how many load failures have happened since the last
            // successful load.
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "request", "" + PSUtil.isOnline(),"" + retryAttempt);

        });

        return true;
    }

    /**
     * Resolves the unit in two hops, id to name to unit. An unknown id yields null from the first
     * map, and HashMap.get(null) then also returns null, so the caller gets null.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            String placement = adUnitToPlacement.get(adUnitId);
            AdUnit adUnit = adUnitsMap.get(placement);
            return adUnit;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the live map, so any change made by the caller alters this class's state.
     */
    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Refuses when a matching load is already counted. For example, with one load pending in any
     * slot, getBids(0) returns false; getBids(2) returns false only if slot 2 itself is above
     * zero.
     */
    public static boolean getBids(int psAdType) {

        int totalLoadInProgress = getTotalLoadInProgress();
        if (psAdType == 0 && totalLoadInProgress > 0) {
            Log.i("WordBliss", "ironsource log: interstitial: load already in progress:" + (totalLoadInProgress));
            return false;
        }

        // Any psAdType outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
        if (loadInProgressCount[psAdType] > 0) {
            Log.i("WordBliss", "ironsource log: interstitial: load already in progress - for psAdType:" + psAdType + " - " + (loadInProgressCount[psAdType]));
            return false;
        }

        // Returns true even if load ends up requesting nothing, for example when no unit has that
        // type or checkAndLoad declines.
        load(psAdType);

        return true;
    }

    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    private static int getTotalLoadInProgress() {
        int totalLoadInProgress = 0;
        for (int i = 0; i < loadInProgressCount.length; i++) {
            totalLoadInProgress += loadInProgressCount[i];
        }
        return totalLoadInProgress;
    }

    /**
     * Indexes every registered unit by adUnitId, marks init done, installs the listener, then
     * reports initComplete with payer and experiment fields to Flutter.
     */
    public static void init() {

        //store ad units
        Iterator<Map.Entry<String, AdUnit>> it = adUnitsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AdUnit> pair = it.next();
            AdUnit adUnit = pair.getValue();

            initAdUnitHelper(adUnit);
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }

        isInitDone = true;

        JSONObject jsonObject = PSIronSourceAds.getBaseParamsForDartCall("initComplete", null);
        // Exceptions are swallowed. If the variant is not an integer, parseInt throws after mType
        // and isPayer are already put, so the message goes out without variant and
        // adExpiryVariant.
        try {
            jsonObject.put("mType", 1);
            jsonObject.put("isPayer", new AdsGameSpecific().getIsPayer());
            int variant = Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials"));
            jsonObject.put("variant", variant);
            jsonObject.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        } catch (Exception e) {

        }

        // The listener is installed before Flutter receives initComplete, so it is already in
        // place for any load that follows that message.
        initializeInterstitialListener();

        IronSource.setInterstitialListener(interstitialListener);

        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }

    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public static void initializeInterstitialListener() {
        interstitialListener = new InterstitialListener() {
            /**
             * Invoked when Interstitial Ad is ready to be shown after load function was called.
             */
            @Override
            public void onInterstitialAdReady() {
                Log.d("WordBliss", "IronSource: GOT the interstitial ready going to call show interstitial");
                Log.d("WordBliss", "ironsource log: interstitial: listener: got call in interstitial ad ready");
                onLoaded();
            }

            /**
             * invoked when there is no Interstitial Ad available after calling load function.
             *
             * @param error - IronSourceError Object which represents the reason of
             *                load Failure.
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                Log.d("WordBliss", "ironsource log: interstitial: listener: got call in interstitial ad load failed");
                onFailed(error);
                Log.d("WordBliss", "IronSource: Failed to get the interstitial ready");
            }

            /**
             * Invoked when the Interstitial Ad Unit is opened
             */
            @Override
            public void onInterstitialAdOpened() {
                Log.d("WordBliss", "ironsource log: interstitial: listener: got call in interstitial ad opened");
                onShown();
            }

            /**
             * Invoked when the ad is closed and the user is about to return to the application.
             */
            @Override
            public void onInterstitialAdClosed() {
                Log.d("WordBliss", "ironsource log: interstitial: listener: got call in interstitial ad closed");
                onDismissed();
            }

            /**
             * Invoked when there is an error showing the Interstitial Ad Unit.
             *
             * @param error - IronSourceError Object which represents the reason of
             *                showInterstitial Failure.
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                Log.d("WordBliss", "ironsource log: interstitial: listener: got call in interstitial ad show failed");
                Log.d("WordBliss", "IronSource: Interstitial show failed");
                PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForInterstitial(), "view_fail", PSIronSourceAds.getErrorStringForTracking(error), "" + (PSUtil.getCurrentTimestamp() - adLoadtime));
                // Unlike onFailed, a show failure retries the load at once, with no backoff delay.
                getBids(1);
            }

            /**
             * Invoked when end user clicked on the interstitial ad
             */
            @Override
            public void onInterstitialAdClicked() {
                Log.d("WordBliss", "ironsource log: interstitial: listener: got call in interstitial ad clicked");
                onClicked();
            }

            /**
             * Invoked when the Interstitial is Shown.
             */
            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.d("WordBliss", "ironsource log: interstitial: listener: got call in interstitial ad show success");
                Log.d("WordBliss", "IronSource: Interstitial show succeeded");
            }
        };
    }

    /**
     * placementName is ignored; readiness is the single global interstitial state.
     */
    public static boolean isPlacementAvailable(String placementName) {
        return IronSource.isInterstitialReady();
    }

    /**
     * Does nothing while the fixed unit's slot is busy. Otherwise every unit of the given type, or
     * every unit when psAdType is 0, goes through checkAndLoad, and each one raises the count and
     * posts its own request. For example, two type-1 units raise the count by 2.
     */
    public static void load(int psAdType) {
        if (loadInProgressCount[getAdUnitForInterstitial().getPsAdType()] > 0) {
            Log.i("WordBliss", "ironsource log: interstitial: in load fn - load already in progress:" + (loadInProgressCount[getAdUnitForInterstitial().getPsAdType()]));
            return;
        }

        Iterator<Map.Entry<String, AdUnit>> it = adUnitsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AdUnit> pair = it.next();
            AdUnit adUnit = pair.getValue();

            if (psAdType == 0 || adUnit.getPsAdType() == psAdType) {
                checkAndLoad(adUnit);
            }
        }
    }

    public static void loadAdForPlacement(AdUnit adUnit) {
        int psAdType = adUnit.getPsAdType();

        // Only types 1 to 3 pass, so 0 cannot mean "all types" here; the call is also dropped
        // before init or while a load is pending.
        if (psAdType <= 0 || psAdType >= loadInProgressCount.length) {
            return;
        }

        if (!isInitDone) {
            return;
        }

        if (loadInProgressCount[getAdUnitForInterstitial().getPsAdType()] > 0) {
            return;
        }

        checkAndLoad(adUnit);
    }

    /**
     * Reports the click against the fixed interstitial unit, whichever unit was shown.
     */
    public static void onClicked() {
        AdUnit adUnit = getAdUnitForInterstitial();
        PSIronSourceAds.updateForAdClick(adUnit);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "click", "", "");
    }

    /**
     * Clears the playing flag before the dismiss handlers run, so a reload started from them is
     * not refused by checkAndLoad.
     */
    public static void onDismissed() {
        AdUnit adUnit = getAdUnitForInterstitial();

        PSIronSourceAds.updatePlacementStatus(true, 1, adUnit);
        isPlacementPlaying = false;

        if (adUnit == null) {
            AdsGameSpecific.grantVideoReward();
            return;
        }

        // psAdType 3 grants the video reward, and psAdType 1 calls interstitialAdDismiss; any
        // other type triggers neither.
        if (adUnit.getPsAdType() == 3) {
            AdsGameSpecific.grantVideoReward();
        } else if (adUnit.getPsAdType() == 1) {
            AdsGameSpecific.interstitialAdDismiss();
        }
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "close", "", "");

        int variant;
        // A variant that is not a number ends the method without a reload. Variant 0 reloads that
        // type at once, and other variants leave reloading to other callers.
        try {
            variant = Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials"));
        } catch (NumberFormatException e) {
            return;
        }

        if (variant == 0) {
            getBids(adUnit.getPsAdType());
        }
    }

    /**
     * Counts failures since the last onLoaded and drives the retry backoff in onFailed.
     */
    private static int retryAttempt = 0;

    public static void onFailed(IronSourceError ironSourceError) {
        retryAttempt++;
        AdUnit adUnit = getAdUnitForInterstitial();
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking_is", "interstitial", "fail", "ad_unit_null", "", "", "", "");
            return;
        }

        // Decrements the slot of the fixed interstitial unit, where checkAndLoad counts each load
        // whichever unit asked for it.
        loadInProgressCount[adUnit.getPsAdType()]--;
        Log.i("WordBliss", "ironsource log: interstitial failed to load:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + ironSourceError);

        PSIronSourceAds.updatePlacementLoadStatus(false, adUnit);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", PSIronSourceAds.getErrorStringForTracking(ironSourceError), "" + (PSUtil.getCurrentTimestamp() - adRequestTime));

        activity.runOnUiThread(() -> {
            // The delay is 2^min(6, retryAttempt) seconds: attempt 1 waits 2 s, attempt 3 waits 8
            // s, and attempt 6 or later waits 64 s.
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
            // The Handler is created inside runOnUiThread, so it binds to the main looper and the
            // retry runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBids(1);
                }
            }, delayMillis);
        });
    }

    /**
     * Stamps the load time, releases one pending-load count, clears the retry counter, and reports
     * readiness as the SDK currently sees it.
     */
    public static void onLoaded() {
        adLoadtime = PSUtil.getCurrentTimestamp();

        AdUnit adUnit = getAdUnitForInterstitial();
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking_is", "interstitial", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }

        loadInProgressCount[adUnit.getPsAdType()]--;
        Log.i("WordBliss", "ironsource log: interstitial is loaded:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + adUnit.getAdUnitId());

        // The SDK is queried for readiness rather than assumed ready, and that result is what gets
        // passed to updatePlacementLoadStatus.
        Boolean isPlacementReady = IronSource.isInterstitialReady();

        retryAttempt = 0;
        PSIronSourceAds.updatePlacementLoadStatus(isPlacementReady, adUnit);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "load", "", "" + (adLoadtime - adRequestTime));
    }

    /**
     * Marking the placement as playing blocks checkAndLoad until onDismissed runs.
     */
    public static void onShown() {
        isPlacementPlaying = true;
        AdUnit adUnit = getAdUnitForInterstitial();
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "view", "" + PSUtil.isOnline(), "" + (PSUtil.getCurrentTimestamp() - adLoadtime));
        PSIronSourceAds.updateForAdView(adUnit);
    }

    /**
     * Only sends a resetRetryCount message with mType 1 to Flutter; retryAttempt here is reset
     * only by onLoaded.
     */
    public static void resetRetryCount() {
        JSONObject jsonObject = PSIronSourceAds.getBaseParamsForDartCall("resetRetryCount", null);
        try {
            jsonObject.put("mType", 1);
        } catch (Exception e) {

        }

        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }

    /**
     * This must be set before checkAndLoad, onFailed or showPlacement run, because each of them
     * calls runOnUiThread on it.
     */
    public static void setActivity(Activity activity) {
        PSIronSourceInterstitials.activity = activity;
    }

    public static void setKeywords(String keywords) {
        PSIronSourceInterstitials.keywords = keywords;
    }

    public static void setLocalExtras(Map<String, Object> localExtras) {
        PSIronSourceInterstitials.localExtras = localExtras;
    }

    /**
     * screen and puzzleInfo are stored on PSIronSourceAds even when this returns false. A true
     * result means the show was posted to the UI thread, not that the ad is on screen.
     */
    public static boolean showPlacement(String placementName, String screen, String puzzleInfo) {
        PSIronSourceAds.screen = screen;
        PSIronSourceAds.puzzleInfo = puzzleInfo;

        if (!isPlacementAvailable(placementName)) {
            Log.d("WordBliss", "ironsource log: interstitial is not ready and not shown");
            return false;
        }
        Log.d("WordBliss", "ironsource log: interstitial is ready and is shown");
        activity.runOnUiThread(() ->
        {
            IronSource.showInterstitial();
        });
        return true;
    }

    /**
     * Before init this returns without storing anything, so at that stage units must be added with
     * initAdUnit. After init it updates the flag, the id index and the unit map together.
     */
    public static void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) {
            return;
        }
        initAdUnitHelper(adUnit);
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }
}
