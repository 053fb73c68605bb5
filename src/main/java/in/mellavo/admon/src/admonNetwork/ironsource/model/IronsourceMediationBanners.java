/*
 * Manages one ironSource banner view shared through static state and the ironsourceBNObj instance.
 * init creates the banner and wraps it in a 50dp RelativeLayout pinned to the top or bottom,
 * attaches it to the activity and installs the listener. load, getBids and showPlacement post
 * loadBannerForUnit to the UI thread. That method either requests an Amazon bid first or loads the
 * banner directly, then sets visibility. The listener drives onLoaded and onFailed, which update
 * the loaded and in-progress flags and tracking. onLoaded calls showPlacement again if showing was
 * requested. init must run first: load and show need a non-null view, and updateAdUnit is ignored
 * until init completes. Ad units are looked up under the key "BANNER".
 */
package in.mellavo.admon.src.admonNetwork.ironsource.model;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.admonNetwork.ironsource.IronsourceMediationProvider;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;

public class IronsourceMediationBanners extends IronsourceMediationProvider {

    public static IronsourceMediationBanners ironsourceBNObj = new IronsourceMediationBanners();
    /**
     * Null until init; load, getBids and showPlacement return false while it is null.
     */
    private IronSourceBannerLayout ironSourceView;

    /**
     * Selects which activity getMActivity returns, and whether visibility follows FlutterBridge or
     * shouldShow.
     */
    private static boolean isFlutterBanner = false;
    private static boolean isBannerLoaded = false;
    private static boolean isInitDone = false;
    /**
     * Set when a load is posted and cleared by the listener's loaded or failed callback;
     * showPlacement refuses to act while it is set.
     */
    private static boolean loadInProgress= false;
    /**
     * Static, although it is written through this in setShouldShowPlacement, so all instances
     * share it; onLoaded reads it to auto-show a native banner.
     */
    private static boolean shouldShow = false;
    private static boolean shouldShowFlutterBanner = false;

    /**
     * Ad-unit id of the first unit whose name starts with "BANNER", or "" if there is none; here
     * it is only used in log messages.
     */
    private String  IRONSOURCE_BANNER_PLACEMENT = "";
    /**
     * Screen that was current when a show first had to wait for a load, kept so that the view
     * tracked later is measured against it.
     */
    private static String pendingScreen = null;
    /**
     * Keyed by ad-unit name; getAdUnitForAdUnitId reads only the "BANNER" entry.
     */
    private static final HashMap<String, AdUnit> adUnitsMap = new HashMap();

    /**
     * Touches the view, so callers post it to the UI thread.
     */
    private void hideBannerView(){
        ironSourceView.setVisibility(View.INVISIBLE);
        sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "hidden", "", "");
    }

    /**
     * Stamps the request time and count before tracking, so the "request" event carries the
     * incremented count. The Amazon path calls loadAps(true), which loads the banner only after
     * the bid resolves.
     */
    private void loadBannerForUnit(AdUnit adUnitObj){
        adUnitObj.setAdRequestTime();
        adUnitObj.incRequestCount();
        sendAdTrackingWithAdUnitId(adUnitObj, "request", "" + adUnitObj.getRequestCount(), "");
        loadInProgress = true;
        if (ironsourceMediationAPS.isAmazonAdsEnabled() && ironsourceMediationAPS.getInitDone()) {
            loadAps(true);
        }
        else {
            IronSource.loadBanner(ironSourceView);
        }
        // For a Flutter banner, FlutterBridge decides visibility; for a native banner, shouldShow
        // decides. For example, a Flutter banner is visible only when the bridge allows it, and a
        // native banner is hidden when shouldShow is false.
        if (isFlutterBanner || shouldShow) {
            if(isFlutterBanner && !FlutterBridge.getShouldShowBanner()){
                ironSourceView.setVisibility(View.INVISIBLE);
            }
            else
                ironSourceView.setVisibility(View.VISIBLE);
        } else {
            ironSourceView.setVisibility(View.INVISIBLE);
        }
    }

    private void showBannerView(String screen, String new_screen, AdUnit adUnitObj){
        ironSourceView.setVisibility(View.VISIBLE);
        // A view is tracked only when the screen changes: an earlier screen of "home" and a new
        // screen of "game" send "view"; the same screen on both sides sends nothing.
        if(!screen.equals(new_screen)){
            sendAdTrackingWithAdUnitId(adUnitObj, "view", ""+PSUtil.isOnline(), ""+adUnitObj.getAdTimeToShow());
        }
    }

    public static void onExpanded(){
        Log.d("WordBliss", "mediation log: ironsource: banner: banner expanded");
    }

    /**
     * HashMap iteration order is unspecified, so with several names starting with "BANNER" the
     * chosen id is not fixed.
     */
    private void updateBannerPlacement(){
        String placement = "";
        for (HashMap.Entry<String, AdUnit> entry : adUnitsMap.entrySet()){
            AdUnit adUnitObj = entry.getValue();
            if(adUnitObj.getName().startsWith("BANNER")){
                placement = adUnitObj.getAdUnitId();
                break;
            }
        }
        IRONSOURCE_BANNER_PLACEMENT = placement;
    }

    public void destroyBanner(){
        Log.i("WordBliss", "mediation log: ironsource: banner: calling destroy banner");
        // The listener is removed before destroying, so the destroyed view reports no further
        // callbacks. The field keeps the destroyed view until init replaces it.
        if(ironSourceView != null){
            ironSourceView.removeBannerListener();
            IronSource.destroyBanner(ironSourceView);
            isBannerLoaded = false;
        }
    }

    /**
     * Returns null when no "BANNER" unit has been registered.
     */
    public AdUnit getAdUnitForAdUnitId() {
        if (!adUnitsMap.containsKey("BANNER")) {
            return null;
        }
        return (AdUnit)adUnitsMap.get("BANNER");
    }

    public HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Starts a banner load through load(), which may route through an Amazon bid; it returns false
     * only when there is no view.
     */
    public boolean getBids(){
        if(ironSourceView == null){
            Log.i("WordBliss", "mediation log: ironsource: banner: banner view is null");
            return false;
        }
        load();
        return true;
    }

    @Override
    public boolean getShouldShowFlutterBanner() {
        return shouldShowFlutterBanner;
    }

    /**
     * Clears pendingScreen and shouldShow before hiding, so a load finishing later does not
     * auto-show a native banner. It always returns true.
     */
    public boolean hidePlacement(String screen, String puzzleInfo){
        Log.d("WordBliss", "mediation log: ironsource: banner: coming here to hide banner ad");

        Mediation.mediation.setScreen(screen);
        Mediation.mediation.setPuzzleInfo(puzzleInfo);
        pendingScreen = null;
        setShouldShowPlacement(false);
        if(ironSourceView != null){
            Mediation.mediation.getMActivity(isFlutterBanner).runOnUiThread(
                    () -> hideBannerView()
            );
        }
        return true;
    }

    public void init(boolean isFlutterBannerView){
        // Switching between the Flutter and native activities destroys the old banner, because it
        // belongs to the other activity.
        if(isFlutterBanner != isFlutterBannerView){
            destroyBanner();
        }
        // Cleared while the view is rebuilt, so updateAdUnit calls made during init are ignored.
        isInitDone = false;
        updateBannerPlacement();
        isFlutterBanner = isFlutterBannerView;
        ISBannerSize bannerSize = ISBannerSize.SMART;
        // The banner stays adaptive unless the game asks for a fixed banner height.
        if(!AdsGameSpecific.getIsFixedBannerHeight()){
            bannerSize.setAdaptive(true);
        }
        ironSourceView = IronSource.createBanner(Mediation.mediation.getMActivity(isFlutterBanner), bannerSize);
        RelativeLayout relLayout = new RelativeLayout(Mediation.mediation.getMActivity(isFlutterBanner));
        // Height is 50dp converted to pixels by display density, for example 150 px at density 3.
        RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, Mediation.mediation.getMActivity(isFlutterBanner).getResources().getDisplayMetrics()));
        if(AdsGameSpecific.getIsBannerAtTop()){
            relparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            relparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        relparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        try{
            // A view can have only one parent, so any earlier parent is detached; otherwise
            // addView would throw IllegalStateException.
            if(ironSourceView.getParent() != null)
                ((ViewGroup) ironSourceView.getParent()).removeView(ironSourceView);

            relLayout.addView(ironSourceView, relparams);
        }catch (Exception e){
            e.printStackTrace();
            Analytics.logException(e);
        }
        // addContentView is posted to the UI thread, so it can run after init has returned and
        // isInitDone is already true.
        Mediation.mediation.getMActivity(isFlutterBanner).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Mediation.mediation.getMActivity(isFlutterBanner).addContentView(relLayout,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });
        Log.i("WordBliss", "mediation log: ironsource: banner: calling to load banner "+IRONSOURCE_BANNER_PLACEMENT);
        // The listener is installed on each newly created view, since the previous view's listener
        // does not carry over.
        setBannerAdListener();
        isInitDone = true;
    }

    public void initAdUnit(AdUnit adUnitObj) {
        adUnitsMap.put(adUnitObj.getName(), adUnitObj);
    }

    public boolean isFlutterBannerShown(){
        return isFlutterBanner;
    }

    /**
     * Returns true as soon as the load is posted; the result arrives later through the listener.
     */
    public boolean load() {
        Log.d("WordBliss", "mediation log: ironsource: banner: calling to load banner");
        AdUnit adUnitObj = getAdUnitForAdUnitId();
        if(ironSourceView == null){
            Log.d("WordBliss", "mediation log: ironsource: banner: view is null, so not loading");
            return false;
        }
        Mediation.mediation.getMActivity(isFlutterBanner).runOnUiThread(
                ()-> loadBannerForUnit(adUnitObj)
        );
        return true;
    }

    public void loadAps(final boolean refreshLoad){
        ironsourceMediationAPSBanners.getAmazonBannerBids(ironSourceView, refreshLoad);
    }

    public void onClicked(AdInfo adInfo){
        Log.d("WordBliss", "mediation log: ironsource: banner: banner clicked");
        sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "click", "", adInfo.getAdNetwork());
    }

    public void onCollapsed(AdInfo adInfo){
        sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "close", "", adInfo.getAdNetwork());
        Log.d("WordBliss", "mediation log: ironsource: banner: banner collapsed");
    }

    /**
     * Clears the flags so a later showPlacement can start a new load. It then records a
     * "load_fail" event and advances the request and retry counters that the "retry" event
     * reports.
     */
    public void onFailed(IronSourceError adError){
        Log.d("WordBliss", "mediation log: ironsource: banner: banner failed, "+adError.toString()+" - "+IRONSOURCE_BANNER_PLACEMENT);
        loadInProgress = false;
        isBannerLoaded = false;
        AdUnit ironsourceBanners = getAdUnitForAdUnitId();
        updatePlacementLoadStatus(isBannerLoaded, ironsourceBanners);
        sendAdTrackingWithAdUnitId(ironsourceBanners, "load_fail", ""+ironsourceBanners.getAdTimeToLoad(), getErrorStringForTracking(adError));
        ironsourceBanners.setAdRequestTime();
        ironsourceBanners.incRequestCount();
        ironsourceBanners.incRetryAttempt();
        sendAdTrackingWithAdUnitId(ironsourceBanners, "retry", ""+ironsourceBanners.getRetryAttempt(), "");
    }

    public void onLoaded(AdInfo adInfo){
        Log.d("WordBliss", "mediation log: ironsource: banner: banner loaded id "+IRONSOURCE_BANNER_PLACEMENT);
        loadInProgress = false;
        isBannerLoaded = true;

        AdUnit ironsourceBanners = getAdUnitForAdUnitId();
        updatePlacementLoadStatus(isBannerLoaded, ironsourceBanners);
        // Load data is sent as "timeToLoad@timeFromLastLoad@requestCount", and the network name as
        // "adUnitId@instanceId".
        String dataToSend = ironsourceBanners.getAdTimeToLoad() + "@" +ironsourceBanners.getTimeFromLastLoad() + "@" + ironsourceBanners.getRequestCount();
        String adNetworkName =ironsourceBanners.getAdUnitId() + "@" +adInfo.getInstanceId();
        sendAdTrackingWithAdUnitId(ironsourceBanners, "load", dataToSend, adInfo.getAdNetwork(), adNetworkName);

        sendAdTrackingWithAdUnitId(ironsourceBanners, "load_status", "", ironsourceBanners.getName(), adNetworkName);

        // Load timestamps are set and the retry count is reset only after tracking, so the events
        // report values from before this load.
        ironsourceBanners.setAdLoadTime();
        ironsourceBanners.setLastLoadTime();
        ironsourceBanners.resetRetryAttempt();
        // Auto-shows when showing was requested while loading: for a native banner via shouldShow,
        // for a Flutter banner via FlutterBridge.
        if(!isFlutterBanner && shouldShow) {
            Log.d("WordBliss", "mediation log: ironsource: banner: loaded - and being shown: "+IRONSOURCE_BANNER_PLACEMENT);
            showPlacement(Mediation.mediation.getScreen(), Mediation.mediation.getPuzzleInfo());
        }
        else if(isFlutterBanner && FlutterBridge.getShouldShowBanner()){
            Log.d("WordBliss", "mediation log: ironsource: banner: loaded - and being shown: "+IRONSOURCE_BANNER_PLACEMENT);
            showPlacement(Mediation.mediation.getScreen(), Mediation.mediation.getPuzzleInfo());
        }
    }

    public void setBannerAdListener(){
        // Maps the callbacks: clicks to onClicked, load results to onLoaded or onFailed, and
        // screen dismissal to onCollapsed; the other callbacks only log.
        ironSourceView.setLevelPlayBannerListener(new LevelPlayBannerListener() {
            @Override
            public void onAdClicked(AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: banner: listener: got call in ad clicked");
                onClicked(adInfo);
            }

            @Override
            public void onAdLeftApplication(AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: banner: listener: got call in left application ad ready");
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                Log.d("WordBliss", "mediation log: ironsource: banner: listener: got call in ad load failed");
                onFailed(ironSourceError);
            }

            @Override
            public void onAdLoaded(AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: banner: listener: got call in ad ready");
                onLoaded(adInfo);
            }

            @Override
            public void onAdScreenDismissed(AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: banner: listener: got call in ad screen dismissed");
                onCollapsed(adInfo);
            }

            @Override
            public void onAdScreenPresented(AdInfo adInfo) {
                Log.d("WordBliss", "mediation log: ironsource: banner: listener: got call in ad screen presented");
            }
        });
        Log.d("WordBliss", "mediation log: ironsource: banner: set the banner listeners again");
    }

    @Override
    public void setShouldShowFlutterBanner(boolean shouldShow) {
        shouldShowFlutterBanner = shouldShow;
    }

    public void setShouldShowPlacement(boolean shouldShow){
        this.shouldShow = shouldShow;
    }

    public boolean showPlacement(String screen, String puzzleInfo){
        Log.d("WordBliss", "mediation log: ironsource: banner: coming here to show banner ad");

        // Keeps the first screen recorded across waiting calls. For example, on "home",
        // showPlacement("game") during a load stores "home" and returns false; onLoaded then calls
        // showPlacement with "game", and showBannerView("home", "game") tracks a view.
        String tempScreen = pendingScreen != null ? pendingScreen : Mediation.mediation.getScreen();
        pendingScreen = tempScreen;
        Mediation.mediation.setScreen(screen);
        Mediation.mediation.setPuzzleInfo(puzzleInfo);
        setShouldShowPlacement(true);
        AdUnit ironsourceBanners = getAdUnitForAdUnitId();
        if(loadInProgress){
            Log.i("WordBliss", "mediation log: ironsource: banner: load already in progress");
            sendAdTrackingWithAdUnitId(ironsourceBanners, "not_available", ironsourceBanners.getAdTimeToLoad()+"@loadInProgress", ""+PSUtil.isOnline());
            return false;
        }
        if(ironSourceView == null){
            Log.i("WordBliss", "mediation log: ironsource: banner: banner view is null");
            sendAdTrackingWithAdUnitId(ironsourceBanners, "view_error", ironsourceBanners.getAdTimeToLoad()+"@ironSourceView", ""+PSUtil.isOnline());
            return false;
        }
        // When nothing is loaded, this starts a load and returns its result, which is true even
        // though no banner is shown yet; onLoaded later shows it.
        if(!isBannerLoaded){
            return getBids();
        }
        // Cleared only when the banner is actually shown, so waiting calls keep the original
        // screen.
        pendingScreen = null;
        Mediation.mediation.getMActivity(isFlutterBanner).runOnUiThread(
                ()-> showBannerView(tempScreen, screen, ironsourceBanners)
        );

        return true;
    }

    public void updateAdUnit(AdUnit adUnitObj) {
        // Ignored before init completes. Afterwards it replaces the unit by name, recomputes the
        // placement and starts a reload.
        if (!isInitDone)
            return;
        adUnitsMap.put(adUnitObj.getName(), adUnitObj);
        updateBannerPlacement();
        Log.d("WordBliss", "mediation log: ironsource: banner: update ad unit");
        this.load();
    }
}
