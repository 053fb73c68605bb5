/*
 * Wraps the InMobi SDK behind NetworkInterface so a MAX custom adapter can load and show InMobi
 * banner, interstitial and rewarded ads. It passes InMobi callbacks on to the shared PS custom
 * adapter listeners. The static initialize must finish starting the SDK first, since every load
 * and show checks InMobiSdk.isSDKInitialized. A load builds a fresh InMobi ad with partner extras
 * and consent, stamps the request time and starts loading. The private listener classes later
 * report results with requestId and that timestamp. Destroy methods null a format's listener,
 * which silences its callbacks and stops its later loads and shows.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.inMobi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.adapter.MaxAdapterError;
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
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterBannerAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterInterstitialAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external.PSCustomAdapterRewardedAdListener;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one request ID for all three formats, and the timestamps and extraInfo
 * fields are shared among them. A load of one format therefore changes the request time that
 * callbacks of another format read through getLoadRequestTime.
 */
public class InMobiAdsManager implements NetworkInterface {

    /**
     * Set only when a banner load succeeds, to the banner the SDK reports. getBannerView returns
     * it, so it stays null until the first successful banner load.
     */
    InMobiBanner loadedBannerAdView = null;
    /**
     * Holds the "creative_id" of the most recent successful load of any format. It is replaced
     * only when that load carries a non-empty creative ID; otherwise the earlier bundle, or null,
     * remains.
     */
    private Bundle extraInfo = null;
    /**
     * Passed unchanged to every load success and failure callback, so the receiver can match
     * results to the request that created this manager.
     */
    final int requestId;

    /**
     * Millisecond timestamps from MediationUtil, set just before each load() call and on each load
     * success; zero means not yet set.
     */
    private long loadRequestTime = 0;
    private long loadSuccessTime = 0;
    /**
     * Counter raised by the caller through incrementNotShownCount; this class only stores and
     * returns it.
     */
    private int notShowCount = 0;

    /**
     * Listener references start as the shared singletons and are only ever set to null here, by
     * the destroy methods. Volatile, so a null written by a destroy method is seen by the null
     * checks each callback, load and show makes first.
     */
    private volatile PSCustomAdapterBannerAdListener bannerAdListener = PSCustomAdapterBannerAdListener.getInstance();
    private volatile PSCustomAdapterInterstitialAdListener interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance();
    private volatile PSCustomAdapterRewardedAdListener rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance();

    /**
     * The banner currently loading or shown, replaced by each banner load and destroyed and
     * cleared on the UI thread by destroyBanner.
     */
    private volatile InMobiBanner bannerAd;
    /**
     * Interstitial and rewarded ads both use InMobiInterstitial; they differ only in which
     * listener class handles their events.
     */
    private InMobiInterstitial interstitialAd;
    private InMobiInterstitial rewardedAd;

    public InMobiAdsManager( int requestId ) {
        this.requestId = requestId;
    }

    /**
     * Builds the GDPR consent JSON passed at init and before each load. With consent true it holds
     * {"partner_gdpr_consent_available": true}. With unknown (null) consent it is an empty object
     * rather than a false flag. A JSONException is only logged, and what was built so far is still
     * returned.
     */
    @NonNull
    private static JSONObject getConsentObject() {
        JSONObject gdpr = new JSONObject();
        try {
            Boolean gdprStatus = CustomAdapterController.getInstance().getUserConsentStatus();
            if ( gdprStatus != null ) {
                gdpr.put( "partner_gdpr_consent_available", gdprStatus );
            }
        } catch ( JSONException exception ) {
            Log.d("admon", "mediation log: max: customAdapter: external inmobi: failed to create consent JSON object: " + exception );
        }

        return gdpr;
    }

    /**
     * Builds the partner extras map attached to every ad request: a source tag, the AppLovin SDK
     * version, and "coppa" as "1" or "0" only when the age-restricted status is known. It also
     * applies a known do-not-sell status globally through InMobiPrivacyCompliance, so that setting
     * is refreshed on every load.
     */
    @NonNull
    private Map<String, String> getExtras() {
        // Capacity 3 covers the at most three entries put below.
        Map<String, String> extras = new HashMap<>( 3 );
        extras.put( "tp", "c_applovincustom" );
        extras.put( "tp-ver", AppLovinSdk.VERSION );
        Boolean consent = CustomAdapterController.getInstance().getIsAgeRestrictedUserStatus();
        if ( consent != null ) {
            extras.put( "coppa", consent ? "1" : "0" );
        }

        // Do Not Sell
        Boolean privacy = CustomAdapterController.getInstance().getDoNotSellStatus();
        if ( privacy != null ) {
            InMobiPrivacyCompliance.setDoNotSell( privacy );
        }

        return extras;
    }

    /**
     * Starts the InMobi SDK if it is not already running. It returns early, with no callback, when
     * the SDK is initialized, when there is no app ID config, or when the app ID is null or empty;
     * only the last case is counted through Track. Init is posted to the UI thread, so this
     * returns before the SDK is ready, and loads made before the callback fires return false.
     */
    public static void initialize( final Activity activity )
    {
        try
        {

            if (InMobiSdk.isSDKInitialized())
            {
                return;
            }

            AppIdConfig appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig();
            if (appIdConfig == null) {
                return;
            }

            String appId = appIdConfig.getInMobiAppId();
            if ( appId == null || appId.isEmpty()) {
                Track.trackCounter( "ad_tracking_dev", "ps_custom_adapter", "inmobi", "no_app_id", "", "", "", "", "" );
                return;
            }

            // The consent object is built inside the runnable, so it reflects consent at the
            // moment the UI thread runs init, not when initialize was called.
            activity.runOnUiThread( () ->
            {
                // A null error means success. Either outcome is only logged and tracked; nothing
                // here retries a failed init.
                InMobiSdk.init(activity, appId, getConsentObject(), error->{
                    if ( error == null )
                    {
                        Log.d("admon", "mediation log: max: customAdapter: external inmobi: init success: " + InMobiSdk.isSDKInitialized());
                        ExternalCustomAdapterController.sendCustomAdapterTracking( "", "init_callback", "inmobi", "success", "", "" );
                    }
                    else
                    {
                        Log.d("admon", "mediation log: max: customAdapter: external inmobi: init fail: " + error.getMessage());
                        ExternalCustomAdapterController.sendCustomAdapterTracking( "", "init_callback", "inmobi", "fail", "", "" );
                    }
                } );
            } );
        }
        catch (Exception exception)
        {
            // Any exception during setup is reported to Analytics and swallowed, so initialize
            // never throws to its caller.
            Analytics.logException( exception );
        }
    }

    /**
     * Maps an InMobi request status to a MAX adapter error. The MAX code and message come from the
     * mapped category, while the InMobi status ordinal and message become the third-party code and
     * message. For example NO_FILL yields MAX's NO_FILL code with InMobi's message attached, and
     * any unlisted status falls to UNSPECIFIED. Only the banner failure path uses this;
     * interstitial and rewarded failures pass the raw message instead.
     */
    private MaxAdapterError toMaxError(@NonNull InMobiAdRequestStatus requestStatus) {
        InMobiAdRequestStatus.StatusCode statusCode = requestStatus.getStatusCode();

        MaxAdapterError adapterError;

        switch ( statusCode ) {
            case NO_FILL:
                adapterError = MaxAdapterError.NO_FILL;
                break;

            case AD_NO_LONGER_AVAILABLE:
                adapterError = MaxAdapterError.AD_EXPIRED;
                break;

            case INTERNAL_ERROR:
            case GDPR_COMPLIANCE_ENFORCED:
            case GET_SIGNALS_CALLED_WHILE_LOADING:
            case CALLED_FROM_WRONG_THREAD:
            case LOW_MEMORY:
            case MISSING_REQUIRED_DEPENDENCIES:
            case INVALID_RESPONSE_IN_LOAD:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;

            case REQUEST_INVALID:
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;

            case REQUEST_TIMED_OUT:
                adapterError = MaxAdapterError.TIMEOUT;
                break;

            case NETWORK_UNREACHABLE:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;

            case SERVER_ERROR:
                adapterError = MaxAdapterError.SERVER_ERROR;
                break;

            // Statuses where the SDK refused a load because of the ad's current state all become
            // INVALID_LOAD_STATE.
            case AD_ACTIVE:
            case EARLY_REFRESH_REQUEST:
            case REPETITIVE_LOAD:
            case LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING:
            case REQUEST_PENDING:
                adapterError = MaxAdapterError.INVALID_LOAD_STATE;
                break;

            case MONETIZATION_DISABLED:
            case CONFIGURATION_ERROR:
                adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                break;

            default:
                adapterError = MaxAdapterError.UNSPECIFIED;
        }

        // ordinal() is the position of the constant in the SDK's enum declaration, so the numeric
        // third-party code follows that declaration order.
        return new MaxAdapterError( adapterError.getErrorCode(), adapterError.getErrorMessage(), statusCode.ordinal(), requestStatus.getMessage() );
    }

    @Override
    public void destroyBanner() {
        try {
            Activity activity = CustomAdapterController.getInstance().getActivity();
            if (activity == null) {
                return;
            }

            if ( bannerAd != null )
            {
                activity.runOnUiThread( () ->
                {
                    // Checked again inside the runnable because bannerAd is volatile and may have
                    // changed between posting and running.
                    if ( bannerAd != null )
                    {
                        bannerAd.destroy();
                        bannerAd = null;

                        if ( loadedBannerAdView != null )
                        {
                            loadedBannerAdView.destroy();
                            loadedBannerAdView = null;
                        }
                    }
                } );
            }

            // Cleared right after posting, not inside the runnable, so banner callbacks are
            // dropped at once even while the teardown still waits on the UI thread.
            bannerAdListener = null;
        }
        catch ( Exception exception )
        {
            Analytics.logException( exception );
        }
    }

    @Override
    public void destroyInterstitial() {
        // Only drops references. Once the listener is null, loadInterstitialAd returns false and
        // showInterstitialAd returns silently, since nothing in this class sets the listener
        // again.
        interstitialAd = null;
        interstitialAdListener = null;
    }

    @Override
    public void destroyRewarded() {
        // Same effect as destroyInterstitial, for the rewarded format.
        rewardedAd = null;
        rewardedAdListener = null;
    }

    @Override
    public View getBannerView() {
        return this.loadedBannerAdView;
    }

    @Override
    public Bundle getExtraInfo() {
        return this.extraInfo;
    }

    @Override
    public long getLoadRequestTime() {
        return this.loadRequestTime;
    }

    @Override
    public long getLoadSuccessTime() {
        return this.loadSuccessTime;
    }

    @Override
    public int getNotShowCount() {
        return this.notShowCount;
    }

    @Override
    public void incrementNotShownCount() {
        this.notShowCount += 1;
    }

    @Override
    public boolean loadAdViewAd(final PlacementInfo placementInfo) {
        if(this.bannerAdListener == null) {
            return false;
        }

        // Loads fail fast until the asynchronous init started by initialize has completed.
        if (!InMobiSdk.isSDKInitialized())
        {
            return false;
        }

        if ( placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty() )
        {
            return false;
        }

        Log.d("admon", "mediation log: max: customAdapter: external banner: inmobi: loading banner ad for placement: " + placementInfo.getPlacementId() );

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        // Each call creates a new banner with a fresh BannerAdListener, so the load and impression
        // flags start false for every load.
        this.bannerAd = new InMobiBanner( activity, Long.parseLong( placementInfo.getPlacementId() ) );

        this.bannerAd.setExtras( getExtras() );

        // Disable the banner's transition animation
        this.bannerAd.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);

        // Explicitly turn off automatic refreshing
        // Prevents automatic refreshing of ad view
        this.bannerAd.setEnableAutoRefresh( false );

        BannerAdListener adListener = new BannerAdListener();
        this.bannerAd.setListener( adListener );

        // Consent is sent again before every load, so changes since initialization reach the SDK.
        InMobiSdk.setPartnerGDPRConsent( getConsentObject() );

        // Sizes are in dp and are converted to pixels by display density. At density 2.0 a phone
        // gets 320x50 dp, which is 640x100 px. At density 1.5 a tablet gets 728x90 dp, which is
        // 1092x135 px, each rounded with Math.round.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getSystemService( Context.WINDOW_SERVICE );
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics( displayMetrics );
        int widthPixels;
        int heightPixels;

        if ( CustomAdapterController.getInstance().getIsTablet() )
        {
            widthPixels = 728;
            heightPixels = 90;
        }
        else
        {
            widthPixels = 320;
            heightPixels = 50;
        }
        // Stamped just before load(), so the callbacks for this load report this request's time.
        this.setLoadRequestTime();
        this.bannerAd.setLayoutParams( new LinearLayout.LayoutParams( Math.round( widthPixels * displayMetrics.density ),
                Math.round( heightPixels * displayMetrics.density ) ) );
        this.bannerAd.load();

        return true;
    }

    @Override
    public boolean loadInterstitialAd(final PlacementInfo placementInfo) {
        if(this.interstitialAdListener == null) {
            return false;
        }

        if (!InMobiSdk.isSDKInitialized())
        {
            return false;
        }

        if ( placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty() )
        {
            return false;
        }

        Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: loading interstitial ad for placement: " + placementInfo.getPlacementId() );

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        // The event listener goes in through the constructor here, unlike the banner, which gets
        // it through setListener.
        this.interstitialAd = new InMobiInterstitial( activity, Long.parseLong( placementInfo.getPlacementId() ), new InterstitialAdListener( placementInfo.getPlacementId() ) );

        this.interstitialAd.setExtras( getExtras() );

        InMobiSdk.setPartnerGDPRConsent( getConsentObject() );
        this.setLoadRequestTime();
        this.interstitialAd.load();

        return true;
    }

    @Override
    public boolean loadRewardedAd(PlacementInfo placementInfo) {
        if(this.rewardedAdListener == null) {
            return false;
        }

        if (!InMobiSdk.isSDKInitialized())
        {
            return false;
        }

        if ( placementInfo == null || placementInfo.getPlacementId() == null || placementInfo.getPlacementId().isEmpty() )
        {
            return false;
        }

        Activity activity = CustomAdapterController.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: loading rewarded ad for placement: " + placementInfo.getPlacementId() );

        // A new RewardedAdListener per load resets shouldGrantReward to false for each ad.
        this.rewardedAd = new InMobiInterstitial( activity, Long.parseLong( placementInfo.getPlacementId() ), new RewardedAdListener( placementInfo.getPlacementId() ) );

        this.rewardedAd.setExtras( getExtras() );

        InMobiSdk.setPartnerGDPRConsent( getConsentObject() );

        this.setLoadRequestTime();
        this.rewardedAd.load();

        return true;
    }

    @Override
    public void setLoadRequestTime() {
        // Called by each load method right before load(), so the value always belongs to the
        // latest load of any format.
        this.loadRequestTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void setLoadSuccessTime() {
        this.loadSuccessTime = MediationUtil.getCurrentTimestampMs();
    }

    @Override
    public void showInterstitialAd(String placementId) {
        if(this.interstitialAdListener == null) {
            return;
        }

        if ( !InMobiSdk.isSDKInitialized() )
        {
            interstitialAdListener.onInterstitialAdDisplayFailed( MaxAdapterError.NOT_INITIALIZED );
            return;
        }

        if ( interstitialAd == null )
        {
            interstitialAdListener.onInterstitialAdDisplayFailed( MaxAdapterError.INVALID_LOAD_STATE );
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: showing interstitial ad for placement: " + placementId );

        if ( interstitialAd.isReady() )
        {
            interstitialAd.show();
        }
        else
        {
            Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial ad not ready to show for placement: " + placementId );
            interstitialAdListener.onInterstitialAdDisplayFailed( MaxAdapterError.AD_DISPLAY_FAILED );
        }
    }

    @Override
    public void showRewardedAd(String placementId) {
        if(this.rewardedAdListener == null) {
            return;
        }

        if ( !InMobiSdk.isSDKInitialized() )
        {
            rewardedAdListener.onRewardedAdDisplayFailed( MaxAdapterError.NOT_INITIALIZED );
            return;
        }


        if ( rewardedAd == null )
        {
            rewardedAdListener.onRewardedAdDisplayFailed( MaxAdapterError.INVALID_LOAD_STATE );
            return;
        }

        Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: showing rewarded ad for placement: " + placementId );

        if ( rewardedAd.isReady() )
        {
            rewardedAd.show();
        }
        else
        {
            Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded ad not ready to show for placement: " + placementId );
            rewardedAdListener.onRewardedAdDisplayFailed( MaxAdapterError.AD_DISPLAY_FAILED );
        }
    }

    /**
     * Passes banner events to MAX ad-view callbacks. InMobi may report the impression before or
     * after load success, so two flags make sure onAdViewAdDisplayed follows onAdViewAdLoaded
     * either way. For example, if the impression comes first, it only sets its flag; load success
     * then sends loaded followed by displayed.
     */
    private class BannerAdListener
            extends BannerAdEventListener {
        private boolean onAdLoadSucceededCalled;
        private boolean onAdImpressionCalled;

        @Override
        public void onAdDismissed(@NonNull InMobiBanner inMobiBanner) {
            if(bannerAdListener == null) {
                Log.d( "admon", "mediation log: max: customAdapter: external banner: inmobi: banner onAdDismissed: bannerAdListener is null, not proceeding" );
                return;
            }

            Log.d( "admon", "mediation log: max: customAdapter: external banner: inmobi: banner onAdDismissed: " + inMobiBanner.getPlacementId() );
            bannerAdListener.onAdViewAdCollapsed();
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiBanner inMobiBanner) {

            if(bannerAdListener == null) {
                Log.d( "admon", "mediation log: max: customAdapter: external banner: inmobi: banner onAdDisplayed: bannerAdListener is null, not proceeding" );
                return;
            }

            Log.d( "admon", "mediation log: max: customAdapter: external banner: inmobi: banner onAdDisplayed: " + inMobiBanner.getPlacementId() );
            bannerAdListener.onAdViewAdExpanded();
        }

        @Override
        public void onAdClicked(@NonNull InMobiBanner inMobiBanner, Map<Object, Object> map) {
            if(bannerAdListener == null) {
                Log.d( "admon", "mediation log: max: customAdapter: external banner: inmobi: banner onAdClicked: bannerAdListener is null, not proceeding" );
                return;
            }

            Log.d( "admon", "mediation log: max: customAdapter: external banner: inmobi: banner onAdClicked: " + inMobiBanner.getPlacementId() );
            bannerAdListener.onAdViewAdClicked();
        }

        @Override
        public void onAdImpression(@NonNull InMobiBanner inMobiBanner) {
            if(bannerAdListener == null) {
                Log.d( "admon", "mediation log: max: customAdapter: external banner: inmobi: banner onAdImpression: bannerAdListener is null, not proceeding" );
                return;
            }

            Log.d( "admon", "mediation log: max: customAdapter: external banner: inmobi: banner onAdImpression: " + inMobiBanner.getPlacementId() );

            // The impression may arrive before the load callback; in that case
            // onAdLoadSucceeded reports the display instead
            if ( onAdLoadSucceededCalled ) {
                bannerAdListener.onAdViewAdDisplayed();
            }

            // Recorded so that onAdLoadSucceeded, if it runs later, knows to send the display.
            onAdImpressionCalled = true;

        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus requestStatus) {
            try {
                if(bannerAdListener == null) {
                    Log.d( "admon", "mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadFailed: bannerAdListener is null, not proceeding" );
                    return;
                }

                Log.d( "admon", "mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadFailed: " + inMobiBanner.getPlacementId() + " " + requestStatus.getMessage() );
                MaxAdapterError error = toMaxError( requestStatus );
                // Failures go through toMaxError, so MAX receives a mapped error code, together
                // with requestId and the request timestamp.
                bannerAdListener.onAdViewAdLoadFailed( String.valueOf( inMobiBanner.getPlacementId() ), requestId, getLoadRequestTime(), error );
            }
            catch ( Exception exception )
            {
                Analytics.logException( new Exception( "mediation log: max: customAdapter: External: inmobi: banner: onAdFailedToLoad: error: " + exception ) );
            }
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
            try {
                if(bannerAdListener == null) {
                    Log.d( "admon", "mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadSuccess: bannerAdListener is null, not proceeding" );
                    return;
                }

                Log.d( "admon", "mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadSucceeded: " + inMobiBanner.getPlacementId() );
                // The success time is recorded before any listener call, so receivers that read
                // getLoadSuccessTime see this load.
                setLoadSuccessTime();
                String placementId = String.valueOf( inMobiBanner.getPlacementId() );
                // Keep the creative ID, if present, for the display callbacks
                if ( !TextUtils.isEmpty( adMetaInfo.getCreativeID() ) )
                {
                    extraInfo = new Bundle( 1 );
                    extraInfo.putString( "creative_id", adMetaInfo.getCreativeID() );
                }

                // onAdViewAdLoaded is sent before loadedBannerAdView is assigned, so getBannerView
                // called inside that callback returns the previous value, which is null on a first
                // load.
                bannerAdListener.onAdViewAdLoaded( placementId, requestId, getLoadRequestTime() );
                loadedBannerAdView = inMobiBanner;

                // Call impression if it happened before `onAdLoadSuccess`
                if ( onAdImpressionCalled )
                {
                    bannerAdListener.onAdViewAdDisplayed();
                }

                // Set last, after the display check, so a later impression sends the display
                // itself.
                onAdLoadSucceededCalled = true;
            }
            catch ( Exception exception )
            {
                Analytics.logException( new Exception( "mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadSucceeded: error: " + exception ) );
            }
        }
    }

    /**
     * Passes interstitial events to the MAX interstitial listener. Each instance keeps the
     * placement ID string of its load for logs and callbacks.
     */
    private class InterstitialAdListener extends InterstitialAdEventListener {

        final String placementId;
        private InterstitialAdListener( final String placementId )
        {
            this.placementId = placementId;
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if(interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDismissed: interstitialAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDismissed: " + placementId );

            // Dismissal of the full-screen ad is reported to MAX as hidden.
            interstitialAdListener.onInterstitialAdHidden();
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if(interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDisplayFailed: interstitialAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDisplayFailed: " + placementId );

            // InMobi gives no error detail in this callback, so UNSPECIFIED is reported.
            interstitialAdListener.onInterstitialAdDisplayFailed(MaxAdapterError.UNSPECIFIED);
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            // Only logged; MAX learns of the display from onAdImpression, which also passes the
            // creative-ID bundle.
            Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDisplayed: " + placementId );
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if(interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdClicked: interstitialAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdClicked: " + placementId );
            interstitialAdListener.onInterstitialAdClicked();
        }

        @Override
        public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial) {
            if(interstitialAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdImpression: interstitialAdListener is null, not proceeding");
                return;
            }
            Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdImpression: " + placementId );

            // extraInfo is read at impression time, so it holds the creative ID of the most recent
            // successful load of any format in this manager.
            interstitialAdListener.onInterstitialAdDisplayed( extraInfo );
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus requestStatus) {
            try {
                if(interstitialAdListener == null) {
                    Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadFailed: interstitialAdListener is null, not proceeding");
                    return;
                }

                Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadFailed: " + placementId + " " + requestStatus.getMessage() );

                // Unlike the banner path, the failure is passed as the raw message, and a null
                // message becomes an empty string.
                String errorMessage = requestStatus.getMessage() != null ? requestStatus.getMessage() : "";
                interstitialAdListener.onInterstitialAdLoadFailed( placementId, requestId, getLoadRequestTime(), errorMessage );
            }
            catch ( Exception exception )
            {
                Analytics.logException( new Exception( "mediation log: max: customAdapter: External: inmobi: interstitial: onAdFailedToLoad: error: " + exception ) );
            }
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            try {
                if(interstitialAdListener == null) {
                    Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadSucceeded: interstitialAdListener is null, not proceeding");
                    return;
                }
                Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadSucceeded: " + placementId );
                setLoadSuccessTime();
                if ( !TextUtils.isEmpty( adMetaInfo.getCreativeID() ) )
                {
                    extraInfo = new Bundle( 1 );
                    extraInfo.putString( "creative_id", adMetaInfo.getCreativeID() );
                }

                // Sent after extraInfo is updated, so a display reported later carries this load's
                // creative ID when it had one.
                interstitialAdListener.onInterstitialAdLoaded( placementId, requestId, getLoadRequestTime() );
            }
            catch (Exception exception) {
                Analytics.logException( new Exception( "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadSucceeded: error: " + exception ) );
            }
        }
    }

    /**
     * Same event mapping as InterstitialAdListener, plus reward handling. onRewardsUnlocked only
     * sets shouldGrantReward, and the reward goes out when the ad is dismissed.
     */
    private class RewardedAdListener extends InterstitialAdEventListener {
        boolean shouldGrantReward = false;
        final String placementId;

        RewardedAdListener( final String placementId )
        {
            this.placementId = placementId;
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if(rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDismissed: rewardedListener is null, not proceeding");
                return;
            }

            Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDismissed: " + placementId );
            // On dismissal the order is video completed, then the reward if unlocked, then hidden.
            // Completion is reported on every dismissal, whether or not the reward was unlocked.
            rewardedAdListener.onRewardedAdVideoCompleted();
            if ( shouldGrantReward )
            {
                rewardedAdListener.onUserRewarded();
            }
            rewardedAdListener.onRewardedAdHidden();
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if(rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDisplayFailed: rewardedAdListener is null, not proceeding");
                return;
            }

            Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDisplayFailed: " + placementId );
            // No error detail is available from InMobi here, so UNSPECIFIED is reported, as for
            // interstitials.
            rewardedAdListener.onRewardedAdDisplayFailed(MaxAdapterError.UNSPECIFIED);
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDisplayed: " + placementId );
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if(rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onRewardsUnlocked: rewardedAdListener is null, not proceeding");
                return;
            }

            Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onRewardsUnlocked: " + placementId );
            // Recorded rather than reported, so the reward goes out inside the close sequence in
            // onAdDismissed. It is not set when the listener was already destroyed.
            shouldGrantReward = true;
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if(rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdClicked: rewardedAdListener is null, not proceeding");
                return;
            }

            Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdClicked: " + placementId );
            rewardedAdListener.onRewardedAdClicked();
        }

        @Override
        public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial) {
            if(rewardedAdListener == null) {
                Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdImpression: rewardedAdListener is null, not proceeding");
                return;
            }

            Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdImpression: " + placementId );
            // Display is reported on impression with the shared creative-ID bundle, as for
            // interstitials.
            rewardedAdListener.onRewardedAdDisplayed( extraInfo );
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus requestStatus) {
            try {
                if(rewardedAdListener == null) {
                    Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdLoadFailed: rewardedAdListener is null, not proceeding");
                    return;
                }

                Log.d("admon", "mediation log: max: customAdapter: external interstitial: inmobi: rewarded onAdLoadFailed: " + placementId + " " + requestStatus.getMessage() );

                String errorMessage = requestStatus.getMessage() != null ? requestStatus.getMessage() : "";
                // Raw message, with null turned into an empty string, as in the interstitial
                // failure path.
                rewardedAdListener.onRewardedAdLoadFailed( placementId, requestId, getLoadRequestTime(), errorMessage );
            }
            catch ( Exception exception )
            {
                Analytics.logException( new Exception( "mediation log: max: customAdapter: External: inmobi: rewarded: onAdFailedToLoad: error: " + exception ) );
            }
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            try {
                if(rewardedAdListener == null) {
                    Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdLoadSucceeded: rewardedAdListener is null, not proceeding");
                    return;
                }

                Log.d("admon", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdLoadSucceeded: " + placementId );

                // Success time is stamped before the loaded callback so receivers see it.
                setLoadSuccessTime();

                if ( !TextUtils.isEmpty( adMetaInfo.getCreativeID() ) )
                {
                    extraInfo = new Bundle( 1 );
                    extraInfo.putString( "creative_id", adMetaInfo.getCreativeID() );
                }
                // Sent after extraInfo is refreshed, so the later display carries this load's
                // creative ID when one was present.
                rewardedAdListener.onRewardedAdLoaded( placementId, requestId, getLoadRequestTime() );
            }
            catch ( Exception exception )
            {
                Analytics.logException( new Exception( "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdLoadSucceeded: error: " + exception ) );
            }
        }
    }

}
