/*
 * Wraps the BidMachine SDK as one external network behind NetworkInterface, so a custom mediation
 * adapter can load, show and destroy banner, interstitial and rewarded ads and report each step to
 * the shared PS listener singletons. The static initialize call must run first: every load checks
 * the shared flag it sets, and each load then reads the current activity from
 * CustomAdapterController. A load builds a request with an optional price floor and fresh privacy
 * settings, then starts the SDK load on the UI thread. The inner listener classes turn SDK
 * callbacks into listener calls, store the loaded ad, record timing and creative id, and map SDK
 * errors to MaxAdapterError. Destroy methods drop the ad on the main thread and null the listener,
 * which makes later loads return false.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.bidMachine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.adapter.MaxAdapterError;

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

import io.bidmachine.BidMachine;
import io.bidmachine.CustomParams;
import io.bidmachine.InitializationCallback;
import io.bidmachine.PriceFloorParams;
import io.bidmachine.banner.BannerListener;
import io.bidmachine.banner.BannerRequest;
import io.bidmachine.banner.BannerSize;
import io.bidmachine.banner.BannerView;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialListener;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.rewarded.RewardedAd;
import io.bidmachine.rewarded.RewardedListener;
import io.bidmachine.rewarded.RewardedRequest;
import io.bidmachine.utils.BMError;

import java.util.concurrent.atomic.AtomicBoolean;

public class BidMachineAdsManager implements NetworkInterface {

    /**
     * Static, so one flag covers every instance; it gates all load and show calls and stops
     * initialize from starting the SDK twice.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Fixed per instance and passed back in every load success and load failure callback, so the
     * receiver can match results to the request that made this manager.
     */
    final int requestId;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private BannerView bannerAd;
    /**
     * Holds at most one creative id. It is shared by all three formats and replaced only when a
     * load reports a valid id, so otherwise it keeps its earlier value.
     */
    private Bundle extraInfo = null;
    /**
     * Milliseconds from MediationUtil.getCurrentTimestampMs, set when a load starts and passed
     * along with each load result; 0 until the first load.
     */
    private long loadRequestTime = 0;
    private long loadSuccessTime = 0;
    /**
     * Counts calls to incrementNotShownCount; nothing in this class resets it.
     */
    private int notShowCount = 0;
    /**
     * Set by onAdRewarded and read in onAdClosed, so the reward is only reported once the rewarded
     * ad is closed.
     */
    private boolean hasGrantedReward = false;
    /**
     * Volatile because the destroy methods null these from the calling thread while SDK callbacks
     * read them on the UI thread; a null listener is the signal that makes later loads return
     * false and shows return silently.
     */
    private volatile PSCustomAdapterBannerAdListener bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
    private volatile PSCustomAdapterInterstitialAdListener interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
    private volatile PSCustomAdapterRewardedAdListener rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();

    public BidMachineAdsManager(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Builds a banner request of the given size. It adds a floor and custom params only for a
     * positive CPM, and it applies the current privacy settings before each build.
     */
    private BannerRequest createBannerRequestWithParameters(final BannerSize bannerSize, PlacementInfo placementInfo) {
        BannerRequest.Builder builder = new BannerRequest.Builder();
        builder.setSize(bannerSize);

        // The floor sits one cent above the known CPM, so a bid must beat it. For example, a CPM
        // of 1.50 gives a floor of 1.51. A null placementInfo or a CPM of 0 or less sends the
        // request with no floor and no custom params.
        if (placementInfo != null && placementInfo.getCpm() > 0.0) {
            builder.setPriceFloorParams(new PriceFloorParams().addPriceFloor(placementInfo.getCpm() + 0.01));
            CustomParams customParams = new CustomParams();
            customParams.addParam("mediation_mode", "mellavoCustomMediation");
            builder.setCustomParams(customParams);
            Log.d("admon", "mediation log: max: customAdapter: external: BidMachine: interstitial setBidPayload with CPM: " + placementInfo.getCpm());
        }
        // Called on every request build, so consent changes made between loads apply to the next
        // request.
        updatePrivacySettings();
        return builder.build();
    }

    /**
     * Same floor and privacy rules as the banner builder, with no size to set.
     */
    private InterstitialRequest createInterstitialRequestWithParameters(PlacementInfo placementInfo) {
        InterstitialRequest.Builder builder = new InterstitialRequest.Builder();

        if (placementInfo != null && placementInfo.getCpm() > 0.0) {
            builder.setPriceFloorParams(new PriceFloorParams().addPriceFloor(placementInfo.getCpm() + 0.01));
            CustomParams customParams = new CustomParams();
            customParams.addParam("mediation_mode", "mellavoCustomMediation");
            builder.setCustomParams(customParams);
            Log.d("admon", "mediation log: max: customAdapter: external: BidMachine: interstitial setBidPayload with CPM: " + placementInfo.getCpm());
        }
        updatePrivacySettings();
        return builder.build();
    }

    /**
     * Same floor and privacy rules as the other builders, used for rewarded requests.
     */
    private RewardedRequest createRewardedRequestWithParameters(PlacementInfo placementInfo) {
        RewardedRequest.Builder builder = new RewardedRequest.Builder();

        if (placementInfo != null && placementInfo.getCpm() > 0.0) {
            builder.setPriceFloorParams(new PriceFloorParams().addPriceFloor(placementInfo.getCpm() + 0.01));
            CustomParams customParams = new CustomParams();
            customParams.addParam("mediation_mode", "mellavoCustomMediation");
            builder.setCustomParams(customParams);
            Log.d("admon", "mediation log: max: customAdapter: external: BidMachine: interstitial setBidPayload with CPM: " + placementInfo.getCpm());
        }
        updatePrivacySettings();
        return builder.build();
    }

    /**
     * Returns null when the SDK gives no auction result; callers then skip writing extraInfo,
     * because isStringValid rejects the value.
     */
    private String getCreativeId(final AuctionResult auctionResult) {
        if (auctionResult != null) {
            return auctionResult.getCreativeId();
        } else {
            return null;
        }
    }

    /**
     * Needs an activity so the SDK call can run on its UI thread, and uses the application context
     * so the SDK does not hold the activity. Any exception is logged to Analytics, not thrown.
     */
    public static void initialize(Activity activity) {
        try {
            // Only the caller that flips the flag from false to true goes on. The flag is true
            // from this point on, before onInitialized runs, and is cleared only on the two early
            // returns below so a later call can retry.
            if (initialized.compareAndSet(false, true)) {
                AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
                // With no app id config there is nothing to initialize, so the flag is reset and
                // no tracking event is sent.
                if (appIdConfig == null) {
                    initialized.set(false);
                    return;
                }
                String sourceId = appIdConfig.getBidMachineSourceId();
                // A null or empty source id is reported as an init failure with reason
                // no_source_id, then the flag is reset so a later call can try again once a source
                // id exists.
                if (sourceId == null || sourceId.isEmpty()) {
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "bidmachine", "fail", "no_source_id", "");
                    initialized.set(false);
                    return;
                }
                // The SDK is set up on the UI thread. This method returns before the
                // initialization callback fires.
                activity.runOnUiThread(() -> {
                    // Logging is on and test mode is off for every initialization made here.
                    BidMachine.setLoggingEnabled(true);
                    BidMachine.setTestMode(false);
                    BidMachine.initialize(activity.getApplicationContext(), sourceId, new InitializationCallback() {
                        @Override
                        public void onInitialized() {
                            Log.d("admon", "mediation log: max: customAdapter: external: BidMachine: init success");
                            ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "bidmachine", "success", "", "");
                            // Sets the flag to true a second time; it has been true since the
                            // compareAndSet above.
                            initialized.set(true);
                        }
                    });
                });
            }
        } catch (Exception exception) {
            Analytics.logException(exception);
        }

    }

    /**
     * Maps a BMError code to a MAX error category, keeping the SDK's own code and message as the
     * mediated error. Codes not listed, for example 999, stay UNSPECIFIED.
     */
    private MaxAdapterError toMaxError(final BMError error) {
        MaxErrorImpl adapterError = MaxAdapterError.UNSPECIFIED;
        int bidMachineErrorCode = error.getCode();
        switch (bidMachineErrorCode) {
            // 100 maps to NO_CONNECTION; 101, 106 and 108 map to INTERNAL_ERROR.
            case 100: {
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            }
            case 106:
            case 108:
            case 101: {
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            }
            // 103 maps to NO_FILL, 102 to TIMEOUT, 107 to AD_EXPIRED, 109 and 200 to SERVER_ERROR,
            // and 110 to BAD_REQUEST.
            case 103: {
                adapterError = MaxAdapterError.NO_FILL;
                break;
            }
            case 102: {
                adapterError = MaxAdapterError.TIMEOUT;
                break;
            }
            case 107: {
                adapterError = MaxAdapterError.AD_EXPIRED;
                break;
            }
            case 109:
            case 200: {
                adapterError = MaxAdapterError.SERVER_ERROR;
                break;
            }
            case 110: {
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;
            }
            default:
                break;
        }

        // For example, code 103 gives NO_FILL's code and message, plus 103 and the BMError message
        // as the network fields.
        return new MaxAdapterError(adapterError.getCode(), adapterError.getMessage(), bidMachineErrorCode, error.getMessage());
    }

    /**
     * Copies the consent state held by CustomAdapterController into the global SDK settings. A
     * null consent status leaves the SDK's earlier consent config as it was.
     */
    private void updatePrivacySettings() {

        Boolean userConsentStatus = CustomAdapterController.getInstance().getUserConsentStatus();
        // Only the consent flag is passed; the consent string argument is null.
        if (userConsentStatus != null)
            BidMachine.setConsentConfig(userConsentStatus, null);

        Boolean doNotSellStatus = CustomAdapterController.getInstance().getDoNotSellStatus();
        // Maps true, false and null do-not-sell states to three fixed privacy strings, so the SDK
        // always gets a value, even when the status is unknown.
        if (doNotSellStatus != null)
            BidMachine.setUSPrivacyString(doNotSellStatus ? "1YY-" : "1YN-");
        else
            BidMachine.setUSPrivacyString("1---");
    }

    /**
     * The banner is released on the main looper. The listener field is nulled right away on the
     * calling thread, so this method returns before the banner is destroyed.
     */
    @Override
    public void destroyBanner() {
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (bannerAd != null) {
                    // The listener is detached before destroy, so the SDK cannot call back into a
                    // banner that is being torn down.
                    bannerAd.setListener(null);
                    bannerAd.destroy();
                    bannerAd = null;
                }
            });

            // Once this is null, loadAdViewAd returns false for the rest of this instance's life.
            bannerAdListener = null;
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Same pattern as destroyBanner: the ad is released on the main looper, and the listener is
     * nulled right away so later interstitial loads and shows stop.
     */
    @Override
    public void destroyInterstitial() {
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (interstitialAd != null) {
                    interstitialAd.setListener(null);
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
            });
            interstitialAdListener = null;
        } catch (Exception e) {
            Analytics.logException(e);
        }

    }

    /**
     * Same pattern for the rewarded ad; afterwards loadRewardedAd returns false and showRewardedAd
     * returns without calling back.
     */
    @Override
    public void destroyRewarded() {
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (rewardedAd != null) {
                    rewardedAd.setListener(null);
                    rewardedAd.destroy();
                    rewardedAd = null;
                }
            });
            rewardedAdListener = null;
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Reads the winning auction price of the ad currently held for the given type. The keys are
     * banner, interstitial and w2e, with w2e served by the rewarded ad.
     */
    @Override
    public double getActualShownCpm(@NonNull String mediatedAdType) {
        switch (mediatedAdType) {
            case "banner": {
                if (bannerAd != null && bannerAd.getAuctionResult() != null) {
                    return bannerAd.getAuctionResult().getPrice();
                }
                break;
            }
            case "interstitial": {
                if (interstitialAd != null && interstitialAd.getAuctionResult() != null) {
                    return interstitialAd.getAuctionResult().getPrice();
                }
                break;
            }
            case "w2e": {
                if (rewardedAd != null && rewardedAd.getAuctionResult() != null) {
                    return rewardedAd.getAuctionResult().getPrice();
                }
                break;
            }
        }
        // -1 means no price: an unknown type, no ad held, or no auction result yet.
        return -1;
    }

    @Override
    public View getBannerView() {
        return bannerAd;
    }

    @Override
    public Bundle getExtraInfo() {
        return extraInfo;
    }

    @Override
    public long getLoadRequestTime() {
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
        notShowCount += 1;
    }

    /**
     * Returns true once the load is posted to the UI thread, not when the ad loads; the result
     * arrives through BannerAdListener. The checks return false in order: destroyed listener, flag
     * not set, no placement id, no activity.
     */
    @Override
    public boolean loadAdViewAd(@NonNull PlacementInfo placementInfo) {
        if (bannerAdListener == null) {
            return false;
        }
        if (!initialized.get()) {
            return false;
        }
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }
        Log.d("admon", "mediation log: max: customAdapter: external banner: BidMachine: loading banner ad for placement: " + placementInfo.getPlacementId());
        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) return false;
        activity.runOnUiThread(() -> {
            // 320x50 by default; 728x90 when the controller reports a tablet.
            BannerSize bannerSize = BannerSize.Size_320x50;
            if (CustomAdapterController.getInstance().getIsTablet()) {
                bannerSize = BannerSize.Size_728x90;
            }
            // A new BannerView is made for each load. The field is replaced at once and set again
            // to the view the SDK reports in onAdLoaded.
            bannerAd = new BannerView(activity.getApplicationContext());
            bannerAd.setListener(new BannerAdListener(placementInfo.getPlacementId()));
            // For banners the request time is taken on the UI thread, just before the request is
            // built.
            setLoadRequestTime();
            BannerRequest bannerRequest = createBannerRequestWithParameters(bannerSize, placementInfo);
            bannerAd.load(bannerRequest);
        });
        return true;
    }

    /**
     * Same contract as loadAdViewAd: true only means a load was posted, and the outcome comes
     * through InterstitialAdListener. The activity is checked before the placement here.
     */
    @Override
    public boolean loadInterstitialAd(@NonNull PlacementInfo placementInfo) {
        if (interstitialAdListener == null) {
            return false;
        }
        if (!initialized.get()) {
            return false;
        }
        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) return false;
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }
        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: BidMachine: loading interstitial ad for placement: " + placementInfo.getPlacementId());
        // For interstitials the request time is taken on the calling thread, before the UI
        // runnable is queued.
        setLoadRequestTime();
        activity.runOnUiThread(() -> {
            // Any earlier interstitial is detached and destroyed first, so its late callbacks
            // cannot report into the new load.
            if (interstitialAd != null) {
                interstitialAd.setListener(null);
                interstitialAd.destroy();
            }
            interstitialAd = new InterstitialAd(activity.getApplicationContext());
            interstitialAd.setListener(new InterstitialAdListener(placementInfo.getPlacementId()));
            InterstitialRequest interstitialRequest = createInterstitialRequestWithParameters(placementInfo);
            interstitialAd.load(interstitialRequest);
        });
        return true;
    }

    /**
     * Mirrors loadInterstitialAd for rewarded ads: the same checks and timing, and the earlier ad
     * is replaced on the UI thread.
     */
    @Override
    public boolean loadRewardedAd(@NonNull PlacementInfo placementInfo) {
        if (rewardedAdListener == null) {
            return false;
        }
        if (!initialized.get()) {
            return false;
        }
        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }
        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) return false;
        Log.d("admon", "mediation log: max: customAdapter: external rewarded: BidMachine: loading rewarded ad for placement: " + placementInfo.getPlacementId());
        setLoadRequestTime();
        activity.runOnUiThread(() -> {
            // Any earlier rewarded ad is detached and destroyed first, so only the new ad's
            // listener can report.
            if (rewardedAd != null) {
                rewardedAd.setListener(null);
                rewardedAd.destroy();
            }
            rewardedAd = new RewardedAd(activity.getApplicationContext());
            rewardedAd.setListener(new RewardedAdListener(placementInfo.getPlacementId()));
            RewardedRequest rewardedRequest = createRewardedRequestWithParameters(placementInfo);
            rewardedAd.load(rewardedRequest);
        });
        return true;
    }

    /**
     * Public because load paths inside this class call it too; each call overwrites the earlier
     * value.
     */
    @Override
    public void setLoadRequestTime() {
        loadRequestTime = MediationUtil.getCurrentTimestampMs();
    }

    /**
     * Called from each listener's onAdLoaded, so the gap between the two times is the load
     * duration for the latest load.
     */
    @Override
    public void setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestampMs();
    }

    /**
     * Every failure path reports through onInterstitialAdDisplayFailed, except a destroyed
     * listener, where nothing is reported. The show itself runs on the UI thread, and success is
     * reported later by onAdImpression.
     */
    @Override
    public void showInterstitialAd(@NonNull String placementId) {
        if (interstitialAdListener == null) return;
        if (!initialized.get()) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }
        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: BidMachine: showing interstitial ad for placement: " + placementId);
        activity.runOnUiThread(() -> {
            if (interstitialAd != null) {
                // Expiry is checked before canShow, so an expired ad reports AD_EXPIRED, not the
                // general AD_DISPLAY_FAILED.
                if (interstitialAd.isExpired()) {
                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: BidMachine: interstitial ad expired for placement: " + placementId);
                    interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_EXPIRED);
                } else if (!interstitialAd.canShow()) {
                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: BidMachine: interstitial ad not ready to show for placement: " + placementId);
                    interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                } else {
                    interstitialAd.show();
                }
            } else {
                // No interstitial held, for example because no load has run on the UI thread yet,
                // is reported as AD_DISPLAY_FAILED.
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: BidMachine: interstitial ad not ready to show for placement: " + placementId);
                interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        });
    }

    /**
     * Same flow as showInterstitialAd, with failures reported through onRewardedAdDisplayFailed.
     */
    @Override
    public void showRewardedAd(@NonNull String placementId) {
        if (rewardedAdListener == null) return;
        if (!initialized.get()) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }
        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: external rewarded: BidMachine: showing rewarded ad for placement: " + placementId);
        activity.runOnUiThread(() -> {
            if (rewardedAd != null) {
                // As for interstitials, an expired rewarded ad reports AD_EXPIRED before the
                // canShow check.
                if (rewardedAd.isExpired()) {
                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: BidMachine: rewarded ad expired for placement: " + placementId);
                    rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_EXPIRED);
                } else if (!rewardedAd.canShow()) {
                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: BidMachine: rewarded ad not ready to show for placement: " + placementId);
                    rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                } else {
                    rewardedAd.show();
                }
            } else {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: BidMachine: rewarded ad not ready to show for placement: " + placementId);
                rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        });
    }

    /**
     * Built once per banner load and bound to that placement id. Each callback catches its own
     * exceptions so that a failure here cannot propagate back into the SDK.
     */
    private class BannerAdListener implements BannerListener {

        private final String placementId;

        BannerAdListener(final String placementId) {
            this.placementId = placementId;
        }

        @Override
        public void onAdLoaded(@NonNull BannerView bannerView) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: BidMachine: banner onAdLoaded: " + placementId);
                setLoadSuccessTime();
                // Stores the view the SDK reports, so getBannerView and getActualShownCpm read the
                // banner that actually loaded.
                bannerAd = bannerView;
                AuctionResult auctionResult = bannerAd.getAuctionResult();
                String creativeId = getCreativeId(auctionResult);
                // extraInfo is only replaced when the auction gives a usable creative id;
                // otherwise it keeps its earlier value.
                if (MediationUtil.isStringValid(creativeId)) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", creativeId);
                }
                // The load request time is sent, not the success time; the success time is kept
                // separately for getLoadSuccessTime.
                bannerAdListener.onAdViewAdLoaded(placementId, requestId, getLoadRequestTime());
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull BannerView bannerView, @NonNull BMError bmError) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: BidMachine: banner onAdLoadFailed: " + bmError);
                bannerAdListener.onAdViewAdLoadFailed(placementId, requestId, getLoadRequestTime(), toMaxError(bmError));
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        /**
         * A banner show failure is passed on through the load-failed callback, because the banner
         * listener interface used here reports failures that way.
         */
        @Override
        public void onAdShowFailed(@NonNull BannerView bannerView, @NonNull BMError bmError) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: BidMachine: banner onAdShowFailed: " + bmError);
                MaxAdapterError adapterError = toMaxError(bmError);
                bannerAdListener.onAdViewAdLoadFailed(placementId, requestId, getLoadRequestTime(), adapterError);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        /**
         * A banner impression is reported as displayed, with no extraInfo passed.
         */
        @Override
        public void onAdImpression(@NonNull BannerView bannerView) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: BidMachine: banner onAdImpression: " + placementId);
                bannerAdListener.onAdViewAdDisplayed();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdClicked(@NonNull BannerView bannerView) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: BidMachine: banner onAdClicked: " + placementId);
                bannerAdListener.onAdViewAdClicked();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        /**
         * Expiry is only logged; no listener is called and the stored banner is kept.
         */
        @Override
        public void onAdExpired(@NonNull BannerView bannerView) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: BidMachine: banner onAdExpired: " + placementId);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    /**
     * Built once per interstitial load and bound to one placement id. Every callback catches and
     * logs its own exceptions.
     */
    private class InterstitialAdListener implements InterstitialListener {
        private final String placementId;

        InterstitialAdListener(final String placementId) {
            this.placementId = placementId;
        }

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: BidMachine: interstitial onAdLoaded: " + placementId);
                setLoadSuccessTime();
                // The outer field needs the qualified name because the callback parameter has the
                // same name.
                BidMachineAdsManager.this.interstitialAd = interstitialAd;
                AuctionResult auctionResult = BidMachineAdsManager.this.interstitialAd.getAuctionResult();
                String creativeId = getCreativeId(auctionResult);
                if (MediationUtil.isStringValid(creativeId)) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", creativeId);
                }
                interstitialAdListener.onInterstitialAdLoaded(placementId, requestId, getLoadRequestTime());
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull InterstitialAd interstitialAd, @NonNull BMError bmError) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: BidMachine: interstitial onAdLoadFailed: " + bmError);
                // Only the mapped error message goes to the listener, for example NO_FILL's
                // message for SDK code 103, not the error object.
                interstitialAdListener.onInterstitialAdLoadFailed(placementId, requestId, getLoadRequestTime(), toMaxError(bmError).getMessage());
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdShowFailed(@NonNull InterstitialAd interstitialAd, @NonNull BMError bmError) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: BidMachine: interstitial onAdShowFailed: " + bmError);
                interstitialAdListener.onInterstitialAdDisplayFailed(toMaxError(bmError));
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdImpression(@NonNull InterstitialAd interstitialAd) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: BidMachine: interstitial onAdImpression: " + placementId);
                // The impression is reported with the creative id captured at load time, or null
                // if no load ever stored one.
                interstitialAdListener.onInterstitialAdDisplayed(extraInfo);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: BidMachine: interstitial onAdClicked: " + placementId);
                interstitialAdListener.onInterstitialAdClicked();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        /**
         * Closing is reported the same way whether or not the ad ran to the end; the finished flag
         * is not read.
         */
        @Override
        public void onAdClosed(@NonNull InterstitialAd interstitialAd, boolean finished) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: BidMachine: interstitial onAdClosed: " + placementId);
                interstitialAdListener.onInterstitialAdHidden();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        /**
         * Expiry is only logged. showInterstitialAd detects it later through isExpired.
         */
        @Override
        public void onAdExpired(@NonNull InterstitialAd interstitialAd) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: BidMachine: interstitial onAdExpired: " + placementId);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    /**
     * Built once per rewarded load and bound to one placement id. It holds back the reward until
     * close, using the outer hasGrantedReward flag.
     */
    private class RewardedAdListener implements RewardedListener {
        private final String placementId;

        RewardedAdListener(final String placementId) {
            this.placementId = placementId;
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: BidMachine: rewarded onAdLoaded: " + placementId);
                setLoadSuccessTime();
                // Keeps the loaded instance in the outer field, so the show and CPM methods use
                // the ad that loaded.
                BidMachineAdsManager.this.rewardedAd = rewardedAd;
                AuctionResult auctionResult = BidMachineAdsManager.this.rewardedAd.getAuctionResult();
                String creativeId = getCreativeId(auctionResult);
                if (MediationUtil.isStringValid(creativeId)) {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", creativeId);
                }
                rewardedAdListener.onRewardedAdLoaded(placementId, requestId, getLoadRequestTime());
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull RewardedAd rewardedAd, @NonNull BMError bmError) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: BidMachine: rewarded onAdLoadFailed: " + bmError);
                rewardedAdListener.onRewardedAdLoadFailed(placementId, requestId, getLoadRequestTime(), toMaxError(bmError).getMessage());
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdShowFailed(@NonNull RewardedAd rewardedAd, @NonNull BMError bmError) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: BidMachine: rewarded onAdShowFailed: " + bmError);
                rewardedAdListener.onRewardedAdDisplayFailed(toMaxError(bmError));
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdImpression(@NonNull RewardedAd rewardedAd) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: BidMachine: rewarded onAdImpression: " + placementId);
                rewardedAdListener.onRewardedAdDisplayed(extraInfo);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdClicked(@NonNull RewardedAd rewardedAd) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: BidMachine: rewarded onAdClicked: " + placementId);
                rewardedAdListener.onRewardedAdClicked();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        /**
         * Only sets the flag. The reward is delivered in onAdClosed, so the listener sees the
         * reward just before the hidden event.
         */
        @Override
        public void onAdRewarded(@NonNull RewardedAd rewardedAd) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: BidMachine: rewarded onAdRewarded: " + placementId);
                hasGrantedReward = true;
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdClosed(@NonNull RewardedAd rewardedAd, boolean finished) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: BidMachine: rewarded onAdClosed: " + placementId);
                // The flag is cleared before reporting, so one reward is sent once. For example,
                // rewarded then closed gives onUserRewarded then onRewardedAdHidden; closed with
                // no reward gives only onRewardedAdHidden.
                if (hasGrantedReward) {
                    hasGrantedReward = false;
                    rewardedAdListener.onUserRewarded();
                }
                rewardedAdListener.onRewardedAdHidden();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        /**
         * Expiry is only logged. showRewardedAd detects it through isExpired when a show is
         * attempted.
         */
        @Override
        public void onAdExpired(@NonNull RewardedAd rewardedAd) {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: BidMachine: rewarded onAdExpired: " + placementId);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }
}
