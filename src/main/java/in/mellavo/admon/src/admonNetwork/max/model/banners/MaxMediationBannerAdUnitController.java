/*
 * Keeps the registry of Max banner ad units for the multiple-banner feature and creates their
 * views one at a time. Three maps tie together an ad unit's id, its name, its AdUnit record and
 * its MaxAdView. An id mapped to a null view marks a unit that is registered but has no view yet.
 * setMultipleBannersCachingData must run first, because it switches the feature on and sets the
 * limits the scheduler reads. Each initialiseAdUnit call that creates a view loads a banner and,
 * 30 seconds later, calls scheduleBannerAdUnitInitializer, which creates the next pending unit
 * after a backoff delay and a memory check until the allowance runs out or no pending unit is
 * left.
 */
package in.mellavo.admon.src.admonNetwork.max.model.banners;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.common.Analytics;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxMediationBannerAdUnitController {
    private final HashMap<String, String> _adUnitIdToNameMap = new HashMap<>(); //adUnitId to name
    private final HashMap<String, AdUnit> _nameToAdUnitMap = new HashMap<>(); // name to adUnit - (which would have info about adUnitId)
    /**
     * A key with a null value is a registered unit waiting for its view. getAdUnitWithNullAdView
     * looks for exactly these entries, and getNumberOfAdUnitsInitialised counts only the non-null
     * values.
     */
    private final HashMap<String, MaxAdView> _adUnitIdToViewMap = new HashMap<>(); // adUnitId to adView

    /**
     * Compared with DeviceInfo.getAvailableMemory in the delayed init task, and -1 turns the check
     * off. With the default 0, creation goes ahead only while available memory is above zero.
     */
    private int _memoryThreshold = 0;
    /**
     * Drops by one for each unit the scheduler creates. It is set to one less than
     * _totalAdUnitsAllowedInSession, and scheduling stops once it reaches zero or below.
     */
    private int _maxBannerAdUnitsAllowed = 0;
    /**
     * The refresh interval, reload interval and banner threshold are only stored here and read
     * back through their getters.
     */
    private int _refreshInterval = 0;
    private int _reloadInterval = 0;
    private int _bannerThreshold = 0;
    /**
     * Tracking fires only when this is 1, so the default -1 keeps it off until the config sets it.
     */
    private int _fireTrackingForFeature = -1;
    private boolean _multipleBannerCachingOn = false;
    private int _totalAdUnitsAllowedInSession = 0;
    /**
     * Counts attempts since the last successful creation. It sets the backoff delay and goes back
     * to 0 on success.
     */
    private int _initRetryCount = 0;

    private final MaxMediationMultipleBanners _maxMediationMultipleBanners;
    private final MaxMediationProvider _maxMediationProvider;

    public MaxMediationBannerAdUnitController(MaxMediationMultipleBanners maxMediationMultipleBanners, MaxMediationProvider maxMediationProvider) {
        _maxMediationMultipleBanners = maxMediationMultipleBanners;
        _maxMediationProvider = maxMediationProvider;
    }

    /**
     * @param activity activity hosting the banner
     * @param adUnitId unique adUnitId to represent banner
     * @return banner view
     */
    private MaxAdView createBannerAdView(Activity activity, String adUnitId) {
        MaxAdView adView = new MaxAdView(adUnitId, activity);
        adView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        adView.setExtraParameter("adaptive_banner", "true");

        // The adaptive height comes in dp and is converted to pixels, so the view spans the full
        // width but is only as tall as the adaptive banner size.
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);

        // The view is added directly into the activity's content frame, so the FrameLayout gravity
        // decides whether it sits at the top or the bottom.
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, heightPx);

        if (AdsGameSpecific.getIsBannerAtTop()) {
            layoutParams.gravity = Gravity.TOP;
        } else {
            layoutParams.gravity = Gravity.BOTTOM;
        }

        adView.setLayoutParams(layoutParams);
        rootView.addView(adView);

        // The new view starts hidden and with auto refresh stopped, so creating a banner ahead of
        // time neither shows it nor lets it refresh on its own.
        activity.runOnUiThread(() -> {
            adView.setVisibility(View.GONE);
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            adView.stopAutoRefresh();
        });

        Log.i("WordBliss", "mediation log: max: multiple banners: init logic: view is created: " + adUnitId);
        // The provider receives the revenue, load and review callbacks for every view created
        // here.
        adView.setRevenueListener(_maxMediationProvider);
        adView.setListener(_maxMediationProvider);
        adView.setAdReviewListener(_maxMediationProvider);

        return adView;
    }

    private AdUnit getAdUnitWithNullAdView() {
        String adUnitId = "";
        List<String> adUnitNames = new ArrayList<>(_nameToAdUnitMap.keySet());
        // Names are ordered by length and then alphabetically, so "banner_2" comes before
        // "banner_10". The first unit whose id has a null view in the view map is chosen.
        Collections.sort(adUnitNames, (a, b) -> a.length() != b.length() ? Integer.compare(a.length(), b.length()) : a.compareTo(b));
        for (String adUnitName : adUnitNames) {
            AdUnit adUnit = _nameToAdUnitMap.get(adUnitName);

            if (adUnit != null && _adUnitIdToViewMap.containsKey(adUnit.getAdUnitId()) && _adUnitIdToViewMap.get(adUnit.getAdUnitId()) == null) {
                adUnitId = adUnit.getAdUnitId();
                break;
            }
        }

        // If no pending unit matches, the lookup runs with the empty id and returns null unless a
        // unit is mapped under it. The scheduler treats null as nothing left to create.
        return getAdUnitForAdUnitId(adUnitId);
    }

    /**
     * @param adUnit adUnit
     *               1. destroy banner view for adUnitId
     *               2. remove all references of adUnit from the class variables
     */
    public boolean deInitAdUnit(AdUnit adUnit) {
        try {
            // Only a unit with a created view is removed. A pending unit with a null view stays in
            // all three maps and the method returns false, as it does for an unknown id.
            if (_adUnitIdToViewMap.containsKey(adUnit.getAdUnitId())) {
                MaxAdView maxAdView = _adUnitIdToViewMap.get(adUnit.getAdUnitId());

                if (maxAdView != null) {
                    // The view is destroyed and then its entries are dropped from all three maps,
                    // so later lookups by its id or name return null.
                    maxAdView.destroy();
                    _adUnitIdToViewMap.remove(adUnit.getAdUnitId());
                    _adUnitIdToNameMap.remove(adUnit.getAdUnitId());
                    _nameToAdUnitMap.remove(adUnit.getName());

                    Log.d("WordBliss", "mediation log: max: cait: destroyed banner adUnit successfully " + adUnit.getName());
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception, for example from a null adUnit, is logged and the method returns
            // false.
            Analytics.logException(e);
        }

        return false;
    }

    /**
     * @param adUnitId adUnitId
     */
    public AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            // Resolves in two steps, id to name and then name to AdUnit, so a miss in either map
            // gives null.
            String adUnitName = getNameForAdUnitId(adUnitId);

            if (adUnitName != null) {
                return getAdUnitForName(adUnitName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }

        return null;
    }

    /**
     * @param adUnitName name of the adUnit for which adUnit is required
     */
    public AdUnit getAdUnitForName(String adUnitName) {
        if (!_nameToAdUnitMap.containsKey(adUnitName)) {
            return null;
        }
        return _nameToAdUnitMap.get(adUnitName);
    }

    /**
     * @param adUnitId adUnitId
     */
    public MaxAdView getAdViewForAdUnitId(String adUnitId) {
        // Returns null both for an unknown id and for a pending unit whose view has not been
        // created yet.
        if (!_adUnitIdToViewMap.containsKey(adUnitId)) {
            return null;
        }
        return _adUnitIdToViewMap.get(adUnitId);
    }

    /**
     * @param placementName placement name
     */
    public MaxAdView getAdViewForPlacementName(String placementName) {
        try {
            AdUnit adUnit = getAdUnitForName(placementName);

            if (adUnit != null) {
                return getAdViewForAdUnitId(adUnit.getAdUnitId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }

        return null;
    }

    public int getBannerRefreshInterval() {
        return _refreshInterval;
    }

    public int getBannerReloadInterval() {
        return _reloadInterval;
    }

    public int getBannerThreshold() {
        return _bannerThreshold;
    }

    public String getNameForAdUnitId(String adUnitId) {
        if (!_adUnitIdToNameMap.containsKey(adUnitId)) {
            return null;
        }
        return _adUnitIdToNameMap.get(adUnitId);
    }

    /**
     * Returns the live map, not a copy, so any change the caller makes alters this controller's
     * state.
     */
    public HashMap<String, AdUnit> getNameToAdUnitMap() {
        return _nameToAdUnitMap;
    }

    public int getNumberOfAdUnitsInitialised() {
        // Only non-null views are counted, so pending units are left out. For example, three keys
        // with one null value give 2.
        int count = 0;
        try {
            for (Map.Entry<String, MaxAdView> entry : _adUnitIdToViewMap.entrySet()) {
                MaxAdView adView = entry.getValue();
                if (adView != null) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }

        return count;
    }

    public int getTotalAdUnitsAllowedInSession() {
        return _totalAdUnitsAllowedInSession;
    }

    /**
     * @param activity         activity hosting the banner
     * @param adUnitName       unique identifier for banner adUnit
     * @param adUnitId         unique id to make banner ad request to the Max sdk
     * @param shouldCreateView whether a banner view should be created and loaded now
     *                         1. store the adUnit in the class maps
     *                         2. create banner view for adUnitId
     *                         3. load a banner on the view and schedule the next adUnit initialisation
     */
    public void initialiseAdUnit(Activity activity, String adUnitName, String adUnitId, boolean shouldCreateView) {
        // The name and id maps are filled before any view exists, so lookups by id or name also
        // work for a pending unit.
        AdUnit adUnit = new AdUnit(3, adUnitName, 2, adUnitId, "banner", "max_banner", 2);
        updateNameToAdUnitMap(adUnitName, adUnit);
        updateAdUnitIdToNameMap(adUnitId, adUnitName);

        Log.d("WordBliss", "mediation log: multiple banners: init logic: initialiseAdUnit: " + adUnit.getJSONObject().toString());

        // With a view, the banner is created, stored and loaded at once, and the next round is
        // posted 30 seconds later through a Handler bound to the calling thread's Looper.
        if (shouldCreateView) {
            MaxAdView maxAdView = createBannerAdView(activity, adUnitId);
            updateAdUnitIdToViewMap(adUnitId, maxAdView);

            _maxMediationMultipleBanners.load(adUnitId, false);

            Log.d("WordBliss", "mediation log: multiple banners: init logic: scheduleBannerAdUnitInitializer");
            Handler handler = new Handler();
            long apiDelay = TimeUnit.SECONDS.toMillis(30);
            handler.postDelayed(() -> scheduleBannerAdUnitInitializer(activity), apiDelay);
        } else {
            // A null view marks the unit as pending, so scheduleBannerAdUnitInitializer can pick
            // it up later.
            updateAdUnitIdToViewMap(adUnitId, null);
        }
    }

    public boolean isMultipleBannerCachingOn() {
        return _multipleBannerCachingOn;
    }

    /**
     * Stops further rounds: the next scheduleBannerAdUnitInitializer call returns at once. A
     * delayed task that is already posted still runs its creation.
     */
    public void resetMultipleBannerCachingStatus() {
        _multipleBannerCachingOn = false;
    }

    public void scheduleBannerAdUnitInitializer(Activity activity) {
        if (!_multipleBannerCachingOn) {
            return;
        }

        long delay = 0;

        // exponential backoff on retries, capped at 160 seconds
        if (_initRetryCount != 0) {
            // For _initRetryCount values 1, 2, 3, 4 and 5 the delay is 10, 20, 40, 80 and 160
            // seconds. From 6 on, the computed value passes 160 and the cap holds it at 160.
            delay = TimeUnit.SECONDS.toMillis(
                    Math.min(160, (long) (10 * Math.pow(2, (_initRetryCount - 1))))
            );
        }

        // Memory is read now, before the delay, for the tracking data. The delayed task reads it
        // again, so the threshold check uses the memory available when the task runs.
        long availableMemory = DeviceInfo.getAvailableMemory(activity);

        // The unit is picked now and captured by the delayed task. After a failed attempt this
        // method runs again and picks afresh.
        AdUnit adUnit = getAdUnitWithNullAdView();
        long finalDelay = delay;
        // Tracking values are joined with "@". For example, a session total of 4 with 2 created
        // views gives "4@2", and retry 2 gives "2@20000@" followed by the memory reading.
        String totalAdUnitsAllowedInSessionC = _totalAdUnitsAllowedInSession + "@" + getNumberOfAdUnitsInitialised();
        String retryCountC = _initRetryCount + "@" + finalDelay + "@" + availableMemory;

        Log.d("WordBliss", "mediation log: multiple banners: init logic: _maxBannerAdUnitsAllowed: " + finalDelay + " " + _maxMediationMultipleBanners);

        // Creation goes on only while allowance is left and a pending unit exists. Otherwise the
        // feature is reported as completed.
        if (_maxBannerAdUnitsAllowed > 0 && adUnit != null) {
            // The count rises before the wait, so a memory failure retries with the next, longer
            // delay, and only a success resets it.
            _initRetryCount += 1;
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                Log.d("WordBliss", "mediation log: multiple banners: init logic: availableMemory: " + availableMemory + " " + _memoryThreshold);
                String maxInitC = adUnit.getAdUnitId() + "@" + adUnit.getName();
                int memoryThreshold = _memoryThreshold;
                long currentMemory = DeviceInfo.getAvailableMemory(activity);

                // a threshold of -1 disables the memory check
                if (memoryThreshold != -1 && currentMemory <= memoryThreshold) {
                    // On low memory the failure is tracked and the method schedules itself again
                    // with a longer delay. The allowance is not used up.
                    _maxMediationProvider.sendAdTracking("multiple_banners", "ad_unit_init", totalAdUnitsAllowedInSessionC, "failed", retryCountC, maxInitC);
                    scheduleBannerAdUnitInitializer(activity);
                    return;
                }

                Log.d("WordBliss", "mediation log: multiple banners: init logic");

                // initialiseAdUnit creates and loads the view and posts the next round 30 seconds
                // later, which keeps the chain going without a loop here.
                initialiseAdUnit(activity, adUnit.getName(), adUnit.getAdUnitId(), true);

                _maxMediationProvider.sendAdTracking("multiple_banners", "ad_unit_init", totalAdUnitsAllowedInSessionC, "success", retryCountC, maxInitC);
                _maxMediationProvider.sendCustomAdUnitInitTracking("banner_init");
                _maxBannerAdUnitsAllowed -= 1;
                _initRetryCount = 0;
            }, delay);
        } else {
            Log.d("WordBliss", "mediation log: multiple banners: init logic: init completed for all adUnits");
            _maxMediationProvider.sendAdTracking("multiple_banners", "ad_unit_init", totalAdUnitsAllowedInSessionC, "completed", "", "");
        }
    }

    public void setDynamicBidForAdView(MaxAdView maxAdView, String cpmCeil, String cpmFloor) {
        // Does nothing if any argument is null or if the view's id is not registered here.
        if (maxAdView == null || cpmCeil == null || cpmFloor == null) {
            return;
        }

        AdUnit adUnit = getAdUnitForAdUnitId(maxAdView.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        Log.d("WordBliss", "mediation log: max: multiple banners: setPriceCeiling data " + maxAdView.getAdUnitId() + " " + cpmCeil + " " + cpmFloor);
        // An empty ceiling becomes "1000.0" and an empty floor becomes "0.0". These defaults are
        // what get sent to the view, stored and tracked.
        if (cpmCeil.equals("")) {
            cpmCeil = "1000.0";
        }

        maxAdView.setExtraParameter("mCv4b", cpmCeil);

        if (cpmFloor.equals("")) {
            cpmFloor = "0.0";
        }

        maxAdView.setExtraParameter("jC7Fp", cpmFloor);
        maxAdView.setExtraParameter("disable_precache", "true");

        // The prices are also kept on the AdUnit. updateNameToAdUnitMap puts the same object back
        // under its name and logs it.
        adUnit.setCpmCeil(cpmCeil);
        adUnit.setCpmFloor(cpmFloor);
        updateNameToAdUnitMap(adUnit.getName(), adUnit);

        if (shouldFireTrackingForFeature()) {
            try {
                int isLoadedCount = _maxMediationMultipleBanners.getNumberOfLoadedAdUnits();
                int isInitialisedCount = getNumberOfAdUnitsInitialised();

                // The counts are joined as "loaded@initialised", for example "2@3", and the prices
                // as "ceiling@floor".
                String cBs = isLoadedCount + "@" + isInitialisedCount;
                String cp = cpmCeil + "@" + cpmFloor;
                String adUnitCpmData = _maxMediationMultipleBanners.getCPMDataForAllAdUnits();
                String maxInitC = adUnit.getAdUnitId() + "@" + adUnit.getName();

                _maxMediationProvider.sendAdTracking("multiple_banners", "pcf_set", cBs, cp, adUnitCpmData, maxInitC);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    public void setMultipleBannersCachingData(MethodCall methodCall) {
        // The feature is switched on before parsing, so it stays on even if a value fails to
        // parse.
        _multipleBannerCachingOn = true;

        Log.d("WordBliss", "mediation log: multiple banners: setMultipleBannersCachingData: " + methodCall.arguments().toString());
        try {
            // Each value arrives as a string and is parsed to an int. A bad number throws, and the
            // shared catch skips every field after it, while fields parsed earlier keep their new
            // values.
            if (methodCall.hasArgument("minMemory")) {
                String minMem = methodCall.argument("minMemory");
                if (minMem != null) {
                    _memoryThreshold = Integer.parseInt(minMem);
                }
            }

            if (methodCall.hasArgument("maxBannerAdUnits")) {
                String maxBannerAdUnits = methodCall.argument("maxBannerAdUnits");
                if (maxBannerAdUnits != null) {
                    _totalAdUnitsAllowedInSession = Integer.parseInt(maxBannerAdUnits);
                    // One is subtracted, so with maxBannerAdUnits "4" the scheduler may create 3
                    // more units.
                    _maxBannerAdUnitsAllowed = _totalAdUnitsAllowedInSession - 1;
                }
            }

            if (methodCall.hasArgument("refreshInterval")) {
                String refreshInterval = methodCall.argument("refreshInterval");
                if (refreshInterval != null) {
                    _refreshInterval = Integer.parseInt(refreshInterval);
                }
            }

            if (methodCall.hasArgument("reloadInterval")) {
                String reloadInterval = methodCall.argument("reloadInterval");
                if (reloadInterval != null) {
                    _reloadInterval = Integer.parseInt(reloadInterval);
                }
            }

            if (methodCall.hasArgument("bannerThreshold")) {
                String bannerThreshold = methodCall.argument("bannerThreshold");
                if (bannerThreshold != null) {
                    _bannerThreshold = Integer.parseInt(bannerThreshold);
                }
            }

            if (methodCall.hasArgument("fireTracking")) {
                String fireTracking = methodCall.argument("fireTracking");
                if (fireTracking != null) {
                    _fireTrackingForFeature = Integer.parseInt(fireTracking);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }
    }

    public boolean shouldFireTrackingForFeature() {
        return this._fireTrackingForFeature == 1;
    }

    /**
     * @param adUnitId   id of ad the adUnit under the banner view
     * @param adUnitName unique identifier of the adUnit to be placed under the banner view
     */
    public void updateAdUnitIdToNameMap(String adUnitId, String adUnitName) {
        _adUnitIdToNameMap.put(adUnitId, adUnitName);
        Log.d("WordBliss", "mediation log: max: multiple banners: updateAdUnitIdToNameMap: " + _adUnitIdToNameMap.toString());
    }

    /**
     * @param adUnitId id of ad the adUnit under the banner view
     * @param maxAdView banner view in which the adUnit is shown
     */
    public void updateAdUnitIdToViewMap(String adUnitId, MaxAdView maxAdView) {
        // A null view is accepted and stored, which is how pending units are recorded.
        _adUnitIdToViewMap.put(adUnitId, maxAdView);
        Log.d("WordBliss", "mediation log: max: multiple banners: updateAdUnitIdToViewMap: " + _adUnitIdToViewMap.toString());
    }

    /**
     * @param adUnitName name of adUnit to be placed under the banner view
     * @param adUnit     instance of adUnit which is placed/needs to be placed under the banner view
     */
    public void updateNameToAdUnitMap(String adUnitName, AdUnit adUnit) {
        // Replaces any earlier AdUnit under the same name. The read-back that follows is used only
        // for the log line.
        _nameToAdUnitMap.put(adUnitName, adUnit);
        AdUnit adUnit_ = _nameToAdUnitMap.get(adUnitName);
        if (adUnit_ != null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: updateNameToAdUnitMap: " + adUnit_.getJSONObject().toString());
        }
    }
}
