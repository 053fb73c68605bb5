/*
 * Adapts InMobi banner, interstitial and rewarded ads to the mediation listener callbacks of a
 * custom ad adapter. initialize starts the InMobi SDK once, using an app id from
 * CustomAdapterController. Each ad type then follows the same path: a setter stores a listener, a
 * load method maps the MAX placement id to an InMobi placement and builds the InMobi ad object
 * with one of three inner listener classes, and those classes forward InMobi events to the stored
 * listener. Every load, show and callback path reads the shared listener fields and returns early
 * while the field is null, so the setter must run before the load. The destroy methods clear those
 * fields, which silences any callbacks still pending from the old ad.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.internal.inMobi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.compliance.InMobiPrivacyCompliance;
import com.inmobi.sdk.InMobiSdk;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal.PSCustomAdapterRewardedAdListener;
import in.mellavo.common.Track;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds at most one banner, one interstitial and one rewarded ad at a time; each load
 * stores its new object in the matching field, overwriting the previous reference.
 */
public class InMobiAdsManager {

    /**
     * Receivers of forwarded events. Each is null until its setter runs and again after the
     * matching destroy method, and every path that would report to it returns early while it is
     * null.
     */
    private PSCustomAdapterBannerAdListener bannerAdListener;
    private PSCustomAdapterInterstitialAdListener interstitialAdListener;
    private PSCustomAdapterRewardedAdListener rewardedAdListener;
    /**
     * Latest ad objects built by the load methods. The show methods read the interstitial and
     * rewarded ones; a rewarded ad is also an InMobiInterstitial, told apart only by the listener
     * attached to it.
     */
    private InMobiBanner bannerAd;
    private InMobiInterstitial interstitialAd;
    private InMobiInterstitial rewardedAd;

    /**
     * Builds the consent JSON passed to InMobiSdk.init and setPartnerGDPRConsent. When the
     * parameters report no consent value (null), the object stays empty rather than claiming
     * either answer. A JSONException is only logged, and the caller still gets the object as
     * filled so far.
     */
    @NonNull
    private JSONObject getConsentObject(@NonNull MaxAdapterParameters parameters)

    {
        JSONObject consentObject = new JSONObject();

        try
        {
            Boolean hasUserConsent = parameters.hasUserConsent();
            if (hasUserConsent != null)
            {
                // Stored as a JSON boolean, e.g. partner_gdpr_consent_available set to true when
                // the user consented.
                consentObject.put("partner_gdpr_consent_available", hasUserConsent);
            }
        }
        catch (JSONException exception)
        {
            Log.d("admon", "mediation log: max: customAdapter: inmobi: failed to create consent JSON object: " + exception);
        }

        return consentObject;
    }

    /**
     * Builds the per-request extras map set on each ad object. The two partner keys are always
     * present and coppa is added only when the age flag is known, so the map holds two or three
     * entries. The do-not-sell flag goes nowhere in the map; it is applied through a static
     * InMobiPrivacyCompliance call, a side effect of every load.
     */
    @NonNull
    private Map<String, String> getExtras(@NonNull MaxAdapterParameters parameters)
    {
        Map<String, String> extras = new HashMap<>( 3 );
        extras.put( "tp", "c_applovincustom" );
        extras.put( "tp-ver", AppLovinSdk.VERSION );

        Boolean isAgeRestrictedUser = parameters.isAgeRestrictedUser();
        if ( isAgeRestrictedUser != null )
        {
            // true becomes "1" and false becomes "0"; with a null flag the key is left out
            // entirely.
            extras.put( "coppa", isAgeRestrictedUser ? "1" : "0" );
        }

        Boolean isDoNotSell = parameters.isDoNotSell();
        if ( isDoNotSell != null )
        {
            // A static call, so the value applies beyond this request and stays until a later load
            // with a non-null flag sets it again.
            InMobiPrivacyCompliance.setDoNotSell( isDoNotSell );
        }

        return extras;
    }

    /**
     * Translates an InMobi load status into a MAX error. The switch only chooses the MAX category.
     * The returned error combines that category's code and message with the InMobi status ordinal
     * and message as the network-side details. Any status not listed keeps UNSPECIFIED. Example:
     * NO_FILL yields MAX's NO_FILL code and message, plus the ordinal of NO_FILL and InMobi's own
     * text.
     */
    private MaxAdapterError toMaxError(@NonNull InMobiAdRequestStatus status)
    {
        InMobiAdRequestStatus.StatusCode statusCode = status.getStatusCode();
        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;
        switch ( statusCode )
        {
            // Statuses for a load that is already active, pending, repeated or too early all count
            // as a load-state problem.
            case AD_ACTIVE:
            case EARLY_REFRESH_REQUEST:
            case REPETITIVE_LOAD:
            case LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING:
            case REQUEST_PENDING:
                adapterError = MaxAdapterError.INVALID_LOAD_STATE;
                break;
            case AD_NO_LONGER_AVAILABLE:
                adapterError = MaxAdapterError.AD_EXPIRED;
                break;
            case MONETIZATION_DISABLED:
            case CONFIGURATION_ERROR:
                adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            case REQUEST_INVALID:
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;
            case NETWORK_UNREACHABLE:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case SERVER_ERROR:
                adapterError = MaxAdapterError.SERVER_ERROR;
                break;
            case NO_FILL:
                adapterError = MaxAdapterError.NO_FILL;
                break;
            case REQUEST_TIMED_OUT:
                adapterError = MaxAdapterError.TIMEOUT;
                break;
            // Threading, memory, dependency, compliance and response problems inside the SDK all
            // become internal errors.
            case CALLED_FROM_WRONG_THREAD:
            case INTERNAL_ERROR:
            case GDPR_COMPLIANCE_ENFORCED:
            case GET_SIGNALS_CALLED_WHILE_LOADING:
            case LOW_MEMORY:
            case MISSING_REQUIRED_DEPENDENCIES:
            case INVALID_RESPONSE_IN_LOAD:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
        }

        // The ordinal follows the order in which InMobi's enum declares its constants.
        return new MaxAdapterError(adapterError.getErrorCode(), adapterError.getErrorMessage(), statusCode.ordinal(), status.getMessage());
    }

    /**
     * Clears the listener first, so a callback still arriving from this banner finds null and
     * returns. Then it destroys the InMobi banner and drops the reference. A second call only
     * re-nulls the listener.
     */
    public void destroyBanner()
    {
        bannerAdListener = null;
        if ( bannerAd != null )
        {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    /**
     * Clears only the listener and the reference. Later callbacks from the old ad find the
     * listener null and return early.
     */
    public void destroyInterstitial()
    {
        interstitialAdListener = null;
        interstitialAd = null;
    }

    /**
     * Same as destroyInterstitial, for the rewarded fields.
     */
    public void destroyRewarded()
    {
        rewardedAdListener = null;
        rewardedAd = null;
    }

    /**
     * Starts the InMobi SDK. It returns without any callback if the SDK is already initialized, if
     * no app-id config exists, or if the InMobi app id is null or empty; of these, only the
     * missing-id case is tracked. The outcome of init is reported only to logs and tracking. The
     * load and show methods therefore learn about success by calling isSDKInitialized themselves.
     */
    public void initialize(Activity activity, MaxAdapterInitializationParameters parameters)
    {
        if (InMobiSdk.isSDKInitialized())
        {
            return;
        }
        AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();

        if(appIdConfig == null)
        {
           return;
        }

        String appId = appIdConfig.getInMobiAppId();
        if(appId == null || appId.equals(""))
        {
            // Because the SDK stays uninitialized, every later initialize call reaches this point
            // and counts the missing id again.
            Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "inmobi", "no_app_id", "", "", "", "", "");
            return;
        }
        // runOnUiThread runs the lambda at once on the UI thread and queues it otherwise. In both
        // cases success is known only through the init callback, and any load made before the SDK
        // reports itself initialized fails with NOT_INITIALIZED. The consent object is built
        // inside the lambda, when it runs.
        activity.runOnUiThread(
                () -> InMobiSdk.init(activity, appId, getConsentObject(parameters), error -> {
                    // A null error means success. Both outcomes only log and send tracking;
                    // nothing here retries after a failure.
                    if (error == null) {
                        Log.d("admon", "mediation log: max: customAdapter: inmobi: init success: " + InMobiSdk.isSDKInitialized());
                        CustomAdapterController.sendCustomAdapterTracking("", "init_callback", "inmobi", "success", "", "");
                    } else {
                        Log.d("admon", "mediation log: max: customAdapter: inmobi: init fail: " + error.getMessage());
                        CustomAdapterController.sendCustomAdapterTracking("", "init_callback", "inmobi", "fail", "", "");
                    }
                })
        );
    }

    /**
     * Loads a banner-style ad for the MAX placement id in parameters. setBannerAdListener must be
     * called first: with no listener the method returns silently, since there is nothing to report
     * to. Problems found before the request (SDK not ready, no mapped InMobi placement) are
     * reported synchronously. The result of the request itself arrives later through
     * BannerAdListener.
     */
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, Activity activity)
    {
        if (bannerAdListener == null)
        {
            return;
        }
        if (!InMobiSdk.isSDKInitialized())
        {
            bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: banner: inmobi: loading banner ad for psId: " + parameters.getThirdPartyAdPlacementId());

        // Looks up the InMobi placement configured for banners under this MAX id. A null info, a
        // null id and an empty id are all reported as a configuration error.
        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFBannerPlacementInfoForPSPlacementIdAndNetwork(parameters.getThirdPartyAdPlacementId(), "inmobi");
        if(placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().equals(""))
        {
            bannerAdListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: banner: inmobi: loading banner ad for placement: " + placementInfo.getPlacementId());
        // The placement id string must be a decimal number that fits in a long. Otherwise
        // Long.parseLong throws NumberFormatException, which propagates out of this method before
        // any listener call.
        bannerAd = new InMobiBanner(activity, Long.parseLong(placementInfo.getPlacementId()));
        bannerAd.setExtras(getExtras(parameters));
        bannerAd.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
        // With auto-refresh off, a new ad appears only when loadAdViewAd is called again.
        bannerAd.setEnableAutoRefresh(false);
        // A fresh listener per banner, so its impression and load flags never carry over from the
        // previous banner.
        bannerAd.setListener(new BannerAdListener());

        // Consent is pushed to the SDK globally before each request, so the latest parameters
        // apply to all later ads too.
        InMobiSdk.setPartnerGDPRConsent(getConsentObject(parameters));

        int widthDp, heightDp;

        // Get the ad format width and height in DIP.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getSystemService( Context.WINDOW_SERVICE );
        // Only the screen density is used from these metrics, to turn dp sizes into pixels.
        windowManager.getDefaultDisplay().getMetrics( metrics );
        if ( adFormat == MaxAdFormat.LEADER )
        {
            widthDp = 728;
            heightDp = 90;
        }
        else if ( adFormat == MaxAdFormat.MREC )
        {
            widthDp = 300;
            heightDp = 250;
        }
        else
        {
            // Every other format gets the standard banner size.
            widthDp = 320;
            heightDp = 50;
        }
        // Create the banner layout parameters.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                Math.round( widthDp * metrics.density ),
                Math.round( heightDp * metrics.density )
        );
        // Example: an MREC on a density of 2.75 gets Math.round(300 * 2.75) = 825 by
        // Math.round(250 * 2.75) = 688 pixels, because 687.5 rounds up.
        bannerAd.setLayoutParams( layoutParams );
        // The outcome arrives through BannerAdListener.onAdLoadSucceeded or onAdLoadFailed.
        bannerAd.load();

    }

    /**
     * Follows the same guard order as the banner load: a silent return with no listener, then SDK
     * readiness, then a lookup among interstitial placements. The InMobi placement id string is
     * handed to the listener so its callbacks can log it and report it to MAX on load.
     */
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity)
    {
        if (interstitialAdListener == null)
        {
            return;
        }
        if (!InMobiSdk.isSDKInitialized())
        {
            interstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: loading interstitial ad for psId: " + parameters.getThirdPartyAdPlacementId());

        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFInterstitialPlacementInfoForPSPlacementIdAndNetwork(parameters.getThirdPartyAdPlacementId(), "inmobi");
        Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: fetched placementInfo: " + placementInfo);

        if(placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().equals(""))
        {
            interstitialAdListener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: loading interstitial ad for placement: " + placementInfo.getPlacementId());
        // The listener is passed at construction, unlike the banner's setListener. It keeps the
        // placement id string as configured rather than the parsed long. The same numeric
        // precondition as the banner load applies here.
        interstitialAd = new InMobiInterstitial(activity,
                Long.parseLong(placementInfo.getPlacementId()),
                new InterstitialAdListener(placementInfo.getPlacementId()));
        interstitialAd.setExtras(getExtras(parameters));
        InMobiSdk.setPartnerGDPRConsent(getConsentObject(parameters));
        // Consent is set after the ad object is built but before load, so it covers this request.
        interstitialAd.load();
    }

    /**
     * Mirrors the interstitial load, but looks up video placements and attaches
     * RewardedAdListener, which adds reward handling.
     */
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity)
    {
        if (rewardedAdListener == null)
        {
            return;
        }
        if (!InMobiSdk.isSDKInitialized())
        {
            rewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED, false);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: loading rewarded ad for psId: " + parameters.getThirdPartyAdPlacementId());

        PlacementInfo placementInfo = CustomAdapterController.getInstance().getIFVideoPlacementInfoForPSPlacementIdAndNetwork(parameters.getThirdPartyAdPlacementId(), "inmobi");
        if(placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().equals(""))
        {
            rewardedAdListener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION, false);
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: loading rewarded ad for placement: " + placementInfo.getPlacementId());
        // Each load creates a new RewardedAdListener, so the reward flag starts false for every
        // ad.
        rewardedAd = new InMobiInterstitial(activity,
                Long.parseLong(placementInfo.getPlacementId()),
                new RewardedAdListener(placementInfo.getPlacementId()));
        rewardedAd.setExtras(getExtras(parameters));
        InMobiSdk.setPartnerGDPRConsent(getConsentObject(parameters));
        rewardedAd.load();
    }

    /**
     * Must run before loadAdViewAd. It also re-enables callbacks after destroyBanner has cleared
     * the field.
     */
    public void setBannerAdListener(PSCustomAdapterBannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    public void setInterstitialAdListener(PSCustomAdapterInterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    public void setRewardedAdListener(PSCustomAdapterRewardedAdListener rewardedAdListener) {
        this.rewardedAdListener = rewardedAdListener;
    }

    /**
     * Shows the last loaded interstitial. It returns silently with no listener, then reports
     * NOT_INITIALIZED, then INVALID_LOAD_STATE when no ad object exists (never loaded, or
     * destroyed), then AD_DISPLAY_FAILED when the SDK says the ad is not ready. The placementId
     * argument is used only in logs.
     */
    public void showInterstitialAd(String placementId)
    {
        if (interstitialAdListener == null)
        {
            return;
        }
        if (!InMobiSdk.isSDKInitialized())
        {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }
        if (interstitialAd == null)
        {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.INVALID_LOAD_STATE);
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: showing interstitial ad for placement: "+placementId);
        if(interstitialAd.isReady())
        {

            // MAX learns of the display later, from the listener's onAdImpression, not here.
            interstitialAd.show();

        }
        else
        {
            Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial ad not ready to show for placement: "+placementId);
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    /**
     * Applies the same checks as showInterstitialAd to the rewarded ad. Any reward is reported
     * later, when the ad is dismissed.
     */
    public void showRewardedAd(String placementId)
    {
        if (rewardedAdListener == null)
        {
            return;
        }
        if (!InMobiSdk.isSDKInitialized())
        {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }
        if (rewardedAd == null)
        {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.INVALID_LOAD_STATE);
            return;
        }
        Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: showing rewarded ad for placement: "+placementId);
        if(rewardedAd.isReady())
        {

            rewardedAd.show();
        }
        else
        {
            Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded ad not ready to show for placement: "+placementId);
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }

    }

    /**
     * Forwards one banner's events to the bannerAdListener field, read at each callback rather
     * than captured at creation. InMobi may deliver the impression before or after load success.
     * Two flags make sure the display is forwarded only after the load has been reported, from
     * whichever of the two events comes second.
     */
    private class BannerAdListener extends BannerAdEventListener
    {
        /**
         * Both start false, and each is set once its event has been handled. Neither is reset,
         * because each listener serves a single banner.
         */
        private boolean onAdImpressionCalled;
        private boolean onAdLoadSucceededCalled;

        /**
         * For banners, InMobi's dismissed and displayed callbacks are forwarded as MAX collapsed
         * and expanded, not as hide or display.
         */
        @Override
        public void onAdDismissed(@NonNull InMobiBanner inMobiBanner)
        {
            if(bannerAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: banner: inmobi: banner onAdDismissed: bannerAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: banner: inmobi: banner onAdDismissed: "+inMobiBanner.getPlacementId());
            bannerAdListener.onAdViewAdCollapsed();
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiBanner inMobiBanner) {
            if(bannerAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: banner: inmobi: banner onAdDisplayed: bannerAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: banner: inmobi: banner onAdDisplayed: "+inMobiBanner.getPlacementId());
            bannerAdListener.onAdViewAdExpanded();
        }

        @Override
        public void onAdClicked(@NonNull InMobiBanner inMobiBanner, Map<Object, Object> map) {
            if(bannerAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: banner: inmobi: banner onAdClicked: bannerAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: banner: inmobi: banner onAdClicked: "+inMobiBanner.getPlacementId());
            bannerAdListener.onAdViewAdClicked();
        }

        @Override
        public void onAdImpression(@NonNull InMobiBanner inMobiBanner) {
            if(bannerAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: banner: inmobi: banner onAdImpression: bannerAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: banner: inmobi: banner onAdImpression: "+inMobiBanner.getPlacementId());
            // Example: if the impression comes first, this flag is false, nothing is forwarded,
            // and onAdImpressionCalled is set so the later load success forwards the display. If
            // the load came first, this branch forwards it right away.
            if ( onAdLoadSucceededCalled )
            {
                bannerAdListener.onAdViewAdDisplayed();
            }
            onAdImpressionCalled = true;
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus adRequestStatus) {
            if(bannerAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: banner: inmobi: banner onAdLoadFailed: bannerAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: banner: inmobi: banner onAdLoadFailed: "+inMobiBanner.getPlacementId()+" "+adRequestStatus.getMessage());
            MaxAdapterError adapterError = toMaxError( adRequestStatus );
            // When the listener returns false, destroyBanner tears the banner down and clears the
            // listener, so the banner's remaining callbacks are ignored.
            if ( !bannerAdListener.onAdViewAdLoadFailed( adapterError, false ) )
            {
                destroyBanner();
            }
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo info) {
            if(bannerAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: banner: inmobi: banner onAdLoadSucceeded: bannerAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: banner: inmobi: banner onAdLoadSucceeded: "+inMobiBanner.getPlacementId());

            // InMobi reports the placement as a long; MAX receives it as a decimal string.
            String placementId = String.valueOf( inMobiBanner.getPlacementId() );
            String creativeId = info.getCreativeID();

            boolean didLoadingSucceed;
            // TextUtils.isEmpty treats null and empty alike. Only a real creative id is passed, as
            // a one-entry Bundle under creative_id.
            if ( !TextUtils.isEmpty( creativeId ) )
            {
                Bundle bundle = new Bundle(1);
                bundle.putString("creative_id", creativeId);
                didLoadingSucceed = bannerAdListener.onAdViewAdLoaded( "inmobi", placementId, inMobiBanner, bundle );
            }
            else
            {
                didLoadingSucceed = bannerAdListener.onAdViewAdLoaded( "inmobi", placementId, inMobiBanner);
            }

            // A false result tears the banner down and skips the display and flag steps. A later
            // impression then finds the listener null and is dropped.
            if ( !didLoadingSucceed )
            {
                destroyBanner();
                return;
            }

            if ( onAdImpressionCalled )
            {
                bannerAdListener.onAdViewAdDisplayed();
            }

            // Set last, after any pending display has been forwarded, so a later impression
            // forwards its own display.
            onAdLoadSucceededCalled = true;
        }
    }

    /**
     * Forwards one interstitial's events to the interstitialAdListener field. Unlike the banner,
     * MAX's display event comes only from InMobi's impression callback. The load result carries
     * the placement id captured at construction.
     */
    private class InterstitialAdListener extends InterstitialAdEventListener
    {
        final String placementId;

        private InterstitialAdListener(final String placementId)
        {
            this.placementId = placementId;
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial)
        {
            if(interstitialAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial onAdDismissed: interstitialAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial onAdDismissed: "+placementId);
            interstitialAdListener.onInterstitialAdHidden();
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial)
        {
            if(interstitialAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial onAdDisplayFailed: interstitialAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial onAdDisplayFailed: "+placementId);
            // InMobi supplies no status here, so the error is UNSPECIFIED.
            interstitialAdListener.onInterstitialAdDisplayFailed( MaxAdapterError.UNSPECIFIED );
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo info)
        {
            if(interstitialAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial onAdDisplayed: interstitialAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial onAdDisplayed: "+placementId);
            // The display is reported from onAdImpression.
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map)
        {
            if(interstitialAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial onAdClicked: interstitialAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial onAdClicked: "+placementId);
            interstitialAdListener.onInterstitialAdClicked();
        }

        @Override
        public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial)
        {
            if(interstitialAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial onAdImpression: interstitialAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial onAdImpression: "+placementId);
            interstitialAdListener.onInterstitialAdDisplayed();
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus adRequestStatus)
        {
            if(interstitialAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial onAdLoadFailed: interstitialAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial onAdLoadFailed: "+placementId+" "+adRequestStatus.getMessage());
            MaxAdapterError adapterError = toMaxError( adRequestStatus );
            // On false, destroyInterstitial drops both the ad and the listener. After that,
            // showInterstitialAd returns silently until a listener is set again.
            if ( !interstitialAdListener.onInterstitialAdLoadFailed( adapterError, false ) )
            {
                destroyInterstitial();
            }
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo info)
        {
            if(interstitialAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial onAdLoadSucceeded: interstitialAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: interstitial: inmobi: interstitial onAdLoadSucceeded: "+placementId);
            String creativeId = info.getCreativeID();

            boolean didLoadingSucceed;
            if ( !TextUtils.isEmpty( creativeId ) )
            {
                Bundle bundle = new Bundle(1);
                bundle.putString("creative_id", creativeId);
                didLoadingSucceed = interstitialAdListener.onInterstitialAdLoaded( "inmobi", placementId, bundle );
            }
            else
            {
                didLoadingSucceed = interstitialAdListener.onInterstitialAdLoaded( "inmobi", placementId);
            }

            // Same teardown as a refused failure; the loaded ad is dropped and cannot be shown.
            if ( !didLoadingSucceed )
            {
                destroyInterstitial();
            }
        }
    }

    /**
     * Does the same forwarding as the interstitial listener and adds reward handling. An unlock
     * only sets a flag; the completed, reward and hidden events are all sent from onAdDismissed.
     */
    private class RewardedAdListener extends InterstitialAdEventListener
    {
        final String placementId;

        /**
         * Set by onRewardsUnlocked and never reset, since each load builds a new listener.
         */
        boolean shouldGrantReward = false;

        RewardedAdListener(final String placementId)
        {
            this.placementId = placementId;
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial)
        {
            if(rewardedAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onAdDismissed: rewardedAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onAdDismissed: "+placementId);
            // Sent in the order completed, reward, hidden. Completion is sent on every dismissal,
            // even when no reward was unlocked.
            rewardedAdListener.onRewardedAdVideoCompleted();
            if ( shouldGrantReward )
            {
                // The reward is the default one from MaxRewardImpl.createDefault.
                rewardedAdListener.onUserRewarded( MaxRewardImpl.createDefault() );
            }
            rewardedAdListener.onRewardedAdHidden();
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial)
        {
            if(rewardedAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onAdDisplayFailed: rewardedAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onAdDisplayFailed: "+placementId);
            rewardedAdListener.onRewardedAdDisplayFailed( MaxAdapterError.UNSPECIFIED );
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo info)
        {
            if(rewardedAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onAdDisplayed: rewardedAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onAdDisplayed: "+placementId);
            // For rewarded ads, InMobi's displayed callback marks the video start, and the
            // impression callback below marks the MAX display.
            rewardedAdListener.onRewardedAdVideoStarted();
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map)
        {
            if(rewardedAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onRewardsUnlocked: rewardedAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onRewardsUnlocked: "+placementId);
            // If dismissal comes before this callback, no reward is sent.
            shouldGrantReward = true;
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map)
        {
            if(rewardedAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onAdClicked: rewardedAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onAdClicked: "+placementId);
            rewardedAdListener.onRewardedAdClicked();
        }

        @Override
        public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial)
        {
            if(rewardedAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onAdImpression: rewardedAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onAdImpression: "+placementId);
            rewardedAdListener.onRewardedAdDisplayed();
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus adRequestStatus)
        {
            if(rewardedAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onAdLoadFailed: rewardedAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onAdLoadFailed: "+placementId+" "+adRequestStatus.getMessage());
            MaxAdapterError adapterError = toMaxError( adRequestStatus );
            // On false, destroyRewarded drops the ad and listener, and showRewardedAd returns
            // silently until a listener is set again.
            if ( !rewardedAdListener.onRewardedAdLoadFailed( adapterError, false ) )
            {
                destroyRewarded();
            }
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo info)
        {
            if(rewardedAdListener == null)
            {
                Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onAdLoadSucceeded: rewardedAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: rewarded: inmobi: rewarded onAdLoadSucceeded: "+placementId);
            String creativeId = info.getCreativeID();

            boolean didLoadingSucceed;
            if ( !TextUtils.isEmpty( creativeId ) )
            {
                Bundle bundle = new Bundle(1);
                bundle.putString("creative_id", creativeId);
                didLoadingSucceed = rewardedAdListener.onRewardedAdLoaded( "inmobi", placementId, bundle );
            }
            else
            {
                didLoadingSucceed = rewardedAdListener.onRewardedAdLoaded( "inmobi", placementId);
            }

            // Same teardown as a refused failure; the loaded rewarded ad is dropped and cannot be
            // shown.
            if ( !didLoadingSucceed )
            {
                destroyRewarded();
            }
        }
    }
}
