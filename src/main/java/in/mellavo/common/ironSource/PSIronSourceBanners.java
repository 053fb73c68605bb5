/*
 * Shows and hides one IronSource banner and reports each of its load, show, hide, click and close
 * events for tracking. init creates the banner view, places it in a 50dp-high RelativeLayout
 * pinned to the top or bottom of the game's frame layout, attaches the listener and tells Flutter
 * that init is complete. showPlacement and hidePlacement record the current screen, set the
 * shouldShow flag and then either change the view's visibility or start a load. The listener sends
 * load, failure, click and dismissal results back into the static handlers, which update the
 * shared load flags. All state is static, and init uses the activity, so setActivity must be
 * called before init, and load and show return false until init has created the view.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PSIronSourceBanners {

    /**
     * Maps an ad unit id to that unit's name; filled by updateBannerPlacement and by updateAdUnit.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();
    /**
     * Keyed by unit name, so adding a unit whose name is already present replaces the earlier
     * unit.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();
    private static Activity activity;
    private static String keywords = null;
    /**
     * Set when a banner loads; showPlacement subtracts it from the current time to report how long
     * the ad waited before it was viewed.
     */
    private static long adLoadtime;
    /**
     * Set when each request is scheduled; onLoaded and onFailed subtract it from the current time
     * to report request latency.
     */
    private static long adRequestTime;
    private static boolean isBannerLoaded = false;
    /**
     * Whether the banner is wanted on screen; load hides a fresh banner while this is false, and
     * onLoaded shows it when this is true.
     */
    private static boolean shouldShow = false;
    /**
     * True from the moment a load runs on the UI thread until onLoaded or onFailed; while it is
     * set, showPlacement returns false without acting.
     */
    private static boolean loadInProgress = false;
    private static boolean shouldShowFlutterBanner = false;
    private static Map<String, Object> localExtras = null;
    private static String MOPUB_BANNER_PLACEMENT_FLUTTER = "";
    /**
     * Set at the end of init; updateAdUnit ignores every call made before then.
     */
    private static boolean isInitDone = false;
    private static String MOPUB_BANNER_PLACEMENT = "";

    private FrameLayout mBannerParentLayout;

    private static IronSourceBannerLayout ironSourceView;
    private static BannerListener bannerListener;


    public PSIronSourceBanners() {
    }

    /**
     * Builds a new AdUnit with fixed values on each call; every tracking and load-status call in
     * this class uses it rather than the entries in adUnitsMap.
     */
    public static AdUnit getAdUnitForAdUnitId() {
        return new AdUnit(4, "BANNER", 2, "YOUR_BANNER_AD_UNIT_ID", "banner", "admob", 2);
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * The psAdType argument is not used; returns false when the view does not exist, and otherwise
     * starts a load and returns true.
     */
    public static boolean getBids(int psAdType) {
        if (ironSourceView == null) {
            Log.i("WordBliss", "ironsource log: banner: banner view is null");
            return false;
        }
        load();
        return true;
    }

    public static boolean getShouldShowFlutterBanner() {
        return PSIronSourceBanners.shouldShowFlutterBanner;
    }

    /**
     * Clears shouldShow even when the view is null, so a banner that finishes loading later stays
     * hidden; always returns true.
     */
    public static boolean hidePlacement(String screen, String puzzleInfo) {
        Log.d("WordBliss", "ironsource log: banner: coming here to hide banner ad");
        PSIronSourceAds.screen = screen;
        PSIronSourceAds.puzzleInfo = puzzleInfo;
        setShouldShowPlacement(false);
        if (ironSourceView != null) {
            activity.runOnUiThread(() -> {
                ironSourceView.setVisibility(View.GONE);
                PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "hidden", "", "");
            });

        }
        return true;
    }

    public static void init() {
        updateBannerPlacement();
        // ISBannerSize.BANNER is paired with a container height of 50dp converted to pixels, for
        // example 100px on a screen with density 2.0.
        ironSourceView = IronSource.createBanner(activity, ISBannerSize.BANNER);
        RelativeLayout rl = new RelativeLayout(activity);
        AdsGameSpecific.getFrameLayout().addView(rl);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics()));
        if (AdsGameSpecific.getIsBannerAtTop()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addView(ironSourceView, params);

        Log.i("WordBliss", "ironsource log: banner: calling to load banner " + MOPUB_BANNER_PLACEMENT);
        // Must run after the banner is created, because setBannerAdListener attaches the listener
        // directly to ironSourceView.
        setBannerAdListener();
        isInitDone = true;
        JSONObject data = PSIronSourceAds.getBaseParamsForDartCall("initComplete", null);
        // A failed put is swallowed, so Flutter still receives the initComplete message with the
        // fields that were added before the failure.
        try {
            data.put("mType", 2);
            data.put("isPayer", new AdsGameSpecific().getIsPayer());
            data.put("variant", 0);
            data.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(data.toString(), false);
    }

    /**
     * Only stores the unit; unlike updateAdUnit, it neither recomputes the placement nor starts a
     * load.
     */
    public static void initAdUnit(AdUnit au) {
        adUnitsMap.put(au.getName(), au);
    }

    /**
     * Returns true as soon as the work is queued on the UI thread, so loadInProgress and
     * adRequestTime are set only later, when that work runs.
     */
    public static boolean load() {
        Log.d("WordBliss", "ironsource log: banner: calling to load banner");
        AdUnit adUnit = PSIronSourceBanners.getAdUnitForAdUnitId();
        if (ironSourceView == null) {
            Log.d("WordBliss", "ironsource log: banner: mopub view is null, so not loading");
            return false;
        }

        activity.runOnUiThread(() -> {
            adRequestTime = PSUtil.getCurrentTimestamp();
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "request", PSUtil.isOnline() + "", ""+0);
            loadInProgress = true;
            Log.e("WordBliss", "ironsource log: banner: keywwords for mopub" + keywords);
            IronSource.loadBanner(ironSourceView);
            // A banner requested while it is not wanted is kept hidden until showPlacement makes
            // it visible.
            if (!shouldShow) {
                ironSourceView.setVisibility(View.GONE);
            }
        });
        return true;
    }

    public static void onClicked() {
        Log.d("WordBliss", "ironsource log: banner: banner clicked");
        AdUnit adUnit = PSIronSourceBanners.getAdUnitForAdUnitId();
        PSIronSourceAds.updateForAdClick(adUnit);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "click", "", "");
    }

    public static void onCollapsed() {
        AdUnit adUnit = PSIronSourceBanners.getAdUnitForAdUnitId();
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "close", "", "");
        Log.d("WordBliss", "ironsource log: banner: banner collapsed");
    }

    public static void onExpanded() {
        Log.d("WordBliss", "ironsource log: banner: banner expanded");
    }

    /**
     * Reports the latency as now minus adRequestTime; a request at 1000 that fails at 1450 is
     * tracked as "450".
     */
    public static void onFailed(IronSourceError error) {
        Log.d("WordBliss", "ironsource log: banner: banner failed, " + error.toString() + " - " + MOPUB_BANNER_PLACEMENT);
        loadInProgress = false;
        isBannerLoaded = false;
        AdUnit adUnit = PSIronSourceBanners.getAdUnitForAdUnitId();
        PSIronSourceAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail",
                PSIronSourceAds.getErrorStringForTracking(error), PSUtil.getCurrentTimestamp() - adRequestTime + "");
    }

    /**
     * When the banner is wanted, showPlacement is called again with the stored screen; because
     * that screen equals the last active one, no "view" event is sent from this path.
     */
    public static void onLoaded() {
        Log.d("WordBliss", "ironsource log: banner: banner loaded: id " + MOPUB_BANNER_PLACEMENT);
        loadInProgress = false;
        isBannerLoaded = true;
        adLoadtime = PSUtil.getCurrentTimestamp();
        AdUnit adUnit = PSIronSourceBanners.getAdUnitForAdUnitId();
        PSIronSourceAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "load", "", adLoadtime - adRequestTime + "");
        if (shouldShow) {
            Log.d("WordBliss", "ironsource log: banner loaded - and being shown: " + MOPUB_BANNER_PLACEMENT);
            PSIronSourceBanners.showPlacement(PSIronSourceAds.screen, PSIronSourceAds.puzzleInfo);
        }
    }

    public static void setActivity(Activity activity) {
        PSIronSourceBanners.activity = activity;
    }

    /**
     * Each callback logs and then forwards to a static handler, except left-application and
     * screen-presented, which only log; a dismissed ad screen is tracked as "close" through
     * onCollapsed.
     */
    public static void setBannerAdListener() {
        bannerListener = new BannerListener() {
            @Override
            public void onBannerAdClicked() {
                Log.d("WordBliss", "ironsource log: banner: listener: got call in ad clicked");
                Log.d("WordBliss", "IronSource: Banner: clicked");
                PSIronSourceBanners.onClicked();
            }

            @Override
            public void onBannerAdLeftApplication() {
                Log.d("WordBliss", "ironsource log: banner: listener: got call in left application ad ready");
                Log.d("WordBliss", "IronSource: Banner: ad left application");
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                Log.d("WordBliss", "ironsource log: banner: listener: got call in ad load failed");
                Log.d("WordBliss", "IronSource: Banner: load failed");
                PSIronSourceBanners.onFailed(error);
            }

            @Override
            public void onBannerAdLoaded() {
                Log.d("WordBliss", "ironsource log: banner: listener: got call in ad ready");
                Log.d("WordBliss", "IronSource: Banner: load success");
                PSIronSourceBanners.onLoaded();
            }

            @Override
            public void onBannerAdScreenDismissed() {
                Log.d("WordBliss", "ironsource log: banner: listener: got call in ad screen dismissed");
                Log.d("WordBliss", "IronSource: Banner: ad screen dismissed");
                PSIronSourceBanners.onCollapsed();
            }

            @Override
            public void onBannerAdScreenPresented() {
                Log.d("WordBliss", "ironsource log: banner: listener: got call in ad screen presented");
                Log.d("WordBliss", "IronSource: Banner: ad screen presented");
            }
        };
        ironSourceView.setBannerListener(bannerListener);

    }

    /**
     * Logs the stored keywords and the new ones, but does not assign the parameter, so the
     * keywords field keeps its previous value.
     */
    public static void setKeywords(String keywords) {
        Log.e("WordBliss", "ironsource log: banner: setting keywords - " + PSIronSourceBanners.keywords + " - " + keywords);
    }

    /**
     * Logs the stored extras and the new ones without assigning the parameter.
     */
    public static void setLocalExtras(Map<String, Object> localExtras) {
        Log.d("WordBliss", "ironsource log: banner: setting local extras - " + PSIronSourceBanners.localExtras + " - " + localExtras);
    }

    public static void setMopubBannerPlacementFlutter(String placementId) {
        MOPUB_BANNER_PLACEMENT_FLUTTER = placementId;
    }

    public static void setShouldShowFlutterBanner(boolean ssfb) {
        shouldShowFlutterBanner = ssfb;
    }

    public static void setShouldShowPlacement(boolean shouldShow) {
        PSIronSourceBanners.shouldShow = shouldShow;
    }

    /**
     * Steps are ordered: first record the screen and set shouldShow, then give up if a load is
     * running or the view is missing, then start a load if no banner is ready. In that last case
     * onLoaded calls back here once the banner arrives, because shouldShow is already true.
     */
    public static boolean showPlacement(String screen, String puzzleInfo) {
        Log.d("WordBliss", "ironsource log: banner: coming here to show banner ad");

        // Captured before the screen is overwritten, so a "view" event is sent only when the
        // screen changes: a move from "home" to "game" is tracked, but showing again on "game" is
        // not.
        String lastActiveScreen = PSIronSourceAds.screen;
        PSIronSourceAds.screen = screen;
        PSIronSourceAds.puzzleInfo = puzzleInfo;
        setShouldShowPlacement(true);
        if (loadInProgress) {
            Log.i("WordBliss", "ironsource log: banner: load already in progress");
            return false;
        }
        if (ironSourceView == null) {
            Log.i("WordBliss", "ironsource log: banner: banner view is null");
            return false;
        }
        if (!isBannerLoaded) {
            return getBids(0);
        }
        if (ironSourceView != null) {
            activity.runOnUiThread(() -> {
                ironSourceView.setVisibility(View.VISIBLE);
                if (!lastActiveScreen.equals(screen)) {
                    PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "view", PSUtil.isOnline() + "", PSUtil.getCurrentTimestamp() - adLoadtime + "");
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Units with psAdType 4 only update the map and the Flutter placement. Any other type also
     * records the id-to-name mapping, recomputes the banner placement and starts a new load.
     */
    public static void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) {
            return;
        }
        if (adUnit.getPsAdType() == 4){
            adUnitsMap.put(adUnit.getName(), adUnit);
            MOPUB_BANNER_PLACEMENT_FLUTTER = adUnit.getAdUnitId();
        }
        else {
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
            adUnitsMap.put(adUnit.getName(), adUnit);
            updateBannerPlacement();
            Log.d("WordBliss", "ironsource log: banner: update ad unit");
            load();
        }
    }

    /**
     * Takes the id of the first unit whose name starts with "BANNER" and stops there. HashMap
     * order is unspecified, so when several units match, the one chosen is arbitrary. If none
     * match, the placement becomes the empty string. Only the entries visited before the match are
     * added to adUnitToPlacement.
     */
    private static void updateBannerPlacement() {
        String max = "";
        for (Map.Entry<String, AdUnit> entry: adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
            String betEntryCount = adUnit.getName();
            if (betEntryCount.startsWith("BANNER")) {
                max = adUnit.getAdUnitId();
                break;
            }

        }
        MOPUB_BANNER_PLACEMENT = max;
    }
}
