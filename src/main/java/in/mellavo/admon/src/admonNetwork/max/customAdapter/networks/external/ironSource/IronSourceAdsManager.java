/*
 * Bridges the IronSource demand-only SDK to the mediation layer's custom-adapter listeners for
 * banner, interstitial and rewarded ads. The static initialize sets privacy flags and starts SDK
 * init once per process, and a static flag gates every later load and show. Each load method
 * checks its preconditions, resets the matching static SDK listener so it is rebuilt around the
 * loading instance, stamps the request time and asks the SDK for the ad. The SDK callbacks then
 * forward results to the shared listener singletons, tagged with that instance's requestId and
 * times and with SDK errors converted to MaxAdapterError.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.ironSource;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.InitListener;
import com.unity3d.ironsourceads.InitRequest;
import com.unity3d.ironsourceads.IronSourceAds;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance serves one load request, identified by requestId. The SDK listeners and the init
 * flag are static, so they are shared by every instance in the process.
 */
public class IronSourceAdsManager implements NetworkInterface
{
    //listener

    private static volatile PSCustomAdapterBannerAdListener bannerAdListener;
    /**
     * The three listener fields are static, and every constructor call overwrites them with the
     * singletons from getInstance. The anonymous SDK callbacks read them through the static
     * getters, and each callback returns early when the getter gives null.
     */
    private static volatile PSCustomAdapterInterstitialAdListener interstitialAdListener;
    private static volatile PSCustomAdapterRewardedAdListener rewardedAdListener;
    /**
     * Set by loadAdViewAd to a fresh SDK layout for every banner load. destroyBanner reads it to
     * find the placement to destroy, and onBannerAdLoaded publishes it as the loaded view.
     */
    ISDemandOnlyBannerLayout bannerLayout;
    /**
     * Stays null until onBannerAdLoaded copies bannerLayout into it, and destroyBanner clears it
     * again. getBannerView returns this field, so callers see null before a load succeeds and
     * after destruction.
     */
    View loadedBannerAdView = null;

    // misc variables
    private final Bundle extraInfo = null;
    /**
     * Epoch milliseconds from MediationUtil, written by setLoadRequestTime just before each SDK
     * load call. It stays 0 until the first load, and every load callback passes it on.
     */
    private long loadRequestTime = 0;
    private long loadSuccessTime = 0;
    /**
     * Only incrementNotShownCount changes it, one step per call. Nothing in this class resets it.
     */
    private int notShowCount = 0;
    /**
     * The anonymous SDK listeners capture this value through their enclosing instance, so every
     * callback reports the requestId of the instance that built the listener.
     */
    final int requestId;

    // load status
    private static final AtomicBoolean isIronSourceInitialized = new AtomicBoolean(false);

    /**
     * Each construction rebinds the static listener fields to the current singletons, which
     * affects every live instance, not just this one.
     */
    public IronSourceAdsManager(final int requestId)
    {
        bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
        interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
        rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();
        this.requestId = requestId;
    }

    /**
     * Static entry point the anonymous listeners use to run toMaxError on their captured enclosing
     * instance.
     */
    static MaxAdapterError convertError(final IronSourceAdsManager manager, final IronSourceError error) {
        return manager.toMaxError(error);
    }

    static PSCustomAdapterBannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    static PSCustomAdapterInterstitialAdListener getInterstitialAdListener() {
        return interstitialAdListener;
    }

    static PSCustomAdapterRewardedAdListener getRewardedAdListener() {
        return rewardedAdListener;
    }

    /**
     * Shared by all instances. loadInterstitialAd clears it so getInterstitialListener builds a
     * new one bound to the loading instance.
     */
    static ISDemandOnlyInterstitialListener ironSourceInterstitialListener = null;
    /**
     * Created on first call and reused until the next load, which rebuilds it for the loading
     * manager instance. It is installed as the process-wide interstitial listener before each load.
     */
    private ISDemandOnlyInterstitialListener getInterstitialListener() {

        // A non-null cached listener is returned as is, even if another instance built it. That is
        // why the load methods null this field first.
        if(ironSourceInterstitialListener != null) return ironSourceInterstitialListener;

        // Because the anonymous class is created inside an instance method, requestId,
        // getLoadRequestTime and setLoadSuccessTime below all refer to the manager that built it.
        ironSourceInterstitialListener = new ISDemandOnlyInterstitialListener() {

            @Override
            public void onInterstitialAdClicked(final String instanceId) {
                try
                {
                    // Events are dropped when no forward listener is set. Any exception from the
                    // forward listener is caught and logged, so it never reaches the SDK's
                    // callback thread.
                    if(getInterstitialAdListener() == null) return;

                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: IronSource: onInterstitialAdClicked: " + instanceId);

                    getInterstitialAdListener().onInterstitialAdClicked();
                }
                catch (Exception e)
                {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onInterstitialAdClosed(final String instanceId) {
                try
                {
                    if(getInterstitialAdListener() == null) return;

                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: IronSource: onInterstitialAdClosed: " + instanceId);
                    // An SDK close is reported to the mediation layer as a hide.
                    getInterstitialAdListener().onInterstitialAdHidden();
                }
                catch (Exception e)
                {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(final String instanceId, final IronSourceError ironSourceError) {

                try
                {
                    if(getInterstitialAdListener() == null) return;

                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: IronSource: onInterstitialAdLoadFailed: " + instanceId + " " + ironSourceError);
                    // Only the converted error's message string is forwarded here, together with
                    // the instance id, requestId and request time. The banner path forwards the
                    // whole MaxAdapterError instead.
                    getInterstitialAdListener().onInterstitialAdLoadFailed(instanceId, requestId, getLoadRequestTime(), convertError(IronSourceAdsManager.this, ironSourceError).getMessage());
                }
                catch (Exception e)
                {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external interstitial: IronSource: onInterstitialAdLoadFailed: error: " + e));
                }
            }

            @Override
            public void onInterstitialAdOpened(final String instanceId) {
                try
                {
                    if(getInterstitialAdListener() == null) return;

                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: IronSource: onInterstitialAdOpened: " + instanceId);

                    // The open event is forwarded as a display with a null argument.
                    getInterstitialAdListener().onInterstitialAdDisplayed(null);
                }
                catch (Exception e)
                {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onInterstitialAdReady(final String instanceId) {

                try
                {
                    if(getInterstitialAdListener() == null) return;

                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: IronSource: onInterstitialAdReady: " + instanceId);

                    // The success time is stamped on the building instance before the listener
                    // hears of the load. Only the request time is passed along with the event.
                    setLoadSuccessTime();
                    getInterstitialAdListener().onInterstitialAdLoaded(instanceId, requestId, getLoadRequestTime());
                }
                catch (Exception e)
                {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external interstitial: IronSource: onInterstitialAdReady: error: " + e));
                }
            }

            @Override
            public void onInterstitialAdShowFailed(final String instanceId, final IronSourceError ironSourceError) {
                try
                {
                    if(getInterstitialAdListener() == null) return;

                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: IronSource: onInterstitialAdShowFailed: " + instanceId + " " + ironSourceError);
                    // Show failures carry the full converted error, holding the MAX category and
                    // the SDK's own code and message.
                    final MaxAdapterError adapterError = convertError(IronSourceAdsManager.this, ironSourceError);
                    getInterstitialAdListener().onInterstitialAdDisplayFailed(adapterError);
                }
                catch (Exception e)
                {
                    Analytics.logException(e);
                }
            }
        };

        return ironSourceInterstitialListener;
    }

    /**
     * Shared rewarded SDK listener, handled like the interstitial one: loadRewardedAd nulls it so
     * the next getRewardedListener call rebinds it to the loading instance.
     */
    static ISDemandOnlyRewardedVideoListener ironSourceRewardedListener = null;
    /**
     * Created on first call and reused until the next load, which rebuilds it for the loading
     * manager instance. It is installed as the process-wide rewarded listener before each load.
     */
    private ISDemandOnlyRewardedVideoListener getRewardedListener() {

        // The cached instance is reused until a rewarded load clears it.
        if(ironSourceRewardedListener != null) return ironSourceRewardedListener;

        // Every callback below forwards only when getRewardedAdListener is non-null, and catches
        // and logs any exception the forward listener throws.
        ironSourceRewardedListener = new ISDemandOnlyRewardedVideoListener() {
            @Override
            public void onRewardedVideoAdClicked(final String instanceId) {
                try
                {
                    if(getRewardedAdListener() == null) return;

                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdClicked: " + instanceId);

                    getRewardedAdListener().onRewardedAdClicked();
                }
                catch (Exception e)
                {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onRewardedVideoAdClosed(final String instanceId) {
                try
                {
                    if(getRewardedAdListener() == null) return;

                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: ironSource: onRewardedVideoAdClosed: " + instanceId);
                    getRewardedAdListener().onRewardedAdHidden();
                }
                catch (Exception e)
                {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onRewardedVideoAdLoadFailed(final String instanceId, final IronSourceError ironSourceError) {
                try
                {
                    if(getRewardedAdListener() == null) return;

                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdLoadFailed: " + instanceId + " " + ironSourceError);
                    // As with interstitials, a load failure forwards only the converted error's
                    // message string with the instance id, requestId and request time.
                    getRewardedAdListener().onRewardedAdLoadFailed(instanceId, requestId, getLoadRequestTime(), convertError(IronSourceAdsManager.this, ironSourceError).getMessage());
                }
                catch (Exception e)
                {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdLoadFailed: error: " + e));
                }
            }

            @Override
            public void onRewardedVideoAdLoadSuccess(final String instanceId) {
                try
                {
                    if(getRewardedAdListener() == null) return;

                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdLoadSuccess: " + instanceId);

                    // Stamps the success time on the building instance before reporting the load
                    // with its requestId and request time.
                    setLoadSuccessTime();
                    getRewardedAdListener().onRewardedAdLoaded(instanceId, requestId, getLoadRequestTime());
                }
                catch (Exception e)
                {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdLoadSuccess: error: " + e));
                }
            }

            @Override
            public void onRewardedVideoAdOpened(final String instanceId) {
                try
                {
                    if(getRewardedAdListener() == null) return;

                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdOpened: " + instanceId);
                    // As in the interstitial path, an open becomes a display callback with a null
                    // argument.
                    getRewardedAdListener().onRewardedAdDisplayed(null);
                }
                catch (Exception e)
                {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onRewardedVideoAdRewarded(final String instanceId) {
                try
                {
                    // The reward is granted only through the forward listener. If that listener is
                    // missing, the event is logged and nothing else happens.
                    if(getRewardedAdListener() == null)
                    {
                        Log.d("admon", "mediation log: max: customAdapter: External rewarded: IronSource: onRewardedVideoAdRewarded: rewardedAdListener is null, not proceeding: ");
                        return;
                    }
                    Log.d("admon", "mediation log: max: customAdapter: External rewarded: ironSource: onRewardedVideoAdRewarded: Granting reward.");
                    getRewardedAdListener().onUserRewarded();
                }
                catch (Exception e)
                {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onRewardedVideoAdShowFailed(final String instanceId, final IronSourceError ironSourceError) {
                try
                {
                    if(getRewardedAdListener() == null) return;

                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdShowFailed: " + instanceId + " " + ironSourceError);
                    final MaxAdapterError adapterError = convertError(IronSourceAdsManager.this, ironSourceError);

                    getRewardedAdListener().onRewardedAdDisplayFailed(adapterError);
                }
                catch (Exception e)
                {
                    Analytics.logException(e);
                }
            }
        };

        return ironSourceRewardedListener;
    }

    /**
     * Safe to call repeatedly: it returns at once while the static flag is set. A missing config
     * or empty app key returns without setting the flag, so a later call can try again once a key
     * is present.
     */
    public static void initialize(final Activity activity) {

        try
        {
            // Runs the whole setup once unless an earlier init failed; repeat calls return here.
            if (isIronSourceInitialized.get())
            {
                return;
            }

            // A null config gives up silently, with no tracking event, unlike the missing-key case
            // below.
            final AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
            if (appIdConfig == null)
            {
                return;
            }

            final String appKey = appIdConfig.getIronSourceAppId();


            // Both a null and an empty key are counted under the same no_app_id tracking event
            // before returning.
            if (appKey == null || appKey.isEmpty())
            {
                Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "ironsource", "no_app_id", "", "", "", "", "");
                return;
            }

            // Update the consent and do not sell statuses.
            updateUserPrivacySettings();
            // The flag is set before IronSourceAds.init reports back, so it means init was
            // requested, not that it succeeded. Loads may start before onInitSuccess, and
            // onInitFailed clears it, so a failed init is retried by a later call.
            isIronSourceInitialized.set(true);

            // Registers banner, interstitial and rewarded as legacy ad formats, which are the
            // three formats the demand-only IronSource calls in this class load.
            final ArrayList<IronSourceAds.AdFormat> legacyAdFormats = new ArrayList<>((java.util.List<IronSourceAds.AdFormat>) ListFactory.listOf(IronSourceAds.AdFormat.BANNER, IronSourceAds.AdFormat.INTERSTITIAL, IronSourceAds.AdFormat.REWARDED));

            // The init request is built from the configured app key and the legacy format list.
            final InitRequest initRequest = new InitRequest.Builder(appKey).withLegacyAdFormats(legacyAdFormats).build();

            // The init callbacks send tracking events; onInitFailed also clears the initialized
            // flag.
            IronSourceAds.init(activity, initRequest, new InitListener() {

                @Override
                public void onInitFailed(@NonNull final IronSourceError ironSourceError) {

                    // On failure the flag is cleared after the tracking event, so the next
                    // initialize call runs the full setup again. Load and show calls made in
                    // between see the flag as false and bail out.
                    Log.d("admon", "mediation log: max: customAdapter: external: IronSource: init fail");

                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "ironsource", "fail", "", "");
                    isIronSourceInitialized.set(false);


                }

                @Override
                public void onInitSuccess() {
                    // Success only logs and sends tracking. The flag was already set before init
                    // was requested.
                    Log.d("admon", "mediation log: max: customAdapter: external: IronSource: init success");

                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "ironsource", "success", "", "");
                }
            });
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }

    /**
     * Maps the SDK error code to a MAX error category, starting from UNSPECIFIED for codes not
     * listed. For example, code 1057 selects AD_EXPIRED, and an unlisted code such as 9999 stays
     * UNSPECIFIED. The result always carries the MAX category's code and message plus the SDK's
     * original code and message as the mediated-network fields.
     */
    private MaxAdapterError toMaxError(final IronSourceError error) {
        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;
        final int errorCode = error.getErrorCode();

        switch (errorCode) {
            case 2:
            case 501:
            case 1063:
                adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            case 506:
            case 505:
                adapterError = MaxAdapterError.INVALID_LOAD_STATE;
                break;
            case 520:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case 606:
            case 1158:
            case 1058:
            case 706:
            case 509:
            case 3306:
                adapterError = MaxAdapterError.NO_FILL;
                break;
            case 1042:
            case 1043:
            case 530:
            case 526:
            case 525:
            case 524:
                adapterError = MaxAdapterError.AD_FREQUENCY_CAPPED;
                break;
            case 1057:
                adapterError = MaxAdapterError.AD_EXPIRED;
                break;
            case 1052:
            case 1025:
            case 1055:
                adapterError = MaxAdapterError.TIMEOUT;
                break;
            case 508:
            case 1010:
            case 700:
            case 600:
                adapterError = MaxAdapterError.NOT_INITIALIZED;
                break;
        }

        // The error argument must be non-null, since getErrorCode and getErrorMessage are called
        // on it without a check.
        return new MaxAdapterError(adapterError.getErrorCode(), adapterError.getErrorMessage(), error.getErrorCode(), error.getErrorMessage());
    }

    /**
     * Called before init and before every load, so consent changes made in CustomAdapterController
     * reach the SDK on the next request. A null status leaves the SDK's current value untouched,
     * and a non-null do-not-sell value is sent as the text "true" or "false".
     */
    private static void updateUserPrivacySettings() {

        try
        {
            // Set user consent.
            final Boolean hasUserConsent = CustomAdapterController.getInstance().getUserConsentStatus();
            if (hasUserConsent != null) IronSource.setConsent(hasUserConsent);

            // Set "Do Not Sell" status.
            final Boolean isDoNotSell = CustomAdapterController.getInstance().getDoNotSellStatus();
            if (isDoNotSell != null) IronSource.setMetaData("do_not_sell", isDoNotSell ? "true" : "false");
        }
        catch (Exception e)
        {
            // Any failure here is only logged to logcat and not to Analytics. The caller's init or
            // load goes ahead without the privacy update.
            Log.d("admon", "mediation log: max: customAdapter: external: IronSource: failed to create consent JSON object: " + e);
        }
    }

    // Override methods

    @Override
    public void destroyBanner() {
        // Destruction is keyed by the layout's placement name. bannerLayout itself is kept, and
        // only the published view reference is cleared.
        try
        {
            if (bannerLayout != null)
            {
                IronSource.destroyISDemandOnlyBanner(bannerLayout.getPlacementName());
            }

            loadedBannerAdView = null;
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }

    /**
     * Shared banner SDK listener. loadAdViewAd clears it before attaching it to a new layout, so
     * it is always rebuilt for the loading instance.
     */
    static ISDemandOnlyBannerListener ironsourceBannerListener = null;
    /**
     * Created on first call and reused until the next load, which rebuilds it for the loading
     * manager instance. It is attached to each new banner layout before that layout loads.
     */
    public ISDemandOnlyBannerListener getBannerListener() {

        // The cached listener is reused when present, which is why the banner load nulls this
        // field first.
        if(ironsourceBannerListener != null) return ironsourceBannerListener;

        ironsourceBannerListener = new ISDemandOnlyBannerListener() {
            @Override
            public void onBannerAdClicked(final String instanceId) {
                try
                {
                    if(getBannerAdListener() == null)
                    {
                        Log.d("admon", "mediation log: max: customAdapter: external: banner: IronSource: onBannerClick: bannerAdListener is null, not proceeding: " + instanceId);
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: banner: IronSource: onBannerClick: " + instanceId);
                    getBannerAdListener().onAdViewAdClicked();
                }
                catch (Exception e)
                {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onBannerAdLeftApplication(final String instanceId) {

                // Leaving the application is only logged and not forwarded.
                Log.d("admon", "mediation log: max: customAdapter: external: banner: IronSource: onBannerAdLeftApplication: " + instanceId);
            }

            @Override
            public void onBannerAdLoaded(final String instanceId) {
                try
                {
                    if(getBannerAdListener() == null)
                    {
                        Log.d("admon", "mediation log: max: customAdapter: external: banner: IronSource: onBannerLoaded: bannerAdListener is null, not proceeding: " + instanceId);
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: banner: IronSource: onBannerLoaded: " + instanceId);
                    // Records the success time, then notifies the listener with requestId and
                    // request time, and only after that publishes the layout as the banner view.
                    setLoadSuccessTime();
                    getBannerAdListener().onAdViewAdLoaded(instanceId, requestId, getLoadRequestTime());
                    // Because this assignment follows the listener call, getBannerView still
                    // returns the previous value, which is null for a fresh instance, while
                    // onAdViewAdLoaded runs.
                    loadedBannerAdView = bannerLayout;
                }
                catch (Exception e)
                {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: IronSource: onBannerAdLoaded: error: " + e));
                }
            }

            @Override
            public void onBannerAdLoadFailed(final String instanceId, final IronSourceError ironSourceError) {
                try
                {
                    if(getBannerAdListener() == null)
                    {
                        Log.d("admon", "mediation log: max: customAdapter: external: banner: IronSource: onBannerFailedToLoad: bannerAdListener is null, not proceeding: " + instanceId);
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: banner: IronSource: onBannerFailedToLoad: " + instanceId + " " + ironSourceError);
                    // Banner load failures forward the full converted MaxAdapterError, not only
                    // its message.
                    getBannerAdListener().onAdViewAdLoadFailed(instanceId, requestId, getLoadRequestTime(), convertError(IronSourceAdsManager.this, ironSourceError));
                }
                catch (Exception e)
                {
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: IronSource: onBannerFailedToLoad: error: " + e));
                }
            }

            @Override
            public void onBannerAdShown(final String instanceId) {
                try
                {
                    if(getBannerAdListener() == null)
                    {
                        Log.d("admon", "mediation log: max: customAdapter: external: banner: IronSource: onBannerShown: bannerAdListener is null, not proceeding: " + instanceId);
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: banner: IronSource: onBannerShown: " + instanceId);
                    getBannerAdListener().onAdViewAdDisplayed();
                }
                catch (Exception e)
                {
                    Analytics.logException(e);
                }
            }
        };

        return ironsourceBannerListener;
    }

    @Override
    public View getBannerView() {
        return loadedBannerAdView;
    }

    @Override
    public Bundle getExtraInfo() {
        return extraInfo;
    }

    @Override
    public void destroyInterstitial() {
    }

    @Override
    public void destroyRewarded() {
    }

    @Override
    public long getLoadRequestTime() {
        // Returns 0 until a load method has run setLoadRequestTime on this instance.
        return loadRequestTime;
    }

    @Override
    public long getLoadSuccessTime() {
        return loadSuccessTime;
    }

    @Override
    public int getNotShowCount() {
        return notShowCount;
    }

    @Override
    public void incrementNotShownCount() {
        // Plain read-modify-write with no synchronization.
        notShowCount = notShowCount + 1;
    }

    @Override
    public boolean loadAdViewAd(final PlacementInfo placementInfo) {

        if(bannerAdListener == null) return false;

        if (!isIronSourceInitialized.get()) return false;

        if(placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) return false;

        Log.d("admon", "mediation log: max: customAdapter: external: banner: IronSource: loading banner ad for placement: " + placementInfo.getPlacementId());

        final Activity activity = CustomAdapterController.getInstance().getActivity();

        if(activity == null) return false;

        updateUserPrivacySettings();
        // Phones get the standard BANNER size. Tablets, as reported by CustomAdapterController,
        // get LARGE instead.
        ISBannerSize size = ISBannerSize.BANNER;

        if(CustomAdapterController.getInstance().getIsTablet()) size = ISBannerSize.LARGE;

        // A new layout is created for every load. Any earlier layout is not destroyed here, and
        // the field simply points at the new one.
        bannerLayout = IronSource.createBannerForDemandOnly(activity, size);
        // Clearing the cache forces getBannerListener to build a listener bound to this instance,
        // so callbacks for this load carry this requestId and timestamps.
        ironsourceBannerListener = null;
        bannerLayout.setBannerDemandOnlyListener(getBannerListener());
        // Stamped right before the SDK call, so the request time matches this load and not an
        // earlier one on the same instance.
        setLoadRequestTime();
        IronSource.loadISDemandOnlyBanner(activity, bannerLayout, placementInfo.getPlacementId());

        return true;
    }

    @Override
    public boolean loadInterstitialAd(final PlacementInfo placementInfo) {

        if(interstitialAdListener == null) return false;

        if (!isIronSourceInitialized.get()) return false;

        final Activity activity = CustomAdapterController.getInstance().getActivity();

        if(activity == null) return false;

        if(placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) return false;

        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: IronSource: loading interstitial ad for placement: " + placementInfo.getPlacementId());

        updateUserPrivacySettings();

        // Resetting the cache and installing the result as the process-wide SDK listener makes
        // interstitial callbacks from here on report this instance's requestId and times.
        ironSourceInterstitialListener = null;
        IronSource.setISDemandOnlyInterstitialListener(getInterstitialListener());

        // The request time is set after the listener is installed and before the load, so
        // callbacks for this load read the fresh value.
        setLoadRequestTime();

        IronSource.loadISDemandOnlyInterstitial(activity, placementInfo.getPlacementId());
        return true;
    }

    @Override
    public boolean loadRewardedAd(final PlacementInfo placementInfo) {

        if(rewardedAdListener == null) return false;

        if (!isIronSourceInitialized.get()) return false;

        if(placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) return false;

        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if(activity == null) return false;

        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: IronSource: loading rewarded ad for placement: " + placementInfo.getPlacementId());

        updateUserPrivacySettings();

        // Null first so getRewardedListener builds a listener bound to this instance instead of
        // returning one captured by an earlier manager.
        ironSourceRewardedListener = null;
        IronSource.setISDemandOnlyRewardedVideoListener(getRewardedListener());

        setLoadRequestTime();

        IronSource.loadISDemandOnlyRewardedVideo(activity, placementInfo.getPlacementId());
        return true;
    }

    @Override
    public void setLoadRequestTime() {
        loadRequestTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void showInterstitialAd(final String placementId) {

        if(interstitialAdListener == null) return;

        if (!isIronSourceInitialized.get())
        {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        if(!IronSource.isISDemandOnlyInterstitialReady(placementId))
        {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            return;
        };

        Log.d("admon", "mediation log: max: customAdapter: external interstitial: IronSource: showing interstitial ad for placement: " + placementId);

        // Whether the show succeeded or failed is reported later through the interstitial SDK
        // listener callbacks.
        IronSource.showISDemandOnlyInterstitial(placementId);
    }

    @Override
    public void showRewardedAd(final String placementId) {

        if(rewardedAdListener == null) return;

        if (!isIronSourceInitialized.get())
        {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        if(!IronSource.isISDemandOnlyRewardedVideoAvailable(placementId))
        {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            return;
        };

        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: IronSource: showing rewarded ad for placement: " + placementId);


        // Opened, rewarded, closed and show-failed events for this show arrive through the shared
        // rewarded SDK listener.
        IronSource.showISDemandOnlyRewardedVideo(placementId);
    }
}
