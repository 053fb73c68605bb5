/*
 * Manages several AppLovin MAX banner views, one per ad unit, keyed by ad unit id, and creates
 * them gradually instead of all at once. setMultipleBannersCachingData must run first: it turns
 * the feature on and sets the limits, intervals and memory threshold that the other methods read.
 * initialiseAdUnit registers a unit with the shared banner model and either creates, stores and
 * loads a hidden view or stores a null placeholder. scheduleBannerAdUnitInitializer then picks
 * placeholders one at a time and turns them into real views, backing off while memory is low. Each
 * created view re-arms the scheduler after 30 seconds, so creation continues until the allowance
 * or the placeholders run out.
 */
package in.mellavo.admon.src.admonNetwork.max.model.banners.multipleAdUnit;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.model.adTypeModel.BannerAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitBanner;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxMediationBannerAdUnitController {

    /**
     * Ad unit id to view. A null value marks a unit that is registered but has no view yet; the
     * scheduler looks for these placeholders.
     */
    private final HashMap<String, MaxAdView> _adUnitIdToViewMap = new HashMap<>();
    private int _memoryThreshold = 0;
    /**
     * Views the scheduler may still create. It starts one below the session total and drops by one
     * per created view; zero stops the scheduling chain.
     */
    private int _maxBannerAdUnitsAllowed = 0;
    private int _refreshInterval = 0;
    private int _reloadInterval = 0;
    private int _bannerThreshold = 0;
    /**
     * Tracking flag set from the call arguments; only the value 1 turns the extra tracking on, so
     * the default of -1 leaves it off.
     */
    private int _fireTrackingForFeature = -1;
    private boolean _multipleBannerCachingOn = false;


    /**
     * Session total exactly as configured. It is used for tracking and for the getter, not for
     * counting down.
     */
    private int _totalAdUnitsAllowedInSession = 0;
    private boolean _sequentialLoadSwitch = false;
    /**
     * Network abbreviation to a pair of intervals: first is the refresh interval and second is the
     * reload interval, both parsed from the "crin" argument.
     */
    private HashMap<String, Pair<Integer,Integer>> customRefreshIntervalNetworks = new HashMap<>();

    /**
     * Consecutive scheduling attempts that did not create a view. It drives the backoff delay and
     * is reset to 0 after a success.
     */
    private int _initRetryCount = 0;
    private final MaxMediationMultipleBanners _maxMediationMultipleBanners;
    private final MaxAds _maxAds;

    public MaxMediationBannerAdUnitController(MaxMediationMultipleBanners maxMediationMultipleBanners, MaxAds maxAds) {
        _maxMediationMultipleBanners = maxMediationMultipleBanners;
        _maxAds = maxAds;
    }

    /**
     * Builds a full-width view whose height is the adaptive banner height converted from dp to
     * pixels. It is attached to the activity's content root, pinned to the top or bottom, and then
     * hidden with auto-refresh stopped, so it stays invisible until other code shows it. The
     * listeners all point at the shared MaxAds instance, which receives load, revenue and review
     * callbacks for every view.
     */
    private MaxAdView createBannerAdView(Activity activity, String adUnitId) {
        MaxAdView adView = new MaxAdView(adUnitId, activity);
        adView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        adView.setExtraParameter("adaptive_banner", "true");
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, heightPx);

        if (AdsGameSpecific.getIsBannerAtTop()) layoutParams.gravity = Gravity.TOP;
        else layoutParams.gravity = Gravity.BOTTOM;
        adView.setLayoutParams(layoutParams);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(adView);

        // Hiding and pausing are posted to the UI thread, while the view itself is attached on the
        // calling thread.
        activity.runOnUiThread(() -> {
            adView.setVisibility(View.GONE);
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            adView.stopAutoRefresh();
        });
        Log.i("WordBliss", "mediation log: max: multiple banners: init logic: view is created: " + adUnitId);
        adView.setRevenueListener(_maxAds);
        adView.setListener(_maxAds);
        adView.setAdReviewListener(_maxAds);
        return adView;
    }
    /**
     * Finds the next placeholder to fill. Names are sorted by length and then alphabetically, so
     * "banner2" comes before "banner10" and units are filled in numeric order, not plain string
     * order. The first unit whose id is mapped to a null view wins. The chosen id is resolved back
     * to an ad unit through the banner model.
     */
    private AdUnitBanner getAdUnitWithNullAdView() {
        String staleAdUnitId = "";
        HashMap<String, AdUnitBanner> adUnitBanners = Mediation.getInstance().getBannerAdModel().getNameToAdUnitMap(1);
        ArrayList<String> adUnitNames = new ArrayList<>(adUnitBanners.keySet());
        Collections.sort(adUnitNames, (a, b) -> a.length() != b.length() ? Integer.compare(a.length(), b.length()) : a.compareTo(b));
        for (String adUnitName : adUnitNames) {
            AdUnitBanner adUnitBanner = adUnitBanners.get(adUnitName);
            if (adUnitBanner == null) continue;
            // Ids that are not in the view map at all are skipped. Only units explicitly
            // registered with a null placeholder can be picked.
            if (_adUnitIdToViewMap.containsKey(adUnitBanner.getAdUnitId())) {
                if (_adUnitIdToViewMap.get(adUnitBanner.getAdUnitId()) == null) {
                    staleAdUnitId = adUnitBanner.getAdUnitId();
                    break;
                }
            }
        }
        return Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(staleAdUnitId);
    }

    private void initialiseAdUnitRetry(Activity activity) {
        scheduleBannerAdUnitInitializer(activity);
    }

    /**
     * Destroys a unit's view, removes it from the view map and deregisters the unit from the
     * banner model. It returns true only when a real view existed. A missing id or a null
     * placeholder returns false and leaves everything in place, and any exception is logged and
     * also returns false.
     */
    public boolean deInitAdUnit(AdUnit adUnit) {
        try {
            String adUnitId = adUnit.getAdUnitId();
            if (_adUnitIdToViewMap.containsKey(adUnitId)) {
                MaxAdView adView = _adUnitIdToViewMap.get(adUnitId);
                if (adView != null) {
                    adView.destroy();
                    _adUnitIdToViewMap.remove(adUnitId);
                    Mediation.getInstance().getBannerAdModel().deInitAdUnit(adUnit);
                    Log.d("WordBliss", "mediation log: max: cait: destroyed banner adUnit successfully " + adUnit.getName());
                    return true;
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Returns null both for unknown ids and for null placeholders, so callers cannot tell the two
     * apart from the result.
     */
    public MaxAdView getAdViewForAdUnitId(String adUnitId) {

        if (!_adUnitIdToViewMap.containsKey(adUnitId))
            return null;

        return _adUnitIdToViewMap.get(adUnitId);
    }

    /**
     * Resolves the name through the banner model and then looks up the view by id. It returns null
     * when the name is unknown, when no view exists, or when the lookup throws.
     */
    public MaxAdView getAdViewForAdUnitName(String name) {

        try {
            AdUnit banner = Mediation.getInstance().getBannerAdModel().getAdUnitForName(name);
            if (banner != null) {
                String adUnitId = banner.getAdUnitId();
                return getAdViewForAdUnitId(adUnitId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }

        return null;
    }

    /**
     * The interval is chosen in priority order. A positive limited-init banner interval wins
     * first. Next comes a network-specific value, found by matching the lowercased, sanitized
     * network name against the abbreviation keys. The configured default is used last.
     */
    public int getBannerRefreshInterval(String networkName) {

        if(Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitEnabled()){
            int refreshInterval = Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitBannerRefreshInterval();
            if(refreshInterval > 0) return refreshInterval;
        }

        if (MediationUtil.isStringValid(networkName)) {

            String name = MediationUtil.sanitizeData(networkName.toLowerCase());
            String networkNameAbbr = "";
            for (String key : MediationConstants.NETWORK_NAMES_ABBREVIATIONS.keySet()) {
                // A substring match in either direction is enough. For example, a key "abc"
                // matches the name "abcnet", and the first match found in the key set decides.
                if (key.contains(name) || name.contains(key)) {
                    networkNameAbbr = MediationConstants.NETWORK_NAMES_ABBREVIATIONS.get(key);
                    break;
                }
            }

            if (MediationUtil.isStringValid(networkNameAbbr) && customRefreshIntervalNetworks.containsKey(networkNameAbbr)) {
                Pair<Integer, Integer> refreshIntervals = customRefreshIntervalNetworks.get(networkNameAbbr);
                if (refreshIntervals != null) {
                    return refreshIntervals.first;
                }
            }
        }

        return _refreshInterval;
    }



    /**
     * Mirrors getBannerRefreshInterval but reads the pair's second value and falls back to the
     * reload default. When limited init is enabled with a positive value, that same banner refresh
     * value is returned here too.
     */
    public int getBannerReloadInterval(String networkName) {

        if(Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitEnabled()){
            int refreshInterval = Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitBannerRefreshInterval();
            if(refreshInterval > 0) return refreshInterval;
        }

        if (MediationUtil.isStringValid(networkName)) {

            String name = MediationUtil.sanitizeData(networkName.toLowerCase());
            String networkNameAbbr = "";
            for (String key : MediationConstants.NETWORK_NAMES_ABBREVIATIONS.keySet()) {
                if (key.contains(name) || name.contains(key)) {
                    networkNameAbbr = MediationConstants.NETWORK_NAMES_ABBREVIATIONS.get(key);
                    break;
                }
            }

            if (MediationUtil.isStringValid(networkNameAbbr) && customRefreshIntervalNetworks.containsKey(networkNameAbbr)) {
                Pair<Integer, Integer> refreshIntervals = customRefreshIntervalNetworks.get(networkNameAbbr);
                if (refreshIntervals != null) {
                    return refreshIntervals.second;
                }
            }
        }

        return _reloadInterval;
    }

    public int getBannerThreshold() {
        return _bannerThreshold;
    }

    /**
     * Counts only entries with a real view, so null placeholders are excluded. The session total
     * minus this count shows how many views remain.
     */
    public int getNumberOfAdUnitsInitialised() {
        int count = 0;
        try {
            for (Map.Entry<String, MaxAdView> entry : _adUnitIdToViewMap.entrySet()) {
                MaxAdView adView = entry.getValue();
                if (adView != null) {
                    count++;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }

        return count;
    }

    public int getTotalAdUnitsAllowedInSession() {
        return _totalAdUnitsAllowedInSession;
    }

    /**
     * Registers the unit in both banner-model lookup maps before any view exists. With createView
     * false it only records a null placeholder for the scheduler to fill later.
     */
    public void initialiseAdUnit(Activity activity, String name, String adUnitId, boolean createView) {
        AdUnitBanner adUnit = new AdUnitBanner(3, name, 2, adUnitId, "banner", "max_banner", 2, 1);
        BannerAdModel bannerModel = Mediation.getInstance().getBannerAdModel();
        bannerModel.updateNameToAdUnitMap(name, adUnit);
        bannerModel.updateAdUnitIdToNameMap(adUnitId, name);
        Log.d("WordBliss", "mediation log: multiple banners: init logic: initialiseAdUnit: " + adUnit.getJSONObject().toString());

        if (createView) {
            try {
                Track.trackCounter("ad_tracking_debug", "multiple_banners", "ad_unit_init", name, adUnitId, "success", "", "", "");
            } catch (Exception e) {
                Analytics.logException(e);
            }
            // The view is stored before load is called, so lookups by id already find it while the
            // first request runs.
            MaxAdView view = createBannerAdView(activity, adUnitId);
            updateAdUnitIdToViewMap(adUnitId, view);
            _maxMediationMultipleBanners.load(adUnitId, false, "initial_request");

            Log.d("WordBliss", "mediation log: multiple banners: init logic: scheduleBannerAdUnitInitializer");
            // After 30 seconds the scheduler runs again to create the next view. This post is what
            // keeps one-at-a-time creation going after each success.
            long retryTime = TimeUnit.SECONDS.toMillis(30);
            new Handler().postDelayed(() -> {
                initialiseAdUnitRetry(activity);
            }, retryTime);
        } else {
            updateAdUnitIdToViewMap(adUnitId, null);
        }
    }

    public boolean isMultipleBannerCachingOn() {
        return _multipleBannerCachingOn;
    }

    public void resetMultipleBannerCachingStatus(String reason) {
        _multipleBannerCachingOn = false;
        try {
            Track.trackCounter("ad_tracking_debug", "multiple_banners", "feature_reset", reason, "", "", "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Does nothing while the feature is off. The delay doubles with each failed attempt and is
     * capped at 160 seconds: attempt counts 0, 1, 2, 3, 4 and 5 give 0, 10, 20, 40, 80 and 160
     * seconds, and count 6 would be 320 but is capped to 160. The unit and the tracking strings
     * are fixed now, before the delay.
     */
    public void scheduleBannerAdUnitInitializer(Activity activity) {

        if (!_multipleBannerCachingOn) return;

        long retryInterval;
        if (_initRetryCount == 0) {
            retryInterval = 0;
        }
        else {
            retryInterval = TimeUnit.SECONDS.toMillis((long)Math.min(160, 10 * Math.pow(2, _initRetryCount - 1)));
        }
        long availableMemory = DeviceInfo.getAvailableMemory(activity);
        AdUnitBanner adUnit = getAdUnitWithNullAdView();
        String trackingParams1 = _totalAdUnitsAllowedInSession + "@" + getNumberOfAdUnitsInitialised();
        String trackingParams2 = _initRetryCount + "@" + retryInterval + "@" + availableMemory;

        Log.d("WordBliss", "mediation log: multiple banners: init logic: _maxBannerAdUnitsAllowed: " + retryInterval + " " + _maxMediationMultipleBanners);
        // Scheduling continues only while the allowance is positive and a placeholder unit was
        // found. Otherwise a single "completed" event is sent and the chain ends.
        if (_maxBannerAdUnitsAllowed > 0 && adUnit !=null) {

            // The count rises before the delayed run, so a failed memory check retries with the
            // next longer delay.
            _initRetryCount += 1;
            new Handler().postDelayed(() -> {
                Log.d("WordBliss", "mediation log: multiple banners: init logic: availableMemory: " + availableMemory + " " + _memoryThreshold);
                String trackingParams3 = adUnit.getAdUnitId() + "@" + adUnit.getName();
                // A threshold of -1 turns off the memory check. Otherwise the memory available
                // when this runs must be above the threshold.
                if (_memoryThreshold == -1 || DeviceInfo.getAvailableMemory(activity) > _memoryThreshold) {
                    Log.d("WordBliss", "mediation log: multiple banners: init logic");
                    initialiseAdUnit(activity, adUnit.getName(), adUnit.getAdUnitId(), true);
                    _maxAds.sendAdTracking("multiple_banners", "ad_unit_init", trackingParams1, "success", trackingParams2, trackingParams3);

                    _maxAds.sendCustomAdUnitInitTracking("banner_init");
                    // On success the allowance shrinks and the backoff resets. The next step is
                    // the 30-second re-arm posted inside initialiseAdUnit, not a call made from
                    // here.
                    _maxBannerAdUnitsAllowed--;
                    _initRetryCount = 0;
                } else {
                    _maxAds.sendAdTracking("multiple_banners", "ad_unit_init", trackingParams1, "failed", trackingParams2, trackingParams3);
                    // Low memory retries the same scheduling step. The first placeholder is picked
                    // again, now with a longer delay.
                    scheduleBannerAdUnitInitializer(activity);
                }
            }, retryInterval);
        } else {
            Log.d("WordBliss", "mediation log: multiple banners: init logic: init completed for all adUnits");
            _maxAds.sendAdTracking("multiple_banners", "ad_unit_init", trackingParams1, "completed", "", "");
        }
    }

    /**
     * Does nothing unless the view, ceiling and floor are all non-null and the view's unit is
     * known to the banner model; avgCpm may be null. An empty ceiling becomes "1000.0" and an
     * empty floor becomes "0.0" before they are passed as extra parameters. The final values are
     * also stored on the unit and written back to the banner model.
     */
    public void setDynamicBidForAdView(MaxAdView adView, String cpmCeil, String cpmFloor, String avgCpm)  {
        if (adView != null && cpmCeil != null && cpmFloor != null) {
            AdUnitBanner adUnitBanner = (AdUnitBanner) Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(adView.getAdUnitId());
            if (adUnitBanner == null) return;

            Log.d("WordBliss", "mediation log: max: multiple banners: setPriceCeiling data " + adView.getAdUnitId() + " " + cpmCeil + " " + cpmFloor);
            if (cpmCeil.equals("")) cpmCeil = "1000.0";
            adView.setExtraParameter("mCv4b", cpmCeil);
            if (cpmFloor.equals("")) cpmFloor = "0.0";
            adView.setExtraParameter("jC7Fp", cpmFloor);
            // The precache parameter is set only while sequential loading is off.
            if (!_sequentialLoadSwitch) adView.setExtraParameter("disable_precache", "true");
            adUnitBanner.setCpmCeil(cpmCeil);
            adUnitBanner.setCpmFloor(cpmFloor);
            adUnitBanner.setUserAvgCpmAtRequest(avgCpm);

            Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(
                    adUnitBanner.getName(), adUnitBanner
            );

            if (shouldFireTrackingForFeature()) {
                try {
                    // Builds the tracking fields as loaded@initialised counts, ceil@floor, the CPM
                    // data for all units, and the unit's id@name.
                    String trackingParams1 = _maxMediationMultipleBanners.getNumberOfLoadedAdUnits() + "@" + getNumberOfAdUnitsInitialised();
                    String trackingParams2 = cpmCeil + "@" + cpmFloor;
                    String trackingParams3 = _maxMediationMultipleBanners.getCPMDataForAllAdUnits();
                    String trackingParams4 = adUnitBanner.getAdUnitId() + "@" + adUnitBanner.getName();

                    _maxAds.sendAdTracking("multiple_banners", "pcf_set", trackingParams1, trackingParams2, trackingParams3, trackingParams4);
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
        }
    }

    /**
     * The feature is switched on before any parsing, so it stays on even if an argument fails to
     * parse. All values arrive as strings. A NumberFormatException ends the shared try, so later
     * fields keep their previous values.
     */
    public void setMultipleBannersCachingData(MethodCall call) {
        _multipleBannerCachingOn = true;
        try {
            Track.trackCounter("ad_tracking_debug", "multiple_banners", "feature_enabled", call.toString(), "", "", "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
        Log.d("WordBliss", "mediation log: multiple banners: setMultipleBannersCachingData: " + call.arguments().toString());
        try {

            if (call.hasArgument("minMemory")) {
                String minMemory = call.argument("minMemory");
                if (minMemory != null) _memoryThreshold = Integer.parseInt(minMemory);
            }

            if (call.hasArgument("maxBannerAdUnits")) {
                String maxBannerAdUnits = call.argument("maxBannerAdUnits");
                if (maxBannerAdUnits != null) {
                    _totalAdUnitsAllowedInSession = Integer.parseInt(maxBannerAdUnits);
                    // Both counts come from one argument. For example, "4" gives a session total
                    // of 4 and lets the scheduler create 3 views.
                    _maxBannerAdUnitsAllowed = _totalAdUnitsAllowedInSession - 1;
                }
            }

            if (call.hasArgument("refreshInterval")) {
                String refreshInterval = call.argument("refreshInterval");
                if (refreshInterval != null) _refreshInterval = Integer.parseInt(refreshInterval);
            }

            if (call.hasArgument("reloadInterval")) {
                String reloadInterval = call.argument("reloadInterval");
                if (reloadInterval != null) _reloadInterval = Integer.parseInt(reloadInterval);
            }

            if (call.hasArgument("bannerThreshold")) {
                String bannerThreshold = call.argument("bannerThreshold");
                if (bannerThreshold != null) _bannerThreshold = Integer.parseInt(bannerThreshold);
            }

            if (call.hasArgument("fireTracking")) {
                String fireTracking = call.argument("fireTracking");
                if (fireTracking != null) _fireTrackingForFeature = Integer.parseInt(fireTracking);
            }

            if (call.hasArgument("sequentialLoadSwitch")) {
                String sequentialLoadSwitch = call.argument("sequentialLoadSwitch");
                // Only the exact string "1" turns sequential loading on; any other value turns it
                // off.
                if (sequentialLoadSwitch != null) _sequentialLoadSwitch = sequentialLoadSwitch.equals("1");
            }

            // A malformed entry leaves the previous map in place
            parseCrin:
            if(call.hasArgument("crin")){
                // Entries are separated by '^' and fields by '@' in the form abbr@reload@refresh.
                // For example, "ab@60@30" maps "ab" to (30, 60), so refresh is 30 and reload is
                // 60. Fields after the third are ignored, and a null value replaces the map with
                // an empty one.
                HashMap<String, Pair<Integer,Integer>> tempMap = new HashMap<>();
                String input = call.argument("crin");
                if(input!=null) {
                    String[] networks = input.split("\\^");
                    for (String network : networks) {
                        String[] networkData = network.split("@");
                        if (networkData.length < 3) break parseCrin;
                        int reloadInterval = Integer.parseInt(networkData[1]);
                        int refreshInterval = Integer.parseInt(networkData[2]);
                        tempMap.put(networkData[0], new Pair<>(refreshInterval, reloadInterval));
                    }
                }
                customRefreshIntervalNetworks = tempMap;
            }

            // Logs each custom network's reload and refresh values. A parse error above jumps to
            // the catch and skips this loop.
            for(String key : customRefreshIntervalNetworks.keySet()){
                Log.d("WordBliss", "mediation log: bmc: custom interval networks " + key + " " + customRefreshIntervalNetworks.get(key).second + " " + customRefreshIntervalNetworks.get(key).first);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }

    }

    public boolean shouldFireTrackingForFeature() {
        return _fireTrackingForFeature == 1;
    }

    /**
     * Adds a new entry or overwrites an existing one. Passing null records a placeholder that the
     * scheduler will later fill.
     */
    public void updateAdUnitIdToViewMap(String adUnitId, MaxAdView adView) {
        _adUnitIdToViewMap.put(adUnitId, adView);
        Log.d("WordBliss", "mediation log: max: multiple banners: updateAdUnitIdToViewMap: " + _adUnitIdToViewMap);
    }

}
