/*
 * Creates the ad-unit objects for each ad type and, when the device runs short on memory, tears ad
 * units down one at a time in a fixed priority order. updateAdUnitDeInitQueue fills a static queue
 * shared by all instances. handleOnLowMemoryWarning starts deInitAdUnitsTillLowMemory, which
 * de-initializes the head unit and reposts itself on the main thread after deInitAdUnitInterval
 * seconds, until memory recovers or the queue empties. setCustomUnitsParameter must run first,
 * since it turns the feature on and supplies the switches, thresholds and interval. The getTrack
 * methods build "@"-joined strings from this state for tracking events.
 */
package in.mellavo.admon.src.admonNetwork.max.features.deInit;

import android.os.Handler;
import android.util.Log;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitBanner;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.model.adUnitModel.AdUnitRv;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.model.banners.multipleAdUnit.MaxMediationMultipleBanners;
import in.mellavo.admon.src.admonNetwork.max.model.banners.singleAdUnit.MaxMediationBanners;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.multipleAdUnit.MaxMediationInterstitialsController;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.singleAdUnit.MaxMediationInterstitials;
import in.mellavo.admon.src.admonNetwork.max.model.videos.MaxMediationRewardedVideos;
import in.mellavo.admon.src.audio.AudioAdHandler;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;

import io.flutter.plugin.common.MethodCall;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CustomAdUnitInit {
    public final Mediation mediation;
    public final MaxAds maxAds;
    public final MaxMediationMultipleBanners maxMediationMultipleBanners;
    public final MaxMediationInterstitialsController maxMediationInterstitialsController;

    /**
     * Static, so every instance shares and appends to the same queue, and calling
     * updateAdUnitDeInitQueue twice adds each name twice.
     */
    private static final Queue<String> deInitPriorityQueue = new LinkedList<>();
    /**
     * Set true only by setCustomUnitsParameter, and handleOnLowMemoryWarning does nothing while it
     * is false.
     */
    private boolean customAdUnitInitEnabled = false;
    private boolean audioAdInitSwitch = false;
    private boolean lowMemorySwitch = false;
    private int osBucket = 0;
    private int tabletMemoryThreshold = 0;
    /**
     * Compared with DeviceInfo.getAvailableMemory. At the default 0, only an available-memory
     * reading below zero would pass the threshold check, so the device low-memory flag alone keeps
     * de-init going.
     */
    private long memDeInitThreshold = 0;
    /**
     * Read by getTrackOrder for the exit event and written just before each exit tracking call.
     */
    private String lastDeInitExitReason = "";
    /**
     * True while a de-init chain is running or scheduled, which stops new low-memory warnings from
     * starting a second chain.
     */
    private boolean deInitInProgress = false;
    /**
     * Seconds between de-init passes; 0 posts the next pass with no delay.
     */
    private int deInitAdUnitInterval = 0;
    /**
     * Read by getTrackOrder for the per-unit de-init event.
     */
    private String lastDeInitializedAdUnitName = "";


    public CustomAdUnitInit(Mediation mediation, MaxAds maxAds, MaxMediationMultipleBanners maxMediationMultipleBanners, MaxMediationInterstitialsController maxMediationInterstitialsController) {
        this.mediation = mediation;
        this.maxAds = maxAds;
        this.maxMediationMultipleBanners = maxMediationMultipleBanners;
        this.maxMediationInterstitialsController = maxMediationInterstitialsController;
    }

    // create objects of each adType
    public void createAdUnitObjectForEachAdType(JSONObject adUnitIds) {
        try {
            // Each recognised key builds one unit model from its string id and hands it to the
            // matching shared handler. Unknown keys are skipped, and any exception stops the loop
            // for the remaining keys.
            Iterator<String> keys = adUnitIds.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (adUnitIds.has(key)) {
                    switch (key) {
                        case "BANNER":
                            Log.d("WordBliss", "mediation log: max: cait: creating banner adUnit " + adUnitIds.getString(key));
                            AdUnitBanner adUnitBN = new AdUnitBanner(3, "BANNER", 2, adUnitIds.getString(key), "banner", "max_banner", 2, 1);
                            MaxMediationBanners.maxBNObj.initAdUnit(adUnitBN);
                            break;
                        case "INTERSTITIAL":
                            Log.d("WordBliss", "mediation log: max: cait: creating interstitial adUnit " + adUnitIds.getString(key));
                            AdUnitIt adUnitIT = new AdUnitIt(1, "INTERSTITIAL", 1, adUnitIds.getString(key), "interstitial", "max_vi", 1, 1);
                            MaxMediationInterstitials.maxITObj.initAdUnit(adUnitIT);
                            break;
                        case "VIDEO_1":
                            Log.d("WordBliss", "mediation log: max: cait: creating video1 adUnit " + adUnitIds.getString(key));
                            AdUnitRv adUnitRV_1 = new AdUnitRv(0, "VIDEO_1", 3, adUnitIds.getString(key), "w2e", "max_1", 3, 1);
                            MaxMediationRewardedVideos.maxRVObj.initAdUnit(adUnitRV_1);
                            break;
                        case "VIDEO_2":
                            Log.d("WordBliss", "mediation log: max: cait: creating video2 adUnit " + adUnitIds.getString(key));
                            AdUnitRv adUnitRV_2 = new AdUnitRv(5, "VIDEO_2", 3, adUnitIds.getString(key), "w2e", "max_2", 3, 1);
                            MaxMediationRewardedVideos.maxRVObj.initAdUnit(adUnitRV_2);
                            break;
                        case "RV_BACKFILL":
                            Log.d("WordBliss", "mediation log: max: cait: creating rvBackfill adUnit " + adUnitIds.getString(key));
                            // RV_BACKFILL is built as an interstitial unit and registered with the
                            // interstitial handler, while carrying the same "w2e" label as the
                            // video units.
                            AdUnitIt adUnitRVBackfill = new AdUnitIt(2, "RV_BACKFILL", 1, adUnitIds.getString(key), "w2e", "max_rv_backfill", 3, 1);
                            MaxMediationInterstitials.maxITObj.initAdUnit(adUnitRVBackfill);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Queue order is the de-init priority, since the head is always taken first. RV_BACKFILL comes
     * first, then VIDEO_2, then multiple-banner units, then multiple-interstitial units. Each is
     * added only if its id passes isValidAdUnitIdFromDart.
     */
    public void updateAdUnitDeInitQueue(JSONObject adUnits) {
        try {
            // adding RV_BACKFILL to DeInit Queue if present
            if (adUnits.has("RV_BACKFILL") && MediationUtil.isValidAdUnitIdFromDart(adUnits.getString("RV_BACKFILL"))) {
                deInitPriorityQueue.add("RV_BACKFILL");
            }
            // adding VIDEO_2 to DeInit Queue if present
            if (adUnits.has("VIDEO_2") && MediationUtil.isValidAdUnitIdFromDart(adUnits.getString("VIDEO_2"))) {
                deInitPriorityQueue.add("VIDEO_2");
            }
            // adding MULTIPLE_BANNER to DeInit Queue if present
            if (adUnits.has("MULTIPLE_BANNER")
                    && MediationUtil.isValidAdUnitIdFromDart(adUnits.getString("MULTIPLE_BANNER"))
                    && maxMediationMultipleBanners.isMultipleBannerCachingOn()) {
                String multipleBannerStr = adUnits.getString("MULTIPLE_BANNER");
                JSONObject multiBnAdUnits = new JSONObject(multipleBannerStr);
                if (!MediationUtil.isStringValid(multipleBannerStr)) return;
                String reverseJson = multiBnAdUnits.toString();
                JSONObject reversed = new JSONObject(reverseJson);
                int currentCount = reversed.length();
                // adding units in reverse order of their index
                int i = currentCount - 1;
                do {
                    String adType = "BANNER".toLowerCase() + "_" + i;
                    if (multiBnAdUnits.has(adType) && MediationUtil.isValidAdUnitIdFromDart(multiBnAdUnits.getString(adType))) {
                        deInitPriorityQueue.add(adType);
                    }
                    i--;
                } while (i > 0);
            }
            // adding MULTIPLE_INTERSTITIAL to DeInit Queue if present
            if (adUnits.has("MULTIPLE_INTERSTITIAL")
                    && MediationUtil.isValidAdUnitIdFromDart(adUnits.getString("MULTIPLE_INTERSTITIAL"))
                    && Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()) {
                String multipleItStr = adUnits.getString("MULTIPLE_INTERSTITIAL");
                JSONObject multiITAdUnits = new JSONObject(multipleItStr);
                if (!MediationUtil.isStringValid(multipleItStr)) return;
                String reverseJson = multiITAdUnits.toString();
                JSONObject reversed = new JSONObject(reverseJson);
                int currentCount = reversed.length();
                // adding units in reverse order of their index
                int i = currentCount - 1;
                do {
                    String adType = "INTERSTITIAL".toLowerCase() + "_" + i;
                    if (multiITAdUnits.has(adType) && MediationUtil.isValidAdUnitIdFromDart(multiITAdUnits.getString(adType))) {
                        deInitPriorityQueue.add(adType);
                    }
                    i--;
                } while (i > 0);
            }
            Log.d("WordBliss", "mediation log: max: cait: deInit Queue " + deInitPriorityQueue);
        } catch (Exception e) {
            Analytics.logException(e);
            Log.i("WordBliss", "mediation log: max: cait - Unable to add adTypes for adUnit deInit in priority queue - " + e.getMessage());
        }
    }

    /**
     * Runs one pass of the de-init chain. It exits with tracking when the queue is empty or memory
     * is no longer short. Otherwise it marks a chain in progress and de-inits the head name, and
     * deInitAdUnit schedules the next pass, so the loop continues until an exit branch runs.
     */
    public void deInitAdUnitsTillLowMemory() {
        if (deInitPriorityQueue.size() <= 0) {
            Log.d("WordBliss", "mediation log: max: cait: deInit call - queue is empty " + deInitPriorityQueue);
            this.deInitInProgress = false;
            // The exit reason is set before the tracking call because getTrackOrder reads
            // lastDeInitExitReason when building this exit event.
            lastDeInitExitReason = "queue_empty";
            maxAds.sendCustomAdUnitInitTracking("de_init_low_end_mode_exit");
            return;
        }
        // Memory counts as short when the device reports low memory or available memory is below
        // memDeInitThreshold. For example, a threshold of 500 with 300 available continues, while
        // 600 available exits.
        if (DeviceInfo.isLowMemory(mediation.getMActivity())) {
            Log.d("WordBliss", "mediation log: max: cait: deInit call - device in low memory " + deInitPriorityQueue);
        } else if (memDeInitThreshold > DeviceInfo.getAvailableMemory(mediation.getMActivity())) {
            Log.d("WordBliss", "mediation log: max: cait: deInit call - memory threshold " + deInitPriorityQueue);
        } else {
            lastDeInitExitReason = "low_memory_or_memory_threshold";
            maxAds.sendCustomAdUnitInitTracking("de_init_low_end_mode_exit");
            this.deInitInProgress = false;
            return;
        }
        deInitInProgress = true;
        // peek leaves the name in the queue, because deInitAdUnit decides whether to drop it or
        // rotate it to the tail.
        deInitAdUnit(deInitPriorityQueue.peek());
    }


    /**
     * Looks up the unit by name in the decision maker's map, dispatches de-init by its mediation
     * ad type, then drops or rotates the queue head. A name with no unit returns without changing
     * the queue or posting another pass, which ends the chain with deInitInProgress still true.
     */
    private void deInitAdUnit(String adTypeForDeInit) {
        AdUnit adUnitForDeInit = (AdUnit) Mediation.getInstance().getDecisionMaker().getAdUnitsByName(1).get(adTypeForDeInit);
        if (adUnitForDeInit == null)
            return;
        Log.d("WordBliss", "mediation log: max: cait: deInitializing adUnit " + adUnitForDeInit.getName());
        boolean deInited = false;
        // Type 1 goes to the single-unit interstitial handler only for ps type 3 with caching v2
        // off, and to the controller whenever v2 is on. Type 2 goes to the multiple-banner handler
        // only while its caching is on. Any other case leaves deInited false.
        switch (adUnitForDeInit.getMediationAdType()) {
            case 1:
                boolean itCachingV2Enabled = Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser();
                if (adUnitForDeInit.getPsAdType() == 3 && !itCachingV2Enabled)
                    deInited = MaxMediationInterstitials.maxITObj.deInitAdUnit(adUnitForDeInit);
                if (itCachingV2Enabled)
                    deInited = maxMediationInterstitialsController.deInitAdUnit(adUnitForDeInit);
                break;
            case 3:
                deInited = MaxMediationRewardedVideos.maxRVObj.deInitAdUnit(adUnitForDeInit);
                break;
            case 2:
                if (maxMediationMultipleBanners.isMultipleBannerCachingOn())
                    deInited = maxMediationMultipleBanners.deInitAdUnit(adUnitForDeInit);
                break;
            default:
                break;
        }
        // On success the head is dropped. On failure it is first copied to the tail and then
        // removed from the head, so the unit is retried after the others. For example,
        // [RV_BACKFILL, VIDEO_2] failing on RV_BACKFILL becomes [VIDEO_2, RV_BACKFILL].
        if (deInited) {
            // Stored before the tracking call so getTrackOrder can append it to the per-unit
            // event.
            lastDeInitializedAdUnitName = adTypeForDeInit;
            maxAds.sendCustomAdUnitInitTracking("de_init_low_end_mode");
        } else {
            deInitPriorityQueue.add(deInitPriorityQueue.peek());
        }
        deInitPriorityQueue.remove();
        Log.d("WordBliss", "mediation log: max: cait: deInit Queue " + deInitPriorityQueue);
        long unitDelay = TimeUnit.SECONDS.toMillis(this.deInitAdUnitInterval);
        // The Handler is created inside runOnUiThread, so it binds to the main thread's looper and
        // the next pass runs there after the delay.
        mediation.getMActivity().runOnUiThread(() -> new Handler().postDelayed(this::deInitAdUnitsTillLowMemory, unitDelay));
    }

    /**
     * Entry point for low-memory warnings. It is ignored unless the feature and the low-memory
     * switch are both on and no chain is already running.
     */
    public void handleOnLowMemoryWarning() {
        if (!customAdUnitInitEnabled || !lowMemorySwitch || deInitInProgress)
            return;
        String exitReason = "";
        // When the device is not flagged low on memory, the tracking event name stays empty, yet
        // the chain still starts and may continue on the threshold check.
        if (DeviceInfo.isLowMemory(mediation.getMActivity())) {
            exitReason += "low_memory_mode";
        }
        maxAds.sendCustomAdUnitInitTracking(exitReason);
        deInitAdUnitsTillLowMemory();
    }

    public boolean getCustomAdUnitEnabledForUser() {
        return customAdUnitInitEnabled;
    }

    /**
     * The runtime must be a colon-separated string with at least 12 parts. Part 0 is a payer flag
     * checked against the user's payer status, and part 1 is a cohort value checked against the
     * user's calendar day. A non-numeric part 1 throws out of this method.
     */
    public boolean isCustomAdUnitFeatureOnForUser() {
        if (mediation.gameSpecificAdmonCallback == null)
            return false;
        boolean isCustomAdUnitOn = mediation.gameSpecificAdmonCallback.getIsCustomAdUnitEnabled();
        String runtime = loadAdmonCustomAdUnitRuntime();
        String[] parsedRuntime = runtime.split(":");
        if (!isCustomAdUnitOn || runtime.equals("") || parsedRuntime.length < 12)
            return false;
        boolean isValidCall = MediationUtil.getPayerFlagEligibility(parsedRuntime[0], mediation.gameSpecificAdmonCallback.getIsPayer());
        if (!isValidCall)
            return false;
        isValidCall = MediationUtil.isUserCohortEligible(Integer.parseInt(parsedRuntime[1]), Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser());
        return isValidCall;
    }

    /**
     * Picks the runtime string for experiment variant 1 or 2. Any other variant, a null string for
     * the chosen variant, or a non-numeric variant (caught and logged) returns "".
     */
    public String loadAdmonCustomAdUnitRuntime() {
        String runtime = "";
        try {
            String runtimeVariant1 = mediation.gameSpecificAdmonCallback.getRuntimeData("admon_custom_ad_init_var1");
            String runtimeVariant2 = mediation.gameSpecificAdmonCallback.getRuntimeData("admon_custom_ad_init_var2");
            int expVariant = Integer.parseInt(Experiment.getChosenVariant("admon_custom_ad_init"));
            if (expVariant == 1 && runtimeVariant1 != null) {
                runtime = runtimeVariant1;
            } else if (expVariant == 2 && runtimeVariant2 != null) {
                runtime = runtimeVariant2;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return runtime;
    }

    /**
     * Receiving these parameters is what turns the feature on. Each argument is optional and
     * arrives as a string, and absent or null arguments keep the previous value. A non-numeric
     * value throws out of the method, leaving later arguments unread.
     */
    public void setCustomUnitsParameter(MethodCall call) {
        customAdUnitInitEnabled = true;
        if (call.hasArgument("customAudioAdsSwitch")) {
            String audioSwitch = call.argument("customAudioAdsSwitch");
            if (audioSwitch != null) {
                // Boolean.parseBoolean yields true only for "true" in any letter case. Because
                // customAdUnitInitEnabled was just set true, the eligibility passed equals
                // audioAdInitSwitch: "false" gives false and "TRUE" gives true.
                audioAdInitSwitch = Boolean.parseBoolean(audioSwitch);
                AudioAdHandler.getAudioAdHandler().setCustomInitAudioAdsUserEligibility(!(customAdUnitInitEnabled && !audioAdInitSwitch));
            }
        }
        if (call.hasArgument("lowMemorySwitchForDeInit")) {
            String lowMemorySwitchStr = call.argument("lowMemorySwitchForDeInit");
            if (lowMemorySwitchStr != null)
                lowMemorySwitch = Boolean.parseBoolean(lowMemorySwitchStr);
        }
        if (call.hasArgument("osBucket")) {
            String osBucketStr = call.argument("osBucket");
            if (osBucketStr != null)
                osBucket = Integer.parseInt(osBucketStr);
        }
        if (call.hasArgument("tabletThreshold")) {
            String tabThresholdStr = call.argument("tabletThreshold");
            if (tabThresholdStr != null)
                tabletMemoryThreshold = Integer.parseInt(tabThresholdStr);
        }
        if (call.hasArgument("deInitInterval")) {
            String deInitIntervalStr = call.argument("deInitInterval");
            if (deInitIntervalStr != null)
                deInitAdUnitInterval = Integer.parseInt(deInitIntervalStr);
        }
        if (call.hasArgument("memDeInitThreshold")) {
            String memDeInitThresholdStr = call.argument("memDeInitThreshold");
            if (memDeInitThresholdStr != null)
                memDeInitThreshold = Long.parseLong(memDeInitThresholdStr);
        }
    }

    public String getTrackFamily(String eventName) {
        // Example: a tablet with threshold 3 gives "true@3". The two de-init events then append
        // the low-memory switch, the low-memory flag, memDeInitThreshold and the current available
        // memory.
        String trackFamily = DeviceInfo.isTablet(mediation.getMActivity()) + "@" + tabletMemoryThreshold;
        if (eventName.equals("de_init_low_end_mode") || eventName.equals("de_init_low_end_mode_exit")) {
            trackFamily += "@" + lowMemorySwitch + "@" + DeviceInfo.isLowMemory(mediation.getMActivity()) + "@" + memDeInitThreshold + "@" + DeviceInfo.getAvailableMemory(mediation.getMActivity());
        }
        return trackFamily;
    }

    public String getTrackGenus(int currentDayCount, int newUser, int dayOfUser, int payerStatus) {
        // Example: (5, 1, 12, 0) gives "5@1@12@0".
        return currentDayCount + "@" + newUser + "@" + dayOfUser + "@" + payerStatus;
    }

    public String getTrackSpecies(int is_app_in_split_screen, int gmsAvailability, int appTheme) {
        // Appends audioAdInitSwitch after the three passed values, such as "0@1@2@true".
        return is_app_in_split_screen + "@" + gmsAvailability + "@" + appTheme + "@" + audioAdInitSwitch;
    }

    public String getTrackOrder(String eventName) {
        // The base is Android version and osBucket. The per-unit de-init event adds the last
        // de-initialized name, the exit event adds the exit reason, and other events add nothing.
        String trackOrder = DeviceInfo.getAndroidVersion() + "@" + osBucket;
        if (eventName.equals("de_init_low_end_mode")) {
            trackOrder += "@" + lastDeInitializedAdUnitName;
        } else if (eventName.equals("de_init_low_end_mode_exit")) {
            trackOrder += "@" + lastDeInitExitReason;
        }
        return trackOrder;
    }
}
