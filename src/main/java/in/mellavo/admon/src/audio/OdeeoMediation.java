/*
 * Manages one audio logo ad through the PlayOn bridge SDK. updateConsentStatus records GDPR
 * consent, and a later eligibility update pushes that consent to the SDK and starts
 * initialization. The SDK's success callback sets _isInitialized and builds the shared OdeeoLogo
 * unit with the listener. The listener's callbacks report to Track and notify AdsGameSpecific. The
 * static entry points act on the singleton from getOdeeoInstance and do nothing until both the SDK
 * and the logo unit are initialized.
 */
package in.mellavo.admon.src.audio;

import android.app.Activity;
import android.util.Log;

import com.playon.bridge.AdUnit;
import com.playon.bridge.ImpressionData;
import com.playon.bridge.PlayOnManager;
import com.playon.bridge.common.SdkInitializationListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.model.MediationInstanceHandler;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

public class OdeeoMediation {
    /**
     * showAd, isAdAvailable, forceCloseAd and updateOdeeoAdsEligibilityNative dereference this
     * field, so getOdeeoInstance must have run before any of them.
     */
    private static OdeeoMediation odeeoMediationObj = null;

    /**
     * Shared across the class, and initialized once, because initLogoAds returns early on any call
     * after its first.
     */
    private static final OdeeoLogo odeeoLogoObj = new OdeeoLogo();
    /**
     * Set true only in the SDK success callback; cleared when initialization fails or the
     * eligibility update passes false.
     */
    private boolean _isInitialized = false;
    private boolean _isEligible = false;
    /**
     * Both are written only by updateConsentStatus; until it runs, eligibility updates neither set
     * consent nor start the SDK.
     */
    private boolean _consentChecked = false;
    private boolean _consentGranted = false;
    /**
     * Static, so listener callbacks and ILRD events report the screen from the latest showAd call,
     * even one that showed nothing.
     */
    private static String _screenName = "";
    private PlayOnManager.AdListener listener;

    // To track ILRD (impression level revenue) events
    private void fireILRDTracking(String placementID, AdUnit.AdUnitType adType, String sessionId, double revenue){
        // Revenue and the ad type become strings by concatenation with an empty string.
        Track.trackCounter("odeeo_ilrd"
                , placementID
                , "audio"
                , adType + ""
                , "odeeo." + _screenName
                , sessionId
                , revenue + ""
                , ""
                , "");
    }

    public static void fireOdeeoAdTracking(String eventType, String valueType, String value){
        Track.trackCounter("odeeo_ad"
                , "audio"
                , eventType
                , valueType
                , value
                , ""
                , ""
                , ""
                , "");
    }

    public static void forceCloseAd(){
        if(!odeeoMediationObj.getIsInitialized())
            return;

        if(!odeeoLogoObj.getIsInitialized())
            return;

        odeeoLogoObj.forceCloseAd();
    }

    // returns the single OdeeoMediation instance, creating it if needed
    public static OdeeoMediation getOdeeoInstance(){
        if (odeeoMediationObj == null) {
            odeeoMediationObj = new OdeeoMediation();
        }
        return odeeoMediationObj;
    }

    // To grant Gdpr consent to the odeeo SDK
    private void grantConsent(Activity activity) {
        // Consent flags are sent to the SDK before the eligibility check, so they apply even when
        // no initialization follows.
        PlayOnManager.getInstance().setGdprConsent(true);
        PlayOnManager.getInstance().setDoNotSell(false);

        if(!_isEligible || _isInitialized) return;

        odeeoMediationObj.initializePlayOnSDK(activity);
    }

    // initialize listeners and calls on the various events raised from odeeo
    private void initAdListener(){
        // Must exist before initialization succeeds, because the success callback hands this
        // listener to the logo unit.
        listener = new PlayOnManager.AdListener() {
            @Override
            public void onAvailabilityChanged(boolean isAvailable) {
                Log.i("WordBliss", "Odeeo: onAvailabilityChanged " +isAvailable);
                fireOdeeoAdTracking("available", "", isAvailable?"success":"fail");
            }
            @Override
            public void onClick() {
                Log.i("WordBliss", "Odeeo: onClick");
                fireOdeeoAdTracking("click", _screenName, "");
            }
            @Override
            public void onClose() {
                Log.i("WordBliss", "Odeeo: onClose");

                fireOdeeoAdTracking("close", _screenName, "success");
                // stop tracking volume percent
                MediationInstanceHandler.mediationProvider.trackDeviceVolumePercentage("audio", "end");
                AdsGameSpecific.afterAudioAdClose();
            }
            @Override
            public void onImpression(ImpressionData data) {
                Log.i("WordBliss", "Odeeo: onImpression "+data.getAdType()
                        +" "+data.getCountry()+" "+data.getPlacementID()+" "+data.getRevenue()+" "+data.getSessionID());
                // The reported revenue is divided by 1000 before tracking, so a value of 2.5 is
                // sent as 0.0025.
                fireILRDTracking(data.getPlacementID(), data.getAdType(), data.getSessionID(), data.getRevenue() / 1000.0);
            }
            @Override
            public void onReward(float amount) {
                Log.i("WordBliss", "Odeeo: onReward");
            }
            @Override
            public void onShow() {
                Log.i("WordBliss", "Odeeo: onShow");
                fireOdeeoAdTracking("show", _screenName, "success");
                // start tracking volume percent
                MediationInstanceHandler.mediationProvider.trackDeviceVolumePercentage("audio", "start");
                AdsGameSpecific.afterAudioAdView();
            }
            @Override
            public void onUserClose() {
                Log.i("WordBliss", "Odeeo: onUserClose");
            }
        };
    }

    // initialize the odeeo SDK
    private void initializePlayOnSDK(final Activity activity){
        if(!_isEligible || _isInitialized)
            return;

        PlayOnManager.getInstance().setLogLevel(com.playon.bridge.common.Log.LogLevel.Info);

        // Registered before initialize is called, so the listener is set when the SDK reports
        // success or failure.
        PlayOnManager.getInstance().setOnInitializationListener(new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.i("WordBliss", "Odeeo initialized successfully");
                _isInitialized = true;

                // initialize the logo ad unit
                odeeoLogoObj.initLogoAds(activity, listener);
                fireOdeeoAdTracking("init_callback", "", "success");
            }

            @Override
            public void onInitializationFailed(int errCode, String errMessage) {
                Log.i("WordBliss", "Odeeo initialized failed");
                _isInitialized = false;
                fireOdeeoAdTracking("init_callback", "", "fail");
            }
        });

        initAdListener();

        // initialize runs only after consent has been recorded; otherwise the listeners are set
        // but the SDK is not started.
        if(_consentChecked)
            PlayOnManager.getInstance().initialize(activity, "YOUR_ODEEO_APP_KEY");
    }

    // To check if odeeo ads are ready to be displayed
    public static boolean isAdAvailable(){
        if(!odeeoMediationObj.getIsInitialized())
            return false;

        if(!odeeoLogoObj.getIsInitialized())
            return false;

        return odeeoLogoObj.isAdAvailable();
    }

    // To revoke Gdpr consent to the odeeo SDK
    private void revokeConsent(Activity activity){
        PlayOnManager.getInstance().setGdprConsent(false);
        PlayOnManager.getInstance().setDoNotSell(true);

        if(!_isEligible || _isInitialized) return;

        odeeoMediationObj.initializePlayOnSDK(activity);
    }

    public static void showAd(String screenName){
        // Stored before the guards, so the screen name changes even when no ad is shown.
        _screenName = screenName;

        if(!odeeoMediationObj.getIsInitialized())
            return;

        if(!odeeoLogoObj.getIsInitialized())
            return;

        odeeoLogoObj.showAd();
    }

    private void updateOdeeoAdsEligibility(boolean isEligible){
        Activity activity = PSUtil.getCurrentActivity();
        _isEligible = isEligible;

        // With consent granted this calls grantConsent, with consent refused it calls
        // revokeConsent (which still initializes, with do-not-sell set), and with no consent
        // recorded it does nothing.
        if(_isEligible){
            if(_consentChecked && _consentGranted) {
                grantConsent(activity);
            }
            else if(_consentChecked) {
                revokeConsent(activity);
            }
        }
        else { // not eligible
            // Clearing the flag makes the static entry points return early and lets a later
            // eligible update initialize again.
            _isInitialized = false;
        }
    }

    public static void updateOdeeoAdsEligibilityNative(boolean isEligible){
        odeeoMediationObj.updateOdeeoAdsEligibility(isEligible);
    }

    public boolean getIsInitialized() {
        return _isInitialized;
    }

    // forwards activity resume/pause to the odeeo SDK
    public void handleActivityState(boolean isResumed){
        // Before initialization, resume and pause are not forwarded.
        if(!_isInitialized)
            return;

        if(isResumed) {
            PlayOnManager.getInstance().OnResume();
        }
        else {
            PlayOnManager.getInstance().OnPause();
        }
    }

    /**
     * Only records the choice; an eligibility update afterwards is what applies it to the SDK.
     */
    public void updateConsentStatus(boolean gdpr_consent){
        _consentChecked = true;
        _consentGranted = gdpr_consent;
    }
}
