/*
 * Manages one main banner view and a separate banner view for a Flutter screen, both MAX
 * `MaxAdView` instances attached to the activity's content root. Load, show and price-ceiling
 * state is kept in static fields. `init` resolves the banner ad unit ID from the banner model,
 * builds the main view and may load or show it at once. `load` does its work on the UI thread: it
 * rebuilds the view if the ad unit ID has changed, records request stats, applies any pending
 * ceiling, and then either starts an APS bid request or calls `loadAd`. `onLoaded` and
 * `onAdLoadFailed` update the shared flags, send tracking and schedule delayed retries.
 * `showBanner` and `hideBanner` record whether the banner should be visible, so a load that
 * finishes later respects it.
 */
package in.mellavo.admon.src.admonNetwork.max.model.banners.singleAdUnit;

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
import in.mellavo.admon.model.adTypeModel.BannerAdModel;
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

import java.util.Collection;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * One shared instance is kept in `maxBNObj`. The load and show flags are static, while the two
 * views and `isFirstLoadRequestSent` belong to each instance.
 */
public class MaxMediationBanners{

    /** statics **/
    public static MaxMediationBanners maxBNObj = new MaxMediationBanners();
    /**
     * Set true in `onLoaded` and false in `onAdLoadFailed`. When it is false, `showBanner`
     * requests a fresh load through `getBids` instead of making the view visible.
     */
    private static boolean isBannerLoaded = false;
    /**
     * Set once `init` has built the main view. `updateAdUnit` does nothing until then.
     */
    private static boolean isInitDone = false;
    /**
     * Set inside the UI-thread task posted by `load` and cleared by `onLoaded` or
     * `onAdLoadFailed`. While it is set, `showBanner` returns false and the not-shown retry skips
     * reloading.
     */
    private static boolean loadInProgress = false;

    // desired banner show state
    private static boolean shouldShow = false;

    /**
     * Filled by `updateBannerAdUnit` with the ID of the first visited unit whose name starts with
     * "BANNER", or "" when none does. Every model lookup in this class uses this ID.
     */
    private static String MAX_BANNER_AD_UNIT_ID = "";

    /**
     * Created in `init`. `load` destroys and recreates it when its ad unit ID no longer equals
     * `MAX_BANNER_AD_UNIT_ID`.
     */
    private MaxAdView maxAdView;
    /**
     * Replaced on every `createFlutterBannerView` call. It only receives a price ceiling when
     * `setPriceCeilingCPM` applies one to `maxAdView`.
     */
    private MaxAdView flutterBannerView;
    /**
     * Flips once per instance in `load`, which triggers the banner handler's show-call retry check
     * a single time.
     */
    private boolean isFirstLoadRequestSent = false;

    /**
     * Start time of the latest request from either view. Load latency and view tracking subtract
     * it from the current time, so a Flutter request resets the main banner's baseline too.
     */
    private static long adRequestTime = 0L;

    /**
     * `currentCPMCeilSet` holds the last applied ceiling. `cpmCeilPostImpression` starts equal to
     * it and can be replaced after an impression. `cpmCeilValueToSet` and `cpmCeilAdUnitId` hold a
     * ceiling waiting for a view with a matching ad unit and are cleared once it is applied.
     * `userAvgCpm` holds the last valid average passed in.
     */
    private static String currentCPMCeilSet = "", cpmCeilAdUnitId="", cpmCeilValueToSet="", cpmCeilPostImpression="", userAvgCpm="0.0";

    // to check if the current banner show call is from game view or not. Needed to report view tracking
    private String bannerShownScreen = "";

    /** functions **/
    public void addBannerToFlutterView(final Activity activity)
    {
        // Looks up the unit by the exact name "BANNER", unlike `updateBannerAdUnit`, which matches
        // by prefix. Without that unit, nothing is created or requested.
        AdUnitBanner adUnit = (AdUnitBanner) Mediation.getInstance().getBannerAdModel().getAdUnitForName("BANNER");
        if (adUnit==null){
            return;
        }

        // The view is rebuilt first so that every parameter set below goes to the new view rather
        // than a destroyed one.
        createFlutterBannerView(activity, adUnit);
        /** update the stats for the first time. In the end of the function **/
        adUnit.updateDataBeforeRequest("initial_request");

        adRequestTime = MediationUtil.getCurrentTimestamp();

        // The precache flag has to be set before the request starts below, or it has no effect on
        // this load.
        if (CustomAdapterController.getInstance().shouldDisableSequentialLoadingForInternalFlowLogic("banner"))
        {
            Log.d("admon", "mediation log: max: customAdapter: turning off sequential loading for BN");
            flutterBannerView.setExtraParameter("disable_precache", "true");
        }

        ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.getAdUnitId(), "banner");

        // Only a pending ceiling is retried here. `setPriceCeilingCPM` applies it only when
        // `maxAdView` exists and has the stored ad unit ID, and in that case it also copies it to
        // this view.
        if(!cpmCeilValueToSet.isEmpty())
        {
            setPriceCeilingCPM(cpmCeilAdUnitId, cpmCeilValueToSet, userAvgCpm);
        }

        Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();
        // When APS banner ads are enabled and initialized, the view is handed to the APS bid
        // request instead of `loadAd` being called directly.
        if (MaxAds.getInstance().maxMediationAPS.isAmazonBannerAdsEnabled() && MaxAds.getInstance().maxMediationAPS.getInitDone())
        {
            MaxAds.getInstance().maxMediationAPSBanners.getAmazonBannerBids(flutterBannerView);
        } else {
            flutterBannerView.loadAd();
        }

        // The request is tracked right after it is issued, using the count updated by
        // `updateDataBeforeRequest`.
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit,"request", adUnit.getRequestCount()+"", "");
        Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, "initial_request");

    }

    /**
     * Detaches and destroys any previous Flutter banner, so at most one such view from this
     * instance stays in the layout.
     */
    private void createFlutterBannerView(Activity activity, AdUnitBanner bannerAdUnit){
        int heightPx;
        if (flutterBannerView!=null) {
            if (flutterBannerView.getParent() != null) {
                ((ViewGroup) flutterBannerView.getParent()).removeView(flutterBannerView);
            }
            flutterBannerView.destroy();
        }

        flutterBannerView = new MaxAdView(bannerAdUnit.getAdUnitId(), activity );
        GameSpecific.setFlutterBannerBackgroundColor(flutterBannerView);

        flutterBannerView.setExtraParameter("adaptive_banner", "true");

        // Converts the adaptive banner height from dp to pixels. For example, 50 dp at a display
        // density of 2.0 gives 100 px. The width always matches the parent.
        heightPx = AppLovinSdkUtils.dpToPx( activity, MaxAdFormat.BANNER.getAdaptiveSize( activity ).getHeight() );

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, heightPx );
        // Sits at the top or bottom edge of the content root depending on the game's banner-at-top
        // setting.
        if (AdsGameSpecific.getIsBannerAtTop())
            params.gravity = Gravity.TOP;
        else
            params.gravity = Gravity.BOTTOM;

        flutterBannerView.setLayoutParams( params );

        ViewGroup rootView = (ViewGroup) activity.findViewById( android.R.id.content );
        rootView.addView( flutterBannerView );

        flutterBannerView.setPlacement( bannerAdUnit.getName() );

        // A refresh interval is sent only when limited ad-types init is enabled and the interval
        // is positive. Zero or negative values leave the SDK's own refresh in place.
        if (Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitEnabled()) {
            int intRefreshSeconds = Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitBannerRefreshInterval();
            if(intRefreshSeconds > 0){
                flutterBannerView.setExtraParameter("ad_refresh_seconds", String.valueOf(intRefreshSeconds)); // # seconds before the next ad request is started
            }
        }

        // All three listeners are the `MaxAds` singleton, so callbacks from both views arrive at
        // the same object.
        flutterBannerView.setRevenueListener(MaxAds.getInstance());
        flutterBannerView.setListener(MaxAds.getInstance());
        flutterBannerView.setAdReviewListener(MaxAds.getInstance());
    }

    public static boolean getIsBannerLoaded() {
        return isBannerLoaded;
    }

    /**
     * Called after each successful load. It does nothing unless the retry feature is enabled and
     * the banner is currently meant to be shown.
     */
    private void scheduleBannerNotShownRetryCall()
    {
        if(! MaxAds.getInstance().getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().isFeatureEnabled())
            return;

        /** only proceed ahead if we want to show the banner currently **/
        if (!shouldShow)
            return ;

        int delay = MaxAds.getInstance().getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().getBannerLoadFailRetryRuntime().bannerNotShownRetryDelay;
        // The delay is configured in seconds. For example, 30 becomes 30000 ms.
        long delayInMillis = TimeUnit.SECONDS.toMillis(delay);
        // The no-argument `Handler` binds to the calling thread's `Looper`, so this has to be
        // called on a thread that has one.
        Handler handler = new Handler();

        handler.postDelayed(() -> {
            AdUnit bannerAdUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);

            // Reloads only when no load is running, but the not-shown tracking is sent in both
            // cases. It carries "lastLoad@lastView" times and "1@1" or "0@1" depending on
            // `isBannerLoaded`.
            if (!loadInProgress) {
                load("loaded_not_shown_request");
            }
            MaxAds.getInstance().sendAdTracking("banner","not_shown_retry", bannerAdUnit.getLastLoadTime()+"@"+bannerAdUnit.getLastViewTime(), isBannerLoaded?"1@1":"0@1", bannerAdUnit.getAdUnitId(), "");
        }, delayInMillis);
    }

    /**
     * Registers an ID-to-name mapping for each unit it visits. Because it stops at the first
     * "BANNER"-prefixed name, units after it in iteration order are not registered here.
     */
    private void updateBannerAdUnit(){

        BannerAdModel bannerAdModel = Mediation.getInstance().getBannerAdModel();
        Collection<AdUnitBanner> bannerAdUnits = bannerAdModel.getNameToAdUnitMap().values();

        String adUnitIdToSet = "";
        for(AdUnitBanner adUnitBanner : bannerAdUnits)
        {
            bannerAdModel.updateAdUnitIdToNameMap(adUnitBanner.getAdUnitId(), adUnitBanner.getName());
            if(adUnitBanner.getName().startsWith("BANNER"))
            {
                adUnitIdToSet = adUnitBanner.getAdUnitId();
                break;
            }
        }

        // Becomes "" when no unit name starts with "BANNER", and later lookups by this ID then
        // find nothing.
        MAX_BANNER_AD_UNIT_ID = adUnitIdToSet;
    }

    /**
     * Re-parents `maxAdView` into a new `RelativeLayout` inside the game's frame layout. The
     * wrapper is one full-width row 50 dp high, centered horizontally.
     */
    public void changeBannerPosition()
    {
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {
            // Setup for adding the view
            ViewGroup rootView = new RelativeLayout(Mediation.getInstance().getMActivity());
            FrameLayout inputFrameLayout = AdsGameSpecific.getFrameLayout();

            RelativeLayout.LayoutParams linearLayoutParams =
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    50,
                                    Mediation.getInstance().getMActivity().getResources().getDisplayMetrics()));

            // Aligns to the top only when the banner is set to top and not forced to the bottom.
            // Every other case aligns to the bottom.
            if (AdsGameSpecific.getIsBannerAtTop() && !AdsGameSpecific.shouldDisplayBannerAtBottom())
            {
                linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {

                linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            linearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Moves the view only if it is already attached. An unattached or null view leaves the
            // layout unchanged and the new wrapper is dropped.
            if (maxAdView!=null && maxAdView.getParent() != null) {
                ViewGroup oldParent = (ViewGroup) maxAdView.getParent();
                oldParent.removeView(maxAdView);
                // Removes the old wrapper if it was a `RelativeLayout` child of the frame that is
                // now empty. This keeps repeated calls from piling up empty wrappers.
                if (oldParent instanceof RelativeLayout && oldParent.getParent() == inputFrameLayout && oldParent.getChildCount() == 0) {
                    inputFrameLayout.removeView(oldParent);
                }
                // The wrapper is attached first, and the view is then added with the top or bottom
                // rule computed above.
                inputFrameLayout.addView(rootView);
                rootView.addView(maxAdView, linearLayoutParams);
            }
        });
    }

    public boolean doesFirstLoadRequestSent() {
        return isFirstLoadRequestSent;
    }

    public int getAdUnitsActive() {
        return Mediation.getInstance().getBannerAdModel().getNameToAdUnitMap(1).size();
    }

    /**
     * Forces a request with reason "force_retry_request". It returns true whenever the view
     * exists, even if `load` declines to request.
     */
    public boolean getBids() {
        if (maxAdView==null){
            Log.d("WordBliss", "mediation log: max: banner: banner view is null");
            return false;
        }
        load("force_retry_request");
        return true;
    }

    // last banner load and show time functionalities
    public long getLastBannerLoadTime() {
        /** TODO: What if the banner is reloaded after not shown?? In such case we still want to change the pos till X mins **/
        AdUnitBanner bannerAdUnit = (AdUnitBanner) Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);
        // Returns 0 when no unit matches the current ID, for example before `init` has resolved
        // it. `getLastBannerShowTime` does the same.
        if (bannerAdUnit==null)
            return 0;
        return bannerAdUnit.getLastLoadTime();
    }
    public long getLastBannerShowTime() {
        AdUnitBanner bannerAdUnit = (AdUnitBanner) Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);
        if (bannerAdUnit==null)
            return 0;
        return bannerAdUnit.getLastViewTime();
    }

    public boolean getShouldShowBanner() {
        return shouldShow;
    }

    /**
     * Clears `shouldShow` first, so a load that finishes later neither shows the banner nor
     * schedules a not-shown retry. It always returns true.
     */
    public boolean hideBanner()
    {
        Log.d("WordBliss", "mediation log: max: banner: coming here to hide banner ad");

        setShouldShowBanner(false);
        if (maxAdView!=null)
        {
            // The visibility change and refresh stop are posted to the UI thread, while the
            // tracking below is sent immediately from the calling thread.
            Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
            });
            AdUnitBanner bannerAdUnit = (AdUnitBanner) Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(bannerAdUnit,"hidden", "", "", MAX_BANNER_AD_UNIT_ID);
            if(bannerAdUnit != null)
            {
                Mediation.getInstance().getUnifiedTracking().bannerHidden(bannerAdUnit);
                // The hide time and unified hide tracking are recorded only when a unit matches
                // the current ID.
                bannerAdUnit.setLastHideRequestTime(); // setting the last hide request time
            }

        }
        return true;
    }

    /**
     * The ad unit ID has to be resolved first, because the view is constructed with it. `load`
     * also calls this to rebuild the view when that ID changes.
     */
    public void init() {
        updateBannerAdUnit();

        /** TODO : if the banner is already there, what do we do ?? **/
        maxAdView = new MaxAdView( MAX_BANNER_AD_UNIT_ID, Mediation.getInstance().getMActivity() );
        GameSpecific.setFlutterBannerBackgroundColor(maxAdView);

        // Adaptive sizing is requested before any load, and the view height below comes from the
        // same adaptive banner size.
        maxAdView.setExtraParameter("adaptive_banner", "true");

        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(Mediation.getInstance().getMActivity()).getHeight();

        int heightPx = AppLovinSdkUtils.dpToPx( Mediation.getInstance().getMActivity(), heightDp );

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, heightPx );
        if (AdsGameSpecific.getIsBannerAtTop())
            params.gravity = Gravity.TOP;
        else
            params.gravity = Gravity.BOTTOM;

        maxAdView.setLayoutParams( params );

        ViewGroup rootView = (ViewGroup) Mediation.getInstance().getMActivity().findViewById( android.R.id.content );
        // Attached to the activity's content root with the gravity chosen above.
        // `changeBannerPosition` may later move it into the game's frame layout.
        rootView.addView( maxAdView );

        maxAdView.setRevenueListener(MaxAds.getInstance());
        maxAdView.setListener(MaxAds.getInstance());
        maxAdView.setAdReviewListener(MaxAds.getInstance());

        // Marked done before the pending ceiling and first load, so `updateAdUnit` calls from here
        // on are processed.
        isInitDone = true;

        // A ceiling stored while no view existed is applied now that `maxAdView` is non-null,
        // provided its ad unit ID matches the stored one.
        if(!cpmCeilValueToSet.isEmpty())
        {
            setPriceCeilingCPM(cpmCeilAdUnitId, cpmCeilValueToSet, userAvgCpm);
        }

        // With the latency setting on, the first request starts here. Otherwise the first request
        // waits for `showBanner`, `getBids` or `updateAdUnit`.
        if (AdsGameSpecific.getAdmonBannerLatencyImprovementEnabled())
        {
            load("initial_request");
        }

        // Shows immediately only when the show call for banners is enabled, a show is pending, and
        // the "admon_show_banner_call" experiment variant is 1.
        if(Mediation.getInstance().gameSpecificAdmonCallback.getAdmonShowCallForBannersEnabled() && shouldShow
                && Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_show_banner_call") == 1)
        {
            showBanner();
        }

        Track.trackCounter("ad_tracking_max", "banner_init", MediationConstants.AD_MEDIATION_MAX, "","", "", "", "", "");

        MaxAds.getInstance().sendCustomAdUnitInitTracking("banner_init");
    }

    /**
     * Stores the unit by name only. `MAX_BANNER_AD_UNIT_ID` does not change until
     * `updateBannerAdUnit` runs in `init` or `updateAdUnit`.
     */
    public void initAdUnit(AdUnitBanner bannerAdUnit) {
        Mediation.getInstance().getBannerAdModel().updateNameToAdUnitMap(bannerAdUnit.getName(), bannerAdUnit);
    }

    public boolean isAnyBannerAvailable() {
        return isBannerLoaded;
    }

    public boolean isAnyBannerLoadInProgress() {
        return loadInProgress;
    }

    /**
     * Returns true once the request task is posted, not when an ad has loaded. It returns false
     * when selective init rejects the unit, a first load is already scheduled, no unit matches, or
     * the view is null.
     */
    public boolean load(String reason)
    {
        if (!MaxAds.getInstance().checkAndVerifyAdUnitBasedOnSelectiveInit(MAX_BANNER_AD_UNIT_ID))
            return false;

        /** Anti-floodgate: in case the first banner load from show call is already scheduled, don't call the second call when IPV is done **/
        if (MaxAds.getInstance().getMaxMediationBannerHandler().getFirstBannerLoadScheduled())
        {
            return false;
        }

        Log.d("WordBliss", "mediation log: max: banner: calling to load banner");
        AdUnitBanner bannerAdUnit = (AdUnitBanner) Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);
        if (bannerAdUnit==null)
        {
            Log.d("WordBliss", "max log: banner: adUnit is null");
            return false;
        }

        // A missing view is tracked as "request_fail" so the skipped request is still visible in
        // tracking.
        if (maxAdView==null)
        {
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(bannerAdUnit,"request_fail", "", "");
            Log.d("WordBliss", "mediation log: max: banner: maxAD view is null, so not loading");
            return false;
        }

        // The flag is set inside the posted task, so between this method returning and the task
        // running, `isAnyBannerLoadInProgress` still reports false.
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {
            loadInProgress = true;
            Log.d("WordBliss", "mediation log: max: banner: load call "+maxAdView.getAdUnitId()+" "+MAX_BANNER_AD_UNIT_ID);

            // The ID differs when `updateAdUnit` changed it after the view was built. The old view
            // is detached and destroyed, and `init` builds one with the new ID, which may itself
            // post another load.
            if (!maxAdView.getAdUnitId().equals(MAX_BANNER_AD_UNIT_ID))
            {
                Track.trackCounter("ad_tracking_max", bannerAdUnit.getTrackP(), "banner_unit_changed", Mediation.getInstance().getScreen(), maxAdView.getAdUnitId(), MAX_BANNER_AD_UNIT_ID, "", "", "");
                if (maxAdView.getParent() != null) {
                    ((ViewGroup) maxAdView.getParent()).removeView(maxAdView);
                }
                maxAdView.destroy();
                init();
                // init has already requested the new view.
                if (AdsGameSpecific.getAdmonBannerLatencyImprovementEnabled())
                    return;
            }

            // `bannerAdUnit` was already looked up with the new ID, and this lambda reads the
            // field `maxAdView`, so the rest of this task requests on the view `init` just
            // created.
            bannerAdUnit.updateDataBeforeRequest(reason);
            bannerAdUnit.setUserAvgCpmAtRequest(userAvgCpm);

            // Tracked after `updateDataBeforeRequest`, so the count sent includes this request.
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(bannerAdUnit,"request", bannerAdUnit.getRequestCount()+"", "");
            Mediation.getInstance().getUnifiedTracking().requestTracking(bannerAdUnit, reason);

            // Each request carries the unit's name as its placement.
            maxAdView.setPlacement(bannerAdUnit.getName());

            if (Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitEnabled()) {
                int intRefreshSeconds = Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitBannerRefreshInterval();
                if(intRefreshSeconds > 0){
                    maxAdView.setExtraParameter("ad_refresh_seconds", String.valueOf(intRefreshSeconds)); // # seconds before the next ad request is started
                }
            }

            // The ceiling is applied just before the request so that a value stored since the last
            // load is not missed.
            Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();
            if(!cpmCeilValueToSet.isEmpty())
            {
                setPriceCeilingCPM(cpmCeilAdUnitId, cpmCeilValueToSet, userAvgCpm);
            }
            // Restarts the latency baseline used by `onLoaded` and `onAdLoadFailed`.
            adRequestTime = MediationUtil.getCurrentTimestamp();
            if (CustomAdapterController.getInstance().shouldDisableSequentialLoadingForInternalFlowLogic("banner"))
            {
                Log.d("admon", "mediation log: max: customAdapter: turning off sequential loading for BN");
                maxAdView.setExtraParameter("disable_precache", "true");
            }

            ExternalCustomAdapterController.getInstance().processLoadAdEvent(bannerAdUnit.getAdUnitId(), "banner");

            // Same dispatch as the Flutter path: an APS bid request when APS banners are enabled
            // and initialized, otherwise a direct `loadAd`.
            if (MaxAds.getInstance().maxMediationAPS.isAmazonBannerAdsEnabled() && MaxAds.getInstance().maxMediationAPS.getInitDone())
            {
                MaxAds.getInstance().maxMediationAPSBanners.getAmazonBannerBids(maxAdView);
            } else {
                maxAdView.loadAd();
            }

            // Runs only for the first request of this instance, so the handler's show-call retry
            // check happens once.
            if (!isFirstLoadRequestSent)
            {
                isFirstLoadRequestSent = true;
                MaxAds.getInstance().getMaxMediationBannerHandler().checkAndRetryForBannerShowCall();
            }

            Log.d("WordBliss", "mediation log: max: request banner");

            // When no show is pending, the view is hidden and auto refresh stopped right away, so
            // a loaded ad stays invisible until `showBanner`.
            if (!shouldShow)
            {
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
            }
        });
        return true;
    }
    /**
     * Changes only the post-impression value. `onLoaded` reports it next to `currentCPMCeilSet`
     * when both are non-empty.
     */
    public void newCPMCeilAfterBannerImpressionReceived(String newCPMCeil)
    {
        cpmCeilPostImpression = newCPMCeil;
    }


    /**
     * Click, collapse and expand callbacks only log.
     */
    public void onAdClicked(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: banner: banner clicked");
    }

    public void onAdCollapsed(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: banner: banner collapsed");
    }

    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error)
    {
        // Tracks "view_fail" with the first 50 characters of the error text for the current unit.
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID),"view_fail", error.toString().substring(0, 50), "");
    }

    public void onAdExpanded(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: banner: banner expanded");
    }

    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        Log.d("WordBliss", "mediation log: max: banner: banner failed, " + error.toString() +" - "+MAX_BANNER_AD_UNIT_ID);
        // The flags are cleared and the mediation load status updated even when no unit matches,
        // and only then does the method stop.
        loadInProgress = false;
        isBannerLoaded = false;

        AdUnitBanner bannerAdUnit = (AdUnitBanner) Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);
        Mediation.getInstance().updateAdUnitLoadStatus(isBannerLoaded, bannerAdUnit);
        if (bannerAdUnit == null)
            return;

        // Builds "adUnitId@waterfallName". When there is no waterfall, the value ends at "@", for
        // example "abc@".
        String tracking = bannerAdUnit.getAdUnitId() + "@";
        if (error.getWaterfall() != null)
            tracking += error.getWaterfall().getName();
        // Latency is the current time minus `adRequestTime` from the most recent request.
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(bannerAdUnit,"load_fail", (MediationUtil.getCurrentTimestamp() - adRequestTime)+"", error.toString().substring(0, 50), tracking);
        String bannerAdUnitId = bannerAdUnit.getTrackP() + "-load_fail";

        Track.trackCounter("exception", "", error.toString(), "ad_tracking_max-"+bannerAdUnitId, "", "", "", "", "");

        /** Retry strategy start **/
        if(! MaxAds.getInstance().getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().isFeatureEnabled())
            return ;

        // Each failure schedules one retry after the configured delay in seconds, for example 10
        // becomes 10000 ms. Repeated failures keep rescheduling as long as the feature stays
        // enabled.
        int delay = MaxAds.getInstance().getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().getBannerLoadFailRetryRuntime().bannerRetryDelay;
        long delayInMillis = TimeUnit.SECONDS.toMillis(delay);
        Handler handler = new Handler();
        int finalDelay = delay;
        handler.postDelayed(() -> {
            // The retry goes through all of `load`'s guards again and is tracked as
            // "delayed_retry" whether or not a request is made.
            maxBNObj.load("retry_request");
            MaxAds.getInstance().sendAdTracking("banner","delayed_retry", finalDelay+"", "", "", bannerAdUnit.getAdUnitId());
        }, delayInMillis);

        /** Retry strategy over **/
    }

    /**
     * Marks the banner loaded and shows it at once when a show is pending, before building the
     * load tracking.
     */
    public void onLoaded(final MaxAd ad)
    {
        Log.d("WordBliss", "mediation log: max: banner: banner loaded: id " + MAX_BANNER_AD_UNIT_ID + ", network "+ ad.getNetworkName());
        loadInProgress = false;
        isBannerLoaded = true;

        AdUnitBanner bannerAdUnit = (AdUnitBanner) Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);
        Mediation.getInstance().updateAdUnitLoadStatus(isBannerLoaded, bannerAdUnit);

        if (bannerAdUnit!=null)
        {
            bannerAdUnit.setLoaded(true);
        }
        if (shouldShow)
        {
            Log.d("WordBliss", "mediation log: max: banner loaded - and being shown: "+MAX_BANNER_AD_UNIT_ID);
            showBanner();
        }

        String tracking = ad.getNetworkName()+"@";

        // A non-numeric ceiling throws from `parseDouble`. The exception is logged, and the
        // tracking keeps whatever was appended before the failure.
        try {
            Formatter fmt = new Formatter(Locale.US); //Locale.US is needed to keep 0.000001 instead of 0,000001
            if (!currentCPMCeilSet.isEmpty() && !cpmCeilPostImpression.isEmpty()) {
                fmt.format("%.6f", Double.parseDouble(currentCPMCeilSet));
                tracking += fmt + ",";
                fmt.close();

                fmt = new Formatter(Locale.US); //Locale.US is needed to keep 0.000001 instead of 0,000001
                fmt.format("%.6f", Double.parseDouble(cpmCeilPostImpression));
                tracking += fmt + ",";
                fmt.close();
            }

            fmt = new Formatter(Locale.US); //Locale.US is needed to keep 0.000001 instead of 0,000001
            fmt.format("%.6f", ad.getRevenue());
            tracking += fmt.toString();
            fmt.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        Log.d("WordBliss", "mediation log: max: banner load tracking genus field "+tracking+" "+currentCPMCeilSet+" "+cpmCeilPostImpression);
        if (bannerAdUnit != null) {
            // Builds "adUnitId@networkPlacement@waterfallName", using an empty waterfall part when
            // the ad has none.
            String bannerAdUnitTracker = bannerAdUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@" + (ad.getWaterfall() != null ? ad.getWaterfall().getName() : "");

            // The second field is "latency@timeFromLastLoad@requestCount".
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(  bannerAdUnit,
                                                "load",  (MediationUtil.getCurrentTimestamp() - adRequestTime) + "@" + bannerAdUnit.getTimeFromLastLoad()+"@" + bannerAdUnit.getRequestCount(),
                                                tracking , bannerAdUnitTracker);
        }

        // sending tracking for not shown cases
        scheduleBannerNotShownRetryCall();

        // First-load success tracking is left to the banner handler and sent only when a unit
        // matches.
        if (bannerAdUnit != null)
            MaxAds.getInstance().getMaxMediationBannerHandler().sendTrackingOnFirstLoadSuccess(bannerAdUnit);
        Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();
    }

    /**
     * Ignores null or empty IDs and ceilings. A valid ceiling is applied only when `maxAdView`
     * exists with the same ad unit ID. Otherwise it replaces any pending ceiling, to be retried in
     * `init` or `load`.
     */
    public void setPriceCeilingCPM(String adUnitId, String cpmCeilValue, String userAvgCpmValue)
    {
        Log.d("WordBliss", "mediation log: max: PCB: setPriceCeilingCPM "+adUnitId+" "+cpmCeilValue);
        if (adUnitId == null || adUnitId.isEmpty() || cpmCeilValue==null || cpmCeilValue.isEmpty())
            return;

        // A null average keeps the previous `userAvgCpm`.
        if (userAvgCpmValue != null) {
            userAvgCpm = userAvgCpmValue;
        }

        if (maxAdView!=null)
        {
            if (!maxAdView.getAdUnitId().equals(adUnitId)) {
                cpmCeilValueToSet = cpmCeilValue;
                cpmCeilAdUnitId = adUnitId;
            } else {
                Log.d("WordBliss", "mediation log: max: PCB: actual setPriceCeilingCPM "+adUnitId+" "+cpmCeilValue);
                AdUnitBanner bannerAdUnit = (AdUnitBanner) Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(adUnitId);
                if (bannerAdUnit!=null){
                    bannerAdUnit.setUserAvgCpmAtRequest(userAvgCpm);
                }

                // Applying the ceiling sets it on both views, resets the current and
                // post-impression values to it, and clears the pending pair, so `init` and `load`
                // stop reapplying it.
                maxAdView.setExtraParameter("mCv4b", cpmCeilValue);

                if (flutterBannerView!=null) {
                    flutterBannerView.setExtraParameter("mCv4b", cpmCeilValue);
                }

                currentCPMCeilSet = cpmCeilValue;
                cpmCeilPostImpression = cpmCeilValue;
                cpmCeilValueToSet = "";
                cpmCeilAdUnitId = "";
            }
        } else {
            cpmCeilValueToSet = cpmCeilValue;
            cpmCeilAdUnitId = adUnitId;

        }
    }

    public void setShouldShowBanner(boolean toShow) {
        shouldShow = toShow;
    }

    /**
     * Records the wish to show before any check, so even when this returns false because a load is
     * running, `onLoaded` shows the banner once it arrives.
     */
    public boolean showBanner() {
        if (!MaxAds.getInstance().checkAndVerifyAdUnitBasedOnSelectiveInit(MAX_BANNER_AD_UNIT_ID))
            return false;

        /** show a new banner if we dont have one already **/
        Log.d("WordBliss", "mediation log: max: banner: coming here to show banner ad");

        // Captures the earlier intent, so unified show tracking is sent only on a change from
        // not-wanted to wanted.
        boolean wasOldBannerShown = getShouldShowBanner();

        setShouldShowBanner(true);
        if(AdsGameSpecific.shouldChangeBannerPosition())
        {
            changeBannerPosition();
        }

        if (loadInProgress) {
            Log.d("WordBliss", "mediation log: max: banner: load already in progress");
            return false;
        } else if (maxAdView==null)
        {
            Log.d("WordBliss", "mediation log: max: banner: banner view is null");
            try {
                Track.trackCounter("ad_tracking_debug", "BANNER", "null_value_tracking", "", MAX_BANNER_AD_UNIT_ID, "adObj_null", "", "", "");
            } catch (Exception e){
                Analytics.logException(e);
            }
            return false;
        }

        // Without a loaded ad, this returns `getBids`, which requests a load and returns true
        // because the view exists at this point.
        if (!isBannerLoaded) {
            return getBids();
        }

        AdUnit bannerAdUnit = Mediation.getInstance().getBannerAdModel().getAdUnitForAdUnitId(MAX_BANNER_AD_UNIT_ID);

        // A case-insensitive substring match on the served network name sends the external
        // adapter's banner show call.
        if (bannerAdUnit.getNetworkServed()!=null && bannerAdUnit.getNetworkServed().toLowerCase().contains("ps custom network 2".toLowerCase(Locale.US))) {
            ExternalCustomAdapterController.getInstance().sendBannerShowCall();
        }

        /** send tracking if we are in the right condition to show the already loaded banner **/
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {
            maxAdView.setVisibility(View.VISIBLE);
            maxAdView.startAutoRefresh();
        });
        // Show-status tracking is sent on every successful show call, unlike the unified show
        // event below.
        Mediation.getInstance().getMediationBannerHandler().sendShowStatusTracking(true);

        if(!wasOldBannerShown)
        {
            Mediation.getInstance().getUnifiedTracking().bannerShow(bannerAdUnit);
        }

        /** view tracking **/
        String tmp_bannerShownScreen = bannerShownScreen;
        // The view event is sent only when the current screen differs from the one recorded at the
        // previous show, so repeated shows on one screen send a single view event.
        bannerShownScreen = Mediation.getInstance().getScreen();
        if (!tmp_bannerShownScreen.equals(Mediation.getInstance().getScreen())) {
            MaxAds.getInstance().sendAdTrackingWithAdUnitId( bannerAdUnit  ,"view",
                                                    PSUtil.isOnline()+"",
                                                    (MediationUtil.getCurrentTimestamp() - adRequestTime)+"");
            Mediation.getInstance().getBannerAdModel().setGameViewRequestTime();
        }

        return true;
    }

    /**
     * Does nothing until `createFlutterBannerView` has run. Visibility and auto refresh are
     * toggled together on the UI thread.
     */
    public void showOrHideFlutterBanner(final Activity activity, final boolean show)
    {
        if(flutterBannerView!=null)
        {
            if (show){
                activity.runOnUiThread(() -> {
                    Log.d("WordBliss", "mediation log: max: banner: Flutter showing banner");

                    flutterBannerView.setVisibility(View.VISIBLE);
                    flutterBannerView.startAutoRefresh();
                });

            } else {
                activity.runOnUiThread(() -> {
                    Log.d("WordBliss", "mediation log: max: banner: Flutter hiding banner");

                    flutterBannerView.setVisibility(View.GONE);
                    flutterBannerView.stopAutoRefresh();
                });
            }
        }
    }

    /**
     * Ignored before `init`. Otherwise it registers the unit in both model maps, recomputes the
     * banner ID and requests a load, which rebuilds the view if the ID changed.
     */
    public void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone)
            return;

        AdUnitBanner bAdUnit = (AdUnitBanner)adUnit;
        String adUnitId = bAdUnit.getAdUnitId();
        BannerAdModel bannerAdModel = Mediation.getInstance().getBannerAdModel();
        bannerAdModel.updateAdUnitIdToNameMap(adUnitId,bAdUnit.getName());
        bannerAdModel.updateNameToAdUnitMap(adUnit.getName(), bAdUnit);
        updateBannerAdUnit();
        Log.d("WordBliss", "mediation log: max: banner: update ad unit");
        load("initial_request");
    }
}
