/*
 * Wraps one rewarded-interstitial ad from the Renreria SDK and reports its life cycle to the game
 * and to tracking. The call order is setActivity, then initAdUnit for each unit, then init; init
 * builds the listener, creates the single ad object and sends initComplete to Flutter. After that,
 * load or getBids request an ad, showPlacement displays it, and the listener callbacks track each
 * event, grant or withhold the reward, and request the next ad. All state is static and shared.
 * The listener callbacks and load resolve their unit through getAdUnitForAdUnitId, while
 * showPlacement and isPlacementAvailable look the unit up in adUnitsMap by placement.
 */
package in.mellavo.common.renreria;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mobi.renreria.sdk.publisher.Renreria;
import mobi.renreria.sdk.publisher.RenreriaAd;
import mobi.renreria.sdk.publisher.RenreriaAdError;
import mobi.renreria.sdk.publisher.RenreriaRewardedAd;
import mobi.renreria.sdk.publisher.RewardedInterstitialListener;

import org.json.JSONObject;

public class PSRenreriaRewardedVideos {
    /**
     * loadAdForPlacement returns early when the slot at the placement's index is above zero; with
     * four slots, that index must be 0 to 3.
     */
    private static int[] loadInProgressArr = new int[4];
    /**
     * Single ad object created in init and shared by load, isPlacementAvailable and showPlacement;
     * it is null until init runs.
     */
    private static RenreriaRewardedAd rewardedAd;
    private static boolean isInitDone = false;
    /**
     * Set true when the ad shows or its video starts, and false when it is hidden; load refuses to
     * request while it is true.
     */
    private static boolean isPlacementPlaying = false;
    /**
     * Set only by onUserRewarded and cleared on show or start; onAdHidden combines it with watch
     * time to decide the reward.
     */
    public static boolean videoSeenCompletely = false;
    /**
     * Raised once per request in load and lowered in onAdLoadSuccess and onAdLoadFailed; getBids
     * refuses while it is above zero.
     */
    private static int loadInProgressCount = 0;
    /**
     * Exponent for the retry backoff; each load failure raises it and a load success resets it to
     * 0.
     */
    private static int retryAttempt = 0;
    /**
     * adRequestTime and adLoadtime feed the latency values sent with the load and view tracking
     * events.
     */
    private static long adRequestTime = 0;
    private static long adLoadtime = 0;
    public static long videoStartedTime = 0;

    /**
     * Ad unit id to placement name, filled in init and in updateAdUnit.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();

    /**
     * Units keyed by placement name; a second unit with the same name replaces the first.
     */
    private static HashMap<String,AdUnit> adUnitsMap = new HashMap<String,AdUnit>();
    private static String keywords = null;

    private static Activity activity;
    private static RewardedInterstitialListener rewardedVideoListener;


    /**
     * Returns true for any input without touching the ad.
     */
    public static boolean checkAndLoad(AdUnit mAdUnit)
    {
        return true;
    }


    /**
     * Builds a new AdUnit with fixed values on each call, so callbacks and load always report this
     * unit, whichever placement was shown.
     */
    public static AdUnit getAdUnitForAdUnitId(){
        AdUnit mAdUnit = new AdUnit(0, "VIDEO_1", 3, "YOUR_AD_UNIT_ID", "w2e", "mopub_1_tablet", 3);;
        return mAdUnit;
    }

    public static HashMap<String, AdUnit> getAdUnitsMap(){
        return adUnitsMap;
    }

    /**
     * Prevents overlapping requests: while any load is pending it returns false and requests
     * nothing; otherwise it calls load and returns true, even if load then declines.
     */
    public static boolean getBids(int adt) {
        if(loadInProgressCount > 0)
        {
            Log.i("WordBliss", "ads log: video: load already in progress:" + loadInProgressCount);
            return false;
        }
        load(adt);
        return true;
    }


    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }


    /**
     * activity must already be set, since it is passed to the SDK. Only units added through
     * initAdUnit before this call are copied into adUnitToPlacement; updateAdUnit ignores calls
     * until isInitDone is set here.
     */
    public static void init() {
        initializeRewardedVideoListener();

        // Create the rewarded ad instance with the listener.
        adRequestTime = PSUtil.getCurrentTimestamp();
        rewardedAd = Renreria.createRewardedInterstitial(activity, "WB0RVcontE_", rewardedVideoListener);

        // Map each known ad unit id to its placement name.
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet())
        {
            AdUnit adUnit = entry.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(),adUnit.getName());
        }

        isInitDone = true;
        // Exceptions while adding fields are swallowed, so the initComplete message is sent to
        // Flutter even if some fields are missing.
        JSONObject jInitComplete = PSRenreriaAds.getBaseParamsForDartCall("initComplete",null);
        try {
            jInitComplete.put("mType", 3);
            jInitComplete.put("isPayer",new AdsGameSpecific().getIsPayer());
            jInitComplete.put("variant",0);
            jInitComplete.put("adExpiryVariant",AdsGameSpecific.getAdExpiryVariant());
        } catch (Exception je1){}

        FlutterBridge.sendDataToFlutterModule(jInitComplete.toString(),false);

    }



    public static void initializeRewardedVideoListener() {
        rewardedVideoListener = new RewardedInterstitialListener() {

            @Override
            public void onAdShowFailed(RenreriaAdError error ) {
                Log.d("WordBliss", "ads log: video: listener: got call in rewarded video ad show failed");
                // The last value is the time since the most recent load success.
                PSRenreriaAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(),"view_fail", PSRenreriaAds.getErrorStringForTracking(error), "" + (PSUtil.getCurrentTimestamp() - adLoadtime));
            }

            @Override
            public void onAdShowSuccess(RenreriaAd ad) {
                Log.d("WordBliss", "ads log: video: listener: got call in rewarded video ad opened");
                videoSeenCompletely = false;
                videoStartedTime = PSUtil.getCurrentTimestamp();
                isPlacementPlaying = true;
                Log.d("WordBliss", "ads log: video: started, video seen completely: " + videoSeenCompletely);
                AdUnit adu = getAdUnitForAdUnitId();
                PSRenreriaAds.sendAdTrackingWithAdUnitId(adu,"view",""+PSUtil.isOnline(), "" + (PSUtil.getCurrentTimestamp() - adLoadtime));
                PSRenreriaAds.updateForAdView(adu);
            }

            @Override
            public void onAdClicked( RenreriaAd ad  ) {
                Log.d("WordBliss", "ads log: video: listener: got call in rewarded video ad clicked");
                AdUnit adu = getAdUnitForAdUnitId();
                PSRenreriaAds.updateForAdClick(adu);
                PSRenreriaAds.sendAdTrackingWithAdUnitId(adu,"click","","" + ad.getNetworkName());
            }

            @Override
            public void onAdHidden( RenreriaAd ad ) {
                Log.d("WordBliss", "ads log: video: listener: got call in rewarded video ad closed");
                // Example: rewarded with a watch time of 6 grants the reward; not rewarded with 16
                // also grants it; rewarded with 3 only reports a close.
                long watchDuration = PSUtil.getCurrentTimestamp() - videoStartedTime;
                Log.d("WordBliss", "ads log: video: video closed, " + watchDuration );
                if((videoSeenCompletely && watchDuration >= 5) || (watchDuration > 15)){
                    Log.d("WordBliss", "ads log: video: video seen completely, so granting reward");
                    videoSeenCompletely = false;
                    videoStartedTime = PSUtil.getCurrentTimestamp();
                    AdsGameSpecific.grantVideoReward();
                }else{
                    AdsGameSpecific.rewardedVideoClosed("");
                }
                AdUnit mAdUnit = getAdUnitForAdUnitId();
                PSRenreriaAds.updatePlacementStatus(true, checkVideosToLoadCount(), mAdUnit);
                PSRenreriaAds.sendAdTrackingWithAdUnitId(mAdUnit,"close","","" + ad.getNetworkName());
                // Must be cleared before getBids, because load declines to request while a
                // placement is playing.
                isPlacementPlaying = false;
                getBids(mAdUnit.getPsAdType());
            }

            @Override
            public void onAdLoadSuccess( RenreriaAd ad ) {
                Log.d("WordBliss", "ads log: video: load success");
                adLoadtime = PSUtil.getCurrentTimestamp();
                // Decrements the pending count so getBids can issue the next request.
                loadInProgressCount--;
                retryAttempt = 0;
                boolean isAdAvailable = false;
                AdUnit mAdUnit = getAdUnitForAdUnitId();
                // rewardedAd can still be null here, so availability falls back to false.
                if(rewardedAd != null){
                    isAdAvailable = rewardedAd.isAdLoaded();
                }
                if(!isAdAvailable)
                {
                    Log.d("WordBliss", "ads log: video: load success - resetting to default - " + mAdUnit.getAdUnitId());
                }
                Log.d("WordBliss", "ads log: video: load success - " + mAdUnit.getAdUnitId() + " is available " + isAdAvailable);
                PSRenreriaAds.updatePlacementLoadStatus(isAdAvailable, mAdUnit);
                PSRenreriaAds.sendAdTrackingWithAdUnitId(mAdUnit,"load","" + ad.getNetworkName(),"" + (adLoadtime - adRequestTime));
            }


            @Override
            public void onAdLoadFailed( RenreriaAdError e ) {
                // Incremented before scheduleRetry reads it: the first failure after a success
                // waits 2^1 = 2000 ms, and the sixth and later failures wait 2^6 = 64000 ms.
                retryAttempt++;
                loadInProgressCount--;
                Log.d("WordBliss", "ads log: video: load failure" + e.component1() + " " + e.getDescription());
                adRequestTime = PSUtil.getCurrentTimestamp();
                AdUnit mAdUnit = getAdUnitForAdUnitId();
                PSRenreriaAds.sendAdTrackingWithAdUnitId(mAdUnit,"load_fail","","");
                // Schedule the retry from the main thread.
                activity.runOnUiThread( () -> scheduleRetry(mAdUnit) );
            }

            private void scheduleRetry(AdUnit mAdUnit) {
                // Offset should be exponential b/w 2^0 (1s) and 2^6 (64s)
                double retryDelay = Math.pow(2, Math.min(6, retryAttempt));
                long retryDelayMillis = TimeUnit.SECONDS.toMillis((long) (retryDelay));
                // The retry goes through getBids, so it is skipped if another load is already
                // pending.
                new Handler().postDelayed(() -> {getBids(mAdUnit.getPsAdType());}, retryDelayMillis);
            }

            @Override
            public void onRewardedVideoStarted( RenreriaAd ad ) {
                // Called when the rewarded video begins playing.
                Log.d("WordBliss", "ads log: video: listener: got call in rewarded video ad started");
                // Same state reset as onAdShowSuccess, but without sending the view event.
                videoSeenCompletely = false;
                videoStartedTime = PSUtil.getCurrentTimestamp();
                isPlacementPlaying = true;
                Log.d("WordBliss", "ads log: video: started, video seen completely: " + videoSeenCompletely);
                PSRenreriaAds.updateForAdView(getAdUnitForAdUnitId());
            }


            @Override
            public void onRewardedVideoCompleted( RenreriaAd ad ) {
                // Called when a rewarded video is watched to completion.
                AdUnit mAdUnit = getAdUnitForAdUnitId();
                PSRenreriaAds.sendAdTrackingWithAdUnitId(mAdUnit,"video_completed","","" + ad.getNetworkName());
                Log.d("WordBliss", "ads log: video: listener: got call in rewarded video ad ended");
            }

            @Override
            public void onUserRewarded( RenreriaAd ad ) {
                // Called when the user is rewarded.
                Log.d("WordBliss", "ads log: video: listener: got call in rewarded video ad rewarded");
                // Only records the reward; onAdHidden grants it when the ad closes, subject to the
                // watch time.
                videoSeenCompletely = true;
                AdUnit mAdUnit = getAdUnitForAdUnitId();
                PSRenreriaAds.sendAdTrackingWithAdUnitId(mAdUnit,"grant_approved","","" + ad.getNetworkName());


            }
        };
    }

    /**
     * Call before init so that init maps the unit's id to its name.
     */
    public static void initAdUnit(AdUnit adUnit){
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Linear scan over unit ids. A null argument throws NullPointerException, because equals is
     * called on it.
     */
    public static boolean isAdUnitInUse(String adUnitId) {
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet())
        {
            AdUnit adUnit = entry.getValue();
            String existingAdUnitId = adUnit.getAdUnitId();
            if(adUnitId.equals(existingAdUnitId))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The placement only selects the unit used for tracking; availability comes from the single
     * shared ad. If rewardedAd is null, the exception is caught, tracked, and false is returned.
     */
    public static boolean isPlacementAvailable(String placement) {
        AdUnit mAdUnit = adUnitsMap.get(placement);
        try {
            if (rewardedAd.isAdLoaded()) {
                return true;
            }
        }catch(Exception e){
            PSRenreriaAds.sendAdTrackingWithAdUnitId(mAdUnit, "exception","","");
            Log.d("WordBliss","ads log: video: is video available exception " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Declines when an ad is playing, or when one is already loaded and the forced-reload flag for
     * this unit's name is false.
     */
    public static boolean load(int adt) {
        AdUnit mAdUnit = getAdUnitForAdUnitId();
        Log.d("WordBliss", "ads log: video: is loading " + mAdUnit);
        // Skip while an ad is playing, or when one is already loaded and no reload is forced.
        if (getIsPlacementPlaying() || (rewardedAd!= null && rewardedAd.isAdLoaded() && !(AdsGameSpecific.adLoadForced.get(mAdUnit.getName()).booleanValue()))) {
            Log.d("WordBliss", "ads log: video: not loading - playing or present:" + mAdUnit + " - " + getIsPlacementPlaying() + rewardedAd.isAdLoaded());
            rewardedAd.isAdLoaded();
            return false;
        }
        // Incremented before the request is posted, so getBids blocks duplicate requests right
        // away.
        loadInProgressCount++;
        PSRenreriaAds.sendDebugAdTrackingWithAdUnitId(mAdUnit, ""+ loadInProgressCount);
        Activity curAC = activity;
        // The SDK request runs on the UI thread, and adRequestTime is reset there so load latency
        // is measured from the real request.
        curAC.runOnUiThread(( ) -> {
            mAdUnit.getName();
            adRequestTime = PSUtil.getCurrentTimestamp();
            rewardedAd.load();
            PSRenreriaAds.sendAdTrackingWithAdUnitId(mAdUnit,"request","" + PSUtil.isOnline(),"" + retryAttempt);
        });
        return true;
    }

    /**
     * Returns without loading when the placement has no index (-1), before init, or while that
     * index's slot is busy.
     */
    public static void loadAdForPlacement(AdUnit mAdUnit) {
        int adunitCode = AdsGameSpecific.getIndexForPlacementName(mAdUnit);
        Log.i("WordBliss","ads log: video load call java side:" + adunitCode + " - " + mAdUnit.getName() + " - " + mAdUnit.getAdUnitId());
        if(adunitCode == -1){
            return;
        }
        if(!isInitDone)
        {
            return;
        }
        if(loadInProgressArr[adunitCode] > 0)
        {
            return;
        }
        checkAndLoad(mAdUnit);


    }





    /**
     * Must be set before init, load or showPlacement, which all use this activity.
     */
    public static void setActivity(Activity myActivity) {
        activity = myActivity;
    }

    public static void setKeywords(String k) {

        keywords = k;
    }

    /**
     * Saves screen and puzzleInfo on PSRenreriaAds for later tracking. Returns true once show is
     * posted to the UI thread, not when the ad actually appears. Exceptions inside the runnable
     * are only logged; show failures reach onAdShowFailed.
     */
    public static boolean showPlacement(String placement, String screen, String puzzleInfo) {
        PSRenreriaAds.screen = screen;
        PSRenreriaAds.puzzleInfo = puzzleInfo;
        AdUnit mAdUnit = adUnitsMap.get(placement);
        try {
            if (isPlacementAvailable(placement)) {
                Log.d("WordBliss","ads log: video: showing rewarded video for " + placement);
                activity.runOnUiThread(( ) -> {
                    try{
                        rewardedAd.show();
                    }catch(Exception e1){
                        Log.d("WordBliss","ads log: exception when showing video, " + e1.getMessage());
                        e1.printStackTrace();
                    }
                });
                return true;
            }else{
                PSRenreriaAds.sendAdTrackingWithAdUnitId(mAdUnit, "not_available", "" + PSUtil.isOnline(),"");
            }
        }catch(Exception e){
            PSRenreriaAds.sendAdTrackingWithAdUnitId(mAdUnit, "exception","","");
            Log.d("WordBliss", "ads log: video: exception when showing rewarded video -> " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }

        return false;
    }

    /**
     * Before init this does nothing, and the unit is not stored in either map.
     */
    public static void updateAdUnit(AdUnit adUnit) {

        if(!isInitDone)
        {
            return;
        }
        adUnitToPlacement.put(adUnit.getAdUnitId(),adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }


    /**
     * Always 0; onAdHidden passes it to updatePlacementStatus.
     */
    public static int checkVideosToLoadCount() {
        return 0;
    }


}
