/*
 * Wraps the IronSource rewarded-video SDK for the mediation layer, keyed to a single AdUnit stored
 * under the name "VIDEO_1" in a static map. init registers one listener with the SDK and records
 * the first load request. showPlacement checks availability and posts the show call to the UI
 * thread. The listener callbacks then update that AdUnit's timing and counters and send tracking
 * events. The static fields videoSeenCompletely and videoStartedTime are shared across callbacks:
 * onAdOpened resets them, onAdRewarded sets the flag, and onAdClosed reads both to decide whether
 * the game grants the reward.
 */
package in.mellavo.admon.src.admonNetwork.ironsource.model;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.admonNetwork.ironsource.IronsourceMediationProvider;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * All state is static, so every instance, including the shared ironsourceRVObj, reads and writes
 * the same map and reward flags.
 */
public class IronsourceMediationRewardedVideos extends IronsourceMediationProvider {
    public static IronsourceMediationRewardedVideos ironsourceRVObj = new IronsourceMediationRewardedVideos();
    /**
     * Gates updateAdUnit: replacements passed in before init has run are dropped, while initAdUnit
     * always stores.
     */
    private static boolean isInitDone = false;

    /**
     * Set only by onAdRewarded and cleared on open and after a grant, so it describes the most
     * recent video alone.
     */
    private static boolean videoSeenCompletely = false;
    /**
     * Timestamp from PSUtil taken when a video opens; onAdClosed subtracts it from the close time
     * to get watch time.
     */
    private static long videoStartedTime = 0;

    /**
     * Keyed by AdUnit name; a second unit with the same name replaces the first.
     */
    private static final HashMap<String, AdUnit> adUnitsMap = new HashMap<>();

    /**
     * Needs an AdUnit named "VIDEO_1" already in the map, because the lookup below is used without
     * a null check.
     */
    @Override
    public void init(){
        initializeRewardedVideoListener();

        // The request time and count set here feed the "load" analytics string once onAdAvailable
        // fires.
        AdUnit adUnit = getAdUnitForAdUnitId();
        adUnit.setAdRequestTime();
        adUnit.incRequestCount();
        sendAdTrackingWithAdUnitId(adUnit, "request", ""+adUnit.getRequestCount(), "");

        isInitDone = true;
    }

    /**
     * Ignores the id and always looks up the fixed name "VIDEO_1", returning null when nothing is
     * registered under it.
     */
    public AdUnit getAdUnitForAdUnitId() {
        AdUnit adUnit = null;

        if(adUnitsMap.containsKey("VIDEO_1")){
            adUnit = adUnitsMap.get("VIDEO_1");
        }

        return adUnit;
    }

    public HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    public void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Compares against each stored unit's ad unit id, not its map key, so a name and an id can
     * differ.
     */
    public boolean isAdUnitInUse(String adUnitId) {
        for(Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()){
            String adUnit = entry.getValue().getAdUnitId();
            if(adUnitId.equals(adUnit)){
                return true;
            }
        }

        return false;
    }

    /**
     * Only logs the placement index; loading itself is driven by the SDK and the listener
     * callbacks.
     */
    public void loadAdForPlacement(AdUnit adUnit){
        int index = AdsGameSpecific.getIndexForPlacementName(adUnit);
        Log.i("WordBliss", "mediation log: ironsource: video: load call java side:"+index+" - "+ adUnit.getName() +" - "+adUnit.getAdUnitId());
    }

    /**
     * A true result means the show was posted to the UI thread, not that the video played.
     * Failures inside showRewardedVideo are tracked there and do not change this return value.
     */
    public boolean showPlacement(String adPlacementName, String screenName, String puzzleInfo){
        Mediation.mediation.setScreen(screenName);
        Mediation.mediation.setPuzzleInfo(puzzleInfo);

        boolean showCalled = false;
        AdUnit adUnit = getAdUnitForAdUnitId();

        try {
            if(isPlacementAvailable(adPlacementName)) {
                Log.d("WordBliss", "mediation log: ironsource: video: showing rewarded video for "+ adPlacementName);
                sendAdTrackingWithAdUnitId(adUnit, "view_request", "", ""+ PSUtil.isOnline());

                // The lambda captures the AdUnit found at call time, so a later updateAdUnit does
                // not affect this show.
                Mediation.mediation.getMActivity().runOnUiThread(() -> showRewardedVideo(adUnit));
                showCalled = true;
            } else { // video not available
                sendAdTrackingWithAdUnitId(adUnit, "not_available", ""+adUnit.getAdTimeToLoad(), ""+PSUtil.isOnline());
            }
        } catch(Exception e){
            Log.d("WordBliss", "mediation log: ironsource: video: exception when showing rewarded video -> " + e.getMessage());
            sendAdTrackingWithAdUnitId(adUnit, "view_error", "", ""+ PSUtil.isOnline());
            e.printStackTrace();
            Analytics.logException(e);
        }

        return showCalled;
    }

    /**
     * Availability comes from the SDK alone, whatever name is passed. The name is used only to
     * find the AdUnit for exception tracking, which may be null for an unknown name.
     */
    @Override
    public boolean isPlacementAvailable(String adPlacementName){

        boolean isAvailable = false;
        AdUnit adUnit = adUnitsMap.get(adPlacementName);

        try {
            isAvailable = IronSource.isRewardedVideoAvailable();
        } catch(Exception e){
            sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Log.d("WordBliss", "mediation log: ironsource: video: is video available exception " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }

        return isAvailable;
    }

    public void initializeRewardedVideoListener(){
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: video: listener got call in rewarded video available");
                AdUnit adUnit = getAdUnitForAdUnitId();
                // Callbacks can arrive before initAdUnit. This is the only callback that guards
                // against a missing AdUnit.
                if(adUnit == null){
                    return; // this call happened before the AdUnit was created, hence ignoring
                }

                trackMemoryForUser();
                // Re-queries the SDK rather than trusting the callback, and the result decides the
                // load status recorded below.
                boolean isTrulyAvailable = IronSource.isRewardedVideoAvailable();
                if(!isTrulyAvailable){
                    Log.d("WordBliss", "mediation log: ironsource: video: load success - resetting to default - "+ adUnit.getAdUnitId());
                }
                Log.d("WordBliss", "mediation log: ironsource: video: load success - "+ adUnit.getAdUnitId() +" is available "+isTrulyAvailable);
                updatePlacementLoadStatus(isTrulyAvailable, adUnit);

                // Joins load time, time since last load and request count with "@". For example,
                // 1200, 30 and 3 give "1200@30@3".
                String analyticsString = adUnit.getAdTimeToLoad()+ "@"+adUnit.getTimeFromLastLoad()+"@"+adUnit.getRequestCount();
                String adIdWithInstanceId = adUnit.getAdUnitId() +"@"+ adInfo.getInstanceId();
                sendAdTrackingWithAdUnitId(adUnit, "load", analyticsString, adInfo.getAdNetwork(), adIdWithInstanceId);
                sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), adIdWithInstanceId);

                // These updates run after tracking, so the analytics string above still reflects
                // the previous load. resetRetryAttempt restarts the count that onAdUnavailable
                // increments.
                adUnit.setAdLoadTime();
                adUnit.setCpm(adInfo.getRevenue());
                adUnit.setLastLoadTime();
                adUnit.resetRetryAttempt();
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: video: listener got call in rewarded video ad closed");

                AdUnit adUnit = getAdUnitForAdUnitId();
                long currentTime = PSUtil.getCurrentTimestamp();
                // The difference is in PSUtil timestamp units. The thresholds below are compared
                // in those same units.
                long videoWatchTime = currentTime - videoStartedTime;
                Log.d("WordBliss", "mediation log: ironsource: video: video closed, "+videoWatchTime);

                // Trace: rewarded with a watch time of 6 grants; not rewarded at 12 only closes;
                // not rewarded at 20 still grants on time alone.
                if((videoSeenCompletely && videoWatchTime >= 5) || (videoWatchTime > 15)) { // completed and watched at least 5 seconds, or watched more than 15 seconds
                    Log.d("WordBliss", "mediation log: ironsource: video: video seen completely, so granting reward");
                    sendAdTrackingWithAdUnitId(adUnit, "grant", "", adInfo.getAdNetwork());
                    videoSeenCompletely = false;
                    // Moving the start forward means a repeated close callback measures close to
                    // zero and cannot pass the time-only branch.
                    videoStartedTime = PSUtil.getCurrentTimestamp(); // for safe side resetting the start time
                    AdsGameSpecific.grantVideoReward();
                } else {
                    AdsGameSpecific.rewardedVideoClosed();
                }

                sendAdTrackingWithAdUnitId(adUnit, "close", "", adInfo.getAdNetwork());

                trackMemoryForUser();
                trackDeviceVolumePercentage(adUnit.getName(), "end");
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: video: listener got call in rewarded video ad opened");
                // Clears any reward flag left from an earlier video before this one starts timing.
                videoSeenCompletely = false;
                videoStartedTime = PSUtil.getCurrentTimestamp();
                Log.d("WordBliss", "mediation log: ironsource: video: started, video seen completely: "+ videoSeenCompletely);

                AdUnit adUnit = getAdUnitForAdUnitId();
                String adIdWithInstanceId = adUnit.getAdUnitId()+"@" + adInfo.getInstanceId();
                // Uses the previous view time, because setLastViewTime runs only after this string
                // is built.
                String analyticsString = adUnit.getAdTimeToShow()+"@"+adUnit.getLastViewTime()+"@"+adUnit.getRequestCount();
                sendAdTrackingWithAdUnitId(adUnit, "view", analyticsString, adInfo.getAdNetwork(), adIdWithInstanceId);
                adUnit.setLastViewTime();
                updateForAdView(adUnit);

                trackMemoryForUser();
                trackDeviceVolumePercentage(adUnit.getName(), "start");
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: video: listener got call in rewarded video ad rewarded");
                // Does not grant on its own; the grant waits for onAdClosed, which also checks
                // watch time.
                videoSeenCompletely = true;

                AdUnit adUnit = getAdUnitForAdUnitId();
                sendAdTrackingWithAdUnitId(adUnit, "grant_approved", "", adInfo.getAdNetwork());
                sendAdTrackingWithAdUnitId(adUnit, "video_completed", "", adInfo.getAdNetwork());
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: video: listener got call in rewarded video ad show failed");

                AdUnit adUnit = getAdUnitForAdUnitId();
                // Prefixes the network name and "@" only when it is non-empty. For example,
                // network "X" gives "X@" followed by the error text, while an empty network leaves
                // just the error text.
                String infoToSend = (adInfo.getAdNetwork() != null && !adInfo.getAdNetwork().equals("") ? adInfo.getAdNetwork()+"@" : "") + getErrorStringForTracking(ironSourceError);
                sendAdTrackingWithAdUnitId(adUnit, "view_fail", ""+adUnit.getAdTimeToShow(), infoToSend);
                // A failed show is counted as a fresh load request, just as init counts the first
                // one.
                adUnit.setAdRequestTime();
                adUnit.incRequestCount();
                sendAdTrackingWithAdUnitId(adUnit, "request", ""+adUnit.getRequestCount(), "");
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: video: listener got call in rewarded video ad clicked");

                AdUnit adUnit = getAdUnitForAdUnitId();
                sendAdTrackingWithAdUnitId(adUnit, "click", "", adInfo.getAdNetwork());
            }

            @Override
            public void onAdUnavailable() {
                Log.d("WordBliss", "mediation log: ironsource: video: listener got call in rewarded video unavailable");

                AdUnit adUnit = getAdUnitForAdUnitId();
                sendAdTrackingWithAdUnitId(adUnit, "load_fail", ""+adUnit.getAdTimeToLoad(), "");
                adUnit.setAdRequestTime();
                adUnit.incRequestCount();
                // The retry count grows on each unavailable callback until onAdAvailable resets
                // it.
                adUnit.incRetryAttempt();
                sendAdTrackingWithAdUnitId(adUnit, "retry", ""+adUnit.getRetryAttempt(), "");
                sendAdTrackingWithAdUnitId(adUnit, "request", ""+adUnit.getRequestCount(), "");
            }
        });
    }

    private void showRewardedVideo(AdUnit adUnit) {
        try {
            IronSource.showRewardedVideo();
            // Clears the stored revenue once show is called, so a value set by onAdAvailable
            // applies to a single show.
            adUnit.setCpm(0.0);
        } catch (Exception e){
            Log.d("WordBliss", "mediation log: ironsource: video: exception when showing video, " + e.getMessage());
            sendAdTrackingWithAdUnitId(adUnit, "view_error", "" , "" + PSUtil.isOnline());
            e.printStackTrace();
        }
    }

    /**
     * Replaces the unit stored under the same name, but only after init has run.
     */
    public void updateAdUnit(AdUnit adUnit) {
        if(!isInitDone){
            return;
        }
        adUnitsMap.put(adUnit.getName(), adUnit);
    }
}
