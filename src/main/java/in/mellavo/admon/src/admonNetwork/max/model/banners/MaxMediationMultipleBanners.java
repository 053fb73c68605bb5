/*
 * Runs a pool of AppLovin MAX banner ad units named banner_0, banner_1 and so on, loading them
 * side by side and showing the loaded unit with the highest CPM. updateAdUnit reads the config and
 * creates or re-targets units, then requests loads. The SDK callbacks onLoaded and onAdLoadFailed
 * update each AdUnit's loaded, CPM and retry state in the controller's name-to-unit map. onLoaded
 * calls checkAndShowPlacement while a banner is wanted, and that method swaps the visible banner
 * and posts a delayed reload and a delayed re-check. Visible state lives in shouldShow,
 * placementNameInView and the show timestamps. A separate Flutter banner view for banner_0 is
 * attached to the activity's content view and toggled on its own.
 */
package in.mellavo.admon.src.admonNetwork.max.model.banners;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import io.flutter.plugin.common.MethodCall;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxMediationMultipleBanners {

    /**
     * Static reference replaced by getMaxMediationMultipleBannersInstance; load, onLoaded and
     * checkAndShowPlacement read loaded-unit counts and CPM data through it rather than through
     * this.
     */
    private static MaxMediationMultipleBanners _maxMediationMultipleBanners = null;
    private final MaxMediationProvider _maxMediationProvider;
    private final MaxMediationBannerAdUnitController _maxMediationBannerAdUnitController;

    /**
     * Set true by checkAndShowPlacement and false by hidePlacement. It decides whether onLoaded
     * auto-shows, whether the delayed re-check runs, and whether load leaves a freshly requested
     * view visible.
     */
    private boolean shouldShow = false;
    private boolean showingBanner = false;
    /**
     * Standalone view built by createFlutterBannerView and toggled by showOrHideFlutterBanner; it
     * is not stored in the controller's view lookup.
     */
    private MaxAdView flutterBannerView;
    private boolean shouldShowFlutterBanner = false;
    /**
     * Name of the unit currently on screen, or "" when none. It is written only inside UI-thread
     * runnables, so it changes after the posted runnable runs, not when showPlacement or
     * hidePlacement returns.
     */
    private String placementNameInView = "";
    /**
     * Taken from PSUtil.getCurrentTimestamp just before each show attempt. Adding
     * getBannerRefreshInterval to it bounds the window in which a newly loaded unit cannot replace
     * the one in view.
     */
    private long _bannerShownAt = 0;
    private long _nextBannerAt = 0;
    /**
     * Ceiling and floor from handlePriceCeilingUpdates. An empty string means that bound is not
     * pushed to the ad view in load or addBannerToFlutterView.
     */
    private String cpmCeilValueToSet = "";
    private String cpmFloorValueToSet = "";
    /**
     * Only reported, as the third price in onLoaded's ecpm tracking string, and only when the unit
     * also has its own ceiling and floor.
     */
    private String cpmCeilPostImpression = "";

    /**
     * The controller receives this instance, and it owns the name-to-unit map and the per-unit
     * MaxAdViews that every lookup here goes through.
     */
    public MaxMediationMultipleBanners(MaxMediationProvider maxMediationProvider) {
        _maxMediationProvider = maxMediationProvider;
        _maxMediationBannerAdUnitController = new MaxMediationBannerAdUnitController(this, _maxMediationProvider);
    }

    /**
     * Replaces the Flutter banner view with a new adaptive MaxAdView for the given unit. The view
     * spans the full width, sits at the top or bottom of the activity's content view, and sends
     * revenue, ad and review callbacks to the provider.
     */
    private void createFlutterBannerView(Activity activity, AdUnit flutterAdUnit) {
        // The old view is detached from its parent before destroy so it does not linger in the
        // layout.
        if (null != flutterBannerView) {
            if (flutterBannerView.getParent() != null) {
                ((ViewGroup) flutterBannerView.getParent()).removeView(flutterBannerView);
            }
            flutterBannerView.destroy();
        }
        flutterBannerView = new MaxAdView(flutterAdUnit.getAdUnitId(), activity);
        flutterBannerView.setExtraParameter("adaptive_banner", "true");
        GameSpecific.setFlutterBannerBackgroundColor(flutterBannerView);
        // The adaptive height comes in dp and is converted to pixels for the layout params; for
        // example, 50 dp at a density of 2 gives 100 px.
        final int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        final int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                heightPx);
        if (AdsGameSpecific.getIsBannerAtTop()) {
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = Gravity.BOTTOM;
        }
        flutterBannerView.setLayoutParams(params);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(flutterBannerView);
        flutterBannerView.setPlacement(flutterAdUnit.getName());
        flutterBannerView.setRevenueListener(_maxMediationProvider);
        flutterBannerView.setListener(_maxMediationProvider);
        flutterBannerView.setAdReviewListener(_maxMediationProvider);
    }

    /**
     * Returns the id of the loaded unit with the strictly greatest CPM, for example banner_1 when
     * banner_1 is loaded at 1.2 and banner_2 at 0.8. The result is "" when no unit is loaded or
     * every loaded unit has CPM 0.0, because the comparison starts at 0.0 and is strict. On a tie,
     * the first unit in HashMap iteration order wins.
     */
    private String getAdUnitIdWithBestLoadedCpm() {
        String adUnitId = "";
        double cpm = 0.0;
        for (Map.Entry<String, AdUnit> entry : getAdUnitsMap().entrySet()) {
            AdUnit adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded()) {
                if (cpm < adUnit.getCpm()) {
                    cpm = adUnit.getCpm();
                    adUnitId = adUnit.getAdUnitId();
                }
                Log.d("WordBliss", "mediation log: max: multiple banners: getAdUnitIdWithBestLoadedCpm: "+adUnit.getName()+" "+adUnit.getCpm());
            }
        }

        return adUnitId;
    }

    /**
     * Each call builds a fresh instance, with a new controller, and overwrites the static
     * reference.
     */
    public static MaxMediationMultipleBanners getMaxMediationMultipleBannersInstance(MaxMediationProvider maxMediationProvider) {
        _maxMediationMultipleBanners = new MaxMediationMultipleBanners(maxMediationProvider);
        return _maxMediationMultipleBanners;
    }

    /**
     * Refuses to tear down the unit currently on screen or one whose load is still in progress,
     * returning false; otherwise the controller decides.
     */
    public boolean deInitAdUnit(AdUnit adUnitToDestroy) {
        if (placementNameInView.equals(adUnitToDestroy.getName()) || adUnitToDestroy.getLoadInProgress()) {
            Log.d("WordBliss", "mediation log: max: cait: unable to destroy banner adUnit - either loading or showing " + adUnitToDestroy.getName());
            return false;
        }
        return _maxMediationBannerAdUnitController.deInitAdUnit(adUnitToDestroy);
    }

    /**
     * Shows the unit with the given id and returns true once the show is posted to the UI thread.
     * It returns false when the unit or its view is missing or a load is in progress. It also
     * returns false when the unit is not loaded yet, after requesting a load.
     */
    private boolean showPlacement(String _cachedBannerAdUnitId, String screenActivity, String puzzleInfo) {
        Log.d("WordBliss", "mediation log: max: multiple banners: coming here to show banner ad for " +
                _cachedBannerAdUnitId);
        AdUnit adUnit = _maxMediationBannerAdUnitController.getAdUnitForAdUnitId(_cachedBannerAdUnitId);
        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: adUnit is null for " + _cachedBannerAdUnitId);
            return false;
        }

        // The previous screen is captured before setScreen so the posted runnable can tell whether
        // the screen changed.
        String prevScreenActivity = Mediation.mediation.getScreen();
        Mediation.mediation.setScreen(screenActivity);
        Mediation.mediation.setPuzzleInfo(puzzleInfo);

        if (adUnit.getLoadInProgress()) {
            Log.d("WordBliss", "mediation log: max: multiple banners: load already in progress " + _cachedBannerAdUnitId);
            return false;
        }
        MaxAdView bannerView = _maxMediationBannerAdUnitController.getAdViewForAdUnitId(_cachedBannerAdUnitId);
        if (bannerView == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: banner view is null " + _cachedBannerAdUnitId);
            return false;
        }
        // The view is repositioned before the loaded check, so even a unit that is still loading
        // gets moved.
        if (AdsGameSpecific.shouldChangeBannerPosition()) {
            changeBannerPosition(bannerView);
        }
        if (!adUnit.getLoaded()) {
            // load itself refuses when a reload is already scheduled or the unit is loaded, so
            // repeated calls here do not stack requests.
            load(_cachedBannerAdUnitId, false);
            return false;
        }

        Mediation.mediation.getMActivity().runOnUiThread(() -> {
            placementNameInView = adUnit.getName();
            bannerView.setVisibility(View.VISIBLE);
            // the shown ad is consumed, so this unit no longer counts as loaded
            adUnit.setCpm(0.0);
            adUnit.setLoaded(false);
            _maxMediationBannerAdUnitController.updateNameToAdUnitMap(adUnit.getName(), adUnit);
            // SDK auto refresh is off for pooled banners; refreshing comes from the delayed reload
            // and re-check posted in checkAndShowPlacement.
            bannerView.stopAutoRefresh();
            // The "view" event is sent only when the show comes with a screen change; a re-show on
            // the same screen is not tracked again.
            if (!prevScreenActivity.equals(screenActivity)) {
                _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnit, "view", "" + PSUtil.isOnline(),
                        "" + adUnit.getAdTimeToLoad());
            }
        });
        return true;
    }

    /**
     * Builds and loads the Flutter banner from the banner_0 unit ("banner_0" after lowercasing).
     * It does nothing if that unit is not configured. The request count and request time are
     * updated before the load so the "request" event reports the new count.
     */
    public void addBannerToFlutterView(Activity activity) {
        AdUnit flutterAdUnit = getAdUnitsMap().get("BANNER".toLowerCase() + "_" + "0");
        if (flutterAdUnit == null) {
            return;
        }
        createFlutterBannerView(activity, flutterAdUnit);
        flutterAdUnit.incRequestCount();
        flutterAdUnit.setAdRequestTime();
        _maxMediationBannerAdUnitController.updateNameToAdUnitMap(flutterAdUnit.getName(), flutterAdUnit);

        // The floor is applied here only alongside a non-empty ceiling; a floor on its own is
        // ignored for this view.
        if (!cpmCeilValueToSet.equals("")) {
            _maxMediationBannerAdUnitController.setDynamicBidForAdView(flutterBannerView, cpmCeilValueToSet, cpmFloorValueToSet);
        }

        // With Amazon banners enabled and initialised, the view is handed to getAmazonBannerBids
        // instead of calling loadAd directly.
        if (_maxMediationProvider.maxMediationAPS.isAmazonBannerAdsEnabled() && _maxMediationProvider.maxMediationAPS.getInitDone()) {
            _maxMediationProvider.maxMediationAPSBanners.getAmazonBannerBids(flutterBannerView);
        } else {
            flutterBannerView.loadAd();
        }
        _maxMediationProvider.sendAdTrackingWithAdUnitId(flutterAdUnit, "request",
                flutterAdUnit.getRequestCount()+"", "");
    }

    /**
     * Moves the banner into a new RelativeLayout inside the game's frame layout, and removes the
     * old one once empty. The banner is moved only when it already has a parent.
     */
    public void changeBannerPosition(MaxAdView bannerView) {
        Mediation.mediation.getMActivity().runOnUiThread(() -> {
            RelativeLayout relativeLayout = new RelativeLayout(Mediation.mediation.getMActivity());
            FrameLayout mrecLayout = AdsGameSpecific.getFrameLayout();
            // The wrapper is 50 dp tall, converted to pixels with the current display metrics, and
            // as wide as the parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50,
                    Mediation.mediation.getMActivity().getResources().getDisplayMetrics()));
            // The banner goes to the top only when the game puts it at the top and bottom display
            // is not forced; every other case aligns it to the bottom.
            if (AdsGameSpecific.getIsBannerAtTop() && !AdsGameSpecific.shouldDisplayBannerAtBottom()) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // With no current parent nothing is moved, and the new RelativeLayout is never
            // attached.
            if (bannerView != null && bannerView.getParent() != null) {
                ViewGroup oldParent = (ViewGroup) bannerView.getParent();
                oldParent.removeView(bannerView);
                // An old wrapper is dropped only if it is a RelativeLayout directly under the
                // frame layout and now empty, so repeated moves do not leave empty wrappers
                // behind.
                if (oldParent instanceof RelativeLayout && oldParent.getParent() == mrecLayout && oldParent.getChildCount() == 0) {
                    mrecLayout.removeView(oldParent);
                }
                mrecLayout.addView(relativeLayout);
                relativeLayout.addView(bannerView, params);
            }
        });
    }

    /**
     * Chooses and shows a banner and returns true when a show was posted. A null adUnitLoaded
     * means a request from the game, and a non-null one means a load or re-check callback. After a
     * show, it posts one reload after the reload interval and one re-check after the refresh
     * interval. With a refresh interval of 30, for example, the re-check runs 30000 ms later.
     */
    public boolean checkAndShowPlacement(AdUnit adUnitLoaded, String screenActivity, String puzzleInfo) {
        if (!PSUtil.isOnAnyAppActivity()) {
            return false;
        }

        // A repeat request from the game while banners are already wanted returns true without
        // changing anything.
        if (null == adUnitLoaded && shouldShow) {
            return true;
        }

        shouldShow = true;
        showingBanner = true;
        AdUnit toShowAdUnit = null;
        Log.d("WordBliss", "mediation log: max: multiple banners: checkAndShowPlacement: "+adUnitLoaded);
        String adUnitIdToShow = getAdUnitIdWithBestLoadedCpm();
        Log.d("WordBliss", "mediation log: max: multiple banners: checkAndShowPlacement: "+adUnitLoaded+" "+adUnitIdToShow+" "+placementNameInView);
        toShowAdUnit = _maxMediationBannerAdUnitController.getAdUnitForAdUnitId(adUnitIdToShow);

        // An id with no matching unit is reported as a show error. An empty id means nothing is
        // loaded, so the code falls back to banner_0, and showPlacement will then request a load
        // for it.
        if (toShowAdUnit == null) {
            if (!adUnitIdToShow.equals("")) {
                _maxMediationProvider.sendAdTracking("multiple_banners", "error_in_show",
                        adUnitIdToShow, placementNameInView, "", "");
                return false;
            } else {
                toShowAdUnit = _maxMediationBannerAdUnitController.getAdUnitForName("BANNER".toLowerCase() + "_" + "0");
            }
        }

        long currTimestamp = PSUtil.getCurrentTimestamp();
        boolean isShown = false;
        if (placementNameInView.equals("")) {
            if (!shouldShow) {
                return false;
            }
            _bannerShownAt = currTimestamp;
            isShown = showPlacement(toShowAdUnit.getAdUnitId(), screenActivity, puzzleInfo);
        } else {
            // Inside the refresh window, a load for some other unit leaves the current banner in
            // place. A load for the unit on screen re-shows it and clears its showScheduled flag
            // so a fresh re-check is posted below.
            if (adUnitLoaded != null && currTimestamp < _bannerShownAt + _maxMediationBannerAdUnitController.getBannerRefreshInterval()) {
                if (!placementNameInView.equals(adUnitLoaded.getName())) {
                    return false;
                }
                toShowAdUnit = _maxMediationBannerAdUnitController.getAdUnitForName(placementNameInView);
                if (toShowAdUnit == null) {
                    return false;
                }
                toShowAdUnit.setShowScheduled(false);
                _maxMediationBannerAdUnitController.updateNameToAdUnitMap(toShowAdUnit.getName(), toShowAdUnit);
            } else {
                // Once the window has passed, or on a request without a loaded unit, the current
                // view is hidden and its refresh stopped. If the best unit is the same one,
                // showPlacement makes it visible again.
                final MaxAdView bannerView  = _maxMediationBannerAdUnitController.getAdViewForPlacementName(placementNameInView);
                Mediation.mediation.getMActivity().runOnUiThread(() -> {
                    bannerView.setVisibility(View.GONE);
                    bannerView.stopAutoRefresh();
                });
            }
            // Sent only with nonzero CPM. data is loaded@initialised, value is the CPM, extraInfo
            // lists all loaded CPMs and uuid is id@name. Tracking errors are logged and swallowed
            // so the show still happens.
            if (_maxMediationBannerAdUnitController.shouldFireTrackingForFeature() && toShowAdUnit.getCpm() != 0.0) {
                try {
                    String data = _maxMediationMultipleBanners.getNumberOfLoadedAdUnits() + "@" +
                            getNumberOfAdUnitsInitialised();
                    String value = toShowAdUnit.getCpm() + "";
                    String extraInfo = _maxMediationMultipleBanners.getCPMDataForAllAdUnits();
                    String uuid = toShowAdUnit.getAdUnitId() + "@" + toShowAdUnit.getName();
                    _maxMediationProvider.sendAdTracking("multiple_banners", "view_cpm",
                            data, value, extraInfo, uuid);
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
            _bannerShownAt = currTimestamp;
            isShown = showPlacement(toShowAdUnit.getAdUnitId(), screenActivity, puzzleInfo);
        }
        // A failed show posts neither a reload nor a re-check, so a later load callback or game
        // request is needed to try again.
        if (!isShown) {
            return false;
        }
        // loadScheduled allows one pending reload per unit. load refuses while the flag is set, so
        // the runnable clears it before calling load.
        if (!toShowAdUnit.getLoadScheduled()) {
            toShowAdUnit.setLoadScheduled(true);
            _maxMediationBannerAdUnitController.updateNameToAdUnitMap(toShowAdUnit.getName(), toShowAdUnit);
            final AdUnit finalToShowAdUnit = toShowAdUnit;
            // The reload interval is in seconds; for example, 20 becomes a 20000 ms delay.
            long delayImp = TimeUnit.SECONDS.toMillis(_maxMediationBannerAdUnitController.getBannerReloadInterval());
            Mediation.mediation.getMActivity().runOnUiThread(() -> {
                new Handler().postDelayed(() -> {
                    finalToShowAdUnit.setLoadScheduled(false);
                    _maxMediationBannerAdUnitController.updateNameToAdUnitMap(finalToShowAdUnit.getName(), finalToShowAdUnit);
                    load(finalToShowAdUnit.getAdUnitId(), false);
                }, delayImp);
            });
        }
        // showScheduled allows one pending re-check per unit; _nextBannerAt records when the shown
        // banner becomes replaceable.
        if (!toShowAdUnit.getShowScheduled()) {
            toShowAdUnit.setShowScheduled(true);
            _maxMediationBannerAdUnitController.updateNameToAdUnitMap(toShowAdUnit.getName(), toShowAdUnit);
            _nextBannerAt = _bannerShownAt + _maxMediationBannerAdUnitController.getBannerRefreshInterval();
            long delayShow = TimeUnit.SECONDS.toMillis(_maxMediationBannerAdUnitController.getBannerRefreshInterval());
            final AdUnit finalAdUnit = toShowAdUnit;
            Mediation.mediation.getMActivity().runOnUiThread(() -> {
                new Handler().postDelayed(() -> {
                    finalAdUnit.setShowScheduled(false);
                    _maxMediationBannerAdUnitController.updateNameToAdUnitMap(finalAdUnit.getName(), finalAdUnit);
                    // The re-check does nothing if a later show moved _nextBannerAt forward or
                    // banners were hidden in the meantime.
                    if (_nextBannerAt <= PSUtil.getCurrentTimestamp() && shouldShow) {
                        checkAndShowPlacement(finalAdUnit, screenActivity, puzzleInfo);
                    }
                }, delayShow);
            });
        }
        return true;
    }

    public int getAdUnitsActive() {
        return _maxMediationBannerAdUnitController.getNumberOfAdUnitsInitialised();
    }

    public HashMap<String, AdUnit> getAdUnitsMap() {
        return _maxMediationBannerAdUnitController.getNameToAdUnitMap();
    }

    public String getCPMDataForAllAdUnits() {
        StringBuilder cpmData = new StringBuilder();

        for (Map.Entry<String, AdUnit> entry : getAdUnitsMap().entrySet()) {
            AdUnit adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded()) {
                cpmData.append(adUnit.getCpm());
                cpmData.append("@");
            }
        }
        String result = "";
        if (cpmData.length() > 0) {
            result = cpmData.substring(0, cpmData.length()-1);
        }
        return result;
    }

    public String getCpmCeilValueToSet() {
        return cpmCeilValueToSet;
    }

    public String getCpmFloorValueToSet() {
        return cpmFloorValueToSet;
    }

    public MaxMediationBannerAdUnitController getMaxMediationBannerAdUnitControllerInstance() {
        return _maxMediationBannerAdUnitController;
    }

    public int getNumberOfAdUnitsInitialised() {
        return _maxMediationBannerAdUnitController.getNumberOfAdUnitsInitialised();
    }

    /**
     * Counts units flagged loaded; a unit that was shown has its flag cleared in showPlacement and
     * is not counted until it reloads.
     */
    public int getNumberOfLoadedAdUnits() {
        int loadedAdUnits = 0;
        Log.d("WordBliss", "mediation log: max: multiple banners: getNumberOfLoadedAdUnits: " + getAdUnitsMap().toString());
        for (Map.Entry<String, AdUnit> entry : getAdUnitsMap().entrySet()) {
            AdUnit adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded()) {
                loadedAdUnits++;
            }
        }
        return loadedAdUnits;
    }

    public boolean getShouldShowFlutterBanner() {
        return shouldShowFlutterBanner;
    }

    public boolean getShowingBanner() {
        return showingBanner;
    }

    public int getTotalAdUnitsAllowedInSession() {
        return _maxMediationBannerAdUnitController.getTotalAdUnitsAllowedInSession();
    }

    /**
     * Stores the bounds only; they take effect on the next load or Flutter banner creation.
     */
    public void handlePriceCeilingUpdates(String cpmCeil, String cpmFloor) {
        cpmCeilValueToSet = cpmCeil;
        cpmFloorValueToSet = cpmFloor;
    }

    /**
     * Hides the banner on screen and returns true once the hide is posted. shouldShow is cleared
     * before any lookup, so even when this returns false, onLoaded and pending re-checks stop
     * showing banners.
     */
    public boolean hidePlacement(String screenActivity, String puzzleInfo) {
        Log.d("WordBliss", "mediation log: max: multiple banners: coming here to hide banner ad "+placementNameInView);
        Mediation.mediation.setScreen(screenActivity);
        Mediation.mediation.setPuzzleInfo(puzzleInfo);
        shouldShow = false;
        showingBanner = false;

        AdUnit adUnit = _maxMediationBannerAdUnitController.getAdUnitForName(placementNameInView);
        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: hidePlacement adUnit is null for " + placementNameInView);
            return false;
        }

        MaxAdView bannerView = _maxMediationBannerAdUnitController.getAdViewForAdUnitId(adUnit.getAdUnitId());
        if (bannerView == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: banner view is null " +
                    adUnit.getAdUnitId());
            return  false;
        }

        final AdUnit finalAdUnit = adUnit;
        Mediation.mediation.getMActivity().runOnUiThread(() -> {
            // placementNameInView is cleared together with hiding the view, so a later
            // checkAndShowPlacement takes the nothing-in-view branch.
            placementNameInView = "";
            bannerView.setVisibility(View.GONE);
            bannerView.stopAutoRefresh();
            _maxMediationProvider.sendAdTrackingWithAdUnitId(finalAdUnit, "hidden", "", "", finalAdUnit.getAdUnitId());
        });
        return true;
    }

    public void init() {
        Track.trackCounter("ad_tracking_max", "banner_init", Mediation.AD_MEDIATION_MAX, "", "", "", "", "", "");
    }
    public boolean isMultipleBannerCachingOn() {
        return _maxMediationBannerAdUnitController.isMultipleBannerCachingOn();
    }

    /**
     * Requests a new ad for a unit, or for banner_0 when the id is empty, and returns true once
     * the request is posted. It returns false when the unit or its view is missing (a missing view
     * is tracked as request_fail), when a reload is already scheduled, or when the unit is already
     * loaded.
     */
    public boolean load(String adUnitId, boolean isRetry) {
        Log.d("WordBliss", "mediation log: max: multiple banners: calling to load banner");

        AdUnit adUnit;
        if (adUnitId.equals("")) {
            adUnit = _maxMediationBannerAdUnitController.getAdUnitForName("BANNER".toLowerCase() + "_" + "0");
        } else {
            adUnit = _maxMediationBannerAdUnitController.getAdUnitForAdUnitId(adUnitId);
        }

        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: banner adUnit is null for " + adUnitId);
            return false;
        }

        final MaxAdView maxMediationBannerController = _maxMediationBannerAdUnitController.getAdViewForAdUnitId(adUnit.getAdUnitId());
        if (maxMediationBannerController == null) {
            _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnit, "request_fail", "", "");
            Log.d("WordBliss", "mediation log: max: multiple banners: maxAdView is null, so not loading");
            return false;
        }

        if (adUnit.getLoadScheduled()) {
            Log.d("WordBliss", "mediation log: max: multiple banners: load is already scheduled "+adUnitId);
            return false;
        }

        if (adUnit.getLoaded()) {
            Log.d("WordBliss", "mediation log: max: multiple banners: banner is already loaded, so not loading");
            return false;
        }

        final AdUnit finalAdUnit = adUnit;
        // Request bookkeeping (count, request time, in-progress flag) is done on the UI thread
        // right before the SDK call, so the tracked count matches the actual request.
        Mediation.mediation.getMActivity().runOnUiThread(() -> {
            finalAdUnit.incRequestCount();
            finalAdUnit.setAdRequestTime();
            finalAdUnit.setLoadInProgress(true);
            _maxMediationBannerAdUnitController.updateNameToAdUnitMap(finalAdUnit.getName(), finalAdUnit);
            _maxMediationProvider.sendAdTrackingWithAdUnitId(finalAdUnit, "request",
                    finalAdUnit.getRequestCount() + "", "");
            if (_maxMediationBannerAdUnitController.shouldFireTrackingForFeature()) {
                try {
                    String data = _maxMediationMultipleBanners.getNumberOfLoadedAdUnits() + "@"
                            + _maxMediationBannerAdUnitController.getNumberOfAdUnitsInitialised();
                    String value = finalAdUnit.getRetryAttempt() + "@" + _maxMediationBannerAdUnitController.getBannerReloadInterval() + "@" + _maxMediationBannerAdUnitController.getBannerRefreshInterval();
                    String extraInfo = getCPMDataForAllAdUnits();
                    String uuid = finalAdUnit.getAdUnitId() + "@" + finalAdUnit.getName();
                    _maxMediationProvider.sendAdTracking("multiple_banners", "request", data, value, extraInfo, uuid);
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
            maxMediationBannerController.setPlacement(finalAdUnit.getName());
            Log.d("WordBliss", "mediation log: max: multiple banners: load call for "+maxMediationBannerController.getAdUnitId()+" "+adUnitId);
            if (_maxMediationBannerAdUnitController.isMultipleBannerCachingOn()) {
                // For example, with threshold 3 and one unit loaded, only the ceiling is pushed;
                // with three loaded and no retry, only the floor is pushed. An empty value in the
                // chosen case pushes nothing.
                int numLoadAdUnits = getNumberOfLoadedAdUnits();
                Log.d("WordBliss", "mediation log: max: multiple banners: call to set price data: "+numLoadAdUnits
                +" "+_maxMediationBannerAdUnitController.getBannerThreshold()+" "+isRetry+" "+cpmFloorValueToSet+" "+cpmCeilValueToSet);
                // below the threshold or on retry a ceiling is set, otherwise a floor
                if (numLoadAdUnits < _maxMediationBannerAdUnitController.getBannerThreshold() || isRetry) {
                    if (!cpmCeilValueToSet.equals("")) {
                        _maxMediationBannerAdUnitController.setDynamicBidForAdView(maxMediationBannerController, cpmCeilValueToSet, "");
                    }
                } else {
                    if (!cpmFloorValueToSet.equals("")) {
                        _maxMediationBannerAdUnitController.setDynamicBidForAdView(maxMediationBannerController, "", cpmFloorValueToSet);
                    }
                }
            }
            // With Amazon banners enabled and initialised, the request goes through
            // getAmazonBannerBids instead of loadAd.
            if (_maxMediationProvider.maxMediationAPS.isAmazonBannerAdsEnabled() && _maxMediationProvider.maxMediationAPS.getInitDone()) {
                _maxMediationProvider.maxMediationAPSBanners.getAmazonBannerBids(maxMediationBannerController);
            } else {
                maxMediationBannerController.loadAd();
            }
            Log.d("WordBliss", "mediation log: max: multiple banners: request banner");
            // A unit loaded in the background stays hidden until showPlacement makes it visible.
            if (!shouldShow) {
                maxMediationBannerController.setVisibility(View.GONE);
            }
            maxMediationBannerController.stopAutoRefresh();
        });
        return true;
    }

    /**
     * Stored only for the ecpm tracking string built in onLoaded.
     */
    public void newCPMCeilAfterBannerImpressionReceived(String cpmCeil) {
        cpmCeilPostImpression = cpmCeil;
    }

    /**
     * Sends click tracking with the creative id, the network name, and
     * id@networkPlacement@waterfall, then passes the unit to Mediation.updateForAdClick; callbacks
     * for unknown units are ignored.
     */
    public void onAdClicked(MaxAd maxAd) {
        Log.d("WordBliss", "mediation log: max: multiple banners: onAdClicked");
        if (maxAd == null) {
            return;
        }
        AdUnit adUnit = _maxMediationBannerAdUnitController.getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: onAdClicked: adUnit is null " + maxAd.getAdUnitId());
            return;
        }
        String waterfallName = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@" + maxAd.getWaterfall().getName();
        _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnit, "click", maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), waterfallName);
        Mediation.mediation.updateForAdClick(adUnit);
    }

    public void onAdCollapsed(MaxAd maxAd) {
        Log.d("WordBliss", "mediation log: max: multiple banners: banner collapsed");
    }

    /**
     * Reports view_fail for the unit with the error text cut to at most 50 characters; callbacks
     * for unknown units are ignored.
     */
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        if (maxAd == null) {
            return;
        }
        AdUnit adUnit = _maxMediationBannerAdUnitController.getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: onAdDisplayFailed: adUnit is null " + maxAd.getAdUnitId());
            return;
        }
        String errorText = maxError.toString();
        _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnit, "view_fail", ""+errorText.substring(0, Math.min(50, errorText.length())), "");
    }

    public void onAdExpanded(MaxAd maxAd) {
        Log.d("WordBliss", "mediation log: max: multiple banners: banner expanded");
    }

    /**
     * Marks the unit as neither loading nor loaded, reports the failure to the provider and to
     * tracking, and schedules a retry when multiple-banner caching is on. The waterfall name is
     * just "id@" when the error has no waterfall, and the error text is cut to 50 characters.
     */
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        Log.d("WordBliss", "mediation log: max: multiple banners: banner failed, " + maxError.toString() + " - " + adUnitId);
        AdUnit adUnit;

        adUnit = _maxMediationBannerAdUnitController.getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: onAdLoadFailed: adUnit is null " + adUnitId);
            return;
        }

        adUnit.setLoadInProgress(false);
        adUnit.setLoaded(false);
        _maxMediationBannerAdUnitController.updateNameToAdUnitMap(adUnit.getName(), adUnit);
        _maxMediationProvider.updatePlacementLoadStatus(false, adUnit);
        String waterfallName = adUnit.getAdUnitId() + "@";
        if (maxError.getWaterfall() != null) {
            waterfallName = waterfallName + maxError.getWaterfall().getName();
        }
        String errorText = maxError.toString();
        _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnit, "load_fail", "" + adUnit.getAdTimeToLoad(),
                errorText.substring(0, Math.min(50, errorText.length())), waterfallName);
        String eventName = "ad_tracking_max" + "-" + adUnit.getTrackP() + "-" + "load_fail";
        Track.trackCounter("exception", "", maxError.toString(), eventName, "", "", "", "", "");
        if (_maxMediationBannerAdUnitController.isMultipleBannerCachingOn()) {
            // The retry counter counts consecutive failures and is reset by onLoaded.
            adUnit.incRetryAttempt();
            _maxMediationBannerAdUnitController.updateNameToAdUnitMap(adUnit.getName(), adUnit);
            // exponential backoff, capped at 2^6 seconds
            long delayMilli = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));
            // The retry passes isRetry true so load pushes the ceiling rather than the floor. For
            // example, retry attempt 1 waits 2000 ms, attempt 3 waits 8000 ms, and attempt 9 waits
            // 64000 ms.
            new Handler().postDelayed(() -> load(adUnitId, true), delayMilli);
        }
    }

    /**
     * Records a successful load: it converts revenue to a CPM, marks the unit loaded, resets its
     * retries and tells the provider. While banners are wanted, it lets checkAndShowPlacement
     * decide whether this unit replaces the current one, then sends load and load_status tracking.
     */
    public void onLoaded(MaxAd maxAd) {
        if (maxAd == null) {
            return;
        }
        // Revenue times 1000 gives the CPM, rounded to six decimals; for example, 0.0015 becomes
        // 1.5. Locale.US keeps a dot as the decimal separator so Double.parseDouble accepts the
        // string on any device locale.
        double revenue = Double.parseDouble(new Formatter(Locale.US).format("%.6f", maxAd.getRevenue() * 1000).toString());
        Log.d("WordBliss", "mediation log: max: multiple banners: onLoaded: id "+maxAd.getAdUnitId()+", network "+maxAd.getNetworkName()+" revenue "+revenue);
        AdUnit adUnit = _maxMediationBannerAdUnitController.getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: onLoaded: adUnit is null "+maxAd.getAdUnitId());
            return;
        }
        // Two-decimal CPM used only in the feature tracking value, for example "1.50".
        String revenueStr = String.format(Locale.US, "%.2f", maxAd.getRevenue() * 1000);
        if (_maxMediationBannerAdUnitController.shouldFireTrackingForFeature()) {
            try {
                String data = _maxMediationMultipleBanners.getNumberOfLoadedAdUnits() + "@" +
                        getNumberOfAdUnitsInitialised();
                String value = revenueStr + "@" + _maxMediationBannerAdUnitController.getBannerReloadInterval() + "@" + adUnit.getRetryAttempt();
                String extraInfo = _maxMediationMultipleBanners.getCPMDataForAllAdUnits();
                String uuid = adUnit.getAdUnitId() + "@" + adUnit.getName();
                _maxMediationProvider.sendAdTracking("multiple_banners", "load",
                        data, value, extraInfo, uuid);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
        double cpm = Double.parseDouble(new Formatter(Locale.US).format("%.6f", maxAd.getRevenue() * 1000).toString());
        adUnit.setCpm(cpm);
        adUnit.setLoadInProgress(false);
        adUnit.setLoaded(true);
        adUnit.resetRetryAttempt();
        _maxMediationBannerAdUnitController.updateNameToAdUnitMap(adUnit.getName(), adUnit);
        _maxMediationProvider.updatePlacementLoadStatus(true, adUnit);
        // Loaded state and CPM are written to the map before this call because
        // checkAndShowPlacement picks by loaded CPM.
        if (shouldShow) {
            checkAndShowPlacement(adUnit, Mediation.mediation.getScreen(), Mediation.mediation.getPuzzleInfo());
        }
        String ecpmValue = maxAd.getNetworkName() + "@";
        try {
            Formatter formatter = new Formatter(Locale.US);
            if (!adUnit.getCpmCeil().equals("") && !adUnit.getCpmFloor().equals("") && !cpmCeilPostImpression.equals("")) {
                formatter.format("%.6f", Double.parseDouble(adUnit.getCpmCeil()));
                ecpmValue = ecpmValue + formatter+",";
                formatter.close();
                formatter = new Formatter(Locale.US);
                formatter.format("%.6f", Double.parseDouble(adUnit.getCpmFloor()));
                ecpmValue = ecpmValue + formatter+",";
                formatter.close();
                formatter = new Formatter(Locale.US);
                formatter.format("%.6f", Double.parseDouble(cpmCeilPostImpression));
                ecpmValue = ecpmValue + formatter+",";
                formatter.close();
            }
            formatter = new Formatter(Locale.US);
            formatter.format("%.6f", maxAd.getRevenue());
            ecpmValue = ecpmValue + formatter.toString();
            formatter.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        Log.d("WordBliss", "mediation log: max: multiple banners: load tracking genus field " + ecpmValue+
        " "+adUnit.getCpmCeil()+" "+cpmCeilPostImpression);
        String waterfallName = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@" + maxAd.getWaterfall().getName();
        // Tracked as timeToLoad@timeFromLastLoad@requestCount; setLastLoadTime is called only
        // after this value has been read.
        String loadTime = adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();
        _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnit, "load", loadTime, ecpmValue, waterfallName);
        _maxMediationProvider.sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), waterfallName);
        adUnit.setLastLoadTime();
        _maxMediationBannerAdUnitController.updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }

    public void setMultipleBannersCachingData(MethodCall call) {
        _maxMediationBannerAdUnitController.setMultipleBannersCachingData(call);
    }

    public void setShouldShowFlutterBanner(boolean shouldShow) {
        shouldShowFlutterBanner = shouldShow;
    }

    public void setShouldShowPlacement(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    /**
     * Does nothing until the Flutter view exists. Unlike pooled banners, showing turns SDK auto
     * refresh on and hiding turns it off.
     */
    public void showOrHideFlutterBanner(Activity activity, boolean shouldShow) {
        if (null != flutterBannerView) {
            if (shouldShow) {
                activity.runOnUiThread(() -> {
                    Log.d("WordBliss", "mediation log: max: multiple banners: Flutter showing banner");
                    flutterBannerView.setVisibility(View.VISIBLE);
                    flutterBannerView.startAutoRefresh();
                });
            } else {
                activity.runOnUiThread(() -> {
                    Log.d("WordBliss", "mediation log: max: multiple banners: Flutter hiding banner");
                    flutterBannerView.setVisibility(View.GONE);
                    flutterBannerView.stopAutoRefresh();
                });
            }
        }
    }

    /**
     * Applies the MULTIPLE_BANNER config, a JSON string mapping banner_N names to ad unit ids. A
     * "null" or empty string resets the caching status instead. Existing units are re-pointed to
     * the new id and loaded; new ones are initialised through the controller, and banner_0 is
     * flagged as the Flutter unit. JSON errors are logged and stop processing.
     */
    public void updateAdUnit(JSONObject dunmax_Data) {
        Log.d("WordBliss", "mediation log: max: multiple banners: updateAdUnits " + dunmax_Data);
        // Without the key the current units and caching status stay as they are.
        if (!dunmax_Data.has("MULTIPLE_BANNER")) return;

        try {
            String multipleBannerObj = dunmax_Data.getString("MULTIPLE_BANNER");
            if (multipleBannerObj.equals("null") || multipleBannerObj.equals("")) {
                Log.d("WordBliss", "mediation log: max: multiple banners: null config received: "+multipleBannerObj.equals("null") +
                        " "+multipleBannerObj.equals(""));
                _maxMediationBannerAdUnitController.resetMultipleBannerCachingStatus();
                return;
            }
            JSONObject jsonObject = new JSONObject(multipleBannerObj);
            Log.d("WordBliss", "mediation log: multiple banners: updateAdUnits object: " + jsonObject);
            AdUnit adUnit;
            String adNetworkName;
            String adUnitName;
            // walk banner_0, banner_1, ... until a name is missing from the config
            for (int adUnitIdx = 0;; ++adUnitIdx) {
                adUnitName = "BANNER".toLowerCase() + "_" + adUnitIdx;
                adUnit = _maxMediationBannerAdUnitController.getAdUnitForName(adUnitName);
                String adUnitId;
                if (jsonObject.has(adUnitName)) {
                    adUnitId = jsonObject.getString(adUnitName);
                } else {
                    return;
                }
                if (adUnit != null) {
                    adUnit.setAdUnitId(adUnitId);
                    _maxMediationBannerAdUnitController.updateNameToAdUnitMap(adUnitName, adUnit);
                    // load refuses when the unit is still flagged loaded, so a re-pointed unit
                    // keeps its old ad until that ad is shown.
                    load(adUnit.getAdUnitId(), false);
                } else {
                    adNetworkName = "BANNER".toLowerCase() + "_" + "0";
                    boolean isFlutter = false;
                    if (adUnitName.equals(adNetworkName)) {
                        isFlutter = true;
                    }
                    _maxMediationBannerAdUnitController.initialiseAdUnit(Mediation.mediation.getMActivity(), adUnitName, adUnitId, isFlutter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Analytics.logException(e);
        }

    }
}
