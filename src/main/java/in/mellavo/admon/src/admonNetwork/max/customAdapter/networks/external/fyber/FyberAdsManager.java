/*
 * Connects the Inneractive (Fyber) ad SDK to the app's MAX custom-adapter layer for banner,
 * interstitial and rewarded ads. A static initialize call starts the SDK once per process and
 * pushes privacy settings first. Each load method then refreshes privacy settings, builds an ad
 * spot with a unit controller, attaches a request listener and requests by placement ID, reporting
 * the result to a singleton listener along with requestId and the request timestamp. Show methods
 * attach event listeners to the loaded spot's controller and forward clicks, impressions,
 * dismissals and display errors, while destroy methods release the spot and null that format's
 * listener. Timing, extraInfo and the not-shown counter belong to each instance, but the GDPR
 * values are static and shared by all instances.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.fyber;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

/**
 * One instance serves one requestId and holds at most one spot per ad format. Calling a load
 * method again overwrites that format's spot field with a new spot.
 */
public class FyberAdsManager implements NetworkInterface {

    /**
     * Spot for the current banner, replaced on each loadAdViewAd and nulled by destroyBanner. The
     * success callback requires it to be non-null and ready before binding the view.
     */
    private InneractiveAdSpot bannerAd;
    /**
     * Becomes true only after the shared preferences read finishes without an exception. Later
     * calls then reuse the cached gdprApplies and consentString; if the read threw, the next
     * privacy update tries again.
     */
    static boolean gdprReadSuccess = false;
    /**
     * Only the value 1 makes updateUserPrivacySettings pass GDPR consent to the SDK. The default
     * 0, also used when the key is absent, skips both consent calls.
     */
    static int gdprApplies = 0;
    /**
     * Cached consent string, which is empty when the preference is missing. It reaches the SDK
     * only when gdprApplies is 1 and MediationUtil.isStringValid accepts it.
     */
    static String consentString = "";
    private InneractiveAdSpot interstitialAd;
    private InneractiveAdSpot rewardedAd;
    /**
     * Passed back with every load success and failure so the receiving listener can tell which
     * manager instance the result belongs to.
     */
    final int requestId;
    /**
     * Container created at banner load time, bound to the ad on success and returned by
     * getBannerView. It is null before the first banner load and after destroyBanner.
     */
    ViewGroup loadedBannerAdView;
    /**
     * Holds a one-entry bundle with the key creative_id, rebuilt on any format's impression that
     * carries a non-empty creative ID. It stays null until such an impression, and one field
     * serves all three formats, so the most recent impression sets it.
     */
    private Bundle extraInfo = null;
    /**
     * One timestamp shared by all three formats. Each load sets it just before requesting, and the
     * load callbacks report it back.
     */
    private long loadRequestTime = 0;
    private long loadSuccessTime = 0;
    /**
     * Grows by one on each incrementNotShownCount call and is read back through getNotShowCount;
     * nothing in this class resets it.
     */
    private int notShowCount = 0;
    /**
     * Set by the reward listener and cleared when the ad is dismissed, at which point the reward
     * is reported. onUserRewarded therefore fires at most once per grant, and only when the ad
     * closes.
     */
    private boolean hasGrantedReward = false;
    /**
     * The three listeners start as the shared singletons and are only ever reassigned to null by
     * the destroy methods. Once a format is destroyed, its load method returns false for this
     * instance. volatile makes that null visible to callbacks running on other threads.
     */
    private volatile PSCustomAdapterBannerAdListener bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
    private volatile PSCustomAdapterInterstitialAdListener interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
    private volatile PSCustomAdapterRewardedAdListener rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();

    /**
     * Only stores the id; no SDK work happens until a static initialize or a load call.
     */
    public FyberAdsManager(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Builds the banner events listener that loadAdViewAd attaches to the view controller. Each
     * forwarding callback wraps its work in try/catch and sends exceptions to Analytics, so a
     * failure inside a callback stays out of the SDK's call stack.
     */
    private InneractiveAdViewEventsListener getBannerViewListener() {
        return new InneractiveAdViewEventsListenerWithImpressionData() {

            @Override
            public void onAdClicked(final InneractiveAdSpot ad) {
                try {
                    // A null listener means destroyBanner already ran, so the event is logged and
                    // dropped.
                    if (bannerAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: External banner: fyber: banner onAdClicked: bannerAdListener is null, not proceeding: " + ad.getRequestedSpotId());
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: External banner: fyber: banner onAdClicked: " + ad.getRequestedSpotId());
                    bannerAdListener.onAdViewAdClicked();
                } catch (Exception e){
                    Analytics.logException(e);
                }
            }

            // This overload without ImpressionData does nothing; impressions are reported by the
            // ImpressionData overload further down.
            @Override
            public void onAdImpression(InneractiveAdSpot ad) {}

            @Override
            public void onAdEnteredErrorState(final InneractiveAdSpot ad, final InneractiveUnitController.AdDisplayError error) {
                try {
                    if (bannerAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: External banner: fyber: banner onAdFailedToPlay: bannerAdListener is null, not proceeding: " + ad.getRequestedSpotId());
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: External banner: fyber: banner onAdFailedToPlay: " + ad.getRequestedSpotId());
                    // Every display error becomes the generic AD_DISPLAY_FAILED, whatever the
                    // SDK's AdDisplayError says.
                    bannerAdListener.onAdViewAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                } catch (Exception e){
                    Analytics.logException(e);
                }
            }

            @Override
            public void onAdExpanded(InneractiveAdSpot ad) {
                try {
                    Log.d("admon", "mediation log: max: customAdapter: External banner: fyber: banner onAdExpanded: " + ad.getRequestedSpotId());
                    bannerAdListener.onAdViewAdExpanded();
                } catch (Exception e){
                    Analytics.logException(e);
                }
            }

            @Override
            public void onAdCollapsed(final InneractiveAdSpot ad) {
                try {
                    if (bannerAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: External banner: fyber: banner onAdEnd: bannerAdListener is null, not proceeding: " + ad.getRequestedSpotId());
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: External banner: fyber: banner onAdEnd");
                    // The SDK's collapse event is forwarded as the MAX collapsed event; the log
                    // text calls it onAdEnd.
                    bannerAdListener.onAdViewAdCollapsed();
                } catch (Exception e){
                    Analytics.logException(e);
                }
            }

            // The resize, internal-browser and external-app callbacks only log and forward nothing
            // to the banner listener.
            @Override
            public void onAdResized(InneractiveAdSpot ad) {
                Log.d("admon", "mediation log: max: customAdapter: External banner: fyber: banner onAdResized: " + ad.getRequestedSpotId());
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot ad) {
                Log.d("admon", "mediation log: max: customAdapter: External banner: fyber: banner onAdWillOpenExternalApp: " + ad.getRequestedSpotId());
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot ad) {
                Log.d("admon", "mediation log: max: customAdapter: External banner: fyber: banner onAdWillOpenExternalApp: " + ad.getRequestedSpotId());
            }

            @Override
            public void onAdImpression(final InneractiveAdSpot ad, final ImpressionData data) {
                try {
                    if (bannerAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: External banner: fyber: banner onAdImpression: bannerAdListener is null, not proceeding: " + ad.getRequestedSpotId());
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: External banner: fyber: banner onAdImpression: " + ad.getRequestedSpotId());

                    // A fresh bundle replaces any earlier one only when this impression has a
                    // creative ID. When the ID is empty, an earlier bundle, or null, stays in
                    // place.
                    String creativeId = data.getCreativeId();
                    if (!TextUtils.isEmpty(creativeId)) {
                        extraInfo = new Bundle(1);
                        extraInfo.putString("creative_id", creativeId);
                    }

                    // The banner displayed callback takes no bundle; the creative ID is available
                    // through getExtraInfo instead.
                    bannerAdListener.onAdViewAdDisplayed();
                } catch (Exception e){
                    Analytics.logException(e);
                }
            }
        };
    }

    /**
     * Created anew on each showInterstitialAd call and attached to the selected fullscreen
     * controller just before show.
     */
    private InneractiveFullscreenAdEventsListener getInterstitialAdEventListener() {
        return new InneractiveFullscreenAdEventsListenerWithImpressionData() {

            @Override
            public void onAdClicked(final InneractiveAdSpot interstitialAdSpot) {
                try {
                    if (interstitialAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: onAdClicked: interstitialAdListener is null, not proceeding: " + interstitialAdSpot.getRequestedSpotId());
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: onAdClicked: " + interstitialAdSpot.getRequestedSpotId());
                    interstitialAdListener.onInterstitialAdClicked();
                } catch (Exception e){
                    // The original exception is folded into a new exception's message, so the
                    // report names the callback but carries only the original's toString, not its
                    // stack trace.
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: Fyber: onAdClicked: error: " + e));
                }
            }

            @Override
            public void onAdDismissed(final InneractiveAdSpot interstitialAdSpot) {
                try {
                    if (interstitialAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: onAdDismissed: interstitialAdListener is null, not proceeding: " + interstitialAdSpot.getRequestedSpotId());
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: onAdDismissed: " + interstitialAdSpot.getRequestedSpotId());
                    // An SDK dismissal is reported to MAX as the interstitial being hidden.
                    interstitialAdListener.onInterstitialAdHidden();
                } catch (Exception e){
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: Fyber: onAdDismissed: error: " + e));
                }
            }

            @Override
            public void onAdEnteredErrorState(final InneractiveAdSpot interstitialAdSpot, final InneractiveUnitController.AdDisplayError error) {
                try {
                    if (interstitialAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: onAdEnteredErrorState: interstitialAdListener is null, not proceeding: " + interstitialAdSpot.getRequestedSpotId());
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: onAdEnteredErrorState: " + interstitialAdSpot.getRequestedSpotId());
                    // As for banners, every display error is reported as AD_DISPLAY_FAILED.
                    interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                } catch (Exception e){
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: Fyber: onAdEnteredErrorState: error: " + e));
                }
            }

            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {}

            @Override
            public void onAdWillCloseInternalBrowser(final InneractiveAdSpot interstitialAdSpot) {
                // The null check here only stops logging after destroy; these browser and
                // external-app callbacks forward nothing.
                if (interstitialAdListener == null) {
                    return;
                }

                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: onAdWillCloseInternalBrowser: " + interstitialAdSpot.getRequestedSpotId());
            }

            @Override
            public void onAdWillOpenExternalApp(final InneractiveAdSpot interstitialAdSpot) {
                if (interstitialAdListener == null) {
                    return;
                }

                Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: onAdWillOpenExternalApp: " + interstitialAdSpot.getRequestedSpotId());
            }

            @Override
            public void onAdImpression(final InneractiveAdSpot interstitialAdSpot, final ImpressionData data) {
                try {
                    if (interstitialAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: onAdImpression: interstitialAdListener is null, not proceeding:" + interstitialAdSpot.getRequestedSpotId());
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: onAdImpression: " + interstitialAdSpot.getRequestedSpotId());

                    // If this impression has no creative ID, the bundle from an earlier impression
                    // in this instance, or null, is passed on below.
                    String creativeId = data.getCreativeId();
                    if (!TextUtils.isEmpty(creativeId)) {
                        extraInfo = new Bundle(1);
                        extraInfo.putString("creative_id", creativeId);
                    }

                    interstitialAdListener.onInterstitialAdDisplayed(extraInfo);
                } catch (Exception e){
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: Fyber: onAdImpression: error: " + e));
                }
            }
        };
    }

    /**
     * Created anew on each showRewardedAd call; it pairs with the reward-grant listener attached
     * at the same point.
     */
    private InneractiveFullscreenAdEventsListener getRewardedAdEventListener() {
        return new InneractiveFullscreenAdEventsListenerWithImpressionData() {

            @Override
            public void onAdClicked(final InneractiveAdSpot interstitialAdSpot) {
                try {
                    if (rewardedAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: interstitial onAdClicked: rewardedAdListener is null, not proceeding: " + interstitialAdSpot.getRequestedSpotId());
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: onAdClicked: " + interstitialAdSpot.getRequestedSpotId());
                    rewardedAdListener.onRewardedAdClicked();
                } catch (Exception e){
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: Fyber: onAdClicked: error: " + e));
                }
            }

            @Override
            public void onAdDismissed(final InneractiveAdSpot interstitialAdSpot) {
                try {
                    if (rewardedAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: onAdDismissed: rewardedAdListener is null, not proceeding: " + interstitialAdSpot.getRequestedSpotId());
                        return;
                    }

                    // The stored grant is reported before onRewardedAdHidden, so MAX receives the
                    // reward first and then the close. The flag is cleared first, so a repeated
                    // dismissal cannot report the reward twice.
                    if (hasGrantedReward) {
                        hasGrantedReward = false;
                        rewardedAdListener.onUserRewarded();
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: onAdDismissed: " + interstitialAdSpot.getRequestedSpotId());
                    rewardedAdListener.onRewardedAdHidden();
                } catch (Exception e){
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: Fyber: onAdDismissed: error: " + e));
                }
            }

            @Override
            public void onAdEnteredErrorState(final InneractiveAdSpot interstitialAdSpot, final InneractiveUnitController.AdDisplayError error) {
                try {
                    if (rewardedAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: onAdEnteredErrorState: rewardedAdListener is null, not proceeding: " + interstitialAdSpot.getRequestedSpotId());
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: onAdEnteredErrorState: " + interstitialAdSpot.getRequestedSpotId());
                    // Every rewarded display error is reported as AD_DISPLAY_FAILED.
                    rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                } catch (Exception e){
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: Fyber: onAdEnteredErrorState: error: " + e));
                }
            }

            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {}

            // These two callbacks only log; nothing is forwarded to the rewarded listener.
            @Override
            public void onAdWillCloseInternalBrowser(final InneractiveAdSpot interstitialAdSpot) {
                if (interstitialAdListener == null) {
                    return;
                }

                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: onAdWillCloseInternalBrowser: " + interstitialAdSpot.getRequestedSpotId());
            }

            @Override
            public void onAdWillOpenExternalApp(final InneractiveAdSpot interstitialAdSpot) {
                if (interstitialAdListener == null) {
                    return;
                }

                Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: onAdWillOpenExternalApp: " + interstitialAdSpot.getRequestedSpotId());
            }

            @Override
            public void onAdImpression(final InneractiveAdSpot interstitialAdSpot, final ImpressionData data) {
                try {
                    if (rewardedAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: onAdImpression: rewardedAdListener is null, not proceeding:" + interstitialAdSpot.getRequestedSpotId());
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: onAdImpression: " + interstitialAdSpot.getRequestedSpotId());

                    // The same shared extraInfo field is used as in the other formats; an empty
                    // creative ID leaves the previous value in place.
                    String creativeId = data.getCreativeId();
                    if (!TextUtils.isEmpty(creativeId)) {
                        extraInfo = new Bundle(1);
                        extraInfo.putString("creative_id", creativeId);
                    }

                    rewardedAdListener.onRewardedAdDisplayed(extraInfo);
                } catch (Exception e){
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: fyber: onAdImpression: error: " + e));
                }
            }
        };
    }

    /**
     * Only records that the SDK granted a reward. onUserRewarded is sent later, from
     * onAdDismissed, and only if this flag is still set then.
     */
    private InneractiveFullScreenAdRewardedListener getRewardedRewardGrantListener() {
        return spot -> {
            if (rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: External rewarded: Fyber: onAdRewarded: rewardedAdListener is null, not proceeding: ");
                return;
            }

            Log.d("admon", "mediation log: max: customAdapter: External rewarded: Fyber: onAdRewarded: Granting reward.");
            hasGrantedReward = true;
        };
    }

    /**
     * Returns early if the SDK is already initialized, the app-id config is missing, or the app ID
     * is null or empty. The result arrives asynchronously through the callback, and until it
     * succeeds the load methods return false because they check wasInitialized.
     */
    public static void initialize(final Activity activity) {
        try {
            if (InneractiveAdManager.wasInitialized()) {
                return;
            }

            // A null config ends the call silently, while a missing app ID below is at least
            // counted.
            AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
            if (appIdConfig == null) {
                return;
            }

            String applicationId = appIdConfig.getFyberAppId();
            if (applicationId == null || applicationId.isEmpty()) {
                Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "fyber", "no_app_id", "", "", "", "", "");
                return;
            }

            // Privacy values are pushed before initialize so that the SDK's first requests already
            // carry them.
            updateUserPrivacySettings();

            // The mediation name and version are set before initialize.
            InneractiveAdManager.setMediationName("sampleCustomMediation");
            InneractiveAdManager.setMediationVersion("1.0.0");
            InneractiveAdManager.initialize(activity, applicationId, (OnFyberMarketplaceInitializedListener.FyberInitStatus status) -> {
                // FAILED_NO_KITS_DETECTED, INVALID_APP_ID and FAILED all produce a single fail
                // tracking event, while any other status is ignored.
                switch (status) {
                    case FAILED_NO_KITS_DETECTED:
                    case INVALID_APP_ID:
                    case FAILED:
                        Log.d("admon", "mediation log: max: customAdapter: external: Fyber: init fail: " + status);
                        ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "fyber", "fail", "", "");
                        break;
                    case SUCCESSFULLY:
                        Log.d("admon", "mediation log: max: customAdapter: external: Fyber: init success: " + InneractiveAdManager.wasInitialized());
                        ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "fyber", "success", "", "");
                        break;
                    default:
                        break;
                }
            });
        } catch (Exception e){
            Analytics.logException(e);
        }
    }

    /**
     * Called at initialize and before every load. It clears the SDK's consent and US privacy state
     * and then sets both from current values, so consent withdrawn since the last call does not
     * remain in effect.
     */
    private static void updateUserPrivacySettings() {
        try {
            InneractiveAdManager.clearGdprConsentData();
            InneractiveAdManager.clearUSPrivacyString();

            // Null means the consent status is unknown; in that case setGdprConsent is skipped and
            // only the consent string may be sent.
            Boolean hasUserConsent = CustomAdapterController.getInstance().getUserConsentStatus();

            if (!gdprReadSuccess) {
                try {
                    Context activity = Mediation.getInstance().getMActivity();
                    // Reads the default SharedPreferences file (package name plus _preferences),
                    // where the IAB TCF keys are looked up.
                    SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                    consentString = prefs.getString("IABTCF_TCString", "");
                    // getInt throws ClassCastException if the key holds another type. The catch
                    // below then leaves gdprReadSuccess false, so the next call reads the
                    // preferences again.
                    gdprApplies = prefs.getInt("IABTCF_gdprApplies", 0);
                    gdprReadSuccess = true;
                } catch (Exception e){
                    Analytics.logException(e);
                }
            }

            // With gdprApplies 0, the default, neither the consent flag nor the string is sent, so
            // the SDK keeps the cleared state from the top of this method.
            if (gdprApplies == 1) {
                if (hasUserConsent != null) {
                    InneractiveAdManager.setGdprConsent(hasUserConsent);
                }
                if (MediationUtil.isStringValid(consentString)) {
                    InneractiveAdManager.setGdprConsentString(consentString);
                }
            }

            // Three cases each set a distinct US privacy string: true gives 1YY-, false gives
            // 1YN-, and null, meaning unknown, gives 1---.
            Boolean doNotSell = CustomAdapterController.getInstance().getDoNotSellStatus();

            if (doNotSell != null) {
                if (doNotSell) {
                    InneractiveAdManager.setUSPrivacyString("1YY-");
                } else {
                    InneractiveAdManager.setUSPrivacyString("1YN-");
                }
            } else {
                InneractiveAdManager.setUSPrivacyString("1---");
            }
        } catch (Exception e) {
            // An exception only logs. Settings already applied stay, later ones are skipped, and
            // the caller's initialize or load continues either way.
            Log.d("admon", "mediation log: max: customAdapter: external fyber: failed to create consent JSON object: " + e);
        }
    }

    /**
     * Returns false at once if the listener is destroyed, the SDK is not initialized, the
     * placement ID is missing or empty, or there is no activity. Returning true means only that a
     * request was sent; its result comes through the request listener.
     */
    @Override
    public boolean loadAdViewAd(PlacementInfo placementInfo) {
        if (bannerAdListener == null) {
            return false;
        }

        if (!InneractiveAdManager.wasInitialized()) {
            return false;
        }

        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        Log.d("admon", "mediation log: max: customAdapter: external banner: Fyber: loading banner ad for placement: " + placementInfo.getPlacementId());

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        updateUserPrivacySettings();

        // The events listener is set at load time here, unlike the full-screen formats, which set
        // theirs at show time.
        InneractiveAdViewUnitController adViewUnitController = new InneractiveAdViewUnitController();
        adViewUnitController.setEventsListener(getBannerViewListener());

        // The container exists before the request goes out, so the success callback has a view to
        // bind into and getBannerView can return it.
        loadedBannerAdView = new RelativeLayout(activity);

        // Each load creates a new spot and overwrites bannerAd; the request listener below reads
        // bannerAd when it fires.
        bannerAd = InneractiveAdSpotManager.get().createSpot();
        bannerAd.addUnitController(adViewUnitController);

        InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot inneractiveAdSpot) {
                try {
                    if (bannerAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: external: banner: Fyber: banner onAdLoaded: bannerAdListener is null, not proceeding: " + inneractiveAdSpot.getRequestedSpotId());
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: banner: Fyber: banner onAdLoaded: " + inneractiveAdSpot.getRequestedSpotId());

                    // The success time is recorded before the readiness checks, so it is updated
                    // even when the checks below return early.
                    setLoadSuccessTime();

                    // A destroyed or not-ready spot ends the callback without reporting anything
                    // to MAX.
                    if (bannerAd == null) {
                        return;
                    }
                    if (!bannerAd.isReady()) {
                        return;
                    }

                    // With no container to bind into, the load is reported as failed with
                    // INVALID_LOAD_STATE.
                    if (loadedBannerAdView == null) {
                        bannerAdListener.onAdViewAdLoadFailed(inneractiveAdSpot.getRequestedSpotId(), requestId, getLoadRequestTime(), MaxAdapterError.INVALID_LOAD_STATE);
                        return;
                    }

                    // The ad is bound into the container before onAdViewAdLoaded, so getBannerView
                    // already returns the filled view when MAX reacts to the load.
                    adViewUnitController.bindView(loadedBannerAdView);

                    bannerAdListener.onAdViewAdLoaded(inneractiveAdSpot.getRequestedSpotId(), requestId, getLoadRequestTime());
                } catch (Exception e){
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: fyber: onInneractiveSuccessfulAdRequest: error: " + e));
                }
            }

            @Override
            public void onInneractiveFailedAdRequest(final InneractiveAdSpot inneractiveAdSpot, final InneractiveErrorCode inneractiveErrorCode) {
                try {
                    if (bannerAdListener == null) {
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: banner: Fyber: banner onAdFailedToLoad: " + inneractiveAdSpot.getRequestedSpotId() + " " + inneractiveErrorCode);
                    // The banner failure passes the whole converted MaxAdapterError, whereas the
                    // interstitial and rewarded failures pass only its message.
                    bannerAdListener.onAdViewAdLoadFailed(inneractiveAdSpot.getRequestedSpotId(), requestId, getLoadRequestTime(), convertErrorCode(inneractiveErrorCode));
                } catch (Exception e){
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: Fyber: onInneractiveFailedAdRequest: error: " + e));
                }
            }
        };

        bannerAd.setRequestListener(requestListener);

        // Set just before requestAd, so the time the callbacks report measures from the request
        // itself. A later load of any format on this instance overwrites it.
        setLoadRequestTime();

        InneractiveAdRequest adRequest = new InneractiveAdRequest(placementInfo.getPlacementId());
        bannerAd.requestAd(adRequest);

        return true;
    }

    /**
     * Same preconditions as the banner load, though the activity is checked before the placement
     * ID; either failure returns false.
     */
    @Override
    public boolean loadInterstitialAd(PlacementInfo placementInfo) {
        if (interstitialAdListener == null) {
            return false;
        }

        if (!InneractiveAdManager.wasInitialized()) {
            return false;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: loading interstitial ad for placement: " + placementInfo.getPlacementId());

        updateUserPrivacySettings();

        interstitialAd = InneractiveAdSpotManager.get().createSpot();
        // A fullscreen controller with a video content controller. No events listener is set here;
        // showInterstitialAd attaches one.
        InneractiveFullscreenUnitController interstitialController = new InneractiveFullscreenUnitController();
        InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
        interstitialController.addContentController(videoContentController);
        interstitialAd.addUnitController(interstitialController);

        InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {

            @Override
            public void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot inneractiveAdSpot) {
                try {
                    if (interstitialAdListener == null) {
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: interstitial onAdLoaded: " + inneractiveAdSpot.getRequestedSpotId());

                    setLoadSuccessTime();

                    // Only the load is reported here; the spot stays in interstitialAd until
                    // showInterstitialAd checks isReady.
                    interstitialAdListener.onInterstitialAdLoaded(inneractiveAdSpot.getRequestedSpotId(), requestId, getLoadRequestTime());
                } catch (Exception e){
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: fyber: onInneractiveSuccessfulAdRequest: error: " + e));
                }
            }

            @Override
            public void onInneractiveFailedAdRequest(final InneractiveAdSpot inneractiveAdSpot, final InneractiveErrorCode inneractiveErrorCode) {
                try {
                    if (interstitialAdListener == null) {
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: onAdFailedToLoad: " + inneractiveAdSpot.getRequestedSpotId() + " " + inneractiveErrorCode);
                    // Only the message of the converted error is passed, so its numeric codes do
                    // not reach this listener.
                    interstitialAdListener.onInterstitialAdLoadFailed(inneractiveAdSpot.getRequestedSpotId(), requestId, getLoadRequestTime(), convertErrorCode(inneractiveErrorCode).getMessage());
                } catch (Exception e){
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: fyber: onInneractiveFailedAdRequest: error: " + e));
                }
            }
        };

        interstitialAd.setRequestListener(requestListener);

        setLoadRequestTime();

        InneractiveAdRequest adRequest = new InneractiveAdRequest(placementInfo.getPlacementId());
        interstitialAd.requestAd(adRequest);

        return true;
    }

    /**
     * Mirrors loadInterstitialAd for the rewarded spot. The reward and events listeners are
     * attached later, in showRewardedAd.
     */
    @Override
    public boolean loadRewardedAd(PlacementInfo placementInfo) {
        if (rewardedAdListener == null) {
            return false;
        }

        if (!InneractiveAdManager.wasInitialized()) {
            return false;
        }

        if (placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty()) {
            return false;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        Log.d("admon", "mediation log: max: customAdapter: external rewarded: Fyber: loading rewarded ad for placement: " + placementInfo.getPlacementId());

        updateUserPrivacySettings();

        rewardedAd = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController rewardedController = new InneractiveFullscreenUnitController();
        InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
        rewardedController.addContentController(videoContentController);
        rewardedAd.addUnitController(rewardedController);

        InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {

            @Override
            public void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot inneractiveAdSpot) {
                try {
                    if (rewardedAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: onAdLoaded: Listener is null returning");
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: onAdLoaded: " + inneractiveAdSpot.getRequestedSpotId());

                    setLoadSuccessTime();

                    // Load success is reported with the timestamp set just before this request,
                    // unless another load on this instance has overwritten it since.
                    rewardedAdListener.onRewardedAdLoaded(inneractiveAdSpot.getRequestedSpotId(), requestId, getLoadRequestTime());
                } catch (Exception e){
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: fyber: onInneractiveSuccessfulAdRequest: error: " + e));
                }
            }

            @Override
            public void onInneractiveFailedAdRequest(final InneractiveAdSpot inneractiveAdSpot, final InneractiveErrorCode inneractiveErrorCode) {
                try {
                    if (rewardedAdListener == null) {
                        Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: onAdFailedToLoad: Listener is null returning");
                        return;
                    }

                    Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: onAdFailedToLoad: " + inneractiveAdSpot.getRequestedSpotId() + " " + inneractiveErrorCode);
                    rewardedAdListener.onRewardedAdLoadFailed(inneractiveAdSpot.getRequestedSpotId(), requestId, getLoadRequestTime(), convertErrorCode(inneractiveErrorCode).getMessage());
                } catch (Exception e){
                    Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: Fyber: onAdFailedToLoad: error: " + e));
                }
            }
        };

        rewardedAd.setRequestListener(requestListener);

        setLoadRequestTime();

        InneractiveAdRequest adRequest = new InneractiveAdRequest(placementInfo.getPlacementId());
        rewardedAd.requestAd(adRequest);

        return true;
    }

    /**
     * Maps the SDK error to a MAX category and then builds a new MaxAdapterError carrying that
     * category's code and message, plus the SDK enum's ordinal and name as the network-side code
     * and message. For example, CONNECTION_TIMEOUT maps to TIMEOUT and keeps CONNECTION_TIMEOUT's
     * ordinal and the name CONNECTION_TIMEOUT.
     */
    private MaxAdapterError convertErrorCode(final InneractiveErrorCode errorCode) {
        MaxAdapterError adapterError;
        switch (errorCode) {
            case SERVER_INVALID_RESPONSE:
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;
            case SERVER_INTERNAL_ERROR:
                adapterError = MaxAdapterError.SERVER_ERROR;
                break;
            case CONNECTION_ERROR:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case CONNECTION_TIMEOUT:
            case LOAD_TIMEOUT:
            case IN_FLIGHT_TIMEOUT:
                adapterError = MaxAdapterError.TIMEOUT;
                break;
            // A cancelled request is reported as AD_NOT_READY rather than as a failure category.
            case CANCELLED:
                adapterError = MaxAdapterError.AD_NOT_READY;
                break;
            case NO_FILL:
                adapterError = MaxAdapterError.NO_FILL;
                break;
            case ERROR_CONFIGURATION_NO_SUCH_SPOT:
            case ERROR_CONFIGURATION_MISMATCH:
            case SPOT_DISABLED:
                adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            case UNSUPPORTED_SPOT:
            case ERROR_CODE_NATIVE_VIDEO_NOT_SUPPORTED:
            case NATIVE_ADS_NOT_SUPPORTED_FOR_OS:
            case SDK_INTERNAL_ERROR:
            case NON_SECURE_CONTENT_DETECTED:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            case SDK_NOT_INITIALIZED:
            case UNKNOWN_APP_ID:
            case INVALID_INPUT:
            case SDK_NOT_INITIALIZED_OR_CONFIG_ERROR:
                adapterError = MaxAdapterError.NOT_INITIALIZED;
                break;
            // Any SDK code not listed above becomes UNSPECIFIED, but its name and ordinal are
            // still kept in the returned error.
            default:
                adapterError = MaxAdapterError.UNSPECIFIED;
                break;
        }

        // The ordinal depends on the order of the SDK enum's declarations, so the name is the
        // stable identifier of the two.
        return new MaxAdapterError(adapterError.getErrorCode(), adapterError.getErrorMessage(), errorCode.ordinal(), errorCode.name());
    }

    /**
     * placementId is used only for logging; this shows whichever spot the last loadInterstitialAd
     * created. Every failure goes through onInterstitialAdDisplayFailed, since the method returns
     * nothing.
     */
    @Override
    public void showInterstitialAd(String placementId) {
        if (interstitialAdListener == null) {
            return;
        }

        if (!InneractiveAdManager.wasInitialized()) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: showing interstitial ad for placement: " + placementId);

        if (interstitialAd != null && interstitialAd.isReady()) {
            // The cast holds because loadInterstitialAd adds only an
            // InneractiveFullscreenUnitController to this spot.
            InneractiveFullscreenUnitController unitController = (InneractiveFullscreenUnitController) interstitialAd.getSelectedUnitController();
            // The events listener is attached right before show, so display events from this point
            // on reach MAX.
            unitController.setEventsListener(getInterstitialAdEventListener());
            unitController.show(activity);
        } else {
            Log.d("admon", "mediation log: max: customAdapter: external: interstitial: Fyber: interstitial ad not ready to show for placement: " + placementId);
            // Both a missing spot and a not-ready one are reported as AD_DISPLAY_FAILED.
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    /**
     * Same flow as showInterstitialAd, with a reward listener attached as well; placementId is
     * used only in logs.
     */
    @Override
    public void showRewardedAd(final String placementId) {
        if (rewardedAdListener == null) {
            return;
        }

        if (!InneractiveAdManager.wasInitialized()) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        final Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: external rewarded: Fyber: showing rewarded ad for placement: " + placementId);

        if (rewardedAd != null && rewardedAd.isReady()) {
            InneractiveFullscreenUnitController unitController = (InneractiveFullscreenUnitController) rewardedAd.getSelectedUnitController();
            unitController.setEventsListener(getRewardedAdEventListener());
            // Grants from this listener only set hasGrantedReward; the reward is delivered when
            // the ad is dismissed.
            unitController.setRewardedListener(getRewardedRewardGrantListener());
            unitController.show(activity);
        } else {
            Log.d("admon", "mediation log: max: customAdapter: external: rewarded: Fyber: rewarded ad not ready to show for placement: " + placementId);
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    /**
     * Null before any banner load and after destroyBanner; otherwise it is the container created
     * by the latest loadAdViewAd.
     */
    @Override
    public View getBannerView() {
        return loadedBannerAdView;
    }

    /**
     * Null until an impression with a non-empty creative ID, and shared by all formats, so it
     * reflects the latest such impression.
     */
    @Override
    public Bundle getExtraInfo() {
        return extraInfo;
    }

    @Override
    public void incrementNotShownCount() {
        notShowCount = notShowCount + 1;
    }

    /**
     * Both timestamps come from MediationUtil in milliseconds; getLoadRequestTime and
     * getLoadSuccessTime return them unchanged.
     */
    @Override
    public void setLoadRequestTime() {
        loadRequestTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestampMs();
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

    /**
     * Destroys and nulls the spot, then nulls the listener and container. Pending banner callbacks
     * then return early, and later banner loads on this instance return false.
     */
    @Override
    public void destroyBanner() {
        try {
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }

            bannerAdListener = null;
            loadedBannerAdView = null;
        } catch (Exception e){
            Analytics.logException(e);
        }
    }

    /**
     * After this, pending interstitial callbacks return early and loadInterstitialAd returns false
     * for this instance, since the listener is never set again.
     */
    @Override
    public void destroyInterstitial() {
        try {
            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }

            interstitialAdListener = null;
        } catch (Exception e){
            Analytics.logException(e);
        }
    }

    /**
     * Nulls the rewarded spot and listener, so later rewarded loads return false and show calls
     * return at once. A pending reward flag stays set, but onAdDismissed returns before it can be
     * reported.
     */
    @Override
    public void destroyRewarded() {
        try {
            if (rewardedAd != null) {
                rewardedAd.destroy();
                rewardedAd = null;
            }

            rewardedAdListener = null;
        } catch (Exception e){
            Analytics.logException(e);
        }
    }
}
