/*
 * Manages the AppLovin MAX app-open ad: it registers the unit once when the player is eligible,
 * creates the SDK ad object, loads it on the UI thread, retries failed loads with exponential
 * backoff, shows it by placement name and requests new bids after it is hidden. All state is
 * static: maps from placement name to AdUnit, from ad unit id to MaxAppOpenAd, and from ad unit id
 * to placement name, plus a counter of pending loads that blocks batch loading.
 * checkAndInitAppOpenAdUnit must run first, because it registers the unit and then calls init,
 * which creates the ad objects and starts loading. Load and display outcomes arrive through the
 * MAX listener callbacks below.
 */
package in.mellavo.admon.src.admonNetwork.max.model;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxMediationAppOpen extends MaxMediationProvider {
    /**
     * This is the instance used by checkAndInitAppOpenAdUnit. Since every field is static, all
     * instances share the same maps and flags.
     */
    public static MaxMediationAppOpen maxAppOpenObj = new MaxMediationAppOpen();
    /**
     * Set once, so the unit is registered and created only a single time. updateAdUnit does
     * nothing until it is set.
     */
    private static boolean isInitDone = false;
    /**
     * Keyed by AdUnit.getName(), which is the placement name. A new unit with the same name
     * replaces the old one.
     */
    private static final HashMap<String, AdUnit> _adUnitsMap = new HashMap<String, AdUnit>();
    private static final HashMap<String, MaxAppOpenAd> _maxAppOpenAds = new HashMap<String, MaxAppOpenAd>();
    /**
     * Incremented per request in checkAndLoad and decremented in onAdLoaded or onAdLoadFailed.
     * While it is above zero, load and getBids return without requesting.
     */
    private static int _loadInProgressCount = 0;
    /**
     * The reverse lookup for SDK callbacks, which only carry the ad unit id. It is filled by init
     * and updateAdUnit.
     */
    private static final HashMap<String, String> _adUnitToPlacement = new HashMap<String, String>();
    /**
     * True from onAdDisplayed until onAdHidden.
     */
    private static boolean isPlacementPlaying = false;

    /**
     * Resolves placement name to AdUnit and then to MaxAppOpenAd. It returns null if either lookup
     * misses.
     */
    private MaxAppOpenAd getObjectForPlacementName(String placementName) {
        try {
            AdUnit au = _adUnitsMap.get(placementName);

            if (au == null) return null;

            return _maxAppOpenAds.get(au.getAdUnitId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Binds the new ad to the current mediation activity and routes load, revenue and review
     * callbacks to the shared provider. Putting it under an existing id replaces the earlier ad
     * object.
     */
    private void initAdUnitHelper(AdUnit ad) {

        Log.d("WordBliss", "mediation log: max: AppOpen: initializing adunit: " + ad.getAdUnitId());

        MaxAppOpenAd appOpenAd = new MaxAppOpenAd(ad.getAdUnitId(), Mediation.mediation.getMActivity());
        appOpenAd.setListener(maxMediationProvider);
        appOpenAd.setRevenueListener(maxMediationProvider);
        appOpenAd.setAdReviewListener(maxMediationProvider);

        _maxAppOpenAds.put(ad.getAdUnitId(), appOpenAd);
    }

    /**
     * When this is non-empty, it becomes the ad unit id of the unit built in
     * checkAndInitAppOpenAdUnit. It only has an effect if set before that call.
     */
    public static String updatedAdUnitId = "";

    public void checkAndInitAppOpenAdUnit() {
        // Both eligibility and computed dart units are required. Once isInitDone is set, later
        // calls return here.
        if (!(Mediation.mediation.getAppOpenExpEligible() && Mediation.mediation.isDartUnitsComputed()) || isInitDone)
            return;
        isInitDone = true;
        String overridenAdUnitId = "";
        if (!updatedAdUnitId.equals("")) {
            overridenAdUnitId = updatedAdUnitId;
        }
        AdUnit adUnit = new AdUnit(6, "APP_OPEN", 4, overridenAdUnitId, "app_open", /* service-max */ "max_app_open", 4);
        // Registering must come before init, since init only creates ad objects for units already
        // in _adUnitsMap.
        maxAppOpenObj.initAdUnit(adUnit);
        init();
    }


    @Override
    public void init() {

        Iterator hmIterator = _adUnitsMap.entrySet().iterator();

        while (hmIterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry) hmIterator.next();

            AdUnit ad = (AdUnit) mapElement.getValue();
            initAdUnitHelper(ad);

            // also store the placement to adunit mapping
            _adUnitToPlacement.put(ad.getAdUnitId(), ad.getName());
        }


        Track.trackCounter("ad_tracking_max", "app_open_init", AD_MEDIATION_MAX, "", "", "", "", "", "");

        // A psAdType of 0 requests a load for every registered unit, whatever its ad type.
        getBids(0);
    }

    public void initAdUnit(AdUnit adUnit) {
        _adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public HashMap<String, AdUnit> getAdUnitsMap() {
        return _adUnitsMap;
    }

    @Override
    public AdUnit getAdUnitForAdUnitId(String adUnitId) {

        try {
            // This is a two-step lookup, ad unit id to placement name to AdUnit. An unmapped id
            // yields a null placement name, and then a null AdUnit.
            String placementName = _adUnitToPlacement.get(adUnitId);
            return _adUnitsMap.get(placementName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void load(int psAdType) {

        // A single outstanding request blocks the whole batch.
        if (_loadInProgressCount > 0) return;

        Iterator hmIterator = _adUnitsMap.entrySet().iterator();

        while (hmIterator.hasNext()) {
            Map.Entry e = (Map.Entry) hmIterator.next();

            AdUnit adUnit = (AdUnit) e.getValue();

            // 0 loads every ad type
            if (psAdType == 0 || adUnit.getPsAdType() == psAdType) {
                checkAndLoad(adUnit);
            }
        }
    }

    @Override
    public void checkAndLoad(AdUnit adUnit) {

        try {

            Runnable r;

            MaxAppOpenAd maxAppOpenAd = _maxAppOpenAds.get(adUnit.getAdUnitId());

            // don't load
            if (maxAppOpenAd != null && maxAppOpenAd.isReady()) return;

            // The counter is raised before the request is posted; the matching decrement happens
            // in onAdLoaded or onAdLoadFailed.
            _loadInProgressCount++;

            sendDebugAdTrackingWithAdUnitId(adUnit, "" + _loadInProgressCount);

            // Runs on the UI thread. It stamps the request time, calls loadAd, bumps the request
            // count, and reports that new count with a "request" event.
            r = () -> {
                adUnit.setAdRequestTime();
                maxAppOpenAd.loadAd();
                adUnit.incRequestCount();
                sendAdTrackingWithAdUnitId(adUnit, "request", "" + adUnit.getRequestCount(), "");
            };

            Mediation.mediation.getMActivity().runOnUiThread(r);

        } catch (Exception e) {

        }
    }

    /**
     * Returns false without loading while a request is pending. Otherwise it returns true, even
     * when every unit was already ready and nothing was requested.
     */
    public boolean getBids(int psAdType) {

        if (_loadInProgressCount > 0) {
            Log.i("WordBliss", "mediation log: max: AppOpen: load already in progress - for psAdType:" + psAdType + " - " + _loadInProgressCount);
            return false;
        }

        load(psAdType);

        return true;
    }

    @Override
    public boolean isPlacementAvailable(String placementName) {
        // A placement is available only when its ad object exists and the SDK reports it ready.
        MaxAppOpenAd maxapp = getObjectForPlacementName(placementName);

        if (maxapp != null) {
            return maxapp.isReady();
        }

        return false;
    }

    public boolean isAppOpenAdUnit(String adUnitId) {
        // True only for ids registered through init or updateAdUnit.
        return _adUnitToPlacement.containsKey(adUnitId);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {


        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());

        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "app_open", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }

        // App open ad is ready.
        adUnit.setAdLoadTime();
        adUnit.setCpm(ad.getRevenue());

        // The counter is decremented only after the AdUnit is found. For an unknown id it stays
        // raised.
        --_loadInProgressCount;

        MaxAppOpenAd appOpenAd = _maxAppOpenAds.get(adUnit.getAdUnitId());

        if (appOpenAd == null) return;

        String event = "load";

        // The SDK reported a load but the ad is not ready, so the load is tracked as "load_s_fail"
        // instead of "load".
        if (!appOpenAd.isReady()) {
            event = "load_s_fail";
            Log.d("WordBliss", "mediation log: appOpen: " + adUnit.getName() + ": is loaded: fail" + ad.getNetworkName() + " - " + adUnit.getAdUnitId());
        }

        String log = "";
        // The tracking fields are joined with "@". For example, this gives
        // adUnitId@networkPlacement@waterfallName, and log1 gives
        // timeToLoad@timeFromLastLoad@requestCount.
        log += adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";

        if (ad.getWaterfall() != null)
            log += ad.getWaterfall().getName();

        String log1 = "";
        log1 += adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();

        String log2 = ad.getNetworkName() + "@";

        try {
            // Locale.US keeps a dot as the decimal separator. For example, a revenue of 0.0123
            // becomes "0.012300".
            Formatter fmt = new Formatter(Locale.US);
            fmt.format("%.6f", ad.getRevenue());
            log2 += fmt.toString();
            fmt.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        sendAdTrackingWithAdUnitId(adUnit, event, log1, log2, log);

        sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), log);

        adUnit.setLastLoadTime();

        // Clearing the retry count after a success means the backoff starts over at the next
        // failure.
        adUnit.resetRetryAttempt();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError errorCode) {

        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);

        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "app_open", "fail", "ad_unit_null", "", "", "", "");
            return;
        }

        --_loadInProgressCount;

        Log.i("WordBliss", "mediation log: appOpen: " + adUnit.getName() + ": appOpen failed to load:" + _loadInProgressCount + " - " + errorCode);

        String log = adUnit.getAdUnitId() + "@";

        if (errorCode.getWaterfall() != null)
            log += errorCode.getWaterfall().getName();

        sendAdTrackingWithAdUnitId(adUnit, "load_fail", "" + adUnit.getAdTimeToLoad(), errorCode.toString().substring(0, 50), log);

        String errorSource = "ad_tracking_max" + "-" + adUnit.getTrackP() + "-" + "load_fail";

        Track.trackCounter("exception", "", errorCode.toString(), errorSource, "", "", "", "", "");


        // The attempt is incremented before the delay is computed, so the first failure waits at
        // least 2 seconds.
        adUnit.incRetryAttempt();

        // The delay is 2^min(6, attempt) seconds. Attempt 1 gives 2000 ms, attempt 3 gives 8000
        // ms, and attempt 6 or higher is capped at 64000 ms.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));

        Log.d("WordBliss", "mediation log: appOpen: " + adUnit.getName() + ": load failure, retry after: " + delayMillis + " " + adUnit.getRetryAttempt());

        // Call loadAds with a delay (exponential backoff).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                String log = adUnit.getAdUnitId() + "@";

                if (errorCode.getWaterfall() != null)
                    log += errorCode.getWaterfall().getName();

                sendAdTrackingWithAdUnitId(adUnit, "retry", "" + adUnit.getRetryAttempt(), "", log);
                // The retry calls checkAndLoad directly instead of load, so it is not held back by
                // _loadInProgressCount.
                checkAndLoad(adUnit);
            }
        }, delayMillis);

    }


    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

        Log.d("WordBliss", "mediation log: appOpen: display failed for  " + ad.getPlacement() + ": onAdDisplayFailed with error : " + error);
        // afterAppOpenAdView runs on both a failed display and a successful one.
        AdsGameSpecific.afterAppOpenAdView();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d("WordBliss", "mediation log: appOpen: AdClick: " + ad.getPlacement() + ": clicked");
    }


    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: appOpen: " + ad.getPlacement() + ": onAdDisplayed, network " + ad.getNetworkName());
        AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("appOpen");
        isPlacementPlaying = true;
        AdsGameSpecific.afterAppOpenAdView();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // The provider's lookup is used here, and bids are requested again by placement name once
        // the ad closes.
        AdUnit adUnit = maxMediationProvider.getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) return;

        isPlacementPlaying = false;
        resetCachingParameters();
        maxMediationProvider.getBids(adUnit.getName());

    }

    public boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    /**
     * Screen and puzzle info are stored before any check, so the tracking below uses them. It
     * returns true when a ready ad's show was posted to the UI thread, which does not confirm that
     * it displayed.
     */
    public boolean showPlacement(String placementName, String screen, String puzzleInfo) {
        final Runnable r;
        final AdUnit au;

        Mediation.mediation.setScreen(screen);
        Mediation.mediation.setPuzzleInfo(puzzleInfo);

        au = _adUnitsMap.get(placementName);

        try {
            if (isPlacementAvailable(placementName)) {

                r = () -> {
                    if (au == null) return;

                    try {
                        MaxAppOpenAd appOpenAd = _maxAppOpenAds.get(au.getAdUnitId());
                        if (appOpenAd != null)
                            appOpenAd.showAd(au.getName());

                        // The CPM was set from the revenue in onAdLoaded and is cleared once the
                        // ad has been shown.
                        au.setCpm(0.0);
                        sendAdTrackingWithAdUnitId(au, "view_request", "", "" + PSUtil.isOnline(), au.getAdUnitId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };

                Mediation.mediation.getMActivity().runOnUiThread(r);
                return true;
            } else {
                sendAdTrackingWithAdUnitId(au, "view_error", "", "" + PSUtil.isOnline(), au.getAdUnitId());
            }
        } catch (Exception e) {
            sendAdTrackingWithAdUnitId(au, "exception", "", "");
            e.printStackTrace();
            Analytics.logException(e);
        }

        return false;
    }

    public void sendAppOpenUnavailableTracking() {
        // Reports that no app-open ad was available on the current mediation screen, together with
        // the online state.
        sendAdTracking("app_open", "not_available", Mediation.mediation.getScreen(), "" + PSUtil.isOnline(), "", "");
    }

    public void setUpdatedAdUnitId(String repAdId) {
        updatedAdUnitId = repAdId;
    }

    /**
     * Does nothing before init. Otherwise it creates a new ad object and maps it under the unit's
     * id and name, while entries for a previous ad unit id remain in the id-keyed maps.
     */
    public void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) return;
        initAdUnitHelper(adUnit);
        _adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        _adUnitsMap.put(adUnit.getName(), adUnit);
    }
}
