/*
 * Routes AppLovin MAX mediation requests for banner, interstitial and rewarded ads to three ad
 * networks: InMobi, Vungle and Unity. Each network is driven through its own manager object. Each
 * load first checks the CustomAdapterController gate and records the request against its ad unit.
 * It then wraps the MAX listener in a per-format wrapper, gives that one wrapper to all three
 * managers, starts all three loading and arms a main-thread timeout. The wrapper and manager
 * fields are shared state across calls: the show methods read the latest wrapper to learn which
 * placement and network loaded, then dispatch to the matching manager. onDestroy detaches the
 * wrappers before it destroys and drops the managers, and later loads rebuild any manager that is
 * missing.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;
import com.inmobi.sdk.InMobiSdk;
import com.unity3d.ads.UnityAds;
import com.vungle.ads.VungleAds;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.model.MaxAdUnitIdData;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.internal.inMobi.InMobiAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.internal.unity.UnityAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.internal.vungle.VungleAdsManager;

import java.util.concurrent.TimeUnit;

/**
 * Implements the three MAX adapter interfaces on one instance, so a single object holds the load
 * state for all formats at once, one slot per format.
 */
public class PSCustomAdapter extends MediationAdapterBase implements MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter {

    /**
     * Package-private and non-final, and returned unchanged by getAdapterVersion and
     * getSdkVersion.
     */
    String ADAPTER_VERSION = "1.0.0.0";
    String SDK_VERSION = "1.0.0.0";

    /**
     * One manager per network, shared by banner, interstitial and rewarded loads alike. Each field
     * is null before initialize or the first load, and again after onDestroy.
     */
    private InMobiAdsManager inMobiAdsManager;
    private VungleAdsManager  vungleAdsManager;
    private UnityAdsManager unityAdsManager;
    /**
     * Holds only the wrapper of the most recent load of each format. A newer load overwrites it,
     * and onDestroy sets it to null.
     */
    private PSCustomAdapterBannerAdListener bannerAdListener;
    private PSCustomAdapterInterstitialAdListener interstitialAdListener;
    private PSCustomAdapterRewardedAdListener rewardedAdListener;

    public PSCustomAdapter(final AppLovinSdk sdk) {
        super( sdk );
    }

    /**
     * Reads a CPM from the second underscore-separated token of the placement id. For example,
     * "abc_2.5_x" splits into three tokens and returns 2.5, while "abc" gives one token and
     * returns 0.
     */
    private double getCpmForPsPlacementId( String psPlacementId ) {
        String cpm = "0";
        String[] splitString = psPlacementId.split("_");

        // With fewer than two tokens there is no CPM part, so 0 is returned without parsing.
        if (splitString.length<2)
            return 0;

        cpm = splitString[1];
        // Double.parseDouble throws NumberFormatException when the second token is not numeric,
        // for example "abc_x". It is not caught here.
        return Double.parseDouble(cpm);
    }

    /**
     * Looks up the per-format timeout in seconds, keyed by the same format strings the loads use:
     * "banner", "interstitial" and "w2e".
     */
    private int getInternalFlowRequestTimeoutTime( String adType ) {
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        // Both the controller and its runtimes are null-checked, so the value comes from config
        // only once that config exists.
        if (customAdapterController!=null && customAdapterController.getCustomAdapterRuntimes()!=null) {
            return customAdapterController.getCustomAdapterRuntimes().getInternalFlowRequestTimeOut(adType);
        }
        // Fallback of 15 seconds. The load methods pass it through TimeUnit.SECONDS.toMillis, so
        // 15 becomes a 15000 ms delay.
        return 15;
    }

    @Override
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public void initialize( final MaxAdapterInitializationParameters parameters, final Activity activity, final OnCompletionListener onCompletionListener)
    {

        Log.d("admon","mediation log: max: customAdapter: initialize: "+parameters.getAdUnitId() + " " + InMobiSdk.isSDKInitialized() + " " + VungleAds.isInitialized() + " " + UnityAds.isInitialized());
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        // Initialization only goes ahead when some internal flow is running for the user and the
        // custom adapter config is loaded. Otherwise MAX is told NOT_INITIALIZED and no managers
        // are created.
        if (customAdapterController.isAnyInternalFlowLogicRunningForUser()
                && customAdapterController.getIsCustomAdapterConfigLoaded() ) {

            // Creating all three managers here lets later loads reuse them through their null
            // checks instead of building new ones.
            inMobiAdsManager = new InMobiAdsManager();
            inMobiAdsManager.initialize(activity, parameters);

            vungleAdsManager = new VungleAdsManager();
            vungleAdsManager.initialize( activity, parameters );

            unityAdsManager = new UnityAdsManager();
            unityAdsManager.initialize( activity, parameters );

            // Success is reported right after the three initialize calls return. No result from
            // the managers is checked first.
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null );
            return;
        } else {
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.NOT_INITIALIZED, null );
            return;
        }
    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, Activity activity, MaxAdViewAdapterListener listener) {

        Log.d("admon","mediation log: max: customAdapter: banner: loadAdViewAd: "+parameters.getThirdPartyAdPlacementId());
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        // Same gate as initialize. When it fails, the raw MAX listener is called directly, because
        // no wrapper has been built yet.
        if ( !customAdapterController.isAnyInternalFlowLogicRunningForUser()
                || !customAdapterController.getIsCustomAdapterConfigLoaded() ) {
            listener.onAdViewAdLoadFailed( MaxAdapterError.NOT_INITIALIZED );
            return;
        }

        String psPlacementId = parameters.getThirdPartyAdPlacementId();
        String adUnitId = parameters.getAdUnitId();


        // Records this request under the "banner" key before reading it back. The read on the next
        // lines depends on this entry being present.
        customAdapterController.updateAdUnitIdToRequestDataMap("banner",adUnitId,psPlacementId);

        // The request data is used only when the pair and both of its halves are non-null. In
        // every other case the fallback below applies.
        Pair<?, MaxAdUnitIdData> requestData = customAdapterController.getRequestDataForAdUnitId(adUnitId);
        MaxAdUnitIdData maxAdUnitIdData= null;
        if ( requestData!=null ) {
            if ((requestData.first!=null) && (requestData.second!=null)) {
                maxAdUnitIdData = requestData.second;
            }
        }
        // Fallback built from -1 and false, so the wrapper is always constructed with some request
        // id even when the controller has no entry.
        if (maxAdUnitIdData==null) {
            maxAdUnitIdData = new MaxAdUnitIdData( -1, false );
        }

        // This replaces any earlier banner wrapper in the field. onDestroy only ever sees the
        // latest one.
        bannerAdListener = new PSCustomAdapterBannerAdListener(
                listener,
                psPlacementId,
                adUnitId,
                maxAdUnitIdData.getRequestId()
        );

        // A format-specific switch that is separate from the general gate above. The user-level
        // flow can be on while banners stay off.
        if ( CustomAdapterController.getInstance().isInternalFlowRunningForBanners() ) {

            // Managers are built only when missing, so initialize and every load share the same
            // three. onDestroy destroys the ones held at that point.
            if (inMobiAdsManager==null) inMobiAdsManager = new InMobiAdsManager();
            // All three networks receive the same wrapper and load in parallel. The wrapper is
            // where their callbacks, the timeout and the failure paths meet for this request.
            inMobiAdsManager.setBannerAdListener(bannerAdListener);
            inMobiAdsManager.loadAdViewAd(parameters, adFormat, activity);

            if (vungleAdsManager==null) vungleAdsManager = new VungleAdsManager();
            vungleAdsManager.setBannerAdListener(bannerAdListener);
            vungleAdsManager.loadAdViewAd( parameters, adFormat, activity );

            if (unityAdsManager==null) unityAdsManager = new UnityAdsManager();
            unityAdsManager.setBannerAdListener(bannerAdListener);
            unityAdsManager.loadAdViewAd( parameters, adFormat, activity );

            //timeout handler
            final PSCustomAdapterBannerAdListener requestBannerAdListener = bannerAdListener;
            // The timer is posted to the main looper, so the timeout callback runs on the main
            // thread once the configured number of seconds has passed.
            new Handler( Looper.getMainLooper() ).postDelayed(() -> {
                // The runnable checks the field when it fires. After onDestroy nulls the field it
                // does nothing, and otherwise it reports on the wrapper of this request.
                Log.d("admon","mediation log: max: customAdapter: banner: loadAdViewAd: timing out now for psId: "+parameters.getThirdPartyAdPlacementId() );
                if ( bannerAdListener!=null ) {
                    // Uses the captured wrapper, not the field, so a timer never reports on a
                    // newer request that has since replaced the field. A true result means this
                    // timeout was delivered, and false means the wrapper had already acknowledged
                    // a result.
                    if ( requestBannerAdListener.onAdViewAdLoadFailed( MaxAdapterError.TIMEOUT, true ) ) {
                        Log.d("admon","mediation log: max: customAdapter: banner: loadAdViewAd: timed out for psId: "+parameters.getThirdPartyAdPlacementId() );
                    } else {
                        Log.d("admon","mediation log: max: customAdapter: banner: loadAdViewAd: request already acknowledged: "+parameters.getThirdPartyAdPlacementId() );
                    }
                }
            }, TimeUnit.SECONDS.toMillis(getInternalFlowRequestTimeoutTime("banner")));
            //end timeout handler

        } else {

            // When banners are off, the failure goes through the wrapper rather than the raw
            // listener, passing the same true flag the timeout uses. No managers are started and
            // no timer is armed in this case.
            bannerAdListener.onAdViewAdLoadFailed( MaxAdapterError.NOT_INITIALIZED, true );
            return;
        }

    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {

        Log.d("admon","mediation log: max: customAdapter: interstitial: loadInterstitialAd: "+parameters.getThirdPartyAdPlacementId());
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        if ( !customAdapterController.isAnyInternalFlowLogicRunningForUser()
                || !customAdapterController.getIsCustomAdapterConfigLoaded() ) {
            listener.onInterstitialAdLoadFailed( MaxAdapterError.NOT_INITIALIZED );
            return;
        }

        String psPlacementId = parameters.getThirdPartyAdPlacementId();
        String adUnitId = parameters.getAdUnitId();


        // Keyed "interstitial". The same string selects the timeout below, and the show path's
        // tracking also reports "interstitial".
        customAdapterController.updateAdUnitIdToRequestDataMap("interstitial",adUnitId,psPlacementId);

        Pair<?, MaxAdUnitIdData> requestData = customAdapterController.getRequestDataForAdUnitId(adUnitId);
        MaxAdUnitIdData maxAdUnitIdData= null;
        if ( requestData!=null ) {
            if ((requestData.first!=null) && (requestData.second!=null)) {
                maxAdUnitIdData = requestData.second;
            }
        }
        // Same fallback as the banner path: -1 and false when the controller has no complete pair
        // for this ad unit.
        if (maxAdUnitIdData==null) {
            maxAdUnitIdData = new MaxAdUnitIdData( -1, false );
        }


        // Replaces any earlier interstitial wrapper, which the show path then reads.
        interstitialAdListener = new PSCustomAdapterInterstitialAdListener(
                listener,
                psPlacementId,
                adUnitId,
                maxAdUnitIdData.getRequestId()
        );

        // Per-format switch for interstitials. When it is off, the else branch below fails through
        // the wrapper with NOT_INITIALIZED.
        if ( customAdapterController.isInternalFlowRunningForInterstitial() ) {

            if (inMobiAdsManager==null) inMobiAdsManager = new InMobiAdsManager();
            // The wrapper is set on each manager before its load call, so callbacks from that load
            // reach this request's wrapper.
            inMobiAdsManager.setInterstitialAdListener(interstitialAdListener);
            inMobiAdsManager.loadInterstitialAd(parameters, activity);

            if (vungleAdsManager==null) vungleAdsManager = new VungleAdsManager();
            vungleAdsManager.setInterstitialAdListener(interstitialAdListener);
            vungleAdsManager.loadInterstitialAd( parameters, activity );

            if (unityAdsManager==null) unityAdsManager = new UnityAdsManager();
            unityAdsManager.setInterstitialAdListener(interstitialAdListener);
            unityAdsManager.loadInterstitialAd( parameters, activity );

            //timeout handler
            final PSCustomAdapterInterstitialAdListener requestInterstitialAdListener = interstitialAdListener;
            // Captures the wrapper of this request, so a later interstitial load that replaces the
            // field does not redirect this timeout. Nothing is reported if onDestroy has already
            // nulled the field.
            new Handler( Looper.getMainLooper() ).postDelayed(() -> {
                Log.d("admon","mediation log: max: customAdapter: interstitial: loadInterstitialAd: timing out now for psId: "+parameters.getThirdPartyAdPlacementId() );
                if ( interstitialAdListener!=null ) {
                    // A true result logs a timeout, and false means a network had already answered
                    // through the wrapper.
                    if ( requestInterstitialAdListener.onInterstitialAdLoadFailed( MaxAdapterError.TIMEOUT, true ) ) {
                        Log.d("admon","mediation log: max: customAdapter: interstitial: loadInterstitialAd: timed out for psId: "+parameters.getThirdPartyAdPlacementId() );
                    } else {
                        Log.d("admon","mediation log: max: customAdapter: interstitial: loadInterstitialAd: request already acknowledged: "+parameters.getThirdPartyAdPlacementId() );
                    }
                }
            }, TimeUnit.SECONDS.toMillis(getInternalFlowRequestTimeoutTime("interstitial")));
            //end timeout handler

        } else {

            // Reached when interstitials are off. The wrapper has already been stored, so
            // showInterstitialAd will find it but fail on its empty-value checks.
            interstitialAdListener.onInterstitialAdLoadFailed( MaxAdapterError.NOT_INITIALIZED, true );
            return;
        }

    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {

        Log.d("admon","mediation log: max: customAdapter: rewarded: loadRewardedAd: "+parameters.getThirdPartyAdPlacementId());

        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        if ( !customAdapterController.isAnyInternalFlowLogicRunningForUser()
                || !customAdapterController.getIsCustomAdapterConfigLoaded() ) {
            listener.onRewardedAdLoadFailed( MaxAdapterError.NOT_INITIALIZED );
            return;
        }

        String psPlacementId = parameters.getThirdPartyAdPlacementId();
        String adUnitId = parameters.getAdUnitId();


        // Rewarded requests use the key "w2e" here, for the timeout lookup and in the show
        // tracking. It must match whatever the controller expects for rewarded ads.
        customAdapterController.updateAdUnitIdToRequestDataMap("w2e",adUnitId,psPlacementId);

        Pair<?, MaxAdUnitIdData> requestData = customAdapterController.getRequestDataForAdUnitId(adUnitId);
        MaxAdUnitIdData maxAdUnitIdData= null;
        if ( requestData!=null ) {
            if ((requestData.first!=null) && (requestData.second!=null)) {
                maxAdUnitIdData = requestData.second;
            }
        }
        // Fallback of -1 and false, as in the other two formats.
        if (maxAdUnitIdData==null) {
            maxAdUnitIdData = new MaxAdUnitIdData( -1, false );
        }


        // Replaces any earlier rewarded wrapper, which the show path then reads.
        rewardedAdListener = new PSCustomAdapterRewardedAdListener(
                listener,
                psPlacementId,
                adUnitId,
                maxAdUnitIdData.getRequestId()
        );

        // Per-format switch for rewarded ads, checked only after the wrapper has replaced the
        // previous one.
        if ( customAdapterController.isInternalFlowRunningForRewarded() ) {

            if (inMobiAdsManager==null) inMobiAdsManager = new InMobiAdsManager();
            inMobiAdsManager.setRewardedAdListener(rewardedAdListener);
            inMobiAdsManager.loadRewardedAd(parameters, activity);

            if (vungleAdsManager==null) vungleAdsManager = new VungleAdsManager();
            vungleAdsManager.setRewardedAdListener(rewardedAdListener);
            vungleAdsManager.loadRewardedAd( parameters, activity );

            if (unityAdsManager==null) unityAdsManager = new UnityAdsManager();
            unityAdsManager.setRewardedAdListener(rewardedAdListener);
            unityAdsManager.loadRewardedAd( parameters, activity );

            //timeout handler
            final PSCustomAdapterRewardedAdListener requestRewardedAdListener = rewardedAdListener;
            // The timer reads the field only to check for onDestroy. The report itself goes to the
            // wrapper captured for this request.
            new Handler( Looper.getMainLooper() ).postDelayed(() -> {
                Log.d("admon","mediation log: max: customAdapter: rewarded: loadRewardedAd: timing out now for psId: "+parameters.getThirdPartyAdPlacementId() );
                if ( rewardedAdListener!=null ) {
                    if ( requestRewardedAdListener.onRewardedAdLoadFailed( MaxAdapterError.TIMEOUT, true ) ) {
                        Log.d("admon","mediation log: max: customAdapter: rewarded: loadRewardedAd: timed out for psId: "+parameters.getThirdPartyAdPlacementId() );
                    } else {
                        Log.d("admon","mediation log: max: customAdapter: rewarded: loadRewardedAd: request already acknowledged: "+parameters.getThirdPartyAdPlacementId() );
                    }
                }
            }, TimeUnit.SECONDS.toMillis(getInternalFlowRequestTimeoutTime("w2e")));
            //end timeout handler

        } else {

            // Rewarded ads are off: the failure is sent through the wrapper, and no network or
            // timer is started.
            rewardedAdListener.onRewardedAdLoadFailed( MaxAdapterError.NOT_INITIALIZED, true );
            return;
        }

    }


    @Override
    public void onDestroy()
    {

        // The MAX listener is cleared from each wrapper before the fields are dropped. The wrapper
        // objects can still be reached from managers and pending timers until those are torn down.
        if ( bannerAdListener!=null ) {
            Log.d("admon","mediation log: max: customAdapter: banner: onDestroy: banner: "+bannerAdListener.getPlacementIdLoaded());
            bannerAdListener.setListener(null);
        }
        if ( interstitialAdListener!=null ) {
            Log.d("admon","mediation log: max: customAdapter: interstitial: onDestroy: interstitial: "+interstitialAdListener.getPlacementIdLoaded());
            interstitialAdListener.setListener(null);
        }
        if ( rewardedAdListener!=null ) {
            Log.d("admon","mediation log: max: customAdapter: rewarded: onDestroy: rewarded video: "+rewardedAdListener.getPlacementIdLoaded());
            rewardedAdListener.setListener(null);
        }

        // Nulling the fields makes every pending timeout runnable skip its report, because each
        // one checks its field before reporting.
        bannerAdListener = null;
        interstitialAdListener = null;
        rewardedAdListener = null;


        // All three ad types are destroyed on each manager whether or not they were loaded. Each
        // manager is then dropped, so the next load builds a fresh one.
        if (inMobiAdsManager!=null) {

            inMobiAdsManager.destroyBanner();
            inMobiAdsManager.destroyInterstitial();
            inMobiAdsManager.destroyRewarded();
            inMobiAdsManager = null;
        }

        if (vungleAdsManager!=null) {
            vungleAdsManager.destroyBanner();
            vungleAdsManager.destroyInterstitial();
            vungleAdsManager.destroyRewarded();
            vungleAdsManager = null;
        }

        if (unityAdsManager!=null) {
            unityAdsManager.destroyBanner();
            unityAdsManager.destroyInterstitial();
            unityAdsManager.destroyRewarded();
            unityAdsManager = null;
        }
    }


    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, MaxInterstitialAdapterListener listener)
    {

        Log.d("admon","mediation log: max: customAdapter: interstitial: showInterstitialAd: "+parameters.getThirdPartyAdPlacementId());

        // With no wrapper there is no load-time listener to report through, so the failure goes to
        // the listener passed to show.
        if ( interstitialAdListener==null ) {

            listener.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
            return;

        } else {

            String psidLoaded = parameters.getThirdPartyAdPlacementId();

            // Each of the three checks treats null and "" the same, reporting BAD_REQUEST through
            // the wrapper and stopping before tracking or show.
            if ( (psidLoaded==null) || (psidLoaded.equals("")) ) {

                interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
                return;
            }

            // Comes from the wrapper of the latest interstitial load, so it describes whatever
            // placement the winning network loaded for that request.
            String currentPlacementIdLoaded = interstitialAdListener.getPlacementIdLoaded();

            if ( (currentPlacementIdLoaded==null) || (currentPlacementIdLoaded.equals("")) ) {

                interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
                return;
            }

            String currentNetworkLoaded = interstitialAdListener.getNetworkLoaded();

            if ( (currentNetworkLoaded==null) || (currentNetworkLoaded.equals("")) ) {

                interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
                return;
            }

            String eventName = "view_request";
            String placementType = "interstitial";
            String moduleName = "ps_custom_adapter_internal";
            // Joins the ad unit, the requested placement and the loaded placement with "@". For
            // example, "unit1", "ps_2" and "plc9" give "unit1@ps_2@plc9".
            String desc = parameters.getAdUnitId()+"@"+psidLoaded+"@"+currentPlacementIdLoaded;
            CustomAdapterController.getInstance().sendPSCustomAdapterTracking( moduleName, placementType, eventName, currentNetworkLoaded, "", "", desc );

            // The network name picks the manager. Vungle and Unity receive the activity, while
            // InMobi shows by placement id alone.
            switch (currentNetworkLoaded) {

                case "inmobi":
                    // The manager field holds the single manager shared by every load, which is
                    // the one that loaded this placement.
                    inMobiAdsManager.showInterstitialAd(currentPlacementIdLoaded);
                	break;

                case "vungle":
                    vungleAdsManager.showInterstitialAd(activity, currentPlacementIdLoaded);
                	break;

                case "unity":
                    unityAdsManager.showInterstitialAd(activity, currentPlacementIdLoaded);
                    break;

                // An unknown network name is only logged. No display failure is reported to MAX on
                // this path.
                default:
                    Log.d("admon","mediation log: max: customAdapter: interstitial: no match found for network name in show interstitial ad call: "+currentNetworkLoaded);

            }

        }

    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, MaxRewardedAdapterListener listener)
    {

        Log.d("admon","mediation log: max: customAdapter: rewarded: showRewardedAd: "+parameters.getThirdPartyAdPlacementId());

        // Mirrors the interstitial show path. The listener passed in is used only when no rewarded
        // wrapper exists.
        if ( rewardedAdListener==null ) {

            listener.onRewardedAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
            return;

        } else {

            String psidLoaded = parameters.getThirdPartyAdPlacementId();

            // The placement id from the show parameters must be non-empty. Only the one held by
            // the wrapper is used for the network show.
            if ( (psidLoaded==null) || (psidLoaded.equals("")) ) {

                rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
                return;
            }

            String currentPlacementIdLoaded = rewardedAdListener.getPlacementIdLoaded();

            if ( (currentPlacementIdLoaded==null) || (currentPlacementIdLoaded.equals("")) ) {

                rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
                return;
            }

            String currentNetworkLoaded = rewardedAdListener.getNetworkLoaded();

            if ( (currentNetworkLoaded==null) || (currentNetworkLoaded.equals("")) ) {

                rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.BAD_REQUEST);
                return;
            }

            String eventName = "view_request";
            String placementType = "w2e";
            String moduleName = "ps_custom_adapter_internal";
            // Same "@"-joined format as the interstitial tracking, sent under placement type
            // "w2e".
            String desc = parameters.getAdUnitId()+"@"+psidLoaded+"@"+currentPlacementIdLoaded;
            CustomAdapterController.getInstance().sendPSCustomAdapterTracking( moduleName, placementType, eventName, currentNetworkLoaded, "", "", desc );


            // configureReward from MediationAdapterBase sets the reward from the show parameters.
            // It runs before the network show, so the reward is ready when that ad's callbacks
            // arrive.
            configureReward( parameters );

            // Same three network names as the interstitial switch. A name outside them falls
            // through to the logging default.
            switch (currentNetworkLoaded) {
                
                case "inmobi":
                    inMobiAdsManager.showRewardedAd(currentPlacementIdLoaded);
                	break;

                case "vungle":
                    vungleAdsManager.showRewardedAd(activity, currentPlacementIdLoaded);
                	break;

                case "unity":
                    unityAdsManager.showRewardedAd(activity, currentPlacementIdLoaded);
                    break;

                // As with interstitials, nothing is reported to MAX here, so the show request
                // receives no display callback from this code.
                default:
                    Log.d("admon","mediation log: max: customAdapter: rewarded: no match found for network name in show rewarded ad call: "+currentNetworkLoaded);
                
            }

        }
        
    }


}
