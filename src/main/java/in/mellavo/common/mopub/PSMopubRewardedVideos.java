/*
 * Manages rewarded video ads through the MoPub SDK, using static state shared by all callers.
 * Placements are registered by name with initAdUnit or updateAdUnit. init installs one listener,
 * builds the reverse map from ad unit id to placement name, and tells the Flutter side it is
 * ready. Loads start from load or getBids, which hand the choice to game-specific code, or from
 * loadAdForPlacement and checkAndLoad, which count requests in flight both globally and per
 * placement index; the listener's load callbacks decrement those counts. The start and close
 * callbacks track play time and completion to decide whether to grant the reward, then trigger the
 * next load.
 */
package in.mellavo.common.mopub;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedAdListener;
import com.mopub.mobileads.MoPubRewardedAdManager;
import com.mopub.mobileads.MoPubRewardedAds;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PSMopubRewardedVideos {
    /**
     * Used only to post SDK load and show calls onto the UI thread, so it must be set before any
     * load or show.
     */
    private static Activity activity;
    /**
     * Set at the end of init; until then loadAdForPlacement and updateAdUnit do nothing.
     */
    private static boolean isInitDone = false;
    /**
     * True from the started callback until the closed callback; checkAndLoad refuses to load while
     * it is set.
     */
    private static boolean isPlacementPlaying = false;
    public static boolean videoSeenCompletely = false;
    /**
     * Measured in the units of PSUtil.getCurrentTimestamp and compared against 5 and 15 when the
     * ad closes.
     */
    public static long videoStartedTime;
    private static MoPubRewardedAdListener rewardedVideoListener;
    private static MediationSettings mediationSettings;
    /**
     * Maps ad unit id to placement name. An old id stays here after its unit is replaced, so late
     * callbacks for that id still resolve to the placement.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();
    /**
     * Maps placement name to its current AdUnit.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();
    /**
     * Loads requested minus load callbacks received; while it is above zero, load and getBids
     * return early.
     */
    private static int loadInProgressCount = 0;
    /**
     * Per-placement in-flight counts in four slots, indexed by
     * AdsGameSpecific.getIndexForPlacementName.
     */
    private static int[] loadInProgressArr = new int[4];
    /**
     * When non-null, loads pass these keywords together with the mediation settings; otherwise a
     * plain load is used.
     */
    private static String keywords = null;

    /**
     * Returns true once a load has been posted, not once it succeeds; the counters rise on the
     * calling thread before posting, so an immediate second call already sees the request in
     * flight.
     */
    public static boolean checkAndLoad(AdUnit adUnit) {
        try {
            // If cleanGarbageBeforeAdLoad is missing (NoSuchMethodError), the error is ignored so
            // the load still goes ahead.
            AdsGameSpecific.cleanGarbageBeforeAdLoad();
        } catch (NoSuchMethodError exp) {
        }
        try {
            // The forced flag is read only when an ad is already cached, because of short-circuit
            // evaluation; a forced placement reloads even with an ad present.
            if (!getIsPlacementPlaying() &&
                    (!MoPubRewardedAds.hasRewardedAd(adUnit.getAdUnitId()) || AdsGameSpecific.adLoadForced.get(adUnit.getName()))) {
                loadInProgressCount++;
                int index = AdsGameSpecific.getIndexForPlacementName(adUnit);
                if (index != -1) {
                    loadInProgressArr[index]++;
                }
                // Debug tracking receives the current global in-flight count as a string.
                PSMopubAds.sendDebugAdTrackingWithAdUnitId(adUnit, loadInProgressCount + "");
                // The "request" event is tracked only when this runnable actually runs on the UI
                // thread.
                activity.runOnUiThread(() -> {
                    if (keywords != null) {
                        MoPubRewardedAds.loadRewardedAd(adUnit.getAdUnitId(), new MoPubRewardedAdManager.RequestParameters(keywords), mediationSettings);
                    } else {
                        MoPubRewardedAds.loadRewardedAd(adUnit.getAdUnitId());
                    }
                    Log.d("WordBliss", "mopub log: video: loading rewarded video for " + adUnit.getAdUnitId());

                    PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request");
                });
                return true;
            } else {
                Log.d("WordBliss", "mopub log: video: rewarded video not loading - playing or present:" + adUnit.getAdUnitId() + " - " + getIsPlacementPlaying());
            }
        } catch (Exception e) {
            Log.d("WordBliss", "mopub log: video: exception when loading video " + adUnit.getAdUnitId());
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "exception");
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Counts registered placements with no cached ad; for example, three placements with one
     * cached gives 2, which the close callback reports.
     */
    public static int checkVideosToLoadCount() {
        int count = 0;
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            if (!MoPubRewardedAds.hasRewardedAd(adUnit.getAdUnitId())) {
                count++;
            }
        }
        Log.d("WordBliss", "mopub log: video: checkVideosToLoadCount: " + count);
        return count;
    }

    /**
     * Two-step lookup from id to name to AdUnit; an id that was never registered gives a null name
     * and so normally a null AdUnit.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            String placementName = adUnitToPlacement.get(adUnitId);
            AdUnit adUnit = adUnitsMap.get(placementName);
            return adUnit;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the live map, so any change a caller makes affects this class directly.
     */
    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Same guard as load, but it reports whether a load was attempted; with one request in flight
     * it returns false and does nothing.
     */
    public static boolean getBids(int adType) {
        if (loadInProgressCount > 0) {
            Log.i("WordBliss", "mopub log: video: load already in progress:" + loadInProgressCount);
            return false;
        }
        load(adType);
        return true;
    }

    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    /**
     * Only units present when this runs get reverse-map entries, so units added later must go
     * through updateAdUnit.
     */
    public static void init() {
        rewardedVideoListener = new MoPubRewardedAdListener() {
            @Override
            public void onRewardedAdClicked(@NonNull String adUnitId) {
                Log.d("WordBliss", "mopub log: video: clicked");
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                PSMopubAds.updateForAdClick(adUnit);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "click");
            }

            @Override
            public void onRewardedAdClosed(String adUnitId) {
                // Elapsed time since the started callback, in timestamp units.
                long videoPlayTime = PSUtil.getCurrentTimestamp() - videoStartedTime;
                Log.d("WordBliss", "mopub log: video: video closed, " + videoPlayTime);
                // reward if the video completed after a minimum play time, or played long enough anyway
                if ((videoSeenCompletely && videoPlayTime >= 5) || videoPlayTime > 15) {
                    Log.d("WordBliss", "mopub log: video: video seen completely, so granting reward");
                    // Both values are reset here, so a repeated close measures from now with the
                    // flag false and grants nothing. For example, completed at 7 grants, not
                    // completed at 16 grants, and completed at 3 does not.
                    videoSeenCompletely = false;
                    videoStartedTime = PSUtil.getCurrentTimestamp();
                    AdsGameSpecific.grantVideoReward();
                } else {
                    AdsGameSpecific.rewardedVideoClosed();
                }
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                // Reports the placement as done, together with how many placements still need an
                // ad.
                PSMopubAds.updatePlacementStatus(true, checkVideosToLoadCount(), adUnit);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "close");
                // Cleared before getBids so the playing check in checkAndLoad lets the next load
                // through.
                isPlacementPlaying = false;
                // Immediately starts loading again for the same ad type.
                getBids(adUnit.getPsAdType());
            }

            @Override
            public void onRewardedAdCompleted(Set<String> adUnitIds, MoPubReward reward) {

                // The flag is global, not per unit, so completion of any listed id counts for the
                // current playback.
                videoSeenCompletely = true;
                Log.d("WordBliss", "mopub log: updateAdUnitAfterImpression: video completed, video seen completely: " + videoSeenCompletely);
                for (String adUnitId : adUnitIds) {
                    AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);

                    PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "video_completed");
                }
            }

            @Override
            public void onRewardedAdLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                // The global counter is decremented before the in-use check, so it stays balanced
                // even for ids that are no longer registered. For a replaced id that still maps to
                // a placement, that placement's per-index count is decremented too.
                loadInProgressCount--;
                if (!isAdUnitInUse(adUnitId)) {
                    AdUnit staleAdUnit = getAdUnitForAdUnitId(adUnitId);
                    if (staleAdUnit != null) {
                        int staleIndex = AdsGameSpecific.getIndexForPlacementName(staleAdUnit);
                        if (staleIndex != -1) {
                            loadInProgressArr[staleIndex]--;
                        }
                    }
                    Log.d("WordBliss", "mopub log: video: load failure - of invalid adUnit - " + adUnitId);
                    return;
                }
                // For an id still in use, the per-index count drops so loadAdForPlacement can
                // retry that placement, and its load status is set to false.
                Log.d("WordBliss", "mopub log: video: load failure - " + adUnitId + " - " + errorCode.toString());
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                int index = AdsGameSpecific.getIndexForPlacementName(adUnit);
                if (index != -1) {
                    loadInProgressArr[index]--;
                }
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail");
                PSMopubAds.updatePlacementLoadStatus(false,adUnit);
            }

            @Override
            public void onRewardedAdLoadSuccess(String adUnitId) {
                // Mirrors the failure path: the global count always drops, and an id no longer in
                // use only adjusts its placement's slot before returning.
                loadInProgressCount--;
                if (!isAdUnitInUse(adUnitId)) {
                    AdUnit staleAdUnit = getAdUnitForAdUnitId(adUnitId);
                    if (staleAdUnit != null) {
                        int staleIndex = AdsGameSpecific.getIndexForPlacementName(staleAdUnit);
                        if (staleIndex != -1) {
                            loadInProgressArr[staleIndex]--;
                        }
                    }
                    Log.d("WordBliss", "mopub log: video: load success - of invalid adUnit - " + adUnitId);
                    return;
                }
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                int index = AdsGameSpecific.getIndexForPlacementName(adUnit);
                if (index != -1) {
                    loadInProgressArr[index]--;
                }

                // The cache is checked again; a success with no ad available is tracked as
                // "load_s_fail" and reported with a status of false.
                boolean hasRewardedAd = MoPubRewardedAds.hasRewardedAd(adUnitId);
                String stat = "success";
                if (!hasRewardedAd) {
                    Log.d("WordBliss", "mopub log: video: load success - resetting to default - " + adUnitId);
                    stat = "load_s_fail";
                }
                Log.d("WordBliss", "mopub log: video: load success - " + adUnitId + " is available " + hasRewardedAd);
                PSMopubAds.updatePlacementLoadStatus(hasRewardedAd,adUnit);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, stat);
            }

            @Override
            public void onRewardedAdShowError(String adUnitId, MoPubErrorCode errorCode) {
                Log.d("WordBliss", "mopub log: video: playback error," + adUnitId + errorCode.toString());
                PSMopubAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(adUnitId), "view_fail");
            }

            @Override
            public void onRewardedAdStarted(String adUnitId) {
                // Resets completion and the timer for this playback and blocks new loads until the
                // close callback.
                videoSeenCompletely = false;
                videoStartedTime = PSUtil.getCurrentTimestamp();
                isPlacementPlaying = true;
                Log.d("WordBliss", "mopub log: video: started, video seen completely: " + videoSeenCompletely);
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);

                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "view");
                PSMopubAds.updateForAdView(adUnit);
            }
        };
        // One listener serves every rewarded unit, and each callback maps its id back to an
        // AdUnit.
        MoPubRewardedAds.setRewardedAdListener(rewardedVideoListener);
        // Builds the id-to-name map from the units registered so far.
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }
        isInitDone = true;
        // If a put fails, the exception is ignored and the message is still sent with whichever
        // fields were set.
        JSONObject params = PSMopubAds.getBaseParamsForDartCall("initComplete", null);
        try {
            params.put("mType", 3);
            params.put("isPayer", AdsGameSpecific.getIsPayer());
            params.put("variant", 0);
            params.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        } catch (Exception exp) {
        }

        FlutterBridge.sendDataToFlutterModule(params.toString(), false);
    }

    /**
     * Registers or replaces a unit by name without touching the reverse map; use this before init.
     */
    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Linear scan over current units; an id replaced through updateAdUnit no longer matches, so
     * late callbacks for it take the stale path.
     */
    public static boolean isAdUnitInUse(String adUnitId) {
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            if (adUnitId.equals(adUnit.getAdUnitId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unknown placement name gives a null unit, whose NullPointerException is caught, tracked
     * as "exception" and logged, and the method returns false.
     */
    public static boolean isPlacementAvailable(String adPlacementName) {
        AdUnit adUnit = adUnitsMap.get(adPlacementName);
        try {
            return MoPubRewardedAds.hasRewardedAd(adUnit.getAdUnitId());
        } catch (Exception exp) {
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "exception");
            Log.d("WordBliss", "mopub log: video: is video available exception " + exp.getMessage());
            exp.printStackTrace();
            Analytics.logException(exp);
        }
        return false;
    }

    /**
     * Which placements to load is decided by game-specific code for the given ad type.
     */
    public static void load(int adType) {
        if (loadInProgressCount > 0) {
            Log.d("WordBliss", "mopub log: video: in load fn - load already in progress:" + loadInProgressCount);
            return;
        }
        Log.d("WordBliss", "mopub log: call checkRewardedPlacementsToLoadAd from load");
        AdsGameSpecific.checkRewardedPlacementsToLoadAd(adType);
    }

    /**
     * Guards run in order: unknown index, init not done, then a load already in flight for this
     * slot; any one of them skips the load silently.
     */
    public static void loadAdForPlacement(AdUnit adUnit) {
        int index = AdsGameSpecific.getIndexForPlacementName(adUnit);
        Log.i("WordBliss", "mopub log: video load call java side:" + index + " - " + adUnit.getName() + " - " + adUnit.getAdUnitId());
        if (index == -1) {
            return;
        }
        if (!isInitDone) {
            return;
        }
        if (loadInProgressArr[index] > 0) {
            return;
        }
        checkAndLoad(adUnit);
    }

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static void setKeywords(String keywordsStr) {
        keywords = keywordsStr;
    }

    public static void setMediationSettings(MediationSettings mSettings) {
        mediationSettings = mSettings;
    }

    /**
     * Screen and puzzle are stored on PSMopubAds first, for use in later tracking. true means the
     * show was posted; a failure inside the runnable is only logged.
     */
    public static boolean showPlacement(String adPlacementName, String screen, String puzzleId) {
        PSMopubAds.screen = screen;
        PSMopubAds.puzzleInfo = puzzleId;
        final AdUnit adUnit = adUnitsMap.get(adPlacementName);
        boolean show = false;
        try {
            if (isPlacementAvailable(adPlacementName)) {
                Log.d("WordBliss", "mopub log: video: showing rewarded video for " + adPlacementName);
                activity.runOnUiThread(() -> {
                    try {
                        MoPubRewardedAds.showRewardedAd(adUnit.getAdUnitId());
                    } catch (Exception e) {
                        Log.d("WordBliss", "mopub log: exception when showing video, " + e.getMessage());
                        e.printStackTrace();
                    }
                });
                show = true;
            } else {
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "view_error");
            }
        } catch (Exception e) {
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "exception");
            Log.d("WordBliss", "mopub log: video: exception when showing rewarded video -> " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }
        return show;
    }

    /**
     * Ignored before init. After init it updates both maps, and the old id keeps pointing to the
     * same name, so stale callbacks resolve to the new unit's placement index.
     */
    public static void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) {
            return;
        }
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }
}
