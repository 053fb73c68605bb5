/*
 * Keeps one banner ad view for an Android activity and shows or hides it when the game asks. All
 * state is in static fields, so setActivity must run before init, and the show, hide and load
 * methods do little until init has created the view. The SDK listener passes load results to
 * onLoaded and onFailed, which record load status and send tracking events through PSRenreriaAds.
 * The shouldShow flag, set by showPlacement and hidePlacement, decides whether a newly loaded
 * banner becomes visible. Ad unit updates refresh the placement maps and start another load.
 */
package in.mellavo.common.renreria;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;

import mobi.renreria.sdk.publisher.Renreria;
import mobi.renreria.sdk.publisher.RenreriaAd;
import mobi.renreria.sdk.publisher.RenreriaAdError;
import mobi.renreria.sdk.publisher.RenreriaBannerAdView;
import mobi.renreria.sdk.publisher.BannerListener;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class PSRenreriaBanners {
    private static Activity activity;
    private static long adLoadtime;
    private static long adRequestTime;
    private static BannerListener bannerListener;
    private static RenreriaBannerAdView bannerView;
    /**
     * Maps ad unit id to unit name; updateAdUnit and updateBannerPlacement both write to it.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap();
    /**
     * Units keyed by name; HashMap iteration order decides which unit updateBannerPlacement
     * reaches first when several names start with "BANNER".
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap();
    private static boolean isBannerLoaded = false;
    private static boolean isInitDone = false;
    private static String keywords = null;
    private static String MOPUB_BANNER_PLACEMENT = "WB0BNcontE_";
    private static String MOPUB_BANNER_PLACEMENT_FLUTTER = "WB0BNcontE_";
    private static Map<String, Object> localExtras = null;
    /**
     * Set to true when a request is tracked in load, and cleared by onLoaded and onFailed.
     */
    private static boolean loadInProgress = false;
    /**
     * Latest show or hide request from the game; it is read when a load finishes and when a load
     * starts, so the banner stays hidden until a show is pending.
     */
    private static boolean shouldShow = false;
    private static boolean shouldShowFlutterBanner = false;
    private FrameLayout mBannerParentLayout;

    /**
     * Builds a new AdUnit with fixed values on every call; every tracking event in this class
     * reports under this unit, not under entries from adUnitsMap.
     */
    public static AdUnit getAdUnitForAdUnitId() {
        return new AdUnit(4, "BANNER", 2, "853237b05018420d8b17eb4862da7b59", "banner", "admob", 2);
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * The int argument is not read; the result is false only while init has not created the view,
     * and otherwise load runs and true is returned.
     */
    public static boolean getBids(int i) {
        if (bannerView == null) {
            Log.i("WordBliss", "ads log: banner: banner view is null");
            return false;
        }
        load();
        return true;
    }

    public static boolean getShouldShowFlutterBanner() {
        return shouldShowFlutterBanner;
    }

    /**
     * The screen and puzzle info are saved before hiding, and shouldShow is cleared so that a
     * later onLoaded does not show the banner again. The visibility change and the "hidden" event
     * run on the UI thread, because Android views must be changed there.
     */
    public static boolean hidePlacement(String screen, String puzzleInfo) {
        Log.d("WordBliss", "ads log: banner: coming here to hide banner ad");
        PSRenreriaAds.screen = screen;
        PSRenreriaAds.puzzleInfo = puzzleInfo;
        setShouldShowPlacement(false);
        if (bannerView != null) {
            activity.runOnUiThread(() -> {
                bannerView.setVisibility(View.GONE);
                PSRenreriaAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "hidden", "", "");
            });
        }
        return true;
    }

    public static void init() {
        updateBannerPlacement();
        setBannerAdListener();
        Log.d("WordBliss", "ads log: banner: inside renreria banner init");
        if (activity == null) {
            Log.d("WordBliss", "ads log: banner: activity is null");
        }
        bannerView = Renreria.createBanner(activity, "WB0BNcontE_");
        // Stamped here so that the first load callback reports time measured from the view's
        // creation.
        adRequestTime = PSUtil.getCurrentTimestamp();

        if (bannerView == null) {
            Log.d("WordBliss", "ads log: banner: view is null after init");
        }
        // bannerListener must already exist; setBannerAdListener runs at the top of init so that
        // it is not null here.
        bannerView.setListener(bannerListener);

        RelativeLayout relativeLayout = new RelativeLayout(activity);
        // A wrapper RelativeLayout is added to the game's frame layout so that alignment rules can
        // pin the banner to the top or the bottom edge.
        AdsGameSpecific.getFrameLayout().addView(relativeLayout);
        int height = 50;
        // The 50 dp height is converted to pixels for the screen density; for example, a density
        // of 2.0 gives 100 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                        activity.getResources().getDisplayMetrics()));
        if (AdsGameSpecific.getIsBannerAtTop()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(bannerView, layoutParams);
        Log.i("WordBliss", "ads log: banner: calling to load banner " + MOPUB_BANNER_PLACEMENT);
        // From here on, updateAdUnit stops ignoring its calls.
        isInitDone = true;
        // Tells the Flutter side that init has finished; an exception from any put is caught, so
        // the message is still sent with the fields set before it.
        JSONObject dataJSON = PSRenreriaAds.getBaseParamsForDartCall("initComplete", null);
        try {
            dataJSON.put("mType", 2);
            dataJSON.put("isPayer", new AdsGameSpecific().getIsPayer());
            dataJSON.put("variant", 0);
            dataJSON.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(dataJSON.toString(), false);
    }

    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public static boolean load() {
        Log.d("WordBliss", "ads log: banner: calling to load banner");
        final AdUnit adUnit = getAdUnitForAdUnitId();
        if (bannerView == null) {
            Log.d("WordBliss", "ads log: banner: mopub view is null, so not loading");
            return false;
        }
        // Each load request starts a new timing window: adRequestTime is reset, and the "request"
        // event carries the online state as the string "true" or "false".
        activity.runOnUiThread(() -> {
            adRequestTime = PSUtil.getCurrentTimestamp();
            PSRenreriaAds.sendAdTrackingWithAdUnitId(adUnit, "request", PSUtil.isOnline()+"", "0");
            loadInProgress = true;
            // Hides the view during the load unless a show is pending, so a fresh banner does not
            // appear on a screen that hid it.
            if (!shouldShow) {
                bannerView.setVisibility(View.GONE);
            }
        });
        return true;
    }

    public static void onClicked(RenreriaAd renreriaAd) {
        Log.d("WordBliss", "ads log: banner: banner clicked");
        AdUnit adUnit = getAdUnitForAdUnitId();
        PSRenreriaAds.updateForAdClick(adUnit);
        PSRenreriaAds.sendAdTrackingWithAdUnitId(adUnit, "click", "", renreriaAd.getNetworkName() + "");
    }

    public static void onCollapsed(RenreriaAd renreriaAd) {
        PSRenreriaAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "close", "", renreriaAd.getNetworkName() + "");
        Log.d("WordBliss", "ads log: banner: banner collapsed");
    }

    public static void onExpanded() {
        Log.d("WordBliss", "ads log: banner: banner expanded");
    }

    /**
     * Clears both flags and reports load status as failed; the last tracking value is the elapsed
     * time in ms, so a request at 1000 and a failure at 1450 send "450".
     */
    public static void onFailed(@NotNull RenreriaAdError renreriaError) {
        Log.d("WordBliss", "ads log: banner: banner failed, " + renreriaError.toString() + " - " + MOPUB_BANNER_PLACEMENT);
        loadInProgress = false;
        isBannerLoaded = false;
        AdUnit adUnit = getAdUnitForAdUnitId();
        PSRenreriaAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
        PSRenreriaAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", PSRenreriaAds.getErrorStringForTracking(renreriaError), PSUtil.getCurrentTimestamp() - adRequestTime + "");
    }

    /**
     * adLoadtime is kept for showPlacement, which reports how long the ad waited before it was
     * viewed.
     */
    public static void onLoaded(RenreriaAd renreriaAd) {
        Log.d("WordBliss", "ads log: banner: banner loaded: id " + MOPUB_BANNER_PLACEMENT);
        loadInProgress = false;
        isBannerLoaded = true;
        adLoadtime = PSUtil.getCurrentTimestamp();
        AdUnit adUnit = getAdUnitForAdUnitId();
        PSRenreriaAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
        PSRenreriaAds.sendAdTrackingWithAdUnitId(adUnit, "load", "" + renreriaAd.getNetworkName(), adLoadtime - adRequestTime + "");
        if (shouldShow) {
            Log.d("WordBliss", "ads log: banner loaded - and being shown: " + MOPUB_BANNER_PLACEMENT);
            // The saved screen is passed back in, so inside showPlacement prevScreen equals screen
            // and no second "view" event is sent.
            showPlacement(PSRenreriaAds.screen, PSRenreriaAds.puzzleInfo);
        }
    }

    public static void setActivity(Activity activity1) {
        activity = activity1;
    }

    public static void setBannerAdListener() {
        Log.d("WordBliss", "ads log: banner: calling set banner listener");

        // Each callback logs and then forwards to the matching static handler; show success is
        // only logged, and show failure is not forwarded.
        bannerListener = new BannerListener(){

            @Override
            public void onAdLoadSuccess(@NotNull RenreriaAd renreriaAd) {
                Log.d("WordBliss", "ads log: banner: listener: got call in ad ready");
                // onLoaded runs first and may call showPlacement. The view is then made visible
                // here only while a show is pending.
                PSRenreriaBanners.onLoaded(renreriaAd);
                if (shouldShow) {
                    bannerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdLoadFailed(@NotNull RenreriaAdError renreriaError) {
                Log.d("WordBliss", "ads log: banner: listener: got call in ad load failed");
                PSRenreriaBanners.onFailed(renreriaError);
            }

            @Override
            public void onAdClicked(@NotNull RenreriaAd renreriaAd) {
                Log.d("WordBliss", "ads log: banner: listener: got call in ad clicked");
                Log.d("WordBliss", "IronSource: Banner: clicked");
                PSRenreriaBanners.onClicked(renreriaAd);
            }

            @Override
            public void onAdHidden(@NotNull RenreriaAd renreriaAd) {
                Log.d("WordBliss", "ads log: banner: listener: got call in ad screen dismissed");
                Log.d("WordBliss", "IronSource: Banner: ad screen dismissed");
                // The SDK's hidden callback is tracked as a "close" event through onCollapsed.
                PSRenreriaBanners.onCollapsed(renreriaAd);
            }

            @Override
            public void onAdShowSuccess(@NotNull RenreriaAd adShowSuccess) {
                Log.d("WordBliss", "ads log: banner: listener: got call in ad screen presented");
            }

            @Override
            public void onAdShowFailed(@NotNull RenreriaAdError adShowFailed) {

            }
        };
    }

    public static void setKeywords(String k) {
        Log.e("WordBliss", "ads log: banner: setting keywords - " + keywords + " - " + k);
    }

    public static void setLocalExtras(Map<String, Object> globalLocalExtras) {

        Log.d("WordBliss", "ads log: banner: setting local extras - " + localExtras + " - " + globalLocalExtras);
    }

    public static void setMopubBannerPlacementFlutter(String placementId) {
        MOPUB_BANNER_PLACEMENT_FLUTTER = placementId;
    }

    public static void setShouldShowFlutterBanner(boolean show) {
        shouldShowFlutterBanner = show;
    }

    public static void setShouldShowPlacement(boolean show) {
        shouldShow = show;
    }

    /**
     * shouldShow is set before the null check, so the flag stays on even when false is returned
     * because the view does not exist yet.
     */
    public static boolean showPlacement(String screen, String puzzleInfo) {
        boolean result = false;
        Log.d("WordBliss", "ads log: banner: coming here to show banner ad");
        String prevScreen = PSRenreriaAds.screen;
        PSRenreriaAds.screen = screen;
        PSRenreriaAds.puzzleInfo = puzzleInfo;
        setShouldShowPlacement(true);
        if (bannerView == null) {
            Log.d("WordBliss", "ads log: banner: banner view is null");
            return false;
        }
        if (bannerView != null) {
            result = true;
            Log.d("WordBliss", "ads log: banner: banner view is not null");
            activity.runOnUiThread(() -> {
                bannerView.setVisibility(View.VISIBLE);
                // A "view" event is tracked only when the screen changes; showing twice on the
                // same screen tracks it once, with the ms since adLoadtime as its value.
                if (!prevScreen.equals(screen)) {
                    PSRenreriaAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "view", PSUtil.isOnline()+"", "" + (PSUtil.getCurrentTimestamp() - adLoadtime));
                }
            });
        }
        return result;
    }

    /**
     * Calls before init are dropped. Units with psAdType 4 are only recorded and supply the
     * Flutter placement id, without a reload; every other unit updates both maps, recomputes the
     * placement and calls load.
     */
    public static void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) {
            return;
        }
        if (adUnit.getPsAdType() == 4) {
            adUnitsMap.put(adUnit.getName(), adUnit);
            MOPUB_BANNER_PLACEMENT_FLUTTER = adUnit.getAdUnitId();
            return;
        }
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
        updateBannerPlacement();
        Log.d("WordBliss", "ads log: banner: update ad unit");
        load();
    }

    // The first unit whose name starts with "BANNER" supplies the placement id; none leaves it empty.
    private static void updateBannerPlacement() {
        // For example, units named "BANNER_MAIN" with id "x1" and "INTER" with id "x2" give "x1"
        // if the loop reaches "BANNER_MAIN" first; every unit visited before the break is also
        // added to adUnitToPlacement.
        String tmpPlacement = "";
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
            if (adUnit.getName().startsWith("BANNER")) {
                tmpPlacement = adUnit.getAdUnitId();
                break;
            }
        }
        MOPUB_BANNER_PLACEMENT = tmpPlacement;
    }
}
