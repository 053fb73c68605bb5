/*
 * Connects the Vungle ads SDK to the MAX custom-adapter flow for banner, interstitial and rewarded
 * ads. initialize starts the SDK once, using the app id from the CustomAdapterController config.
 * For each format the caller sets a listener and then calls load. load turns the MAX third-party
 * placement id into a Vungle placement, applies privacy flags, builds the SDK ad and attaches an
 * inner listener class. That inner listener turns SDK callbacks into calls on the stored listener,
 * converting errors through toMaxError. Each format has one listener field and one ad field, and
 * its destroy method clears them. The listener must be set before load or show, because both
 * return silently while it is null.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.internal.vungle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BannerAdSize;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.VunglePrivacySettings;
import com.vungle.ads.VungleWrapperFramework;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterRewardedAdListener;
import in.mellavo.common.Track;

public class VungleAdsManager {


    /**
     * The three listener fields are set by the setters and cleared by the destroy methods. Every
     * load and show method returns at once while its listener is null, and every inner callback
     * logs and drops the event in that case.
     */
    private PSCustomAdapterBannerAdListener bannerAdListener;
    private PSCustomAdapterInterstitialAdListener interstitialAdListener;
    private PSCustomAdapterRewardedAdListener rewardedAdListener;

    /**
     * Each ad field holds the instance built by the latest load call, and every load overwrites
     * it. The show methods and the banner onAdLoaded read this field, not the ad passed to the
     * callback.
     */
    private BannerAd bannerAd;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;


    /**
     * Ads and SDK init get the application context rather than the Activity. Every caller here
     * checks the activity for null first, so the null branch is not reached from this class.
     */
    private Context getContext(Activity activity) {
        if (activity != null) {
            return activity.getApplicationContext();
        } else return null;
    }

    /**
     * Passed to VungleAds.setIntegrationName in initialize, together with the MAX wrapper
     * framework.
     */
    public String getAdapterVersion() {
        return "7.0.0.0";
    }

    /**
     * Starts from UNSPECIFIED, lets the switch pick a MAX category, then builds a new error. The
     * new error carries the category's code and message plus Vungle's own code and localized
     * message. For example, code 1001 becomes NO_FILL with third-party code 1001. An unlisted code
     * such as 1500 stays UNSPECIFIED but still carries 1500.
     */
    private MaxAdapterError toMaxError(final VungleError error) {
        int errCode = error.getCode();

        // Kept as the result for any code the switch does not list, through the default branch.
        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;

        // Vungle error codes are grouped by numeric range
        switch (errCode) {

            case 1001: {
                adapterError = MaxAdapterError.NO_FILL;
                break;
            }
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1011:
            case 1012:
            case 1013: {
                adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            }
            case 2001:
            case 2002: {
                adapterError = MaxAdapterError.AD_EXPIRED;
                break;
            }
            case 3001: {
                adapterError = MaxAdapterError.NOT_INITIALIZED;
                break;
            }
            case 4001:
            case 4002:
            case 4003:
            case 4004:
            case 4005:
            case 4006:
            case 4007:
            case 4008:
            case 4009:
            case 4010: {
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            }
            case 5001:
            case 5002:
            case 5003:
            case 5004: {
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            }
            case 6001:
            case 6002:
            case 6003: {
                adapterError = MaxAdapterError.SERVER_ERROR;
                break;
            }
            case 7001:
            case 7002: {
                adapterError = MaxAdapterError.INVALID_LOAD_STATE;
                break;
            }
            case 8001: {
                adapterError = MaxAdapterError.WEBVIEW_ERROR;
                break;
            }
            case 9001: {
                adapterError = MaxAdapterError.TIMEOUT;
                break;
            }
            default:
                break;
        }

        // A new error is built rather than returning the shared constant, so the Vungle code and
        // message travel with the MAX category.
        return new MaxAdapterError(adapterError.getErrorCode(), adapterError.getErrorMessage(), errCode, error.getLocalizedMessage());

    }

    /**
     * Update given user's privacy settings.
     *
     * @param parameters Parameters containing the user's current privacy settings.
     */
    private void updateUserPrivacySettings(final MaxAdapterParameters parameters) {
        // Each of the three flags is a Boolean, and null means MAX has no value. In that case the
        // SDK setting is left as it was, not reset.
        final Boolean hasUserConsent = parameters.hasUserConsent();
        if (hasUserConsent != null) {
            VunglePrivacySettings.setGDPRStatus(hasUserConsent, "");
        }

        final Boolean isDoNotSell = parameters.isDoNotSell();
        if (isDoNotSell != null) {
            // CCPA status is the inverse of do-not-sell, so isDoNotSell true calls
            // setCCPAStatus(false) and false calls setCCPAStatus(true).
            VunglePrivacySettings.setCCPAStatus(!isDoNotSell);
        }

        final Boolean isAgeRestrictedUser = parameters.isAgeRestrictedUser();
        if (isAgeRestrictedUser != null) {
            // The age-restricted flag is passed straight through as the COPPA status.
            VunglePrivacySettings.setCOPPAStatus(isAgeRestrictedUser);
        }
    }

    /**
     * Returns silently on a null activity, an SDK that reports itself initialized, a missing
     * app-id config, or a null or empty app id. Only the missing-id case is tracked. The init
     * result arrives asynchronously and is only logged and tracked; no caller is notified, so
     * loads made before success fail with NOT_INITIALIZED.
     */
    public void initialize(final Activity activity, final MaxAdapterInitializationParameters parameters) {
        if (activity == null)
            return;

        // Once the SDK reports itself initialized, later calls do nothing, so privacy flags are
        // not reapplied here. The load methods apply them again on each request.
        if (VungleAds.isInitialized()) {
            return;
        }

        final AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
        if (appIdConfig == null) {
            return;
        }

        String vungleAppId = appIdConfig.getVungleAppId();
        if (vungleAppId == null || vungleAppId.equals("")) {
            // Counts the missing app id under a developer tracking event and stops, so init is
            // never called with an empty id.
            Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "vungle", "no_app_id", "", "", "", "", "");
            return;
        }


        // Privacy flags are applied before init is called. Integration name and version are set
        // before init as well.
        updateUserPrivacySettings(parameters);
        VungleAds.setIntegrationName(VungleWrapperFramework.max, getAdapterVersion());
        // The listener only logs and sends init_callback tracking with success or fail. Nothing
        // else in this class waits on it; the load methods check VungleAds.isInitialized instead.
        VungleAds.init(getContext(activity), vungleAppId, new InitializationListener() {
            @Override
            public void onSuccess() {
                Log.d("admon", "mediation log: max: customAdapter: vungle: init success: " + VungleAds.isInitialized());
                CustomAdapterController.sendCustomAdapterTracking("", "init_callback", "vungle", "success", "", "");
            }

            @Override
            public void onError(@NonNull VungleError vungleError) {

                Log.d("admon", "mediation log: max: customAdapter: vungle: init fail: " + vungleError.getErrorMessage());
                CustomAdapterController.sendCustomAdapterTracking("", "init_callback", "vungle", "fail", "", "");
            }
        });


    }


    //Banner start

    public void setBannerAdListener(PSCustomAdapterBannerAdListener listener) {
        // Must be called before loadAdViewAd, since a null listener makes the load return without
        // any report.
        bannerAdListener = listener;
    }

    /**
     * Checks for a listener, SDK init and an activity, then looks up the Vungle banner placement
     * and starts an asynchronous load. Synchronous failures go straight to the listener with false
     * as the second argument. Later results come through VungleBannerAdListener.
     */
    public void loadAdViewAd(
            final MaxAdapterResponseParameters parameters,
            final MaxAdFormat adFormat,
            final Activity activity
    ) {
        if (bannerAdListener == null)
            return;

        // Init is checked before the activity, so a null activity on an uninitialized SDK reports
        // NOT_INITIALIZED, not MISSING_ACTIVITY.
        if (!VungleAds.isInitialized()) {
            bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return;

        } else if (activity == null) {
            bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY, false);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: loading banner ad for psId: " + parameters.getThirdPartyAdPlacementId());

        // The controller maps the MAX third-party placement id to the "vungle" entry. A null
        // PlacementInfo, a null placement id or an empty one all fall to the INVALID_CONFIGURATION
        // branch below.
        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFBannerPlacementInfoForPSPlacementIdAndNetwork(parameters.getThirdPartyAdPlacementId(), "vungle");
        if (placementInfo != null && placementInfo.getPlacementId() != null && !placementInfo.getPlacementId().equals("")) {

            Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: loading banner ad for placement: " + placementInfo.getPlacementId());

            // Privacy flags from this request's parameters are reapplied before each load, so a
            // change in consent since init reaches the SDK.
            updateUserPrivacySettings(parameters);
            BannerAdSize vungleAdSize = BannerAdSize.BANNER;

            // LEADER picks the leaderboard size and MREC the medium rectangle. Every other format
            // falls back to BANNER.
            if (adFormat == MaxAdFormat.LEADER) {
                vungleAdSize = BannerAdSize.BANNER_LEADERBOARD;
            } else if (adFormat == MaxAdFormat.MREC) {
                vungleAdSize = BannerAdSize.VUNGLE_MREC;
            }

            // The ad listener is attached before load, so no load callback can fire without it.
            // load gets null, and its outcome arrives only through VungleBannerAdListener.
            bannerAd = new BannerAd(getContext(activity), placementInfo.getPlacementId(), vungleAdSize);
            bannerAd.setAdListener(new VungleBannerAdListener());
            bannerAd.load(null);
        } else {
            bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
        }


    }

    /**
     * Clears the listener first, so any callback raised while the ad is finished is dropped by the
     * null checks. Then it detaches the SDK listener, finishes the ad and clears the field. It is
     * also called from the callbacks whenever the listener returns false from a loaded or
     * load-failed call.
     */
    public void destroyBanner() {
        bannerAdListener = null;
        if (bannerAd != null) {
            bannerAd.setAdListener(null);
            bannerAd.finishAd();
            bannerAd = null;
        }
    }


    /**
     * Every callback first checks bannerAdListener, because destroyBanner may have cleared it
     * while the SDK still holds this object. Click, load failure, play failure, end, impression
     * and load are forwarded; left-application and start are only logged.
     */
    private class VungleBannerAdListener implements BannerAdListener {

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdClicked: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdClicked: " + baseAd.getPlacementId());

            bannerAdListener.onAdViewAdClicked();

        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdLeftApplication: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());

                return;
            }

            Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdLeftApplication: " + baseAd.getPlacementId());

        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdFailedToLoad: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdFailedToLoad: " + baseAd.getPlacementId() + " " + adError.getErrorMessage());

            // The SDK error becomes a MAX error; if the listener returns false, the banner is torn
            // down.
            final MaxAdapterError maxAdapterError = toMaxError(adError);
            if (!bannerAdListener.onAdViewAdLoadFailed(maxAdapterError, false))
                destroyBanner();

        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {

            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdFailedToPlay: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdFailedToPlay: " + baseAd.getPlacementId());

            final MaxAdapterError maxAdapterError = toMaxError(adError);
            // A play failure is reported as a display failure, and the banner is kept.
            bannerAdListener.onAdViewAdDisplayFailed(maxAdapterError);
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdStart: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }

            Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdEnd");
            // The end of the banner ad is reported to MAX as hidden.
            bannerAdListener.onAdViewAdHidden();

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {

            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdImpression: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdImpression: " + baseAd.getPlacementId());
            // The impression callback, not onAdStart, is the one reported as displayed.
            bannerAdListener.onAdViewAdDisplayed();

        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdLoaded: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdLoaded: " + baseAd.getPlacementId());

            // The view comes from the stored bannerAd field. If that field or its view is null,
            // the load is reported as INVALID_LOAD_STATE rather than loaded.
            if (bannerAd != null && bannerAd.getBannerView() != null) {
                RelativeLayout bannerView = bannerAd.getBannerView();
                // Centers the creative inside the container that MAX will place.
                bannerView.setGravity(Gravity.CENTER);
                // The creative id goes in as extra info only when it is non-empty. The Bundle is
                // sized for that one entry; otherwise the overload without extras is used.
                if (!TextUtils.isEmpty(baseAd.getCreativeId())) {
                    Bundle extraInfo = new Bundle(1);
                    extraInfo.putString("creative_id", baseAd.getCreativeId());
                    if (!bannerAdListener.onAdViewAdLoaded("vungle", baseAd.getPlacementId(), bannerView, extraInfo))
                        destroyBanner();
                } else {
                    if (!bannerAdListener.onAdViewAdLoaded("vungle", baseAd.getPlacementId(), bannerView))
                        destroyBanner();
                }

            } else {
                if (!bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_LOAD_STATE, false))
                    destroyBanner();
            }


        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            // Start is only logged; the impression callback reports the display.
            if (bannerAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdStart: bannerAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "banner" + ": vungle: banner onAdStart: " + baseAd.getPlacementId());

        }


    }

    //Banner End

    //IF start

    public void setInterstitialAdListener(PSCustomAdapterInterstitialAdListener listener) {
        // Must be called before loadInterstitialAd and showInterstitialAd, since both return
        // without any report while it is null.
        interstitialAdListener = listener;
    }

    /**
     * Follows the same path as the banner load but uses the interstitial placement lookup.
     * Synchronous failures are reported with false as the second argument.
     */
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters,
                                   final Activity activity
    ) {
        if (interstitialAdListener == null)
            return;

        // As for banners, init is checked before the activity, so a null activity on an
        // uninitialized SDK reports NOT_INITIALIZED.
        if (!VungleAds.isInitialized()) {
            interstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return;

        } else if (activity == null) {
            interstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY, false);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: loading interstitial ad for psId: " + parameters.getThirdPartyAdPlacementId());

        // A null or empty Vungle placement for this MAX id fails the load with
        // INVALID_CONFIGURATION.
        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFInterstitialPlacementInfoForPSPlacementIdAndNetwork(parameters.getThirdPartyAdPlacementId(), "vungle");
        if (placementInfo != null && placementInfo.getPlacementId() != null && !placementInfo.getPlacementId().equals("")) {
            Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: loading interstitial ad for placement: " + placementInfo.getPlacementId());

            updateUserPrivacySettings(parameters);
            // A plain AdConfig is created with no options set.
            AdConfig adConfig = new AdConfig();

            // Overwrites any earlier interstitialAd, and the listener is attached before load is
            // called.
            interstitialAd = new InterstitialAd(getContext(activity), placementInfo.getPlacementId(), adConfig);
            interstitialAd.setAdListener(new VungleInterstitialAdListener());
            interstitialAd.load(null);

        } else {
            interstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
        }
    }


    /**
     * placementId is used only in log lines; the stored interstitialAd is what plays. Success is
     * not reported here but later, through onAdImpression.
     */
    public void showInterstitialAd(Activity activity, String placementId) {


        if (interstitialAdListener == null)
            return;

        if (!VungleAds.isInitialized()) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;

        } else if (activity == null) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }


        Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: showing interstitial ad for placement: " + placementId);
        // Plays only when an ad exists and the SDK says it can play. Otherwise the listener gets
        // AD_DISPLAY_FAILED at once, for example when no load has finished.
        if (interstitialAd != null && interstitialAd.canPlayAd()) {
            interstitialAd.play(activity);
        } else {
            Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial ad not ready to show for placement: " + placementId);
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }


    /**
     * Clears the listener before detaching the SDK listener, so late callbacks for this ad are
     * dropped. The stored ad is released by setting the field to null.
     */
    public void destroyInterstitial() {
        interstitialAdListener = null;
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }


    /**
     * Forwards SDK events for the interstitial: loaded, impression as displayed, end as hidden,
     * click, and both failures. Start and left-application are only logged. Each callback returns
     * early if destroyInterstitial has cleared the listener.
     */
    private class VungleInterstitialAdListener implements InterstitialAdListener {

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            if (interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdLoaded: interstitialAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdLoaded: " + baseAd.getPlacementId());

            // As for banners, the creative id is sent as extra info only when non-empty.
            if (!TextUtils.isEmpty(baseAd.getCreativeId())) {
                Bundle extraInfo = new Bundle(1);
                extraInfo.putString("creative_id", baseAd.getCreativeId());
                // A false return from the listener tears the interstitial down.
                if (!interstitialAdListener.onInterstitialAdLoaded("vungle", baseAd.getPlacementId(), extraInfo))
                    destroyInterstitial();
            } else {
                if (!interstitialAdListener.onInterstitialAdLoaded("vungle", baseAd.getPlacementId()))
                    destroyInterstitial();
            }
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            if (interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdStart: interstitialAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdStart: " + baseAd.getPlacementId());

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            if (interstitialAdListener == null) {

                Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdImpression: interstitialAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdImpression: " + baseAd.getPlacementId());

            // The impression callback is the display signal for MAX.
            interstitialAdListener.onInterstitialAdDisplayed();

        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            if (interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdEnd: interstitialAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdEnd: " + baseAd.getPlacementId());
            // The end of the ad is reported as hidden; no other cleanup happens here.
            interstitialAdListener.onInterstitialAdHidden();

        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {

            if (interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdFailedToLoad: interstitialAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdFailedToLoad: " + baseAd.getPlacementId() + " " + adError.getErrorMessage());

            final MaxAdapterError maxAdapterError = toMaxError(adError);
            // A false return from the listener releases the interstitial through
            // destroyInterstitial.
            if (!interstitialAdListener.onInterstitialAdLoadFailed(maxAdapterError, false))
                destroyInterstitial();
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {

            if (interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdFailedToPlay: interstitialAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdFailedToPlay: " + baseAd.getPlacementId());

            final MaxAdapterError maxAdapterError = toMaxError(adError);
            // A play failure after show is reported as a display failure; the ad is not destroyed.
            interstitialAdListener.onInterstitialAdDisplayFailed(maxAdapterError);
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {

            if (interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdClicked: interstitialAdListener is null, not proceeding: " + baseAd.getPlacementId());

                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdClicked: " + baseAd.getPlacementId());
            interstitialAdListener.onInterstitialAdClicked();

        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            if (interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdLeftApplication: interstitialAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }

            Log.d("admon", "mediation log: max: customAdapter: " + "interstitial" + ": vungle: interstitial onAdLeftApplication: " + baseAd.getPlacementId());

        }


    }

// IF End


    //RV start

    public void setRewardedAdListener(PSCustomAdapterRewardedAdListener listener) {
        // Must be called before loadRewardedAd and showRewardedAd, since both return without any
        // report while it is null.
        rewardedAdListener = listener;
    }

    /**
     * Follows the same checks and order as the other loads, using the video placement lookup. Each
     * call builds a new VungleRewardedAdListener, so the reward flag starts false for each ad.
     */
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity) {
        if (rewardedAdListener == null)
            return;


        if (!VungleAds.isInitialized()) {
            rewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return;

        } else if (activity == null) {
            rewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY, false);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: loading rewarded ad for psId: " + parameters.getThirdPartyAdPlacementId());

        // A null or empty placement result fails the load with INVALID_CONFIGURATION.
        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFVideoPlacementInfoForPSPlacementIdAndNetwork(parameters.getThirdPartyAdPlacementId(), "vungle");
        if (placementInfo != null && placementInfo.getPlacementId() != null && !placementInfo.getPlacementId().equals("")) {
            Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: loading rewarded ad for placement: " + placementInfo.getPlacementId());

            updateUserPrivacySettings(parameters);
            AdConfig adConfig = new AdConfig();

            // Overwrites any earlier rewardedAd; the listener is attached before load.
            rewardedAd = new RewardedAd(getContext(activity), placementInfo.getPlacementId(), adConfig);
            rewardedAd.setAdListener(new VungleRewardedAdListener());
            rewardedAd.load(null);

        } else {
            rewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
        }
    }


    /**
     * Same checks as showInterstitialAd: listener, init, activity, then canPlayAd on the stored
     * ad. placementId is only logged.
     */
    public void showRewardedAd(Activity activity, String placementId) {
        if (rewardedAdListener == null)
            return;

        if (!VungleAds.isInitialized()) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;

        } else if (activity == null) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: showing rewarded ad for placement: " + placementId);
        // A missing ad or one the SDK cannot play yet gives AD_DISPLAY_FAILED at once.
        if (rewardedAd != null && rewardedAd.canPlayAd()) {
            rewardedAd.play(activity);
        } else {
            Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded ad not ready to show for placement: " + placementId);
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }


    /**
     * Keeps a reward flag between callbacks: onAdRewarded sets it and onAdEnd reads it. The reward
     * reaches MAX only when the ad ends, just before hidden.
     */
    private class VungleRewardedAdListener implements RewardedAdListener {

        /**
         * False until onAdRewarded runs for this listener's ad; nothing in the class resets it.
         */
        private boolean hasGrantedReward;

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdLoaded: rewardedAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdLoaded: " + baseAd.getPlacementId());

            // The creative id goes in as extra info only when non-empty, and a false return
            // releases the ad.
            if (!TextUtils.isEmpty(baseAd.getCreativeId())) {
                Bundle extraInfo = new Bundle(1);
                extraInfo.putString("creative_id", baseAd.getCreativeId());
                if (!rewardedAdListener.onRewardedAdLoaded("vungle", baseAd.getPlacementId(), extraInfo))
                    destroyRewarded();
            } else {
                if (!rewardedAdListener.onRewardedAdLoaded("vungle", baseAd.getPlacementId()))
                    destroyRewarded();
            }

        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdStart: rewardedAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdStart: " + baseAd.getPlacementId());

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdImpression: rewardedAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdImpression: " + baseAd.getPlacementId());

            // The impression callback is the display signal; start is only logged.
            rewardedAdListener.onRewardedAdDisplayed();

        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdEnd: rewardedAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdEnd: " + baseAd.getPlacementId());
            // If onAdRewarded came first, a default MAX reward is sent before hidden. If the
            // reward never came, hidden is sent alone. If the listener was cleared, neither is
            // sent.
            if (hasGrantedReward) {
                rewardedAdListener.onUserRewarded(MaxRewardImpl.createDefault());
            }

            rewardedAdListener.onRewardedAdHidden();

        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {

            if (rewardedAdListener == null) {

                Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdFailedToLoad: rewardedAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdFailedToLoad: " + baseAd.getPlacementId() + " " + adError.getErrorMessage());

            final MaxAdapterError maxAdapterError = toMaxError(adError);
            // A false return from the listener releases the ad through destroyRewarded.
            if (!rewardedAdListener.onRewardedAdLoadFailed(maxAdapterError, false))
                destroyRewarded();

        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {

            if (rewardedAdListener == null) {

                Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdFailedToPlay: rewardedAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdFailedToPlay: " + baseAd.getPlacementId());

            final MaxAdapterError maxAdapterError = toMaxError(adError);
            // A play failure is reported as a display failure, and the ad is kept.
            rewardedAdListener.onRewardedAdDisplayFailed(maxAdapterError);

        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {

            if (rewardedAdListener == null) {

                Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdClicked: rewardedAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdClicked: " + baseAd.getPlacementId());
            rewardedAdListener.onRewardedAdClicked();

        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

            if (rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdLeftApplication: rewardedAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }

            Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdLeftApplication: " + baseAd.getPlacementId());

        }


        @Override
        public void onAdRewarded(@NonNull BaseAd baseAd) {
            if (rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdRewarded: rewardedAdListener is null, not proceeding: " + baseAd.getPlacementId());
                return;
            }

            Log.d("admon", "mediation log: max: customAdapter: " + "rewarded" + ": vungle: rewarded onAdRewarded: " + baseAd.getPlacementId());
            // Only records the reward; MAX is told in onAdEnd, so the reward always comes before
            // hidden.
            hasGrantedReward = true;

        }
    }


    /**
     * Clears the listener first, then detaches the SDK listener and drops the stored ad. Late
     * callbacks, including a pending reward, are then logged and dropped.
     */
    public void destroyRewarded() {
        rewardedAdListener = null;
        if (rewardedAd != null) {
            rewardedAd.setAdListener(null);
            rewardedAd = null;
        }
    }

    //RV End


}
