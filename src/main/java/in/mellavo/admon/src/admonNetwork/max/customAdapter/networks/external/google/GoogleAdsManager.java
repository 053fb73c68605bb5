/*
 * Bridges the Google Mobile Ads SDK into the custom-adapter mediation layer for banner,
 * interstitial and rewarded ads. Each load method checks the matching listener, the SDK status,
 * the placement id and the current activity. It then posts work to the UI thread that builds an
 * AdRequest with consent extras and starts the SDK load. SDK callbacks, either directly or through
 * the three inner listener classes, pass results to singleton PS listeners tagged with the
 * placement id, requestId and request time. The show methods use the ad object stored by a
 * successful load. The timing fields, the not-shown counter and extraInfo are shared by all three
 * formats on one instance, so the getters return whatever format set them last.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.google;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * requestId is fixed at construction and passed to every load success and failure callback, so the
 * receiver can tell which request a result belongs to.
 */
public class GoogleAdsManager implements NetworkInterface
{
    /**
     * Static, so SDK setup state is shared by every instance. It becomes true on the first
     * initialize call and is never set back to false, which lets later calls skip the SDK setup.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Created on the UI thread by loadAdViewAd and returned by getBannerView; destroyBanner
     * destroys and clears it on the UI thread.
     */
    private AdView bannerAd;
    /**
     * Holds the creative_id of the latest load whose response id passed
     * MediationUtil.isStringValid. It is passed to the interstitial and rewarded displayed
     * callbacks and returned by getExtraInfo.
     */
    private Bundle extraInfo = null;
    /**
     * Assigned only in the SDK load callback; showInterstitialAd reports AD_DISPLAY_FAILED while
     * it is null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Assigned only in the SDK load callback; showRewardedAd reports AD_DISPLAY_FAILED while it is
     * null.
     */
    private RewardedAd rewardedAd;
    /**
     * Millisecond timestamp from MediationUtil, stamped by every load method and passed back in
     * each load callback.
     */
    private long loadRequestTime = 0;
    private long loadSuccessTime = 0;
    private int notShowCount = 0;
    /**
     * Set by the earned-reward callback while a rewarded ad is showing and consumed on dismissal,
     * so onUserRewarded is sent once per grant and only after the ad closes.
     */
    private boolean hasGrantedReward = false;
    /**
     * Marked volatile because the destroy methods set these to null on the calling thread while
     * SDK callbacks read them on the UI thread. Once a listener is null, the matching load returns
     * false and the matching show returns without reporting.
     */
    private volatile PSCustomAdapterBannerAdListener bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
    private volatile PSCustomAdapterInterstitialAdListener interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
    private volatile PSCustomAdapterRewardedAdListener rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();
    final int requestId;

    public GoogleAdsManager(int requestId)
    {
        this.requestId = requestId;
    }
    /**
     * Builds a new request for each load. The request agent string tells the SDK where the request
     * comes from, and consent flags go into an AdMobAdapter extras bundle. For example, consent
     * false with do-not-sell true gives extras npa="1" and rdp=1, while both null gives an empty
     * bundle.
     */
    private AdRequest createAdRequestWithParameters()
    {
        AdRequest.Builder builder = new AdRequest.Builder();

        builder.setRequestAgent("applovin");


        Bundle extras = new Bundle();
        Boolean userConsentStatus = CustomAdapterController.getInstance().getUserConsentStatus();
        // Only an explicit refusal adds npa=1, which asks the SDK for non-personalized ads; null,
        // meaning unknown, adds nothing.
        if (userConsentStatus != null && !userConsentStatus)
        {
            extras.putString("npa", "1");
        }

        Boolean doNotSellStatus = CustomAdapterController.getInstance().getDoNotSellStatus();
        // rdp=1 asks the SDK for restricted data processing; only an explicit true sets it.
        if (doNotSellStatus != null && doNotSellStatus) {
            extras.putInt("rdp", 1);
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        return builder.build();
    }
    /**
     * compareAndSet lets only the first call schedule SDK setup; later calls return at once, even
     * if setup has not finished. Setup runs on the UI thread. Adapter initialization is disabled
     * before MobileAds.initialize so the Google SDK does not start its own mediation adapters, and
     * the completion callback logs and sends an init_callback tracking event. Any exception, such
     * as one from a null activity, is logged rather than thrown.
     */
    public static void initialize(Activity activity)
    {
        try
        {
            if (initialized.compareAndSet(false, true))
            {
                activity.runOnUiThread(() -> {
                    MobileAds.disableMediationAdapterInitialization(activity);

                    initialized.set(true);
                    MobileAds.initialize(activity, initializationStatus -> {
                        Log.d("admon", "mediation log: max: customAdapter: external: Google: init success");
                        ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "gam", "success", "", "");
                    });
                });
            }
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }
    /**
     * The view is destroyed on the UI thread because it is a View, while the listener is cleared
     * at once on the calling thread, so later calls to loadAdViewAd return false. If getActivity
     * yields null, the resulting exception is logged and the listener stays set.
     */
    @Override
    public void destroyBanner()
    {
        try
        {
            CustomAdapterController
                    .getInstance()
                    .getActivity()
                    .runOnUiThread(() -> {
                        if (bannerAd != null)
                        {
                            bannerAd.destroy();
                            bannerAd = null;
                        }
                    });

            bannerAdListener = null;
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }
    /**
     * Detaches the full-screen callback before dropping the ad, so later SDK events for that ad
     * are no longer forwarded. The listener is cleared with the same threading and catch behavior
     * as destroyBanner.
     */
    @Override
    public void destroyInterstitial()
    {
        try
        {
            CustomAdapterController
                    .getInstance()
                    .getActivity()
                    .runOnUiThread(() -> {
                        if (interstitialAd != null)
                        {
                            interstitialAd.setFullScreenContentCallback(null);
                            interstitialAd = null;
                        }
                    });

            interstitialAdListener = null;
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }
    /**
     * Same steps as destroyInterstitial, applied to the rewarded ad and its listener.
     */
    @Override
    public void destroyRewarded()
    {
        try
        {
            CustomAdapterController
                    .getInstance()
                    .getActivity()
                    .runOnUiThread(() -> {
                        if (rewardedAd != null)
                        {
                            rewardedAd.setFullScreenContentCallback(null);
                            rewardedAd = null;
                        }
                    });

            rewardedAdListener = null;
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }
    @Override
    public View getBannerView()
    {
        return bannerAd;
    }
    @Override
    public Bundle getExtraInfo()
    {
        return extraInfo;
    }
    @Override
    public long getLoadRequestTime()
    {
        return loadRequestTime;
    }
    @Override
    public long getLoadSuccessTime()
    {
        return loadSuccessTime;
    }
    @Override
    public int getNotShowCount()
    {
        return notShowCount;
    }
    /**
     * The only place notShowCount changes; callers read the running total through getNotShowCount.
     */
    @Override
    public void incrementNotShownCount()
    {
        notShowCount += 1;
    }
    /**
     * Returns true once the load is posted to the UI thread, not when an ad arrives; the outcome
     * comes later through BannerAdListener. Returns false without posting when the listener was
     * destroyed, initialization has started but MobileAds has no status yet, the placement id is
     * null or empty, or there is no activity.
     */
    @Override
    public boolean loadAdViewAd(PlacementInfo placementInfo)
    {
        if (null == bannerAdListener)
        {
            return false;
        }

        // This check applies only after initialize has run; before that, initialized is false and
        // loading goes ahead.
        if (initialized.get() && null == MobileAds.getInitializationStatus())
        {
            return false;
        }

        if(placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) return false;

        Log.d("admon", "mediation log: max: customAdapter: external banner: Google: loading banner ad for placement: " + placementInfo.getPlacementId());
        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (null == activity)
        {
            return false;
        }

        activity.runOnUiThread(() -> {
            // Tablets get a LEADERBOARD banner and other devices get the standard BANNER size.
            AdSize	size = AdSize.BANNER;
            boolean isTablet = CustomAdapterController.getInstance().getIsTablet();
            if (isTablet) {
                size = AdSize.LEADERBOARD;
            }

            // Each load builds a new AdView and reassigns bannerAd, which getBannerView then
            // returns; its listener is bound to this placement id.
            bannerAd = new AdView(activity);
            bannerAd.setAdUnitId(placementInfo.getPlacementId());
            bannerAd.setAdSize(size);
            bannerAd.setAdListener(new BannerAdListener(placementInfo.getPlacementId()));
            // The request time is stamped on the UI thread just before loadAd, so it measures from
            // the actual SDK request.
            setLoadRequestTime();
            AdRequest adRequest = createAdRequestWithParameters();
            bannerAd.loadAd(adRequest);
        });

        return true;
    }
    /**
     * Uses the same guards as loadAdViewAd, except that the activity is checked before the
     * placement id. The request time is stamped on the caller's thread before posting. True only
     * means the load was posted; the result arrives through the callback below.
     */
    @Override
    public boolean loadInterstitialAd(PlacementInfo placementInfo)
    {
        if (null == interstitialAdListener)
        {
            return false;
        }

        if (initialized.get() && null == MobileAds.getInitializationStatus())
        {
            return false;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (null == activity)
        {
            return false;
        }

        if(placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) return false;

        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Google: loading interstitial ad for placement: " + placementInfo.getPlacementId());
        setLoadRequestTime();
        activity.runOnUiThread(() -> {
            AdRequest adRequest = createAdRequestWithParameters();

            InterstitialAd.load(activity, placementInfo.getPlacementId(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    try {
                        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Google: interstitial onAdFailedToLoad: " + adError);
                        // The failure callback receives only the message of the converted
                        // MaxAdapterError, not the error object.
                        interstitialAdListener.onInterstitialAdLoadFailed(placementInfo.getPlacementId(), requestId, getLoadRequestTime(), toMaxError(adError).getMessage());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }

                @Override
                public void onAdLoaded(@NonNull InterstitialAd loadedInterstitialAd) {
                    try {
                        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Google: interstitial onAdLoaded: " + placementInfo.getPlacementId());

                        setLoadSuccessTime();
                        // The ad is stored before its callback is attached, so showInterstitialAd
                        // can find it; the callback forwards later show events for this placement.
                        interstitialAd = loadedInterstitialAd;
                        interstitialAd.setFullScreenContentCallback(new InterstitialAdListener(placementInfo.getPlacementId()));

                        if(interstitialAd != null) {
                            String creativeId = interstitialAd.getResponseInfo().getResponseId();
                            if (MediationUtil.isStringValid(creativeId)) {
                                // A new one-entry Bundle replaces extraInfo; if the response id is
                                // not valid, the previous value stays.
                                extraInfo = new Bundle(1);
                                extraInfo.putString("creative_id", creativeId);
                            }
                        }
                        // Reported last, after the ad, the success time and extraInfo have been
                        // stored.
                        interstitialAdListener.onInterstitialAdLoaded(placementInfo.getPlacementId(), requestId, getLoadRequestTime());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            });
        });

        return true;
    }
    /**
     * Mirrors loadInterstitialAd for RewardedAd, with the placement id checked before the
     * activity. True only means the load was posted to the UI thread.
     */
    @Override
    public boolean loadRewardedAd(PlacementInfo placementInfo)
    {
        if (null == rewardedAdListener)
        {
            return false;
        }

        if (initialized.get() && null == MobileAds.getInitializationStatus())
        {
            return false;
        }

        if(placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) return false;

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (null == activity)
        {
            return false;
        }

        Log.d("admon", "mediation log: max: customAdapter: external rewarded: Google: loading rewarded ad for placement: " + placementInfo.getPlacementId());
        setLoadRequestTime();
        activity.runOnUiThread(() -> {
            AdRequest adRequest = createAdRequestWithParameters();

            RewardedAd.load(activity, placementInfo.getPlacementId(), adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError)
                {
                    try {
                        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Google: rewarded onAdFailedToLoad: " + adError);
                        // As with interstitials, the failure callback gets the mapped error's
                        // message only.
                        rewardedAdListener.onRewardedAdLoadFailed(placementInfo.getPlacementId(), requestId, getLoadRequestTime(), toMaxError(adError).getMessage());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd loadedRewardedAd)
                {
                    try {
                        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Google: rewarded onAdLoaded: " + placementInfo.getPlacementId());

                        setLoadSuccessTime();

                        // Storing the ad here is what lets showRewardedAd go ahead;
                        // RewardedAdListener handles its later show events.
                        rewardedAd = loadedRewardedAd;
                        rewardedAd.setFullScreenContentCallback(new RewardedAdListener(placementInfo.getPlacementId()));

                        if(rewardedAd != null) {
                            String creativeId = rewardedAd.getResponseInfo().getResponseId();
                            if (MediationUtil.isStringValid(creativeId)) {
                                extraInfo = new Bundle(1);
                                extraInfo.putString("creative_id", creativeId);
                            }
                        }

                        rewardedAdListener.onRewardedAdLoaded(placementInfo.getPlacementId(), requestId, getLoadRequestTime());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            });
        });

        return true;
    }
    /**
     * Every load method calls this, so loadRequestTime reflects the most recent load of any format
     * on this instance.
     */
    @Override
    public void setLoadRequestTime()
    {
        loadRequestTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void setLoadSuccessTime()
    {
        loadSuccessTime = MediationUtil.getCurrentTimestampMs();
    }

    /**
     * Reports failures through the listener rather than a return value: NOT_INITIALIZED while the
     * SDK status is pending, MISSING_ACTIVITY with no activity, and AD_DISPLAY_FAILED when no ad
     * has loaded. A destroyed listener makes it return silently. placementId is used only in logs;
     * the stored interstitialAd is what gets shown.
     */
    @Override
    public void showInterstitialAd(String placementId)
    {
        if (null == interstitialAdListener)
        {
            return;
        }

        if (initialized.get() && null == MobileAds.getInitializationStatus())
        {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (null == activity)
        {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Google: showing interstitial ad for placement: " + placementId);
        activity.runOnUiThread(() -> {
            // Checked on the UI thread, the same thread where the load callback assigns
            // interstitialAd.
            if (interstitialAd != null)
            {
                interstitialAd.show(activity);
            }
            else
            {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Google: interstitial ad not ready to show for placement: " + placementId);
                interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        });
    }

    /**
     * Reports failures the same way as showInterstitialAd. The earned-reward callback only records
     * the grant; RewardedAdListener forwards the reward when the ad is dismissed.
     */
    @Override
    public void showRewardedAd(String placementId)
    {
        if (null == rewardedAdListener)
        {
            return;
        }

        if (initialized.get() && null == MobileAds.getInitializationStatus())
        {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (null == activity)
        {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: external rewarded: Google: showing rewarded ad for placement: " + placementId);
        activity.runOnUiThread(() -> {
            if (rewardedAd != null)
            {
                // The reward item's type and amount are not used; only the fact that a grant
                // happened is kept.
                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem)
                    {
                        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Google: rewarded onUserEarnedReward: " + placementId);
                        hasGrantedReward = true;
                    }
                });
            }
            else
            {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Google: rewarded ad not ready to show for placement: " + placementId);
                rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        });
    }

    /**
     * Maps the Google error code to a MaxAdapterError category, then wraps that category with
     * Google's own code and message. Codes 0, 1, 2, 3 and 8 have a mapping and any other code
     * stays UNSPECIFIED. For example, code 3 yields a NO_FILL-based error carrying code 3, and
     * code 5 yields UNSPECIFIED with code 5.
     */
    private MaxAdapterError toMaxError(com.google.android.gms.ads.AdError googleAdError) {
        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;
        int errorCode = googleAdError.getCode();

        switch (errorCode) {
            case 0:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case 1:
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;
            case 2:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case 3:
                adapterError = MaxAdapterError.NO_FILL;
                break;
            case 8:
                adapterError = MaxAdapterError.NOT_INITIALIZED;
                break;
        }

        return new MaxAdapterError(adapterError, googleAdError.getCode(), googleAdError.getMessage());
    }

    /**
     * Same mapping for LoadAdError, used by the load failure callbacks; show failures use the
     * AdError overload.
     */
    private MaxAdapterError toMaxError(com.google.android.gms.ads.LoadAdError adError) {
        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;
        int errorCode = adError.getCode();

        switch (errorCode) {
            case 0:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case 1:
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;
            case 2:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case 3:
                adapterError = MaxAdapterError.NO_FILL;
                break;
            case 8:
                adapterError = MaxAdapterError.NOT_INITIALIZED;
                break;
        }

        return new MaxAdapterError(adapterError, adError.getCode(), adError.getMessage());
    }

    /**
     * Forwards AdView events to the banner listener: opened maps to expanded, closed to collapsed
     * and impression to displayed. Each callback catches and logs its own exceptions, so nothing
     * thrown by the listener reaches the SDK.
     */
    private class BannerAdListener extends AdListener
    {
        private final String placementId;

        BannerAdListener(String placementId)
        {
            this.placementId = placementId;
        }

        @Override
        public void onAdClicked()
        {
            try
            {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: Google: banner onAdClicked: " + placementId);
                bannerAdListener.onAdViewAdClicked();
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdClosed()
        {
            try
            {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: Google: banner onAdClosed: " + placementId);
                bannerAdListener.onAdViewAdCollapsed();
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError googleAdError)
        {
            try
            {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: Google: banner onAdFailedToLoad: " + googleAdError);
                bannerAdListener.onAdViewAdLoadFailed(placementId, requestId, getLoadRequestTime(), toMaxError(googleAdError));
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdImpression()
        {
            try
            {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: Google: banner onAdImpression: " + placementId);
                bannerAdListener.onAdViewAdDisplayed();
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdLoaded()
        {
            try
            {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: Google: banner onAdLoaded: " + placementId);

                setLoadSuccessTime();

                // Reads the response from the bannerAd field, so it reflects the most recently
                // created AdView. A null ResponseInfo leaves creativeId null and extraInfo
                // unchanged.
                ResponseInfo responseInfo = bannerAd.getResponseInfo();
                String creativeId = responseInfo != null? responseInfo.getResponseId(): null;
                if (MediationUtil.isStringValid(creativeId))
                {
                    extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", creativeId);
                }

                // Passes the request time, not the success time; the success time is available
                // through getLoadSuccessTime.
                bannerAdListener.onAdViewAdLoaded(placementId, requestId, getLoadRequestTime());
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdOpened()
        {
            try
            {
                Log.d("admon", "mediation log: max: customAdapter: external: banner: Google: banner onAdOpened: " + placementId);
                bannerAdListener.onAdViewAdExpanded();
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }
    }

    /**
     * Translates full-screen callbacks for interstitials: impression is reported as displayed with
     * the current extraInfo, dismissal as hidden, and a show failure through toMaxError.
     * onAdShowedFullScreenContent only logs, so display is reported at impression.
     */
    private class InterstitialAdListener extends FullScreenContentCallback
    {
        private final String placementId;

        InterstitialAdListener(String placementId)
        {
            this.placementId = placementId;
        }

        @Override
        public void onAdClicked()
        {
            try
            {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Google: interstitial onAdClicked: " + placementId);
                interstitialAdListener.onInterstitialAdClicked();
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdDismissedFullScreenContent()
        {
            try
            {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Google: interstitial onAdDismissedFullScreenContent: " + placementId);
                interstitialAdListener.onInterstitialAdHidden();
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError googleAdError)
        {
            try {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Google: interstitial onAdFailedToShowFullScreenContent: " + googleAdError);
                interstitialAdListener.onInterstitialAdDisplayFailed(toMaxError(googleAdError));
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdImpression()
        {
            try
            {
                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Google: interstitial onAdImpression: " + placementId);
                // extraInfo is read at impression time, so if another format loaded on this
                // instance in between, that format's creative_id is the one sent.
                interstitialAdListener.onInterstitialAdDisplayed(extraInfo);
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdShowedFullScreenContent()
        {
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Google: interstitial onAdShowedFullScreenContent: " + placementId);
        }
    }

    /**
     * Translates full-screen callbacks for rewarded ads in the same way as InterstitialAdListener,
     * and also turns the recorded grant into a reward on dismissal.
     */
    private class RewardedAdListener extends FullScreenContentCallback
    {
        private final String placementId;

        RewardedAdListener(String placementId)
        {
            this.placementId = placementId;
        }

        @Override
        public void onAdClicked()
        {
            try
            {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Google: rewarded onAdClicked: " + placementId);
                rewardedAdListener.onRewardedAdClicked();
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdDismissedFullScreenContent()
        {
            try
            {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Google: rewarded onAdDismissedFullScreenContent: " + placementId);

                // The reward is reported before hidden, and only if the earned-reward callback
                // fired; clearing the flag first stops a later dismissal from rewarding again. For
                // example, if the user watches to completion, the flag is true and dismissal sends
                // onUserRewarded then onRewardedAdHidden; if the user closes early, only
                // onRewardedAdHidden is sent.
                if (hasGrantedReward)
                {
                    hasGrantedReward = false;
                    rewardedAdListener.onUserRewarded();
                }
                rewardedAdListener.onRewardedAdHidden();
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError googleAdError)
        {
            try
            {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Google: rewarded onAdFailedToShowFullScreenContent: " + googleAdError);
                rewardedAdListener.onRewardedAdDisplayFailed(toMaxError(googleAdError));
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdImpression()
        {
            try
            {
                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Google: rewarded onAdImpression: " + placementId);
                // As with interstitials, the displayed callback gets whatever extraInfo holds at
                // impression time.
                rewardedAdListener.onRewardedAdDisplayed(extraInfo);
            }
            catch (Exception e)
            {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdShowedFullScreenContent()
        {
            Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Google: rewarded onAdShowedFullScreenContent: " + placementId);
        }
    }
}
