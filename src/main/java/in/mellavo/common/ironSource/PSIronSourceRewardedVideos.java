/*
 * Wraps the IronSource rewarded-video SDK behind static state shared across the app. init builds
 * and registers the SDK listener, indexes the registered ad units by id and sends an initComplete
 * message to the Flutter side. showPlacement checks availability and posts the show call to the UI
 * thread. The listener callbacks record when playback started and whether the reward callback
 * arrived, decide on close whether to grant the reward, and report each event through
 * PSIronSourceAds tracking. Units must be added with initAdUnit before init to be indexed, and
 * updateAdUnit has no effect until init has run.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PSIronSourceRewardedVideos {

    private static int loadInProgressCount = 0;
    private static RewardedVideoListener rewardedVideoListener;
    /**
     * One in-progress counter per placement index, so loadAdForPlacement only accepts indexes 0 to
     * 3.
     */
    private static int[] loadInProgressArr = new int[4];
    /**
     * Set when the SDK reports a video as available; the view and view_fail events report time
     * elapsed since then.
     */
    private static long adLoadtime;
    /**
     * Set in init and whenever availability turns false, so the load event measures from there to
     * the next availability.
     */
    private static long adRequestTime;

    /**
     * Only the reward callback sets this true; the close callback reads it to decide on granting.
     */
    public static boolean videoSeenCompletely;
    public static long videoStartedTime;

    // System
    private static Activity activity;
    private static boolean isInitDone;
    private static boolean isPlacementPlaying;

    /**
     * Maps ad unit id to unit name, filled from adUnitsMap during init and by updateAdUnit.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();

    public static boolean checkAndLoad(final AdUnit adUnit)
    {
        return true;
    }

    /**
     * Returns silently when the placement index is -1, init has not run, or a load is counted as
     * in progress for that index; otherwise it calls checkAndLoad and ignores the result.
     */
    public static void loadAdForPlacement(AdUnit adUnit) {
        final int ix = AdsGameSpecific.getIndexForPlacementName(adUnit);

        Log.i("WordBliss", "ironsource log: video load call java side:" + ix + " - " + adUnit.getName() + " - " + adUnit.getAdUnitId());

        if(ix == -1)
        {
            return;
        }

        if(!isInitDone)
        {
            return;
        }

        // An index of 4 or more would throw here because the array has four slots.
        if(loadInProgressArr[ix] > 0)
        {
            return;
        }

        checkAndLoad(adUnit);
    }

    public static void load(int type)
    {
    }

    public static void init()
    {
        // init rewards listener
        PSIronSourceRewardedVideos.initializeRewardedVideoListener();

        adRequestTime = PSUtil.getCurrentTimestamp();
        IronSource.setRewardedVideoListener(rewardedVideoListener);

        // Only units registered through initAdUnit before this point are indexed.
        for(Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet())
        {
            AdUnit unit = entry.getValue();
            adUnitToPlacement.put(unit.getAdUnitId(), unit.getName());
        }

        isInitDone = true;

        JSONObject json = PSIronSourceAds.getBaseParamsForDartCall("initComplete", null);
        // Any exception while adding fields is swallowed, so the message is still sent with
        // whichever fields were set.
        try
        {
            json.put("mType", 3);
            json.put("isPayer", new AdsGameSpecific().getIsPayer());
            json.put("variant", 0);
            json.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        }
        catch (Exception e)
        {

        }

        FlutterBridge.sendDataToFlutterModule(json.toString(), false);
    }

    /**
     * Keyed by name, so adding a unit with an existing name replaces the earlier one.
     */
    public static void initAdUnit(AdUnit unit)
    {
        adUnitsMap.put(unit.getName(), unit);
    }

    public static int checkVideosToLoadCount()
    {
        return 0;
    }

    public static void setActivity(Activity activity) {
        PSIronSourceRewardedVideos.activity = activity;
    }

    /**
     * The SDK query is global, not per placement; the looked-up unit is used only to tag the
     * exception event, and any exception yields false.
     */
    public static boolean isPlacementAvailable(String placement)
    {
        AdUnit unit = adUnitsMap.get(placement);

        boolean isAva = false;
        try
        {
            isAva = IronSource.isRewardedVideoAvailable();
        }
        catch (Exception e)
        {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(unit, "exception", "", "");
            Log.d("WordBliss", "ironsource log: video: is video available exception " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }

        return isAva;
    }

    public static boolean showPlacement(String id, String screen, String puzzleId)
    {
        // Stored before the availability check, so these values change even when nothing is shown.
        PSIronSourceAds.screen = screen;
        PSIronSourceAds.puzzleInfo = puzzleId;

        AdUnit unit = adUnitsMap.get(id);
        try
        {
            if(isPlacementAvailable(id))
            {
                Log.d("WordBliss", "ironsource log: video: showing rewarded video for " + id);
                // The show is posted to the UI thread, so true is returned before it runs and an
                // exception inside is only logged. If setActivity was never called, the resulting
                // exception is caught below and false is returned.
                activity.runOnUiThread(() -> {
                    try {
                        IronSource.showRewardedVideo();
                    }
                    catch (Exception e)
                    {
                        Log.d("WordBliss", "ironsource log: exception when showing video, " + e.getMessage());
                        e.printStackTrace();
                    }
                });
                return true;
            }
            else
            {
                PSIronSourceAds.sendAdTrackingWithAdUnitId(unit, "not_available", "", "");
            }
        }
        catch (Exception e)
        {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(unit, "exception", "", "");
            Log.d("WordBliss", "ironsource log: video: exception when showing rewarded video -> " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }

        return false;
    }

    private static String keywords = null;
    public static void setKeywords(String keys)
    {
        keywords = keys;
    }

    //region placement adunit map

    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Builds a new unit with fixed values on every call; each listener callback reports against
     * this unit rather than one from adUnitsMap.
     */
    public static AdUnit getAdUnitForAdUnitId()
    {
        return new AdUnit(0, "VIDEO_1", 3, "YOUR_AD_UNIT_ID", "w2e", "mopub_1_tablet", 3);
    }

    /**
     * Linear scan over the registered units; a null adUnitId throws on the equals call.
     */
    public static boolean isAdUnitInUse(String adUnitId)
    {
        for(Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet())
        {
            AdUnit unit = entry.getValue();
            if(adUnitId.equals(unit.getAdUnitId()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces the entry with the same name; an entry under the unit's previous id stays in
     * adUnitToPlacement.
     */
    public static void updateAdUnit(AdUnit unit)
    {
        if(!isInitDone)
        {
            return;
        }

        adUnitToPlacement.put(unit.getAdUnitId(), unit.getName());
        adUnitsMap.put(unit.getName(), unit);
    }

    //endregion

    //region listener
    public static void initializeRewardedVideoListener()
    {
        rewardedVideoListener = new RewardedVideoListener() {

            @Override
            public void onRewardedVideoAdEnded() {
                PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "video_completed", "", "");
                Log.d("WordBliss", "ironsource log: video: listener: got call in rewarded video ad ended");
            }

            @Override
            public void onRewardedVideoAdStarted() {
                Log.d("WordBliss", "ironsource log: video: listener: got call in rewarded video ad started");
                // This callback and onRewardedVideoAdOpened both reset the flags, so whichever
                // arrives later sets the start time used on close.
                videoSeenCompletely = false;
                videoStartedTime = PSUtil.getCurrentTimestamp();
                isPlacementPlaying = true;
                Log.d("WordBliss", "ironsource log: video: started, video seen completely: " + videoSeenCompletely );

                AdUnit adUnit = getAdUnitForAdUnitId();
                PSIronSourceAds.updateForAdView(adUnit);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d("WordBliss", "ironsource log: video: listener: got call in rewarded video ad closed");
                long duration = PSUtil.getCurrentTimestamp() - videoStartedTime;

                Log.d("WordBliss", "ironsource log: video: video closed, " + duration);

                // The reward is granted if the reward callback arrived and at least 5 timestamp
                // units passed, or more than 15 passed regardless. For example, rewarded with
                // duration 6 grants; not rewarded with duration 16 grants; rewarded with duration
                // 3, or not rewarded with duration exactly 15, goes to rewardedVideoClosed.
                if((videoSeenCompletely && duration >= 5) || duration > 15)
                {
                    Log.d("WordBliss", "ironsource log: video: video seen completely, so granting reward");
                    // Resetting here keeps a repeated close callback from counting as a second
                    // completed view.
                    videoSeenCompletely = false;
                    videoStartedTime = PSUtil.getCurrentTimestamp();

                    AdsGameSpecific.grantVideoReward();
                }
                else
                {
                    AdsGameSpecific.rewardedVideoClosed("");
                }

                AdUnit unit = getAdUnitForAdUnitId();
                PSIronSourceAds.updatePlacementStatus(true, checkVideosToLoadCount(), unit);
                PSIronSourceAds.sendAdTrackingWithAdUnitId(unit, "close", "", "");
                // Cleared only on close; a show failure leaves the flag as set by the open or
                // start callback.
                isPlacementPlaying = false;

                // Requests the next video once this one closes; getBids skips the request while a
                // load is counted as in progress.
                getBids(unit.getPsAdType());
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                Log.d("WordBliss", "ironsource log: video: listener: got call in rewarded video ad show failed");
                // The last field is time since the video became available, taken from adLoadtime.
                PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "view_fail", PSIronSourceAds.getErrorStringForTracking(error), ((PSUtil.getCurrentTimestamp() - adLoadtime) + ""));
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d("WordBliss", "ironsource log: video: listener: got call in rewarded video ad opened");
                videoSeenCompletely = false;
                videoStartedTime = PSUtil.getCurrentTimestamp();
                isPlacementPlaying = true;
                Log.d("WordBliss", "ironsource log: video: started, video seen completely: " + videoSeenCompletely );

                AdUnit adUnit = getAdUnitForAdUnitId();
                // Sends the online state as the first detail field and time since availability as
                // the second.
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "view", PSUtil.isOnline() + "", ((PSUtil.getCurrentTimestamp() - adLoadtime) + ""));
                PSIronSourceAds.updateForAdView(adUnit);
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Log.d("WordBliss", "ironsource log: video: listener: got call in rewarded video ad rewarded");
                // Only marks the reward; the grant itself happens in the close callback.
                videoSeenCompletely = true;
                PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "grant_approved", "", "");
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.d("WordBliss", "ironsource log: video: listener: got call in rewarded video ad clicked");

                AdUnit unit = getAdUnitForAdUnitId();
                PSIronSourceAds.updateForAdClick(unit);
                PSIronSourceAds.sendAdTrackingWithAdUnitId(unit, "click", "", "");
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {
                Log.d("WordBliss", "ironsource log: video: listener: got call in rewarded video availability changed" + b);

                if(b)
                {
                    // Timestamp reused by the view and view_fail events for their elapsed-time
                    // field.
                    adLoadtime = PSUtil.getCurrentTimestamp();

                    AdUnit adUnit = getAdUnitForAdUnitId();

                    // Availability is queried again, and that result, not the callback flag, is
                    // what goes to updatePlacementLoadStatus.
                    boolean isAva = IronSource.isRewardedVideoAvailable();

                    if(!isAva)
                    {
                        Log.d("WordBliss", "ironsource log: video: load success - resetting to default - " + adUnit.getAdUnitId());
                    }

                    Log.d("WordBliss", "ironsource log: video: load success - " + adUnit.getAdUnitId() + " is available " + isAva);

                    PSIronSourceAds.updatePlacementLoadStatus(isAva, adUnit);
                    // Load time is the gap from the last request timestamp, e.g. a request at 1000
                    // and availability at 1800 report "800".
                    PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "load", "", ((adLoadtime - adRequestTime) + ""));
                }
                else
                {
                    // Restarts the request clock so the next successful load is timed from this
                    // point.
                    adRequestTime = PSUtil.getCurrentTimestamp();
                    PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "load_fail", "", "");
                }
            }
        };
    }

    //endregion

    public static boolean getBids(int type)
    {
        // Returns false without loading while the counter is positive; otherwise it calls load
        // with the given type and returns true.
        if(loadInProgressCount > 0)
        {
            Log.i("WordBliss", "ironsource log: video: load already in progress:" + loadInProgressCount);
            return false;
        }
        load(type);
        return true;
    }

    /**
     * True from the open or start callback until the close callback.
     */
    public static boolean getIsPlacementPlaying()
    {
        return isPlacementPlaying;
    }
}
