/*
 * Runs AppLovin MAX banner ads in two views: a main banner view built by init and attached to the
 * activity's content root, and a second view added for a Flutter host by addBannerToFlutterView.
 * Ad units are registered by name through initAdUnit. updateBannerPlacement then picks the banner
 * ad unit id that init binds the main view to. load issues the request on the UI thread, going
 * through Amazon bids when they are enabled and initialised. onLoaded and onAdLoadFailed update
 * the shared static flags and send tracking, and showPlacement and hidePlacement switch the
 * shouldShow flag and visibility. A price ceiling waits in static strings until a view with the
 * matching ad unit id exists, and is then set as an extra parameter.
 */
package in.mellavo.admon.src.admonNetwork.max.model;

import android.app.Activity;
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

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The load, init and visibility flags are static, so every instance shares them, while the two
 * views are per-instance fields; maxBNObj is the shared instance.
 */
public class MaxMediationBanners extends MaxMediationProvider {
    /**
     * Main banner view; it stays null until init runs, and getBids, load and showPlacement all
     * return false while it is null.
     */
    private MaxAdView maxAdView;
    /**
     * Flutter-hosted banner; each addBannerToFlutterView call replaces it.
     */
    private MaxAdView flutterBannerView;
    /**
     * isBannerLoaded is set only by onLoaded and onAdLoadFailed, and showPlacement requests a
     * fresh load while it is false.
     */
    private static boolean isBannerLoaded = false;
    private static boolean isInitDone = false;
    /**
     * Set inside load's UI-thread runnable and cleared by the load callbacks; showPlacement
     * returns false while it is true.
     */
    private static boolean loadInProgress = false;
    /**
     * Desired visibility of the main banner: load hides the view after requesting when it is
     * false, and onLoaded shows the banner when it is true.
     */
    private static boolean shouldShow = false;
    private static boolean shouldShowFlutterBanner = false;
    /**
     * Holds an ad unit id, not a placement name; it stays empty until updateBannerPlacement finds
     * a name beginning with "BANNER".
     */
    private static String MAX_BANNER_PLACEMENT = "";
    public static MaxMediationBanners maxBNObj = new MaxMediationBanners();
    /**
     * Maps ad unit id to ad unit name, and the name is the key of adUnitsMap, so
     * getAdUnitForAdUnitId chains the two maps.
     */
    private final static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    private final static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    /**
     * Time of the latest request; the load callbacks subtract it to report latency, and
     * showPlacement reports it as the ad's age.
     */
    private static long adRequestTime = 0;
    /**
     * A non-empty cpmCeilValueToSet with cpmCeilAdUnitId is a ceiling still waiting to be applied;
     * currentCPMCeilSet is the last applied one, and onLoaded reports it together with
     * cpmCeilPostImpression.
     */
    private static String currentCPMCeilSet = "", cpmCeilAdUnitId = "", cpmCeilValueToSet = "", cpmCeilPostImpression = "";

    /**
     * Detaches and destroys any previous Flutter view first, so at most one of these views is
     * attached to the content root.
     */
    private void createFlutterBannerView(Activity activity, AdUnit bannerAdUnit) {
        if (flutterBannerView != null) {
            if (flutterBannerView.getParent() != null) {
                ((ViewGroup) flutterBannerView.getParent()).removeView(flutterBannerView);
            }
            flutterBannerView.destroy();
        }
        flutterBannerView = new MaxAdView(bannerAdUnit.getAdUnitId(), activity);
        GameSpecific.setFlutterBannerBackgroundColor(flutterBannerView);
        flutterBannerView.setExtraParameter("adaptive_banner", "true");
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The adaptive height is in dp and is converted to pixels for the screen density, so at
        // density 2.0 a 50 dp height becomes 100 px.
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, heightPx);
        // FrameLayout params with TOP or BOTTOM gravity place the banner at that edge of the
        // content root.
        if (AdsGameSpecific.getIsBannerAtTop()) {
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = Gravity.BOTTOM;
        }
        flutterBannerView.setLayoutParams(params);
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        rootView.addView(flutterBannerView);

        // The placement string is the ad unit name, the same key adUnitsMap uses.
        flutterBannerView.setPlacement(bannerAdUnit.getName());
        flutterBannerView.setRevenueListener(maxMediationProvider);
        flutterBannerView.setListener(maxMediationProvider);
        flutterBannerView.setAdReviewListener(maxMediationProvider);
    }

    // Maps ad unit ids to placement names and picks the first banner ad unit id
    private void updateBannerPlacement() {
        // Cleared first, so if no name starts with "BANNER" the field ends empty. HashMap
        // iteration order is unspecified, so which match is taken depends on the map's order.
        MAX_BANNER_PLACEMENT = "";
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
            if (adUnit.getName().startsWith("BANNER")) {
                MAX_BANNER_PLACEMENT = adUnit.getAdUnitId();
                break;
            }
        }
    }

    @Override
    public void addBannerToFlutterView(Activity activity) {
        HashMap<String, AdUnit> adUnitsMapv = getAdUnitsMap();
        // An exact "BANNER" key is used here, unlike the prefix match in updateBannerPlacement;
        // without it the method does nothing.
        AdUnit bannerAdUnit = adUnitsMapv.get("BANNER");
        if (bannerAdUnit == null) return;
        createFlutterBannerView(activity, bannerAdUnit);
        bannerAdUnit.incRequestCount();
        adRequestTime = PSUtil.getCurrentTimestamp();
        // setPriceCeilingCPM applies a pending ceiling only when the main view's id matches, and
        // then copies it to the Flutter view as well.
        if (!cpmCeilValueToSet.equals("")) {
            setPriceCeilingCPM(cpmCeilAdUnitId, cpmCeilValueToSet);
        }
        // On the Amazon path the view goes to getAmazonBannerBids instead of loadAd being called
        // here.
        if (maxMediationAPS.isAmazonBannerAdsEnabled() && maxMediationAPS.getInitDone()) {
            maxMediationAPSBanners.getAmazonBannerBids(flutterBannerView);
        } else {
            flutterBannerView.loadAd();
        }
        // Sends the count after the increment, so the third request reports "3".
        sendAdTrackingWithAdUnitId(bannerAdUnit, "request", bannerAdUnit.getRequestCount() + "", "");
    }

    public void changeBannerPosition() {
        // When the banner already has a parent, each call moves it into a new RelativeLayout in
        // the game's placeholder.
        Mediation.mediation.getMActivity().runOnUiThread(() -> {
            // A fresh wrapper is built on every run.
            RelativeLayout rl = new RelativeLayout(Mediation.mediation.getMActivity());
            FrameLayout placeholder = AdsGameSpecific.getFrameLayout();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, Mediation.mediation.getMActivity().getResources().getDisplayMetrics()));
            // The banner goes to the top only when the game asks for top and does not force bottom
            // display.
            if (AdsGameSpecific.getIsBannerAtTop() && !AdsGameSpecific.shouldDisplayBannerAtBottom()) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // If the view has no parent, nothing is moved and the new wrapper is dropped.
            if (maxAdView != null && maxAdView.getParent() != null) {
                ViewGroup parent = (ViewGroup) maxAdView.getParent();
                parent.removeView(maxAdView);
                // An earlier wrapper left empty is removed from the placeholder, so repeated calls
                // don't stack empty layouts.
                if (parent instanceof RelativeLayout && parent.getParent() == placeholder && parent.getChildCount() == 0) {
                    placeholder.removeView(parent);
                }
                placeholder.addView(rl);
                rl.addView(maxAdView, params);
            }
        });
    }

    @Override
    public AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            // An unknown id gives a null name, and adUnitsMap.get(null) returns null unless a null
            // key was stored.
            String placement = adUnitToPlacement.get(adUnitId);
            return adUnitsMap.get(placement);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public int getAdUnitsActive() {
        return adUnitsMap.size();
    }

    public HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Returns true once load is called, even if load itself returns false.
     */
    public boolean getBids() {
        if (maxAdView == null) {
            Log.d("WordBliss", "mediation log: max: banner: banner view is null");
            return false;
        }
        load();
        return true;
    }

    @Override
    public boolean getShouldShowFlutterBanner() {
        return shouldShowFlutterBanner;
    }

    public boolean hidePlacement(String screen, String puzzleInfo) {
        Log.d("WordBliss", "mediation log: max: banner: coming here to hide banner ad");
        Mediation.mediation.setScreen(screen);
        Mediation.mediation.setPuzzleInfo(puzzleInfo);
        // The flag is cleared before the runnable runs, so a load completing later leaves the
        // banner hidden.
        setShouldShowPlacement(false);
        if (maxAdView != null) {
            Mediation.mediation.getMActivity().runOnUiThread(() -> {
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
                // The "hidden" event runs on the UI thread and only when the main view exists.
                sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MAX_BANNER_PLACEMENT), "hidden", "", "", MAX_BANNER_PLACEMENT);
            });
        }
        return true;
    }

    @Override
    public void init() {
        // Must run before the view is built, because the view keeps the ad unit id it is created
        // with, and load compares against that id to detect a change.
        updateBannerPlacement();
        maxAdView = new MaxAdView(MAX_BANNER_PLACEMENT, Mediation.mediation.getMActivity());
        GameSpecific.setFlutterBannerBackgroundColor(maxAdView);
        maxAdView.setExtraParameter("adaptive_banner", "true");

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(Mediation.mediation.getMActivity()).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(Mediation.mediation.getMActivity(), heightDp);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, heightPx);
        if (AdsGameSpecific.getIsBannerAtTop()) {
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = Gravity.BOTTOM;
        }
        maxAdView.setLayoutParams(params);
        ViewGroup rootView = (ViewGroup) Mediation.mediation.getMActivity().findViewById(android.R.id.content);
        // Attached to the content root with no removal here; load removes the old view before it
        // calls init again.
        rootView.addView(maxAdView);

        maxAdView.setRevenueListener(maxMediationProvider);
        maxAdView.setListener(maxMediationProvider);
        maxAdView.setAdReviewListener(maxMediationProvider);

        // Set before the optional load, so updateAdUnit calls are accepted from here on.
        isInitDone = true;

        if (!cpmCeilValueToSet.equals("")) {
            setPriceCeilingCPM(cpmCeilAdUnitId, cpmCeilValueToSet);
        }
        // With this flag on, init requests an ad itself, so load returns early after re-running
        // init to avoid a second request.
        if (AdsGameSpecific.getAdmonBannerLatencyImprovementEnabled()) {
            load();
        }

        // Re-shows only if showPlacement asked for the banner before init, banner show calls are
        // enabled and the experiment variant is 1.
        if (Mediation.mediation.gameSpecificAdmonCallback.getAdmonShowCallForBannersEnabled()
                && shouldShow && Mediation.mediation.gameSpecificAdmonCallback.getExperimentVariant("admon_show_banner_call") == 1) {
            showPlacement(Mediation.mediation.getScreen(), Mediation.mediation.getPuzzleInfo());
        }

        Track.trackCounter("ad_tracking_max", "banner_init", AD_MEDIATION_MAX, "", "", "", "", "", "");
        maxMediationProvider.sendCustomAdUnitInitTracking("banner_init");
    }

    public void initAdUnit(AdUnit adUnit) {
        // Keyed by name, so a second unit with the same name replaces the first.
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Returns true once the request is scheduled on the UI thread, not once an ad has loaded.
     */
    public boolean load() {
        Log.d("WordBliss", "mediation log: max: banner: calling to load banner");
        AdUnit adUnit = getAdUnitForAdUnitId(MAX_BANNER_PLACEMENT);
        if (adUnit == null) {
            Log.d("WordBliss", "max log: banner: adUnit is null");
            return false;
        }

        if (maxAdView == null) {
            sendAdTrackingWithAdUnitId(adUnit, "request_fail", "", "");
            Log.d("WordBliss", "mediation log: max: banner: maxAD view is null, so not loading");
            return false;
        }

        Mediation.mediation.getMActivity().runOnUiThread(() -> {
            loadInProgress = true;
            Log.d("WordBliss", "mediation log: max: banner: load call " + maxAdView.getAdUnitId() + " " + MAX_BANNER_PLACEMENT);
            // A different selected id means the view is destroyed and rebuilt by init; the lambda
            // reads the maxAdView field, so the lines that follow use the new view.
            if (!maxAdView.getAdUnitId().equals(MAX_BANNER_PLACEMENT)) {
                Track.trackCounter("ad_tracking_max", adUnit.getTrackP(), "banner_unit_changed", Mediation.mediation.getScreen(), maxAdView.getAdUnitId(), MAX_BANNER_PLACEMENT, "", "", "");
                if (maxAdView.getParent() != null) {
                    ((ViewGroup) maxAdView.getParent()).removeView(maxAdView);
                }
                maxAdView.destroy();
                init();
                if (AdsGameSpecific.getAdmonBannerLatencyImprovementEnabled()) {
                    return;
                }
            }
            // Counted before tracking, so the "request" event carries the new count.
            adUnit.incRequestCount();
            sendAdTrackingWithAdUnitId(adUnit, "request", adUnit.getRequestCount() + "", "");
            maxAdView.setPlacement(adUnit.getName());
            // Applies a ceiling still pending for this id, which a rebuild by init may have just
            // made match.
            if (!cpmCeilValueToSet.equals("")) {
                setPriceCeilingCPM(cpmCeilAdUnitId, cpmCeilValueToSet);
            }
            adRequestTime = PSUtil.getCurrentTimestamp();
            if (maxMediationAPS.isAmazonBannerAdsEnabled() && maxMediationAPS.getInitDone()) {
                maxMediationAPSBanners.getAmazonBannerBids(maxAdView);
            } else {
                maxAdView.loadAd();
            }
            Log.d("WordBliss", "mediation log: max: request banner");

            // The request still goes out while hidden; stopping auto refresh keeps a hidden banner
            // from refreshing.
            if (!shouldShow) {
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
            }
        });
        return true;
    }

    public void newCPMCeilAfterBannerImpressionReceived(String cpmValue) {
        // Only stored here; the next onLoaded reports it next to currentCPMCeilSet.
        cpmCeilPostImpression = cpmValue;
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: banner: banner clicked");
        AdUnit adUnit = getAdUnitForAdUnitId(MAX_BANNER_PLACEMENT);
        // Genus format is adUnitId@networkPlacement@waterfallName.
        String genus = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@" + ad.getWaterfall().getName();

        sendAdTrackingWithAdUnitId(adUnit, "click", ad.getAdReviewCreativeId(), ad.getNetworkName(), genus);

        Mediation.mediation.updateForAdClick(adUnit);
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: banner: banner collapsed");
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // The error text is cut to its first 50 characters, so a 120-character error sends 50 and
        // a shorter one is sent whole.
        sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MAX_BANNER_PLACEMENT), "view_fail", error.toString().substring(0, Math.min(50, error.toString().length())) + "", "");
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: banner: banner expanded");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d("WordBliss", "mediation log: max: banner: banner failed, " + error.toString() + " - " + MAX_BANNER_PLACEMENT);
        loadInProgress = false;
        // Clearing both flags lets the next showPlacement call request again through getBids.
        isBannerLoaded = false;
        AdUnit adUnit = getAdUnitForAdUnitId(MAX_BANNER_PLACEMENT);

        updatePlacementLoadStatus(isBannerLoaded, adUnit);

        // Genus is "id@" with the waterfall name appended only when the error carries one.
        String genusInfo = adUnit.getAdUnitId() + "@";
        if (error.getWaterfall() != null) {
            genusInfo = genusInfo + error.getWaterfall().getName();
        }
        long timeTaken = PSUtil.getCurrentTimestamp() - adRequestTime;
        sendAdTrackingWithAdUnitId(adUnit, "load_fail", timeTaken + "", error.toString().substring(0, Math.min(50, error.toString().length())) + "", genusInfo);

        // The exception counter key has the form "ad_tracking_max-<trackP>-load_fail".
        String genusTrackField = "ad_tracking_max-" + adUnit.getTrackP() + "-load_fail";
        Track.trackCounter("exception", "", error.toString(), genusTrackField, "", "", "", "", "");
    }

    public void onLoaded(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: banner: banner loaded: id " + MAX_BANNER_PLACEMENT + ", network " + ad.getNetworkName());
        loadInProgress = false;
        isBannerLoaded = true;
        AdUnit adUnit = getAdUnitForAdUnitId(MAX_BANNER_PLACEMENT);

        updatePlacementLoadStatus(isBannerLoaded, adUnit);

        // showPlacement now finds the banner loaded and nothing in progress, so it takes the
        // make-visible branch.
        if (shouldShow) {
            Log.d("WordBliss", "mediation log: max: banner loaded - and being shown: " + MAX_BANNER_PLACEMENT);
            showPlacement(Mediation.mediation.getScreen(), Mediation.mediation.getPuzzleInfo());
        }

        String genusInfo = ad.getNetworkName() + "@";
        try{
            // Locale.US keeps the decimal separator a dot whatever the device locale.
            Formatter formatter = new Formatter(Locale.US);
            if (!currentCPMCeilSet.equals("") && !cpmCeilPostImpression.equals("")) {
                formatter.format("%.6f", (Double.parseDouble(currentCPMCeilSet)));
                genusInfo += formatter + ",";
                formatter.close();

                formatter = new Formatter(Locale.US);
                formatter.format("%.6f", (Double.parseDouble(cpmCeilPostImpression)));
                genusInfo += formatter + ",";
                formatter.close();
            }

            formatter = new Formatter(Locale.US);
            formatter.format("%.6f", (ad.getRevenue()));
            genusInfo = genusInfo + formatter.toString();
            formatter.close();
        }
        catch (Exception e){
            Analytics.logException(e);
        }

        Log.d("WordBliss", "mediation log: max: banner load tracking genus field " + genusInfo + " " + currentCPMCeilSet + " " + cpmCeilPostImpression);

        String genusTrackField = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@" + ad.getWaterfall().getName();

        // Reports elapsed@timeFromLastLoad@requestCount; setLastLoadTime runs afterwards, so the
        // next load measures from this one.
        String timeTakenInfo = PSUtil.getCurrentTimestamp() - adRequestTime + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();
        sendAdTrackingWithAdUnitId(adUnit, "load", timeTakenInfo, genusInfo, genusTrackField);
        sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), genusTrackField);
        adUnit.setLastLoadTime();
    }

    public void setPriceCeilingCPM(String adUnitId, String ceil) {
        Log.d("WordBliss", "mediation log: max: PCB: setPriceCeilingCPM " + adUnitId + " " + ceil);
        // A null or empty id or ceiling is ignored outright, and any pending ceiling is kept.
        if (adUnitId == null || adUnitId.equals("")) return;
        if (ceil == null || ceil.equals("")) return;
        if (maxAdView != null) {
            // Applied only when the main view's id matches; the Flutter view then receives the
            // same value.
            if (maxAdView.getAdUnitId().equals(adUnitId)) {
                Log.d("WordBliss", "mediation log: max: PCB: actual setPriceCeilingCPM " + adUnitId + " " + ceil);
                maxAdView.setExtraParameter("mCv4b", ceil);
                if (flutterBannerView != null) {
                    flutterBannerView.setExtraParameter("mCv4b", ceil);
                }
                // Both reported values are reset to the applied ceiling, and the pending pair is
                // cleared so later loads don't apply it again.
                currentCPMCeilSet = ceil;
                cpmCeilPostImpression = ceil;
                cpmCeilValueToSet = "";
                cpmCeilAdUnitId = "";
            } else {
                // Keep the ceiling pending until the matching ad unit is active
                cpmCeilValueToSet = ceil;
                cpmCeilAdUnitId = adUnitId;
            }
        } else {
            // With no view yet, the ceiling waits; init and the load paths apply it later.
            cpmCeilValueToSet = ceil;
            cpmCeilAdUnitId = adUnitId;
        }
    }

    @Override
    public void setShouldShowFlutterBanner(boolean shouldShowFlutterBanner) {
        MaxMediationBanners.shouldShowFlutterBanner = shouldShowFlutterBanner;
    }

    public void setShouldShowPlacement(boolean shouldShow) {
        // Only records the wish; showPlacement, hidePlacement and the load callbacks act on it.
        MaxMediationBanners.shouldShow = shouldShow;
    }

    @Override
    public void showOrHideFlutterBanner(Activity activity, boolean shouldShow) {
        // Does nothing until addBannerToFlutterView has created the view.
        if (flutterBannerView != null) {
            if (shouldShow) {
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

    public boolean showPlacement(String screen, String info) {
        Log.d("WordBliss", "mediation log: max: banner: coming here to show banner ad");
        // Captured before the overwrite, so a "view" event is sent only when the screen changes.
        String lastScreen = Mediation.mediation.getScreen();
        Mediation.mediation.setScreen(screen);
        Mediation.mediation.setPuzzleInfo(info);
        setShouldShowPlacement(true);

        if (AdsGameSpecific.shouldChangeBannerPosition()) {
            changeBannerPosition();
        }

        // While a load is running it returns false; onLoaded then shows the banner, because the
        // flag was set above.
        if (loadInProgress) {
            Log.d("WordBliss", "mediation log: max: banner: load already in progress");
            return false;
        }
        if (maxAdView == null) {
            Log.d("WordBliss", "mediation log: max: banner: banner view is null");
            return false;
        }
        // With nothing loaded, it requests one and returns getBids' result.
        if (!isBannerLoaded) {
            return getBids();
        }
        Mediation.mediation.getMActivity().runOnUiThread(() -> {
            maxAdView.setVisibility(View.VISIBLE);
            maxAdView.startAutoRefresh();
            if (!lastScreen.equals(screen)) {
                sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MAX_BANNER_PLACEMENT), "view", PSUtil.isOnline() + "", (PSUtil.getCurrentTimestamp() - adRequestTime) + "");
            }
        });
        return true;
    }

    public void updateAdUnit(AdUnit adUnit) {
        // Ignored before init, since init reads adUnitsMap when it runs.
        if (!isInitDone) return;
        String adUnitId = adUnit.getAdUnitId();
        adUnitToPlacement.put(adUnitId, adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
        updateBannerPlacement();
        Log.d("WordBliss", "mediation log: max: banner: update ad unit");
        // load rebuilds the view if the reselected banner id differs from the view's id.
        load();
    }
}
