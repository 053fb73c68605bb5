/*
 * Manages one adaptive AdMob banner through static state that all callers share. setActivity must
 * come first, since init and every UI step use the stored activity. init builds the AdView inside
 * a 50dp RelativeLayout pinned to the top or bottom of the game's frame layout and tells Flutter
 * it is done. showPlacement and hidePlacement set the shouldShow flag and the view's visibility,
 * and showPlacement starts a load when no banner is loaded. load posts the request on the UI
 * thread, the listener clears loadInProgress and records whether a banner arrived, and
 * updateAdUnit registers unit metadata for tracking and rebuilds the view when the banner id
 * changes.
 */
package in.mellavo.common.admob;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.ironSource.PSIronSourceAds;

import java.util.HashMap;

import org.json.JSONObject;

public class PSAdmobBanners {
    private static Activity activity;
    private static boolean isInitDone = false;
    private static boolean loadInProgress = false;
    private static AdView adView;
    private static boolean isBannerLoaded = false;
    /**
     * Set once the current view has a size; reset when the view is replaced, since a new AdView
     * needs its own size before loadAd.
     */
    private static boolean adSizeSet = false;
    /**
     * Current banner ad unit id, read from AdsGameSpecific; also the key for every tracking
     * lookup.
     */
    private static String ADMOB_BANNER_PLACEMENT = "";
    private static int admobBannerVariant = -1;
    private static boolean shouldShow = false;
    /**
     * Units keyed by name, while adUnitToPlacement maps an ad unit id to that name; lookups go
     * from id to name to unit.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();

    public static boolean areAdmobBannersEnabled() {
        return false;
    }

    /**
     * Converts the display width from pixels to dp, truncating, for the anchored adaptive size:
     * 1080 px at density 2.625 gives 411 dp.
     */
    private static AdSize getAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * An unknown id gives a null name, and HashMap.get(null) then returns null unless some unit
     * was stored under a null name, so callers may receive null.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        AdUnit retObj = null;
        try {
            String name = adUnitToPlacement.get(adUnitId);
            retObj = adUnitsMap.get(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retObj;
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    public static int getAdmobBannerVariant() {
        return admobBannerVariant;
    }

    /**
     * Fails only when init has not created the view; otherwise returns what load returns. The
     * variant argument is not read.
     */
    public static boolean getBids(int variant) {
        boolean imRet = true;
        if (adView == null) {
            imRet = false;
            Log.i("WordBliss", "admob log: banner: banner view is null");
        }
        if (imRet) {
            imRet = load();
        }
        return imRet;
    }

    public static boolean hidePlacement(String screen, String puzzleInfo) {
        Log.d("WordBliss", "admob log: banner: coming here to hide banner ad");
        PSIronSourceAds.screen = screen;
        PSIronSourceAds.puzzleInfo = puzzleInfo;
        // Clearing shouldShow before hiding means a load task still queued will also leave its
        // banner gone. The method returns true even when no view exists.
        setShouldShowPlacement(false);
        if (adView != null) {
            activity.runOnUiThread(() -> {
                adView.setVisibility(View.GONE);
                PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(ADMOB_BANNER_PLACEMENT), "hidden");
            });
        }
        return true;
    }

    public static void init() {
        updateBannerPlacement();
        Log.i("WordBliss", "admob log: initing for banners");
        // Needs setActivity and the frame layout from AdsGameSpecific to be ready.
        adView = new AdView(activity);
        RelativeLayout layout = new RelativeLayout(activity);
        AdsGameSpecific.getFrameLayout().addView(layout);
        // Height is 50dp converted to pixels and truncated, so density 3 gives 150 px; width fills
        // the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics()));
        if (AdsGameSpecific.getIsBannerAtTop()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(adView, params);
        // replaceAdViewIfIdChanged later compares the current id against this one.
        adView.setAdUnitId(ADMOB_BANNER_PLACEMENT);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Log.d("WordBliss", "admob log: banner: banner onAdClicked: id "+PSAdmobBanners.ADMOB_BANNER_PLACEMENT);
                AdUnit unit = getAdUnitForAdUnitId(PSAdmobBanners.ADMOB_BANNER_PLACEMENT);
                PSIronSourceAds.updateForAdClick(unit);
                PSIronSourceAds.sendAdTrackingWithAdUnitId(unit, "click");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.d("WordBliss", "admob log: banner: banner onAdClosed: id "+PSAdmobBanners.ADMOB_BANNER_PLACEMENT);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                Log.d("WordBliss", "admob log: banner: banner failed, "+adError.toString()+" - "+PSAdmobBanners.ADMOB_BANNER_PLACEMENT);
                // Clearing both flags lets the next showPlacement call start a fresh load.
                loadInProgress = false;
                isBannerLoaded = false;
                AdUnit unit = getAdUnitForAdUnitId(PSAdmobBanners.ADMOB_BANNER_PLACEMENT);
                PSIronSourceAds.sendAdTrackingWithAdUnitId(unit, "fail");
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("WordBliss", "admob log: banner: banner loaded: id "+PSAdmobBanners.ADMOB_BANNER_PLACEMENT);
                loadInProgress = false;
                // Once this is set, later showPlacement calls only make the view visible without
                // reloading.
                isBannerLoaded = true;
                AdUnit unit = getAdUnitForAdUnitId(PSAdmobBanners.ADMOB_BANNER_PLACEMENT);
                PSIronSourceAds.sendAdTrackingWithAdUnitId(unit, "success");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d("WordBliss", "admob log: banner: banner onAdOpened: id "+PSAdmobBanners.ADMOB_BANNER_PLACEMENT);
            }
        });
        adView.setOnPaidEventListener(adValue -> {
            // Each paid event is counted as admob_ilrd with the adapter class, currency,
            // precision, current screen and value in micros.
            Track.trackCounter("admob_ilrd", "banner", adView.getResponseInfo().getMediationAdapterClassName(), adValue.getCurrencyCode(), adValue.getPrecisionType()+"", PSIronSourceAds.screen, adValue.getValueMicros()+"", "", "");
            Log.d("GoogleAds", String.format("Paid event of value %d in currency %s of precision %s%n " +
                            "from ad network %s.",
                    adValue.getValueMicros(),
                    adValue.getCurrencyCode(),
                    adValue.getPrecisionType(),
                    adView.getResponseInfo().getMediationAdapterClassName()));
        });
        // updateAdUnit does nothing until this flag is set.
        isInitDone = true;

        // Tells the Flutter side that banner setup finished; put failures are ignored, so the
        // message is still sent.
        JSONObject params1 = PSIronSourceAds.getBaseParamsForDartCall("initComplete", null);
        try {
            params1.put("mType", 2);
            params1.put("isPayer", User.get().getIsPayer());
            params1.put("variant", 0);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(params1.toString(), false);
    }

    /**
     * Stores the unit by name only and adds no id mapping, so getAdUnitForAdUnitId reaches it only
     * after updateAdUnit records its id.
     */
    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public static boolean load() {
        Log.d("WordBliss", "admob log: banner: calling to load banner");
        // The unit is resolved on the calling thread before the UI task is posted, so request_fail
        // can be tracked without one.
        final AdUnit adUnit = getAdUnitForAdUnitId(ADMOB_BANNER_PLACEMENT);
        if (adView == null) {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "request_fail");
            Log.d("WordBliss", "admob log: banner: admob view is null, so not loading");
            return false;
        }
        // The lambda reads adView when it runs, so after a replacement it loads into the new view.
        // The method returns true once the task is queued, and the result arrives through the
        // listener.
        activity.runOnUiThread(() -> {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "request");
            loadInProgress = true;
            // An AdView must have a size before loadAd; the size is set once per view.
            if (!adSizeSet) {
                AdSize adSize = getAdSize();
                adView.setAdSize(adSize);
                adSizeSet = true;
            }
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
            // A banner loaded while hidden stays gone until showPlacement makes it visible.
            if (shouldShow == false) {
                adView.setVisibility(View.GONE);
            }
        });
        return true;
    }

    public static void onDestroy() {
        // These lifecycle calls do nothing before init has created the view.
        if (adView != null) {
            adView.destroy();
        }
    }

    public static void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public static void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static void setShouldShowPlacement(boolean shouldShow) {
        PSAdmobBanners.shouldShow = shouldShow;
    }

    public static boolean showPlacement(String screen, String puzzleInfo) {
        Log.d("WordBliss", "admob log: banner: coming here to show banner ad");
        // The previous screen is kept so the view event is sent only when the screen differs from
        // the one recorded by the last show or hide call.
        String lastPlacement = PSIronSourceAds.screen;
        PSIronSourceAds.screen = screen;
        PSIronSourceAds.puzzleInfo = puzzleInfo;
        setShouldShowPlacement(true);
        boolean imRet = false;
        // While a load runs, the method returns false and changes no visibility; a banner loaded
        // meanwhile appears only on a later call.
        if (loadInProgress == true) {
            Log.i("WordBliss", "admob log: banner: load already in progress");
            imRet = false;
        } else {
            if(isBannerLoaded == false) {
                imRet = getBids(0);
            } else {
                if (adView != null) {
                    activity.runOnUiThread(() -> {
                        adView.setVisibility(View.VISIBLE);
                        if (!lastPlacement.equals(screen)) {
                            PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(ADMOB_BANNER_PLACEMENT), "view");
                        }
                    });
                    imRet = true;
                } else {
                    imRet = false;
                }
            }
        }
        return imRet;
    }

    public static void updateAdUnit(AdUnit adUnit) {
        // Ignored until init has run. It records the id mapping, rereads the banner id, swaps the
        // view if that id changed, then reloads.
        if (!isInitDone) return;
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
        updateBannerPlacement();
        Log.d("WordBliss", "admob log: banner: update ad unit");
        if (adView != null) {
            // Queued before load's own UI task, and both run in order, so the replacement happens
            // first and the request goes to the new view.
            activity.runOnUiThread(PSAdmobBanners::replaceAdViewIfIdChanged);
        }
        // Runs even when the view was not replaced, so every update triggers a new request.
        load();
    }

    // An AdView takes its unit id only once, so a new id needs a new view in the same place.
    private static void replaceAdViewIfIdChanged() {
        // Nothing to do when the view already carries the current id.
        if (adView == null || ADMOB_BANNER_PLACEMENT.equals(adView.getAdUnitId())) return;
        AdView oldView = adView;
        ViewGroup parent = (ViewGroup) oldView.getParent();
        ViewGroup.LayoutParams layoutParams = oldView.getLayoutParams();
        AdView newView = new AdView(activity);
        newView.setAdUnitId(ADMOB_BANNER_PLACEMENT);
        // Reusing the old listener keeps the same tracking callbacks, which read the static id and
        // so report the new unit.
        newView.setAdListener(oldView.getAdListener());
        newView.setOnPaidEventListener(adValue -> Track.trackCounter("admob_ilrd", "banner", adView.getResponseInfo().getMediationAdapterClassName(), adValue.getCurrencyCode(), adValue.getPrecisionType()+"", PSIronSourceAds.screen, adValue.getValueMicros()+"", "", ""));
        // Copying visibility keeps a hidden banner hidden.
        newView.setVisibility(oldView.getVisibility());
        parent.removeView(oldView);
        // The old view is destroyed once removed, and its layout params are reused so the new view
        // takes the same place.
        oldView.destroy();
        parent.addView(newView, layoutParams);
        adView = newView;
        // Reset so the next load sizes the new view and showPlacement does not treat the old
        // banner as loaded.
        adSizeSet = false;
        isBannerLoaded = false;
        loadInProgress = false;
    }

    private static void updateBannerPlacement() {
        // Called from init and updateAdUnit, so the id is reread before the view is built and on
        // each update.
        ADMOB_BANNER_PLACEMENT = AdsGameSpecific.getAdmobBannerId();
    }

}
