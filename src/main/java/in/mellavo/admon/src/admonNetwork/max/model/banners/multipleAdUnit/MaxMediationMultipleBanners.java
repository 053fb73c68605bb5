/*
 * Runs several cached AppLovin MAX banner views for one banner slot and shows whichever loaded one
 * has the highest CPM. updateAdUnit reads the config, then initialises or loads units named
 * banner_0, banner_1 and so on. onLoaded records each unit's CPM and calls checkAndShowBanner
 * while shouldShow is set. That method hides the view in use, shows the best one through
 * showBanner, and queues a reload and a re-show after per-network intervals. The view name in use,
 * shouldShow, the last show time and the bid strings are shared between these paths, the delayed
 * handlers and the MAX callbacks. A separate single view serves Flutter screens through
 * addBannerToFlutterView and showOrHideFlutterBanner.
 */
package in.mellavo.admon.src.admonNetwork.max.model.banners.multipleAdUnit;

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
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitBanner;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.admon.src.supplemental.MediationUtil;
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
     * The only instance, created on the first getMaxMediationMultipleBannersInstance call.
     */
    private static MaxMediationMultipleBanners _maxMediationMultipleBanners;
    private final MaxAds _maxAds;
    /**
     * Holds the MaxAdView for each ad unit, the per-network reload and refresh intervals, the
     * threshold and the bid setter; it is given this instance when built.
     */
    private final MaxMediationBannerAdUnitController _maxMediationBannerAdUnitController;
    /**
     * True while the game wants a banner on screen. checkAndShowBanner and setShouldShowBanner set
     * it, and hideBanner clears it. The delayed re-show, the not-shown retry and load's visibility
     * step read it when they run, not when they are queued.
     */
    private boolean shouldShow = false;
    /**
     * Set with shouldShow in checkAndShowBanner and cleared in hideBanner; only read through
     * getShowingBanner.
     */
    private boolean showingBanner = false;
    /**
     * Name of the unit whose view was last made visible, or empty once hideBanner runs.
     * checkAndShowBanner takes empty to mean nothing needs hiding first. It is written inside
     * showBanner's UI-thread task, so it keeps the old name until that task runs.
     */
    private String adUnitNameInView = "";
    /**
     * Time of the latest show attempt from MediationUtil.getCurrentTimestamp; checkAndShowBanner
     * adds the refresh interval to it to tell whether the banner in view still has its turn.
     */
    private long _bannerShownAt = 0L;
    /**
     * Time of the latest successful load; only sent in tracking.
     */
    private long _bannerLoadAt = 0L;
    /**
     * Ceiling and floor from handlePriceCeilingUpdates; an empty string means no bid of that kind
     * is applied on load.
     */
    private String cpmCeilValueToSet = "";
    private String cpmFloorValueToSet = "";
    /**
     * Average CPM passed with every dynamic bid; a null update leaves the previous value.
     */
    private String userAvgCpm = "";
    /**
     * Goes into onLoaded's tracking fields only when the unit's own ceiling and floor are also
     * non-empty.
     */
    private String cpmCeilPostImpression = "";
    /**
     * showBanner sends a view event only when the current screen differs from the one stored here.
     */
    private String bannerShownScreen = ""; //tracked now for screen change tracking
    /**
     * Flipped to true once, on the first configured unit in updateAdUnit.
     */
    private boolean isFirstLoadRequestSent = false;
    /**
     * Refresh interval for the network of the banner last shown. It is 0 until the first show, so
     * the in-turn branch of checkAndShowBanner cannot hold before then.
     */
    private int _lastShownBannerRefreshInterval = 0;
    /**
     * View used only on the Flutter path; the controller does not hold it.
     */
    private MaxAdView flutterBannerView;

    /**
     * Private so instances come only from the static accessor; the controller gets this instance
     * to call back into it.
     */
    private MaxMediationMultipleBanners(MaxAds maxAds) {
        _maxAds = maxAds;
        _maxMediationBannerAdUnitController = new MaxMediationBannerAdUnitController(this, _maxAds);
    }

    /**
     * Builds the Flutter view for the given unit. Any earlier one is detached from its parent and
     * destroyed first, so at most one Flutter banner sits in the content view.
     */
    private void createFlutterBannerView(Activity activity, AdUnit adUnit) {
        if (flutterBannerView != null) {
            if (flutterBannerView.getParent() != null) {
                ((ViewGroup) flutterBannerView.getParent()).removeView(flutterBannerView);
            }
            flutterBannerView.destroy();
        }

        // Created with the unit's id, so load and revenue callbacks for this view carry that id.
        flutterBannerView = new MaxAdView(adUnit.getAdUnitId(), activity);
        GameSpecific.setFlutterBannerBackgroundColor(flutterBannerView);

        //for AppLovin Adaptive Banners, use MaxAdFormat.BANNER.getAdaptiveSize(activity) to determine dimensions the Banner should adapt to.
        flutterBannerView.setExtraParameter("adaptive_banner", "true");

        // The adaptive banner height comes in dp and is turned into pixels because LayoutParams
        // take pixels; width fills the parent.
        int height = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());

        //NOTE: LAYOUT ORDER in FRAMELAYOUT MATTERS. Whatever shouldn't be hidden or should be final stays at front,
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);

        // Gravity follows the game's top or bottom setting, unlike changeBannerPosition, which
        // also checks the force-to-bottom flag.
        if (AdsGameSpecific.getIsBannerAtTop()) {
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = Gravity.BOTTOM;
        }

        flutterBannerView.setLayoutParams(params);
        // The view is attached to the activity's content root rather than the game frame layout.
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        rootView.addView(flutterBannerView);

        // The placement is the unit name, so reports for this view are keyed by banner_0.
        flutterBannerView.setPlacement(adUnit.getName());
        // One MaxAds object receives the revenue, ad view and review callbacks for this view.
        flutterBannerView.setRevenueListener(_maxAds);

        //NOTE: need MaxAdViewAdListener, MaxAdRevenueListener, MaxAdReviewListener for FlutterBN
        flutterBannerView.setListener(_maxAds);
        flutterBannerView.setAdReviewListener(_maxAds);
    }

    /**
     * Returns the id of the loaded unit with the strictly highest CPM. highestCpm starts at 0, so
     * a unit with CPM 0 is never picked; with no loaded unit, or none above 0, the result is "".
     * Ties keep the first unit met in HashMap order. Example: banner_0 loaded at 1.2 and banner_1
     * at 0.8 gives banner_0's id.
     */
    private String getAdUnitIdWithBestLoadedCpm() {
        double highestCpm = 0.0;
        String adUnitIdWithBestCpm = "";

        for (Map.Entry<String, AdUnitBanner> entry : getAdUnitsMap().entrySet()) {

            AdUnit adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded()) {
                if (highestCpm < adUnit.getCpm()) {
                    highestCpm = adUnit.getCpm();
                    adUnitIdWithBestCpm = adUnit.getAdUnitId();
                }

                Log.d("WordBliss", "mediation log: max: multiple banners: getAdUnitIdWithBestLoadedCpm: " + adUnit.getName() + " " + adUnit.getCpm());
            }
        }
        return adUnitIdWithBestCpm;
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their
     * argument.
     */
    public static MaxMediationMultipleBanners getMaxMediationMultipleBannersInstance(MaxAds maxAds) {
        if (_maxMediationMultipleBanners == null) {
            _maxMediationMultipleBanners = new MaxMediationMultipleBanners(maxAds);
        }
        return _maxMediationMultipleBanners;
    }

    /**
     * Runs after every successful load. When the load-fail-retry feature is on, it waits the
     * configured number of seconds. If a banner is still wanted then, it calls load on every unit
     * not already loading and sends one tracking event naming them. load itself turns away units
     * that are already loaded or have a reload queued.
     */
    private void scheduleBannerNotShownRetryCall() {

        if (_maxAds.getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().isFeatureEnabled()) {
            final int timeDelayToWaitBeforeRequesting = _maxAds.getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().getBannerLoadFailRetryRuntime().bannerNotShownRetryDelay;

            // The delay is configured in seconds; for example, 30 becomes 30000 ms for
            // postDelayed.
            long delayTime = TimeUnit.SECONDS.toMillis(timeDelayToWaitBeforeRequesting);

            //firing new banner requests after the configured delay if the banner should still be shown
            new Handler().postDelayed(() -> {
                // Checked when the timer fires, because hideBanner may have run during the delay.
                if (!shouldShow) {
                    return;
                }

                StringBuilder adUnitIdWithLoadProgress = new StringBuilder();

                for (Map.Entry<String, AdUnitBanner> entry : getAdUnitsMap().entrySet()) {

                    AdUnit adUnit = entry.getValue();
                    if (adUnit != null && !adUnit.getLoadInProgress()) {
                        //load all adUnits pending
                        load(adUnit.getAdUnitId(), true, "loaded_not_shown_request");
                        // Each id is followed by '@', so the string builds up as "id1@id2@".
                        adUnitIdWithLoadProgress.append(adUnit.getAdUnitId()).append("@");
                    }
                }

                //removing last @
                if (adUnitIdWithLoadProgress.length() > 0 && adUnitIdWithLoadProgress.charAt(adUnitIdWithLoadProgress.length() - 1) == '@') {
                    // Drops the trailing '@', for example "id1@id2@" becomes "id1@id2".
                    adUnitIdWithLoadProgress.deleteCharAt(adUnitIdWithLoadProgress.length() - 1);
                }

                // Fields are last-load-time@last-show-time and loaded@initialised counts, plus the
                // ids just requested.
                _maxAds.sendAdTracking("banner", "not_shown_retry", _bannerLoadAt + "@" + _bannerShownAt, getNumberOfLoadedAdUnits() + "@" + getNumberOfAdUnitsInitialised(),
                        adUnitIdWithLoadProgress.toString(), "");
            }, delayTime);
        }
    }

    /**
     * Makes a unit's cached view visible and uses up its load. It returns false without showing
     * when the unit is unknown, still loading or has no view. When the unit is not loaded, it
     * starts a load and returns false; that load's onLoaded can show it later.
     */
    private boolean showBanner(String adUnitId) {
        Log.d("WordBliss", "mediation log: max: multiple banners: coming here to show banner ad for " + adUnitId);

        AdUnitBanner adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: adUnit is null for " + adUnitId);
            return false;
        }

        // A view still waiting for its ad is not shown.
        if (adUnit.getLoadInProgress()) {
            Log.d("WordBliss", "mediation log: max: multiple banners: load already in progress " + adUnitId);
            return false;
        }

        MaxAdView maxAdView = _maxMediationBannerAdUnitController.getAdViewForAdUnitId(adUnitId);

        if (maxAdView == null) {

            // A failure in this counter is logged and does not change the result.
            try {//Track all banner requests with null banner view data
                Track.trackCounter("ad_tracking_debug", "BANNER", "null_value_tracking", "", adUnitId, "adObj_null", "", "", "");
            } catch (Exception ex) {
                Analytics.logException(ex);
            }

            Log.d("WordBliss", "mediation log: max: multiple banners: banner view is null " + adUnitId);
            return false;
        }

        // Repositioning runs before the loaded check, so the view is moved even when this call
        // ends up only starting a load.
        if (AdsGameSpecific.shouldChangeBannerPosition()) {
            changeBannerPosition(maxAdView);
        }

        // The reason force_retry_request marks this load, which is not a retry, so load picks a
        // bid by the usual threshold rule.
        if (!adUnit.getLoaded()) {
            load(adUnitId, false, "force_retry_request");
            return false;
        }

        // Visibility and the in-view name change on the UI thread. The CPM and loaded flag below
        // are cleared right away on the calling thread, before this task runs.
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {//CONFIRM:UI thread - confirm and verify

            adUnitNameInView = adUnit.getName();

            String networkServed = adUnit.getNetworkServed();
            if (networkServed != null && networkServed.toLowerCase().contains("ps custom network 2".toLowerCase(Locale.US))) {
                ExternalCustomAdapterController.getInstance().sendBannerShowCall();
            }

            maxAdView.setVisibility(View.VISIBLE);
            Mediation.getInstance().getMediationBannerHandler().sendShowStatusTracking(true);

            // Auto-refresh is stopped on every shown view because reloads and re-shows are timed
            // by checkAndShowBanner.
            maxAdView.stopAutoRefresh();
        });

        adUnit.getCpm();//NOTE: need to clear the CPM value at show
        // With CPM 0 and loaded false, the best-CPM scan skips this unit until onLoaded sets new
        // values.
        adUnit.setCpm(0);
        adUnit.setLoaded(false);

        // The changed unit is written back to the model's name map, as after every state change in
        // this class.
        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

        String oldScreenName = bannerShownScreen;
        bannerShownScreen = Mediation.getInstance().getScreen();

        // Repeated refreshes on one screen send no view event. The first show after a screen
        // change sends one, with online status and load time, and resets the game view request
        // time.
        if (!oldScreenName.equals(Mediation.getInstance().getScreen())) {
            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "view", PSUtil.isOnline() + "", String.valueOf(adUnit.getAdTimeToLoad()));
            Mediation.getInstance().getBannerAdModel().setGameViewRequestTime();
        }

        return true;
    }

    /**
     * Call is made when flutter is first moving to game screen in NGWS games.
     * Need to initialize and set a background at MaxAdView
     *
     * @param currentActivity MainActivity with which Fluter is running
     */
    public void addBannerToFlutterView(Activity currentActivity) {
        //NOTE: this function is tightly coupled with PS Flutter Package

        AdUnitBanner adUnit = getAdUnitsMap().get("BANNER".toLowerCase() + "_0");
        // Only the default unit banner_0 backs the Flutter view; without it nothing is created or
        // requested.
        if (adUnit == null) {
            return;
        }

        createFlutterBannerView(currentActivity, adUnit);

        // Prepares request data the way load does, but sets no load-in-progress flag and skips the
        // loaded, scheduled and in-progress checks.
        adUnit.updateDataBeforeRequest("initial_request");
        adUnit.setAdRequestTime();
        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

        // A bid is set only when a ceiling is known, and then ceiling and floor are passed
        // together.
        if (!cpmCeilValueToSet.equals("")) {
            _maxMediationBannerAdUnitController.setDynamicBidForAdView(flutterBannerView, cpmCeilValueToSet, cpmFloorValueToSet, userAvgCpm);
        }

        Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();

        // The custom adapter controller can turn off precaching for banners through a MAX extra
        // parameter before loading.
        if (CustomAdapterController.getInstance().shouldDisableSequentialLoadingForInternalFlowLogic("banner")) {
            Log.d("admon", "mediation log: max: customAdapter: turning off sequential loading for BN");
            flutterBannerView.setExtraParameter("disable_precache", "true");
        }

        ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.getAdUnitId(), "banner");

        // When APS banner bids are enabled and initialised the view goes through the APS bid call;
        // otherwise it loads at once.
        if (_maxAds.maxMediationAPS.isAmazonBannerAdsEnabled() && _maxAds.maxMediationAPS.getInitDone()) {
            _maxAds.maxMediationAPSBanners.getAmazonBannerBids(flutterBannerView);
        } else {
            flutterBannerView.loadAd();
        }

        //TRACKING: dont need any conditional requset tracking like reqiest fail etc, on initial init.
        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "request", adUnit.getRequestCount() + "", "");
        // The request is reported to the unified tracker with the initial_request reason.
        Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, "initial_request");
    }

    /**
     * When the view has a parent, it moves into a new RelativeLayout in the game frame layout, and
     * the old one is removed once empty. Height is fixed at 50 dp, and the banner is at the top
     * only when set to the top and not forced to the bottom.
     */
    public void changeBannerPosition(MaxAdView maxAdView) {

        // Layout changes are posted to the activity's UI thread, so the move happens after this
        // method returns.
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {

            // Each call builds a new wrapper layout for the banner.
            final RelativeLayout myParentLayout = new RelativeLayout(Mediation.getInstance().getMActivity());
            final RelativeLayout.LayoutParams rlParams;

            FrameLayout frameLayout = AdsGameSpecific.getFrameLayout();
            //if any width, keep fill parent, else change it when needed
            rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, Mediation.getInstance().getMActivity().getResources().getDisplayMetrics()));
            // Example: top set and force-bottom set gives ALIGN_PARENT_BOTTOM; top set alone gives
            // ALIGN_PARENT_TOP.
            if (AdsGameSpecific.getIsBannerAtTop() && !AdsGameSpecific.shouldDisplayBannerAtBottom()) {
                rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            // Centred horizontally inside the full-width, 50 dp tall wrapper.
            rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            //Moving maxAdView from its current parent into the new layout.
            if (maxAdView != null && maxAdView.getParent() != null) {

                // The view moves only when it is attached; a null or detached view leaves the new
                // wrapper unused.
                ViewGroup oldParent = (ViewGroup) maxAdView.getParent();
                oldParent.removeView(maxAdView);
                // The old parent is dropped from the game frame only when it is a RelativeLayout
                // placed directly in that frame and left with no children, which is the shape of a
                // wrapper from an earlier call. This keeps empty wrappers from piling up.
                if (oldParent instanceof RelativeLayout && oldParent.getParent() == frameLayout && oldParent.getChildCount() == 0) {
                    frameLayout.removeView(oldParent);
                }
                frameLayout.addView(myParentLayout);
                // The view joins the wrapper with the top or bottom rule built above.
                myParentLayout.addView(maxAdView, rlParams);
            }
        });
    }

    /**
     * Chooses a banner, shows it and queues the next cycle. It returns false when no app activity
     * is up, no usable unit is found, another unit's turn is still running, or showBanner fails. A
     * call with no unit while a banner is already wanted returns true at once unless told to skip
     * that check.
     */
    public boolean checkAndShowBanner(AdUnit adunit, boolean shouldIgnoreBannerShowCheck) {
        //Only should be used by mediationBannerHandler and BannerHandler

        if (!PSUtil.isOnAnyAppActivity()) {
            return false;
        }

        // A repeat request with no unit named while a banner is already wanted does nothing, so
        // the running show cycle is not restarted.
        if (adunit == null && shouldShow && !shouldIgnoreBannerShowCheck) {
            return true;
        }

        // Flags are set before the lookup, so a unit that loads later is shown from onLoaded even
        // when this call fails.
        shouldShow = true; //taken care of inside preventing retry call but here for game specific calls
        showingBanner = true;

        Log.d("WordBliss", "mediation log: max: multiple banners: checkAndShowBanner: " + adunit);

        String adUnitIdBestCPMAdUnit = getAdUnitIdWithBestLoadedCpm();

        AdUnitBanner adUnitBestCpm = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(adUnitIdBestCPMAdUnit);

        Log.d("WordBliss", "mediation log: max: multiple banners: checkAndShowBanner: " + adunit + " " + adUnitIdBestCPMAdUnit + " " + adUnitNameInView);

        // A non-empty id with no model entry is reported as a show error. An empty id means
        // nothing is loaded, so the default banner_0 is used; showBanner then only starts a load
        // for it and returns false.
        if (adUnitBestCpm == null) {
            if (!adUnitIdBestCPMAdUnit.isEmpty()) {

                _maxAds.sendAdTracking("multiple_banners", "error_in_show", adUnitIdBestCPMAdUnit, adUnitNameInView, "", "");
                return false;
            }

            String defaultBannerAdUnitName = "BANNER".toLowerCase() + "_0"; //NOTE: using default AdUnit for tacking ease
            adUnitBestCpm = Mediation.getInstance().getBannerAdModel().getAdUnitForName(defaultBannerAdUnitName);

            if (adUnitBestCpm == null) {
                return false;
            }
        }

        AdUnitBanner bannerToShow = adUnitBestCpm;

        boolean showSuccess;

        long currentTime = MediationUtil.getCurrentTimestamp();

        if (adUnitNameInView.isEmpty()) {//NOTE: adUnitInView is set to empty if hidden

            if (!shouldShow) {//AUTO_SHOW, should check and not call if game changes state
                return false;
            }

            // The show time is set before the attempt, so a failed attempt still restarts the turn
            // window.
            _bannerShownAt = currentTime;

            showSuccess = showBanner(bannerToShow.getAdUnitId());
            Mediation.getInstance().getUnifiedTracking().bannerShow(bannerToShow);

        } else {

            // Inside the current banner's turn, a call for a different unit is refused, because
            // the visible one must be hidden first. A call for the visible unit shows that unit
            // again by name in place of the best-CPM pick. Example: shown at 100 with interval 30,
            // a call at 120 for banner_1 while banner_0 is in view returns false.
            if (adunit != null && currentTime < _bannerShownAt + _lastShownBannerRefreshInterval) {

                if (!adUnitNameInView.equals(adunit.getName())) {//hide one banner before showing other
                    return false;
                } else {

                    bannerToShow = Mediation.getInstance().getBannerAdModel().getAdUnitForName(adUnitNameInView);

                    if (bannerToShow == null) {
                        return false;
                    }

                    // Clearing the flag lets the block below queue a new re-show timer for this
                    // unit.
                    bannerToShow.setShowScheduled(false);

                    Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(bannerToShow.getName(), bannerToShow);
                }

            } else {

                // The turn is over, or no unit was named, so the view in use is hidden and its
                // auto-refresh stopped before the chosen one is shown.
                MaxAdView currentBannerView = _maxMediationBannerAdUnitController.getAdViewForAdUnitName(adUnitNameInView);

                Mediation.getInstance().getMActivity().runOnUiThread(() -> {

                    currentBannerView.setVisibility(View.GONE);
                    currentBannerView.stopAutoRefresh();
                });
            }

            //need to track CPM for the advew which is being hidden
            if (_maxMediationBannerAdUnitController.shouldFireTrackingForFeature() && bannerToShow.getCpm() != 0) {
                // CPM is rounded to 6 decimals with a US-locale Formatter so the decimal mark is
                // '.', then parsed back; for example 1.23456789 becomes 1.234568.
                try {
                    double cpm = Double.parseDouble(new Formatter(Locale.US).format("%.6f", bannerToShow.getCpm()).toString());//NOTE: showing proper cpm data

                    String trackP1 = getNumberOfLoadedAdUnits() + "@" + getNumberOfAdUnitsInitialised();
                    // Elapsed time is taken from the previous show because _bannerShownAt is only
                    // updated below.
                    String trackP2 = cpm + "@" + (MediationUtil.getCurrentTimestamp() - getLastBannerShowTime());
                    String trackGenus = getCPMDataForAllAdUnits();
                    String trackDna = bannerToShow.getAdUnitId() + "@" + bannerToShow.getName();

                    _maxAds.sendAdTracking("multiple_banners", "view_cpm", trackP1, trackP2, trackGenus, trackDna);
                } catch (Exception ex) {
                    Analytics.logException(ex);
                }
            }

            _bannerShownAt = currentTime;

            // Both branches end in showBanner, which clears the chosen unit's loaded flag and CPM
            // when it succeeds.
            showSuccess = showBanner(bannerToShow.getAdUnitId());
        }

        if (!showSuccess) {
            return false;
        }

        // Stored for the next call's turn check at the in-turn branch.
        _lastShownBannerRefreshInterval = _maxMediationBannerAdUnitController.getBannerRefreshInterval(bannerToShow.getNetworkServed());

        // At most one reload is queued per unit. The timer clears the flag and calls load with
        // reason view; showBanner has just cleared loaded, so the load goes ahead unless one is
        // already in progress. Example: a reload interval of 20 fires 20000 ms after the show.
        if (!bannerToShow.getLoadScheduled()) {

            bannerToShow.setLoadScheduled(true);
            Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(bannerToShow.getName(), bannerToShow);

            int scheduleDelay = _maxMediationBannerAdUnitController.getBannerReloadInterval(bannerToShow.getNetworkServed());
            long secondsToMilliSeconds = TimeUnit.SECONDS.toMillis(scheduleDelay);

            AdUnitBanner finalBannerToShow = bannerToShow;

            // The Handler is built inside the UI-thread task, so the timer runs on the main
            // Looper.
            Mediation.getInstance().getMActivity().runOnUiThread(() -> new Handler().postDelayed(() -> {

                finalBannerToShow.setLoadScheduled(false);
                Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(finalBannerToShow.getName(), finalBannerToShow);

                //TODO: need to confirm and verify LOAD call needs to be made
                load(finalBannerToShow.getAdUnitId(), false, "view");
            }, secondsToMilliSeconds));
        }

        // At most one re-show is queued per unit. When it fires, it runs checkAndShowBanner for
        // this unit, unless a later show has pushed _bannerShownAt forward so its turn has not
        // ended, or the banner has been hidden.
        if (!bannerToShow.getShowScheduled()) {

            bannerToShow.setShowScheduled(true);
            Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(bannerToShow.getName(), bannerToShow);

            int bannerRefreshInterval = _maxMediationBannerAdUnitController.getBannerRefreshInterval(bannerToShow.getNetworkServed());
            long secondsToMilliSeconds = TimeUnit.SECONDS.toMillis(bannerRefreshInterval);

            AdUnitBanner finalBannerToShow = bannerToShow;

            Mediation.getInstance().getMActivity().runOnUiThread(() -> new Handler().postDelayed(() -> {

                finalBannerToShow.setShowScheduled(false);
                Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(finalBannerToShow.getName(), finalBannerToShow);

                if (_bannerShownAt + bannerRefreshInterval > MediationUtil.getCurrentTimestamp() || !shouldShow) {
                    return;
                }

                // The unit is passed by name so the turn check treats this as a refresh of the
                // banner already in view.
                checkAndShowBanner(finalBannerToShow, false);

            }, secondsToMilliSeconds));
        }
        return true;
    }

    /**
     * Destroys AdUnitId and returns success/fail
     *
     * @param adUnit AdUnit object to be destroyed
     * @return a boolean describing the status.
     */
    public boolean deInitAdUnit(AdUnit adUnit) {

        // A unit that is visible or loading is kept; the check uses the name recorded at show
        // time.
        if (adUnitNameInView.equals(adUnit.getName()) || adUnit.getLoadInProgress()) {//NOTE: adUnitInView is set to empty if hidden

            Log.d("WordBliss", "mediation log: max: cait: unable to destroy banner adUnit - either loading or showing " + adUnit.getName());
            return false;
        }

        // The controller does the actual teardown and reports whether it worked.
        return _maxMediationBannerAdUnitController.deInitAdUnit(adUnit);
    }

    public boolean doesFirstLoadRequestSent() {
        // True once updateAdUnit has handled at least one configured unit.
        return isFirstLoadRequestSent;
    }

    /**
     * Gets number of the ongoing adunits.
     *
     * @return number of the ongoing adunits.
     */
    public int getAdUnitsActive() {
        // Gives the same count as getNumberOfAdUnitsInitialised.
        return _maxMediationBannerAdUnitController.getNumberOfAdUnitsInitialised();
    }

    public HashMap<String, AdUnitBanner> getAdUnitsMap() {
        // Every scan in this class reads this map fresh from the banner model, so it sees changes
        // made by other paths.
        return Mediation.getInstance().getBannerAdModel().getNameToAdUnitMap(1);
    }

    public String getCPMDataForAllAdUnits() {

        StringBuilder cpmData = new StringBuilder();

        for (Map.Entry<String, AdUnitBanner> entry : getAdUnitsMap().entrySet()) {

            AdUnit adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded()) {

                double cpm = Double.parseDouble(new Formatter(Locale.US).format("%.6f", adUnit.getCpm()).toString());//NOTE: showing proper cpm data
                cpmData.append(cpm).append("@");
            }
        }

        if (cpmData.length() > 0) {
            // Drops the final '@' that the loop leaves.
            return cpmData.substring(0, cpmData.length() - 1);
        }

        return ""; //NOTE: empty string if there is no loaded adUnit
    }

    public String getCpmCeilValueToSet() {
        return cpmCeilValueToSet;
    }

    public String getCpmFloorValueToSet() {
        return cpmFloorValueToSet;
    }

    public long getLastBannerLoadTime() {
        return _bannerLoadAt;
    }

    public long getLastBannerShowTime() {
        return _bannerShownAt;
    }

    public MaxMediationBannerAdUnitController getMaxMediationBannerAdUnitControllerInstance() {
        return _maxMediationBannerAdUnitController;
    }

    /**
     * @return number of the ongoing initialised adUnits.
     */
    public int getNumberOfAdUnitsInitialised() {
        return _maxMediationBannerAdUnitController.getNumberOfAdUnitsInitialised();
    }

    /**
     * Returns number of all the adunits that are loaded.
     *
     * @return number of the adunits that are loaded.
     */
    public int getNumberOfLoadedAdUnits() {

        // Counts units whose loaded flag is set; a unit just shown is not counted because
        // showBanner cleared its flag.
        int numberOfLoadedAdUnits = 0;

        Log.d("WordBliss", "mediation log: max: multiple banners: getNumberOfLoadedAdUnits: " + getAdUnitsMap().toString());

        for (Map.Entry<String, AdUnitBanner> entry : getAdUnitsMap().entrySet()) {

            AdUnit adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded()) {
                numberOfLoadedAdUnits++;
            }
        }

        return numberOfLoadedAdUnits;
    }

    public boolean getShouldShowBanner() {
        return shouldShow;
    }

    /**
     * Returns status of banner show call.
     *
     * @return a boolean describing the status.
     */
    public boolean getShowingBanner() {
        return showingBanner;
    }

    /**
     * Returns total number of AdUnit allowed.
     *
     * @return total number of AdUnit allowed.
     */
    public int getTotalAdUnitsAllowedInSession() {
        return _maxMediationBannerAdUnitController.getTotalAdUnitsAllowedInSession();
    }

    /**
     * Updates to the bid price provided by BID call with which banner should be created.
     *
     * @param cpmCeil        cpmCeil from BID.
     * @param cpmFloor       cpmFloor from BID.
     * @param userAvgCpmLife userAvg life CPM.
     */
    public void handlePriceCeilingUpdates(String cpmCeil, String cpmFloor, String userAvgCpmLife) {
        // Ceiling and floor are replaced on every call and take effect on the next load or Flutter
        // request.
        cpmCeilValueToSet = cpmCeil;
        cpmFloorValueToSet = cpmFloor;

        // A null average keeps the earlier value instead of clearing it.
        if (userAvgCpmLife != null) {
            userAvgCpm = userAvgCpmLife;
        }
    }

    /**
     * Clears shouldShow and showingBanner before any lookup, so queued re-shows and retries stand
     * down even when this returns false. It returns false when no unit is in view (an empty name
     * finds none) or the unit has no view.
     */
    public boolean hideBanner() {
        Log.d("WordBliss", "mediation log: max: multiple banners: coming here to hide banner ad " + adUnitNameInView);

        shouldShow = false;
        showingBanner = false;

        AdUnitBanner adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForName(adUnitNameInView);
        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: hideBanner adUnit is null for " + adUnitNameInView);
            return false;
        }

        MaxAdView maxAdView = _maxMediationBannerAdUnitController.getAdViewForAdUnitId(adUnit.getAdUnitId());

        if (maxAdView == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: banner view is null " + adUnit.getAdUnitId());
            return false;
        }

        // Cleared on the calling thread before the UI task runs, so a checkAndShowBanner call
        // right after this takes the nothing-in-view branch.
        adUnitNameInView = ""; //NOTE: need to keep this to identify if banner is hidden

        Mediation.getInstance().getMActivity().runOnUiThread(() -> {//CONFIRM:UI thread - confirm and verify

            maxAdView.setVisibility(View.GONE);
            maxAdView.stopAutoRefresh();
        });

        // Hide tracking and the hide time are recorded only when a view was found to hide.
        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "hidden", "", "", adUnit.getAdUnitId());
        Mediation.getInstance().getUnifiedTracking().bannerHidden(adUnit);
        adUnit.setLastHideRequestTime();

        return true;
    }

    /**
     * Tracks banner init.
     */
    public void init() {
        // Only sends a banner init counter tagged with the MAX mediation constant; no view or unit
        // is created here.
        Track.trackCounter("ad_tracking_max", "banner_init", MediationConstants.AD_MEDIATION_MAX, "", "", "", "", "", "");
    }


    /**
     * Returns true at the first unit with its loaded flag set.
     */
    public boolean isAnyBannerAvailable() {

        for (Map.Entry<String, AdUnitBanner> entry : getAdUnitsMap().entrySet()) {

            AdUnit adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoaded()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true at the first unit with a load in progress.
     */
    public boolean isAnyBannerLoadInProgress() {

        for (Map.Entry<String, AdUnitBanner> entry : getAdUnitsMap().entrySet()) {

            AdUnit adUnit = entry.getValue();
            if (adUnit != null && adUnit.getLoadInProgress()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get feature status of multiple banner caching
     *
     * @return a boolean describing feature status
     */
    public boolean isMultipleBannerCachingOn() {
        // The controller owns the caching flag; the load and load-fail paths here read it to
        // choose bids and retries.
        return _maxMediationBannerAdUnitController.isMultipleBannerCachingOn();
    }

    /**
     * Load request
     *
     * @param adUnitId         AdUnit Id to load
     * @param isRetryRequest   Should this execute in retry scenario
     * @param reasonForLoading Reason for request - "view", "initial_request"
     */
    public boolean load(String adUnitId, boolean isRetryRequest, String reasonForLoading) {
        // Posts a load for one unit to the UI thread and returns true. It returns false for an
        // unknown unit, a missing view, a queued reload, a loaded unit or a load in progress. An
        // empty id means the default banner_0.
        Log.d("WordBliss", "mediation log: max: multiple banners: calling to load banner");

        AdUnitBanner adUnit = adUnitId.isEmpty() ? Mediation.getInstance().getBannerAdModel().getAdUnitForName("BANNER".toLowerCase() + "_0") : Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: banner adUnit is null for " + adUnitId);
            return false;
        }

        MaxAdView maxAdView = _maxMediationBannerAdUnitController.getAdViewForAdUnitId(adUnit.getAdUnitId());

        // A unit without a view is reported as request_fail, and no request is made.
        if (maxAdView == null) {
            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "request_fail", "", "");
            Log.d("WordBliss", "mediation log: max: multiple banners: maxAdView is null, so not loading");
            return false;
        }

        // The queued reload timer clears this flag and calls load itself, so the unit is requested
        // then.
        if (adUnit.getLoadScheduled()) {
            Log.d("WordBliss", "mediation log: max: multiple banners: load is already scheduled " + adUnitId);
            return false; //will retry when next call is made
        }

        if (adUnit.getLoaded()) {
            Log.d("WordBliss", "mediation log: max: multiple banners: banner is already loaded, so not loading");
            return false;
        }

        if (adUnit.getLoadInProgress()) {
            Log.d("WordBliss", "mediation log: max: multiple banners: banner load already in progress");
            return false;
        }

        Mediation.getInstance().getMActivity().runOnUiThread(() -> {//CONFIRM:UI thread - confirm and verify

            adUnit.updateDataBeforeRequest(reasonForLoading);
            adUnit.setAdRequestTime();
            adUnit.setLoadInProgress(true);//NOTE: setting load in progress before actual request is required

            Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "request", adUnit.getRequestCount() + "", "");
            Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, reasonForLoading);

            if (_maxMediationBannerAdUnitController.shouldFireTrackingForFeature()) {

                try {//Tracking

                    // Tracking fields: loaded@initialised counts, retry attempt@reload
                    // interval@refresh interval, every loaded CPM, and id@name.
                    String trackP1 = getNumberOfLoadedAdUnits() + "@" + _maxMediationBannerAdUnitController.getNumberOfAdUnitsInitialised();
                    String trackP2 = adUnit.getRetryAttempt() + "@" + _maxMediationBannerAdUnitController.getBannerReloadInterval(adUnit.getNetworkServed()) + "@" + _maxMediationBannerAdUnitController.getBannerRefreshInterval(adUnit.getNetworkServed());
                    String trackGenus = getCPMDataForAllAdUnits();
                    String trackDna = adUnit.getAdUnitId() + "@" + adUnit.getName();

                    _maxAds.sendAdTracking("multiple_banners", "request", trackP1, trackP2, trackGenus, trackDna);
                } catch (Exception ex) {
                    Analytics.logException(ex);
                }
            }

            // Placement is set to the unit name on every request so reports match the unit.
            maxAdView.setPlacement(adUnit.getName());

            Log.d("WordBliss", "mediation log: max: multiple banners: load call for " + maxAdView.getAdUnitId() + " " + adUnitId);
            if (_maxMediationBannerAdUnitController.isMultipleBannerCachingOn()) {

                // With caching on, the bid depends on how many units are already loaded. Example
                // with threshold 2: two loaded units and no retry send a floor-only bid, while one
                // loaded unit or any retry sends a ceiling-only bid. An empty value skips the
                // call.
                int loadedAdUnits = getNumberOfLoadedAdUnits();

                Log.d("WordBliss", "mediation log: max: multiple banners: call to set price data: " + loadedAdUnits + " " + _maxMediationBannerAdUnitController.getBannerThreshold() + " " + isRetryRequest + " " + cpmFloorValueToSet + " " + cpmCeilValueToSet);

                //NOTE: for a threshold value greater than or equal to 1, any additional request will be using floor
                if (loadedAdUnits >= _maxMediationBannerAdUnitController.getBannerThreshold() && !isRetryRequest) {
                    if (!cpmFloorValueToSet.isEmpty()) {
                        _maxMediationBannerAdUnitController.setDynamicBidForAdView(maxAdView, "", cpmFloorValueToSet, userAvgCpm);
                    }
                } else {
                    if (!cpmCeilValueToSet.isEmpty()) {
                        _maxMediationBannerAdUnitController.setDynamicBidForAdView(maxAdView, cpmCeilValueToSet, "", userAvgCpm);
                    }
                }
            }

            // Feature data goes out before each banner load, the same as on the Flutter path.
            Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();

            if (CustomAdapterController.getInstance().shouldDisableSequentialLoadingForInternalFlowLogic("banner")) {
                Log.d("admon", "mediation log: max: customAdapter: turning off sequential loading for BN");
                maxAdView.setExtraParameter("disable_precache", "true");
            }

            ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.getAdUnitId(), "banner");

            // The APS path gets bids for this view; otherwise MAX loads it directly.
            if (_maxAds.maxMediationAPS.isAmazonBannerAdsEnabled() && _maxAds.maxMediationAPS.getInitDone()) {//NOTE: should check if Amazon support is on as well as initDone is true
                _maxAds.maxMediationAPSBanners.getAmazonBannerBids(maxAdView);
            } else {
                maxAdView.loadAd();
            }

            Log.d("WordBliss", "mediation log: max: multiple banners: request banner");
            // A load made while no banner is wanted keeps its view hidden; showBanner makes it
            // visible when its turn comes.
            if (!shouldShow) {//NOTE: Ordering is important
                maxAdView.setVisibility(View.GONE);
            }

            // Auto-refresh is stopped after each request so only this class's timers refresh the
            // banner.
            maxAdView.stopAutoRefresh();

        });

        return true;
    }

    public void newCPMCeilAfterBannerImpressionReceived(String cpmCeil) {
        // Kept only for onLoaded's tracking fields.
        cpmCeilPostImpression = cpmCeil;
    }

    /**
     * Callback for AppLovin MAX Banner Ad, triggered on click.
     *
     * @param ad The ad that was clicked.
     */
    public void onAdClicked(MaxAd ad) {
        // Clicks are only logged.
        Log.d("WordBliss", "mediation log: max: multiple banners: onAdClicked");
    }

    /**
     * Callback for AppLovin MAX Banner Ad.
     *
     * @param ad The ad that was collapsed.
     */
    public void onAdCollapsed(MaxAd ad) {
        // Collapse is only logged.
        Log.d("WordBliss", "mediation log: max: multiple banners: banner collapsed");
    }

    /**
     * Callback for AppLovin MAX Banner Ad on banner show fail.
     *
     * @param ad    that has just failed to display.
     * @param error The reason for the error.
     */
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A null ad is ignored. Otherwise the failure is only tracked, and the unit's flags stay
        // as they are.
        if (ad == null) {
            return;
        }

        AdUnitBanner adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());//NOTE: using adUnitId instead of adUnitName
        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: onAdDisplayFailed: adUnit is null " + ad.getAdUnitId());
            return;
        }

        // Only the first 50 characters of the error text are sent.
        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "view_fail", error.toString().substring(0, 50), "");
    }

    /**
     * Callback for AppLovin MAX Banner Ad.
     *
     * @param ad The ad that was expanded.
     */
    public void onAdExpanded(MaxAd ad) {
        // Expansion is only logged.
        Log.d("WordBliss", "mediation log: max: multiple banners: banner expanded");
    }

    /**
     * Callback for AppLovin MAX Banner Ad on banner load fail.
     *
     * @param adUnitId    AdUnit Id that failed to load.
     * @param errorReason The reason for the error.
     */
    public void onAdLoadFailed(String adUnitId, MaxError errorReason) {

        // Clears the unit's loaded and in-progress flags so a later load passes its guards,
        // reports the failure, and with caching on retries after a backoff delay.
        Log.d("WordBliss", "mediation log: max: multiple banners: banner failed, " + errorReason.toString() + " - " + adUnitId);

        AdUnitBanner adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(adUnitId);//NOTE: using adUnitId instead of adUnitName
        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: onAdLoadFailed: adUnit is null " + adUnitId);
            return;
        }

        // With both flags cleared, load will request this unit again.
        adUnit.setLoaded(false);
        adUnit.setLoadInProgress(false);
        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);


        // Example: "id@" plus the waterfall name when the error has one, or just "id@" when it
        // does not.
        String appendGenus = adUnit.getAdUnitId() + "@";

        if (errorReason.getWaterfall() != null) {
            appendGenus += errorReason.getWaterfall().getName();
        }

        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", adUnit.getAdTimeToLoad() + "", errorReason.toString().substring(0, 50), appendGenus);

        // The exception counter is keyed by the unit's track value and load_fail.
        String trackP11 = "ad_tracking_max-" + adUnit.getTrackP() + "-" + "load_fail";
        Track.trackCounter("exception", "", errorReason.toString(), trackP11, "", "", "", "", "");

        // Automatic retries happen only with multiple-banner caching on.
        if (_maxMediationBannerAdUnitController.isMultipleBannerCachingOn()) {

            Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

            //exponential backoff, capped at 2^6 seconds
            long secsToMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));
            // The delay is 2^min(6, retryAttempt) seconds, so attempt 0 waits 1 s, 3 waits 8 s,
            // and 10 or more waits 64 s. The retry flag makes load send a ceiling bid.
            new Handler().postDelayed(() -> load(adUnitId, true, "retry_request"), secsToMillis);
        }

    }

    /**
     * Callback for AppLovin MAX Ad on banner load success, make the banner visible and check for pending immediate show calls.
     *
     * @param ad The ad that was loaded
     */
    public void onLoaded(MaxAd ad) {

        // A null ad is ignored; otherwise the unit is looked up by the ad's id.
        if (ad == null) {
            return;
        }

        // Revenue times 1000 gives CPM; for example revenue 0.0015 logs 1.5.
        Log.d("WordBliss", "mediation log: max: multiple banners: onLoaded: id " + ad.getAdUnitId() + ", network " + ad.getNetworkName() + " revenue " + Double.parseDouble(new Formatter(Locale.US).format("%.6f", ad.getRevenue() * 1000).toString()));//NOTE: showing proper cpm data

        AdUnitBanner adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());//NOTE: using adUnitId instead of adUnitName
        if (adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple banners: onLoaded: adUnit is null " + ad.getAdUnitId());
            return;
        }

        // A 2-decimal CPM string for tracking only; the stored CPM below keeps full precision.
        String cpm = String.format(Locale.US, "%.2f", ad.getRevenue() * 1000);


        // Tracking runs before the unit is marked loaded, so its counts and CPM list leave out
        // this unit unless it was already loaded.
        if (_maxMediationBannerAdUnitController.shouldFireTrackingForFeature()) {

            try {//Tracking

                String trackP1 = getNumberOfLoadedAdUnits() + "@" + getNumberOfAdUnitsInitialised();
                String trackP2 = cpm + "@" + _maxMediationBannerAdUnitController.getBannerReloadInterval(adUnit.getNetworkServed()) + "@" + adUnit.getRetryAttempt();
                String trackGenus = getCPMDataForAllAdUnits();
                String trackDna = adUnit.getAdUnitId() + "@" + adUnit.getName();

                _maxAds.sendAdTracking("multiple_banners", "load", trackP1, trackP2, trackGenus, trackDna);
            } catch (Exception ex) {
                Analytics.logException(ex);
            }
        }

        // The new CPM and loaded flag make this unit a candidate for getAdUnitIdWithBestLoadedCpm;
        // the retry counter restarts for the next backoff.
        adUnit.setCpm(ad.getRevenue() * 1000);
        adUnit.setLoaded(true);
        adUnit.setLoadInProgress(false);
        adUnit.resetRetryAttempt();

        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

        Mediation.getInstance().updateAdUnitLoadStatus(true, adUnit);

        // When a banner is wanted, a show is tried now with this unit named. Outside a running
        // turn the best loaded CPM still decides which view appears.
        if (shouldShow) {
            checkAndShowBanner(adUnit, false);
        }

        String loadTrackFields = ad.getNetworkName() + "@";

        // New tracking fields check
        try {
            Formatter formatter = new Formatter(Locale.US);

            if (!adUnit.getCpmCeil().equals("") && !adUnit.getCpmFloor().equals("") && !cpmCeilPostImpression.equals("")) {

                formatter.format("%.6f", Double.parseDouble(adUnit.getCpmCeil()));
                loadTrackFields += formatter + ",";
                formatter.close();

                formatter = new Formatter(Locale.US);
                formatter.format("%.6f", Double.parseDouble(adUnit.getCpmFloor()));
                loadTrackFields += formatter + ",";
                formatter.close();

                formatter = new Formatter(Locale.US);
                formatter.format("%.6f", Double.parseDouble(cpmCeilPostImpression));
                loadTrackFields += formatter + ",";
                formatter.close();
            }

            formatter = new Formatter(Locale.US);
            formatter.format("%.6f", ad.getRevenue());
            loadTrackFields += formatter.toString();
            formatter.close();
        } catch (Exception ex) {
            Analytics.logException(ex);
        }

        Log.d("WordBliss", "mediation log: max: multiple banners: load tracking genus field " + loadTrackFields + " " + adUnit.getCpmCeil() + " " + cpmCeilPostImpression);

        // Fields: id@network placement@waterfall name, and load time@time since last load@request
        // count.
        String trackDna = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@" + ad.getWaterfall().getName();
        String trackP1 = adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();

        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "load", trackP1, loadTrackFields, trackDna);

        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);

        // Set last so it marks a completed load.
        _bannerLoadAt = MediationUtil.getCurrentTimestamp();

        // Every successful load queues a not-shown retry check.
        scheduleBannerNotShownRetryCall();
        // The handler's first-load tracking runs last.
        _maxAds.getMaxMediationBannerHandler().sendTrackingOnFirstLoadSuccess(adUnit);
    }

    /**
     * Sets multiple banner caching flag.
     *
     * @param methodCall Flutter method call.
     */
    public void setMultipleBannersCachingData(MethodCall methodCall) {
        // The controller parses the Flutter method call.
        _maxMediationBannerAdUnitController.setMultipleBannersCachingData(methodCall);
    }

    public void setShouldShowBanner(boolean boolValue) {
        // Sets only the wish to show; nothing is shown or hidden here.
        shouldShow = boolValue;
    }

    /**
     * Affects only the Flutter view and does nothing before addBannerToFlutterView has built it.
     * Unlike the cached views, this one gets SDK auto-refresh while shown.
     */
    public void showOrHideFlutterBanner(Activity currentActivity, boolean shouldShow) {
        if (flutterBannerView == null) {
            return;
        }
        if (shouldShow) {
            currentActivity.runOnUiThread(() -> {
                Log.d("WordBliss", "mediation log: max: multiple banners: Flutter showing banner");
                flutterBannerView.setVisibility(View.VISIBLE);
                flutterBannerView.startAutoRefresh();
            });
        } else {
            currentActivity.runOnUiThread(() -> {
                Log.d("WordBliss", "mediation log: max: multiple banners: Flutter hiding banner");
                flutterBannerView.setVisibility(View.GONE);
                flutterBannerView.stopAutoRefresh();
            });
        }
    }

    /**
     * Reads the multiple-banner config. A missing key, or a value that is "null" or empty, resets
     * the caching status with the whole config. Otherwise it assigns an id to each unit banner_0,
     * banner_1 and so on.
     */
    public void updateAdUnit(JSONObject object) {
        Log.d("WordBliss", "mediation log: max: multiple banners: updateAdUnits " + object);

        if (!object.has("MULTIPLE_BANNER")) {
            _maxMediationBannerAdUnitController.resetMultipleBannerCachingStatus(object.toString());
            return;//NOTE: 1) Handling older adMon config
        }
        try {
            String configString = object.getString("MULTIPLE_BANNER");

            if (configString.equals("null") || configString.isEmpty()) {//NOTE: 2) Handling null value

                Log.d("WordBliss", "mediation log: max: multiple banners: null config received: " + configString.equals("null") + " " + configString.isEmpty());
                _maxMediationBannerAdUnitController.resetMultipleBannerCachingStatus(object.toString());
                return;
            } // NOTE: 3) Handling non-NULL value

            // The value is a JSON object held as a string, keyed by unit name and giving ad unit
            // ids.
            JSONObject multipleBannerData = new JSONObject(configString);

            // Banner data in the model is cleared before the units are reassigned.
            Mediation.getInstance().getBannerAdModel().removeAdUnitData("BANNER");//Clearing all previous data before AdUnitUpdate call.

            Log.d("WordBliss", "mediation log: multiple banners: updateAdUnits object: " + multipleBannerData);

            // Names are read at consecutive indexes, and the first missing one ends the method.
            // Example: keys banner_0, banner_1 and banner_3 stop at index 2, so banner_3 is never
            // handled.
            int id = 0;
            while (true) {//WARNING - Loop depends on fetched data, so should be accurate and verified

                String adUnitName = "BANNER".toLowerCase() + "_" + id;
                AdUnitBanner adUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForName(adUnitName);

                if (!multipleBannerData.has(adUnitName)) {
                    return;
                }

                String adUnitId = multipleBannerData.getString(adUnitName);
                id++;

                // A unit still in the model gets the new id and an initial load.
                if (adUnit != null) {
                    adUnit.setAdUnitId(adUnitId);
                    Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(adUnitName, adUnit);

                    //TODO: need to verify initial_request in multiple banner and decide whether to use request
                    load(adUnit.getAdUnitId(), false, "initial_request");
                } else {
                    // A unit not in the model is created by the controller only when the
                    // selective-init check accepts its id; only banner_0 is flagged as the
                    // default.
                    boolean defaultAdUnit = adUnitName.equals("BANNER".toLowerCase() + "_0");

                    if (_maxAds.checkAndVerifyAdUnitBasedOnSelectiveInit(adUnitId)) {
                        _maxMediationBannerAdUnitController.initialiseAdUnit(Mediation.getInstance().getMActivity(), adUnitName, adUnitId, defaultAdUnit);
                    }
                }

                // After the first configured unit, a pending show call is retried once, whether or
                // not that unit was initialised.
                if (!isFirstLoadRequestSent) {
                    isFirstLoadRequestSent = true;
                    _maxAds.getMaxMediationBannerHandler().checkAndRetryForBannerShowCall();
                }
            }

        } catch (JSONException jsonException) {//NOTE: 4) Handling Exception

            // A JSON error is logged; units handled before it keep their new ids.
            Analytics.logException(jsonException);
        }
    }

}
