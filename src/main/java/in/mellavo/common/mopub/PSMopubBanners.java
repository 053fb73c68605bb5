/*
 * Keeps one MoPub banner view on screen for the game's banner placement and reports its lifecycle
 * to the Flutter side. Ad units are registered by name in adUnitsMap, and adUnitToPlacement maps
 * each ad unit id back to its name, so an id can be resolved to its AdUnit. updateBannerPlacement
 * picks the active banner id. init builds the view, and showPlacement, hidePlacement and load
 * drive it on the UI thread. The view's callbacks onLoaded and onFailed update the shared load
 * flags and show the banner if a show was requested meanwhile. setActivity and initAdUnit must run
 * before init, and updateAdUnit does nothing until init has finished.
 */
package in.mellavo.common.mopub;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PSMopubBanners {
    /**
     * Maps an ad unit id to its placement name. Together with adUnitsMap it forms the id → name →
     * AdUnit lookup used by getAdUnitForAdUnitId.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    /**
     * One view is shared by all non-Flutter banner placements. It stays null until init, and
     * getBids, load and showPlacement refuse to act while it is null.
     */
    private static MoPubView moPubView;
    /**
     * Holds an ad unit id, not a placement name. It is empty when updateBannerPlacement finds no
     * banner entry.
     */
    private static String MOPUB_BANNER_PLACEMENT = "";
    /**
     * The callbacks compare the reporting view's id against this id, so Flutter banner events are
     * only tracked under "BANNER_FLUTTER" and leave the main banner flags alone.
     */
    private static String MOPUB_BANNER_PLACEMENT_FLUTTER = "";
    private static boolean isInitDone = false;
    private static boolean isBannerLoaded ;
    private static boolean loadInProgress;
    /**
     * Records whether the game wants the banner visible. load hides the view while it is false,
     * and onLoaded shows the banner only when it is true.
     */
    private static boolean shouldShow;
    private static boolean shouldShowFlutterBanner ;
    private static Activity activity;


    /**
     * Buffers keywords and extras that arrive before the view exists; load applies them to the
     * view.
     */
    private static String keywords = null;
    private static Map<String, Object> localExtras = null;


    /**
     * Resolves an id in two steps. An id with no mapping yields a null name, and the second lookup
     * then yields null.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId){
        try {
            String placement = adUnitToPlacement.get(adUnitId);
            AdUnit adUnit = adUnitsMap.get(placement);
            return adUnit;
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * psAdType is not used here. Re-applying the current id before loading makes a change chosen
     * by updateBannerPlacement take effect on the next request.
     */
    public static boolean getBids(int psAdType) {
        if (moPubView == null) {
            Log.i("WordBliss", "mopub log: banner: banner view is null");
            return false;
        }
        if (moPubView != null){
            moPubView.setAdUnitId(MOPUB_BANNER_PLACEMENT);
        }
        load();
        return true;
    }

    public static boolean getShouldShowFlutterBanner() {
        return shouldShowFlutterBanner;
    }

    /**
     * shouldShow is cleared first, so a load that finishes later does not make the banner visible.
     * The visibility change runs on the UI thread because the view belongs to it.
     */
    public static boolean hidePlacement(String _screen, String _puzzleInfo) {

        Log.d("WordBliss", "mopub log: banner: coming here to hide banner ad");
        PSMopubAds.screen =_screen;
        PSMopubAds.puzzleInfo = _puzzleInfo;
        setShouldShowPlacement(false);
        if (moPubView != null) {
            {
                activity.runOnUiThread(() -> {

                    moPubView.setVisibility(View.GONE);
                    PSMopubAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT),"hidden");
                });
            }
        }
        return true;
    }

    /**
     * Needs setActivity to have been called and AdsGameSpecific's frame layout to exist. The
     * banner is 50 dp tall, which is 100 px at a display density of 2.0.
     */
    public static void init() {
        updateBannerPlacement();
        moPubView = new MoPubView(activity);
        RelativeLayout rrly = new RelativeLayout(activity);
        AdsGameSpecific.getFrameLayout().addView(rrly);
        int heightInPixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                50,
                activity.getResources().getDisplayMetrics()
        );

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightInPixels);
        if (AdsGameSpecific.getIsBannerAtTop()){
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        rrly.addView(moPubView, params);

        Log.i("WordBliss", "mopub log: banner: calling to load banner "+MOPUB_BANNER_PLACEMENT);
        moPubView.setAdUnitId(MOPUB_BANNER_PLACEMENT);
        AdsGameSpecific.setBannerAdListener(moPubView);
        // From here on updateAdUnit is allowed to change placements and trigger loads.
        isInitDone = true;

        // mType 2 marks this as the banner init message, while PSMopubInterstitials sends 1. If a
        // put throws, the exception is swallowed and the message is still sent with whatever
        // fields were set before it.
        JSONObject jsonObject = PSMopubAds.getBaseParamsForDartCall("initComplete",null );
        try {
            jsonObject.put("mType", 2);
            jsonObject.put("isPayer", AdsGameSpecific.getIsPayer());
            jsonObject.put("variant", 0);
            jsonObject.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        }catch (Exception e){

        }

        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(),false);
    }

    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Returns true as soon as the request is posted, before the ad actually loads. The outcome
     * arrives later through onLoaded or onFailed. With no view, only a "request_fail" event is
     * tracked.
     */
    public static boolean load() {

        Log.d("WordBliss", "mopub log: banner: calling to load banner");
        AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
        if (moPubView == null) {
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit,"request_fail");
            Log.d("WordBliss", "mopub log: banner: mopub view is null, so not loading");
            return false;
        }
        activity.runOnUiThread(() -> {

            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit,"request");
            loadInProgress = true;
            Log.e("WordBliss", "mopub log: banner: keywwords for mopub"+keywords);
            if (keywords != null){
                moPubView.setKeywords(keywords);
                // After buffered keywords are applied, the field becomes empty rather than null.
                // Later loads then set empty keywords until setKeywords runs again.
                keywords = "";
            }
            if (localExtras != null){
                moPubView.setLocalExtras(localExtras);
            }
            moPubView.loadAd();
            // Keeps a freshly loading banner hidden until showPlacement is called.
            if (!shouldShow)
                moPubView.setVisibility(View.GONE);
        });
        return true;
    }

    public static void onClicked(MoPubView moPubView) {
        Log.d("WordBliss", "mopub log: banner: banner clicked");
        AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
        PSMopubAds.updateForAdClick(adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit,"click");
    }

    public static void onCollapsed(MoPubView moPubView) {
        Log.d("WordBliss", "mopub log: banner: banner collapsed");
    }

    public static void onExpanded(MoPubView moPubView) {
        Log.d("WordBliss", "mopub log: banner: banner expanded");
    }

    /**
     * For the main banner, both flags are cleared so that the next showPlacement starts a new
     * request through getBids. The parameter shadows the static view field.
     */
    public static void onFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
        Log.d("WordBliss", "mopub log: banner: banner failed, "+ moPubErrorCode.toString()+" - "+MOPUB_BANNER_PLACEMENT);
        if (moPubView.getAdUnitId().equals(MOPUB_BANNER_PLACEMENT_FLUTTER)){
            AdUnit adUnit = adUnitsMap.get("BANNER_FLUTTER");
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit,"fail");
        }
        else {
            loadInProgress = false;
            isBannerLoaded = false;
            AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
            PSMopubAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit,"fail");


        }
    }

    /**
     * When a show is pending, showPlacement is called with the already stored screen. Since
     * loadInProgress is now false and isBannerLoaded is true, it reaches the visibility branch.
     * prevScreen then equals the new screen, so this path sends no "view" event.
     */
    public static void onLoaded(MoPubView moPubView) {
        Log.d("WordBliss", "mopub log: banner: banner loaded: id " + MOPUB_BANNER_PLACEMENT );
        if (moPubView.getAdUnitId().equals(MOPUB_BANNER_PLACEMENT_FLUTTER)){
            AdUnit adUnit = adUnitsMap.get("BANNER_FLUTTER");
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit,"success");
        }
        else {
            loadInProgress = false;
            isBannerLoaded = true;

            AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
            PSMopubAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit,"success");


            if (shouldShow) {
                Log.d("WordBliss", "mopub log: banner loaded - and being shown: " + MOPUB_BANNER_PLACEMENT);
                showPlacement(PSMopubAds.screen, PSMopubAds.puzzleInfo);
            }

        }
    }

    public static void setActivity(Activity activity1) {
        activity = activity1;
    }

    /**
     * Keywords are applied at once when the view exists, otherwise they are buffered for load.
     */
    public static void setKeywords(String keywordsLocal){
        if (moPubView != null){
            moPubView.setKeywords(keywordsLocal);
            Log.e("WordBliss", "mopub log: amazon banner: mopub onloaded keywords for mopub: "+keywordsLocal);
            keywords = null;
        }
        else {
            keywords = keywordsLocal;
        }

        Log.e("WordBliss", "mopub log: banner: setting keywords - "+keywords+ " - "+keywordsLocal);
    }

    public static void setLocalExtras(Map<String, Object> localExtras1){
        if(moPubView != null){
            moPubView.setLocalExtras(localExtras1);
            localExtras = null;
        }
        else {
            localExtras = localExtras1;
        }

        Log.d("WordBliss", "mopub log: banner: setting local extras - "+localExtras+ " - "+localExtras1);
    }

    public static void setMopubBannerPlacementFlutter(String mopubBannerPlacementFlutter){
        MOPUB_BANNER_PLACEMENT_FLUTTER = mopubBannerPlacementFlutter;
    }

    public static void setShouldShowFlutterBanner(boolean shouldShowFlutterBanner1) {
        shouldShowFlutterBanner = shouldShowFlutterBanner1;
    }

    public static void setShouldShowPlacement(boolean shouldShow1) {
        shouldShow = shouldShow1;
    }

    /**
     * shouldShow is set before any early return, so a load that is already running or triggered
     * here will show the banner from onLoaded. A "view" event is sent only on a screen change:
     * moving from "home" to "game" tracks it, while repeating "game" does not.
     */
    public static boolean showPlacement(String _screen, String _puzzleInfo) {

        Log.d("WordBliss", "mopub log: banner: coming here to show banner ad");
        String prevScreen = PSMopubAds.screen;
        PSMopubAds.screen =_screen;
        PSMopubAds.puzzleInfo = _puzzleInfo;
        PSMopubBanners.setShouldShowPlacement(true);
        if (loadInProgress) {
            Log.i("WordBliss", "mopub log: banner: load already in progress");
            return false;
        }
        if (moPubView == null) {
            Log.i("WordBliss", "mopub log: banner: banner view is null");
            return false;
        }
        if (!isBannerLoaded) {
            // No banner is loaded yet, so a request is started and the result of getBids is
            // returned.
            return PSMopubBanners.getBids(0);
        }

        if (moPubView != null) {
            {
                activity.runOnUiThread(() -> {


                    moPubView.setVisibility(View.VISIBLE);
                    if (!prevScreen.equals(_screen)){
                        PSMopubAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT),"view");
                    }
                });
            }
        }

        return true;
    }

    /**
     * Ignored before init. psAdType 4 is the Flutter banner: it is stored and its id recorded, but
     * nothing loads. Any other type is mapped, the active placement is recomputed, and a load
     * starts immediately.
     */
    public static void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) {
            return;
        }
        if ((adUnit.getPsAdType() == 4)) {
            adUnitsMap.put(adUnit.getName(), adUnit);

            MOPUB_BANNER_PLACEMENT_FLUTTER = adUnit.getAdUnitId();

        }
        else {
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());

            adUnitsMap.put(adUnit.getName(), adUnit);

            updateBannerPlacement();
            Log.d("WordBliss", "mopub log: banner: update ad unit");
            load();
        }
    }


    /**
     * Takes the first entry whose name starts with "BANNER", skipping the Flutter banner (psAdType
     * 4). HashMap order is unspecified, so with
     * several such names the choice is arbitrary. Entries after the match get no id mapping in
     * this pass. With no match the id becomes empty.
     */
    private static void updateBannerPlacement(){
        String bannerPlacement = "";
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
            if (adUnit.getName().startsWith("BANNER") && adUnit.getPsAdType() != 4) {
                bannerPlacement = adUnit.getAdUnitId();
                break;
            }
        }

        // Only the field is updated here; the view receives the new id when init or getBids next
        // calls setAdUnitId.
        MOPUB_BANNER_PLACEMENT = bannerPlacement;

    }

}
