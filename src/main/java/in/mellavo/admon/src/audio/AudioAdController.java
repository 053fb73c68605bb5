package in.mellavo.admon.src.audio;

import android.app.Activity;
import android.util.Log;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.audio.evtaVio.EvtaVioMediation;
import in.mellavo.admon.src.audio.odeeo.OdeeoMediation;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.model.UidIntegration;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class AudioAdController {
    /**
     * Static master switch, shared by every instance. When false, most entry points return early,
     * and isAdAvailable reports false.
     */
    private static boolean _customAudioAdSwitch = true;
    /**
     * Created eagerly, so the static native wrappers use it directly without the null check in
     * getAudioAdControllerInstance.
     */
    private static AudioAdController audioAdController = new AudioAdController();
    private HashMap<String, String> _sdkInitSwitch;
    private int _soundCheckLimit;
    private int _retryOnLoadFailSwitch;
    private int _evtavioRetrySwitch;
    private double _minCPMEvtavio;
    private boolean _isAudioMediationOn = false;
    public static final String ODEEO_MEDIATION = "odeeo";
    public static final String EVTAVIO_MEDIATION = "evtavio";
    public static final String INMOBI_MEDIATION = "inmobi";
    private String _placementNamePlaying = "";

    private boolean _isEligible = false;
    private int uiVariant = 0;
    private String _screenName = "";
    private int _puzzleNum = 0;
    private boolean shouldRetryOnEvtaVioLoadFail = false;
    private int _destroyCount;
    private final EvtaVioMediation evtaVioMediation = new EvtaVioMediation(this);
    private final OdeeoMediation odeeoMediation = new OdeeoMediation(this);

    /**
     * Forcefully closes the currently playing audio ad.
     */
    private void forceCloseAd() {
        if (!_customAudioAdSwitch) return;
        // An empty placement name, the default, reaches the logging branch.
        switch (_placementNamePlaying) {
            case ODEEO_MEDIATION:
                odeeoMediation.forceCloseAd();
                break;
            case EVTAVIO_MEDIATION:
                evtaVioMediation.forceCloseAd(Mediation.getInstance().getMActivity());
                break;
            case INMOBI_MEDIATION: //todo implement
                break;
            default:
                Log.d("WordBliss", "mediation log: audioAds: forceCloseAd: no case match found: " + _placementNamePlaying);
        }
    }

    /**
     * Native alternative for {@link #forceCloseAd()} to be called from android native code
     */
    public static void forceCloseAdNative() {
        audioAdController.forceCloseAd();
    }

    public static AudioAdController getAudioAdControllerInstance() {
        if (audioAdController == null) {
            audioAdController = new AudioAdController();
        }
        return audioAdController;
    }

    /**
     * Checks if ad is available for show
     *
     * @return boolean check if ad is available or not
     */
    private boolean isAdAvailable() {
        if (!_customAudioAdSwitch) return false;
        try {
            if (_isAudioMediationOn) {
                int volume = DeviceInfo.getDeviceVolumePercentage(Mediation.getInstance().getMActivity());
                Log.d("WordBliss", "mediation log: audioAds: isAdAvailable device volume comparison: " + volume + " " + _soundCheckLimit);
                // EvtaVio counts only when volume is strictly above _soundCheckLimit; Odeeo
                // counts at any volume.
                if ((volume > _soundCheckLimit && evtaVioMediation.isAdAvailable()) || odeeoMediation.isAdAvailable()) return true;
                return false;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return odeeoMediation.isAdAvailable(); // fallback when audio mediation is off or the check failed
    }

    /**
     * Native alternative for {@link #isAdAvailable()} to be called from android native code
     */
    public static boolean isAdAvailableNative() {
        return audioAdController.isAdAvailable();
    }

    /**
     * shows an already loaded audio ad
     */
    private void showAd() {
        if (!_customAudioAdSwitch) return;
        try {
            if (_isAudioMediationOn) {

                Activity activity = Mediation.getInstance().getMActivity();
                int volume = DeviceInfo.getDeviceVolumePercentage(activity);
                try {
                    // Tracking has its own try, so a failure here still lets the ad show.
                    Track.trackCounter("ad_tracking_audio", "audio", "show_audio_cpm", evtaVioMediation.isAdAvailable() + "@" + odeeoMediation.isAdAvailable(), "" + volume, "odeeo@audio_mob", odeeoMediation.getExpectedCpm() + "@" + evtaVioMediation.getAvailableCPM(), "", "");
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                // At or below the sound limit, or after an exception, execution falls through to
                // the unconditional Odeeo show at the end.
                if (volume > _soundCheckLimit) {
                    // Armed before showing so checkAndRetryOnViewFail can retry once after a view
                    // failure; it clears the flag again.
                    shouldRetryOnEvtaVioLoadFail = true;
                    // comparison of cpm's from 2 mediations
                    double cpmOfEvtaVio = evtaVioMediation.getAvailableCPM();
                    double cpmOfOdeeo = odeeoMediation.getExpectedCpm();
                    Log.d("WordBliss", "mediation log: audioAds: showAd cpm comparison: " + cpmOfEvtaVio + " " + cpmOfOdeeo);
                    // EvtaVio wins when its CPM beats the smaller of Odeeo's expected CPM and the
                    // server floor "mca". With EvtaVio 1.0, Odeeo 2.0 and floor 0.8, the minimum
                    // is 0.8, so EvtaVio is preferred even though Odeeo bids higher.
                    if (cpmOfEvtaVio > Math.min(cpmOfOdeeo, _minCPMEvtavio)) {
                        if (evtaVioMediation.isAdAvailable()) { // if evtavio is available, then show evtavio
                            evtaVioMediation.showAd(activity);
                        } else if (odeeoMediation.isAdAvailable()) {  // else show ad of odeeo if cached
                            odeeoMediation.showAd();
                        }
                    } else if (odeeoMediation.isAdAvailable()) {
                        odeeoMediation.showAd();
                    } else if (evtaVioMediation.isAdAvailable()) {
                        evtaVioMediation.showAd(activity);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        odeeoMediation.showAd();
    }

    /**
     * Native alternative for {@link #showAd()} to be called from android native code
     */
    public static void showAdNative(final String screenName, final int puzzleNum, final int uiSwitch) {
        // -1 suppresses the show; handleDartCall passes -1 when the "uiSwitch" argument is
        // missing.
        if (uiSwitch == -1) {
            return;
        }
        audioAdController._screenName = screenName;
        audioAdController._puzzleNum = puzzleNum;
        // Networks are told about the variant only when it differs from the stored one.
        if (uiSwitch != audioAdController.uiVariant) {
            audioAdController.updateUiVariant(uiSwitch);
        }
        audioAdController.showAd();
    }

    /**
     * Updates eligibility to show ads
     *
     * @param adsEligible boolean to set ads eligibility on/off
     * @param uiSwitch uiVariant integer value
     */
    public static void updateAdsEligibilityNative(final boolean adsEligible, int uiSwitch) {
        // Only stores the values; the networks see them when updateAdsEligibility next runs.
        if (!_customAudioAdSwitch) return;
        audioAdController._isEligible = adsEligible;
        audioAdController.uiVariant = uiSwitch;
    }

    /**
     * Updates the cpm average of historical impressions
     *
     * @param call Api call argument data
     */
    private void updateHistoricCPMAverage(MethodCall call) {
        if (!_customAudioAdSwitch) return;
        try {
            if (call.hasArgument("cpmAverage")) {
                String cpmAverage = call.argument("cpmAverage");
                // A missing or unparsable average leaves the previous one in place; parse errors
                // are logged.
                if (cpmAverage != null) {
                    odeeoMediation.setHistoricCpmAverage(Double.parseDouble(cpmAverage));
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Updates server initialisation details
     *
     * @param call Api call argument data
     */
    private void updateMediationStatus(MethodCall call) {
        if (call == null) return;
        if (!_customAudioAdSwitch) return;

        try {
            // Cleared first and set true only after every field parses, so any parse exception or
            // a short "sis" leaves audio mediation off.
            _isAudioMediationOn = false;
            if (call.hasArgument("sis")) {
                String sis = call.argument("sis");
                if (sis != null) {
                    // splitting sis from server. sis is expected in format x_y_z
                    // x -> init bool for odeeo sdk
                    // y -> init bool for evtavio sdk
                    // z -> init bool for inmobi sdk
                    String[] split = sis.split("_");
                    // Returns without reading the remaining arguments; _sdkInitSwitch keeps
                    // whatever it held before.
                    if (split.length < 3) return;
                    _sdkInitSwitch = new HashMap<>();
                    _sdkInitSwitch.put(ODEEO_MEDIATION, split[0]);
                    _sdkInitSwitch.put(EVTAVIO_MEDIATION, split[1]);
                    _sdkInitSwitch.put(INMOBI_MEDIATION, split[2]);
                }
            }
            if (call.hasArgument("scl")) {
                String scl = call.argument("scl");
                if (scl != null) {
                    _soundCheckLimit = Integer.parseInt(scl);
                }
            }
            if (call.hasArgument("cm")) {
                String cpmMultiplier = call.argument("cm");
                if (cpmMultiplier != null) {
                    odeeoMediation.setCpmMultiplierValue(Double.parseDouble(cpmMultiplier));
                }
            }
            if (call.hasArgument("dc")) {
                String destroyCount = call.argument("dc");
                if (destroyCount != null) {
                    _destroyCount = Integer.parseInt(destroyCount);
                }
            }
            if (call.hasArgument("rlfs")) {
                String retryOnLoadFailSwitch = call.argument("rlfs");
                if (retryOnLoadFailSwitch != null) {
                    _retryOnLoadFailSwitch = Integer.parseInt(retryOnLoadFailSwitch);
                }
            }
            if (call.hasArgument("ars")) {
                String arsSwitch = call.argument("ars");
                if (arsSwitch != null) {
                    _evtavioRetrySwitch = Integer.parseInt(arsSwitch);
                }
            }
            if (call.hasArgument("mca")) {
                String mca = call.argument("mca");
                if (mca != null) {
                    _minCPMEvtavio = Double.parseDouble(mca);
                }
            }
            if (call.hasArgument("mls")) {
                String mls = call.argument("mls");
                if (mls != null) {
                    odeeoMediation.setMediationLogicSwitch(Integer.parseInt(mls) == 1);
                }
            }
            _isAudioMediationOn = true;
            // While the UID token is awaited, Odeeo init is marked pending and eligibility is not
            // updated here.
            if (UidIntegration.getUidIntegrationObj().shouldWaitForUidToken()) {
                Mediation.getInstance().getFeatureController().setIsOdeeoSdkInitPending(true);
                return;
            }
            audioAdController.updateAdsEligibility();
        } catch (Exception e) {
            Analytics.logException(e);
        }

    }

    public static void updateTimeSinceLastCloseOfEligibleAds() {
        long lastAppResumeTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_resume_time");
        long lastAppPauseTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_pause_time");
        long playDuration = lastAppPauseTime - lastAppResumeTime;
        // Skipped when pause is not after resume, so the accumulated total never drops.
        if (playDuration > 0) {
            long timeSinceLastAudio = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_audio");
            // A stored -1 is treated as 0 before accumulating.
            if (timeSinceLastAudio == -1) timeSinceLastAudio = 0;
            long lastAudioClosedTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_audio_close_timestamp");
            // Only play time after the later of resume and last audio close is added. With resume
            // 1000, pause 5000 and close 3000, this adds 2000. With close 500, it adds the full
            // 4000.
            timeSinceLastAudio += (lastAppPauseTime - Math.max(lastAppResumeTime, lastAudioClosedTime));
            FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_audio", timeSinceLastAudio);
        }
    }

    /**
     * Update uiSwitch variant change across all mediation networks
     *
     * @param uiSwitch uiVariant integer value
     */
    private void updateUiVariant(final int uiSwitch) {
        // Writes through the static singleton, which is this same object.
        audioAdController.uiVariant = uiSwitch;
        odeeoMediation.updateUiVariant(uiSwitch);
        evtaVioMediation.updateUiVariant(uiSwitch);
    }

    /**
     * check server flag for retryOnViewFail and accordingly makes the next ad request
     */
    public void checkAndRetryOnViewFail() {
        // Retries at most once per armed show: the flag is cleared before retrying.
        // _evtavioRetrySwitch picks the network. The last callback argument is true only when the
        // Odeeo retry had nothing loaded.
        if (_retryOnLoadFailSwitch == 1 && shouldRetryOnEvtaVioLoadFail) {
            shouldRetryOnEvtaVioLoadFail = false;
            if (_evtavioRetrySwitch == 1) {
                Log.d("WordBliss", "mediation log: audioAds: checkAndRetryOnViewFail: retrying for EvtaVio");
                Activity activity = Mediation.getInstance().getMActivity();
                if (evtaVioMediation.isAdAvailable()) {
                    evtaVioMediation.showAd(activity);
                } else {
                    Mediation.getInstance().gameSpecificAdmonCallback.afterAudioAdViewFail(0, ODEEO_MEDIATION, "retry", false);
                }
            } else {
                Log.d("WordBliss", "mediation log: audioAds: checkAndRetryOnViewFail: retrying for Odeeo");
                if (odeeoMediation.isAdAvailable()) {
                    odeeoMediation.showAd();
                } else {
                    Mediation.getInstance().gameSpecificAdmonCallback.afterAudioAdViewFail(0, ODEEO_MEDIATION, "retry", true);
                }
            }
        } else {
            Mediation.getInstance().gameSpecificAdmonCallback.afterAudioAdViewFail(0, ODEEO_MEDIATION, "retry", false);
        }
    }

    /**
     * Fire ad tracking for on Mediations
     *
     * @param network for eg: odeeo, evtavio
     * @param event for eg: load_request, load_fill, show_success
     * @param eventType for eg: ad_tracking_audio of network_X
     */
    public void fireAdTracking(String network, String event, String eventType) {
        Track.trackCounter("ad_tracking_audio", "audio", event, _screenName + "@" + _puzzleNum, eventType, network, "", "", "");
    }

    /**
     * Fire ILRD tracking for on Mediations
     *
     * @param network for eg: odeeo, evtavio
     * @param event for eg ilrd of network X
     * @param adType audio, video, interstitial, etc
     * @param currency USD, INR, etc
     * @param cpm value e.g. 0.6, 2.3, etc
     */
    public void fireILRDTracking(String network, String event, String adType, String currency, double cpm) {
        Track.trackCounter("audio_ilrd", event, "audio", adType, network + "@" + _screenName + "@" + _puzzleNum, currency, "" + cpm, "", "");
    }

    /**
     * Force destroys the ads of the given mediation
     *
     * @param adName for eg: odeeo, evtavio
     */
    public void forceDestroyAds(String adName) {
        Activity activity = Mediation.getInstance().getMActivity();
        // Odeeo and InMobi names do nothing here; unknown names are only logged.
        switch (adName) {
            case ODEEO_MEDIATION:
            case INMOBI_MEDIATION://todo implement inmobi when integrated
                break;
            case EVTAVIO_MEDIATION:
                odeeoMediation.destroyAd(activity, true);
                break;
            default:
                Log.d("WordBliss", "mediation log: audioAds: forceDestroyAds: no case match found: " + adName);
        }
    }

    /**
     * @return imp count after which ad will be destroyed.
     */
    public int getDestroyCount() {
        return _destroyCount;
    }

    /**
     * @return boolean to check isEligible
     */
    public boolean getIsEligible() {
        return audioAdController._isEligible;
    }

    /**
     * @return current Level Number of puzzle in game
     */
    public int getPuzzleNum() {
        return _puzzleNum;
    }

    /**
     * @return current screen name of puzzle in game
     */
    public String getScreenName() {
        return _screenName;
    }

    /**
     * Adds the audio mediation info to the given session data
     */
    public JSONObject getSessionData(JSONObject sessionData) {
        try {
            JSONObject mediationInfo = new JSONObject();
            mediationInfo.put("audioMediationInit", AdsGameSpecific.getIsAudioAdsMediationEnabled());
            mediationInfo.put("audioMediationRuntime", AdsGameSpecific.loadAudioAdMediationRuntime());
            sessionData.put("audioMediationInfo", mediationInfo.toString());
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return sessionData;
    }

    /**
     * @return Time since last audio ad
     */
    public long getTimeSinceLastAudio() {
        long timeFromDB = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_audio");
        long pauseAppFromDB = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_resume_time");
        long audioAdCloseFromDB = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_audio_close_timestamp");
        // Despite the name, pauseAppFromDB holds the last resume time. With resume 1000, close
        // 3000, now 7000 and stored 2000, the result is 7000 - 3000 + 2000 = 6000.
        long currentTime = pauseAppFromDB > audioAdCloseFromDB ? pauseAppFromDB : audioAdCloseFromDB;
        return MediationUtil.getCurrentTimestamp() - currentTime + timeFromDB;
    }

    /**
     * @return int value of uiSwitch variant
     */
    public int getUiVariant() {
        return uiVariant;
    }

    /**
     * Updates consent to true for mediations
     */
    public void grantConsent() {
        Log.d("WordBliss", "mediation log: audioAds: grantConsent");
        // EvtaVio consent changes only when mediation is on; Odeeo's consent always changes.
        if (_isAudioMediationOn)
            evtaVioMediation.updateConsentStatus(true);
        odeeoMediation.updateConsentStatus(true);
    }

    /**
     * Propagate the foreground/background call to the current active mediation for audio ads.
     *
     * @param activity The current foreground activity.
     * @param resumed  Whether the app has resumed.
     */
    public void handleActivityState(Activity activity, boolean resumed) {
        // The game-level hook runs before any network is notified.
        AdsGameSpecific.handleActivityStateForAudio(resumed);
        // EvtaVio receives lifecycle events only when mediation is on and it is the placement
        // playing; otherwise Odeeo receives them.
        if (_isAudioMediationOn && _placementNamePlaying.equals(EVTAVIO_MEDIATION))
            evtaVioMediation.handleActivityState(resumed, activity);
        else odeeoMediation.handleActivityState(resumed);
    }

    /**
     * Handles all the audio ad related api calls from Dart
     *
     * @param call    The data of the Native API called from dart.
     * @return ad availability for isAdAvailable, true for other calls, false if no method name is given.
     */
    public boolean handleDartCall(MethodCall call) {
        // Starts true so every call except isAdAvailable returns true, including calls that threw.
        boolean isGetter = true;
        try {
            String methodName = call.argument("methodName");
            // Defaults apply when an argument is absent: puzzleNum -1, and uiSwitchAd -1, which
            // makes showAdNative skip the show.
            int uiSwitch = 0;
            String screenName = "";
            int puzzleNum = -1;
            int uiSwitchAd = -1;
            // A missing method name is the only case that returns false without running anything.
            if (methodName == null) return false;
            switch (methodName) {
                case "updateMediationStatus":
                    updateMediationStatus(call);
                    break;
                case "sendNoMediationStatus":
                    _isAudioMediationOn = false;
                    if (UidIntegration.getUidIntegrationObj().shouldWaitForUidToken()) {
                        Mediation.getInstance().getFeatureController().setIsOdeeoSdkInitPending(true);
                        break;
                    }
                    audioAdController.updateAdsEligibility();
                    break;
                case "historicCPMAverage":
                    updateHistoricCPMAverage(call);
                    break;
                case "updateOdeeoAdsEligibilityNative":
                    boolean isEligible = false;
                    if (call.hasArgument("isEligible")) {
                        String eligible = call.argument("isEligible");
                        if (eligible != null) isEligible = Boolean.parseBoolean(eligible);
                    }
                    if (call.hasArgument("uiVariant")) {
                        String uiVariant = call.argument("uiVariant");
                        if (uiVariant != null) uiSwitch = Integer.parseInt(uiVariant);
                    }
                    updateAdsEligibilityNative(isEligible, uiSwitch);
                    break;
                case "showAd":
                    if (call.hasArgument("screenName")) {
                        String sN = call.argument("screenName");
                        if (sN != null) screenName = sN;
                    }
                    if (call.hasArgument("puzzleNum")) {
                        String pN = call.argument("puzzleNum");
                        if (pN != null) puzzleNum = Integer.parseInt(pN);
                    }
                    if (call.hasArgument("uiSwitch")) {
                        String uiVariant = call.argument("uiSwitch");
                        if (uiVariant != null) uiSwitchAd = Integer.parseInt(uiVariant);
                    }
                    showAdNative(screenName, puzzleNum, uiSwitchAd);
                    break;
                case "isAdAvailable":
                    isGetter = isAdAvailableNative();
                    break;
                case "forceCloseAudioAd":
                    forceCloseAdNative();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return isGetter;
    }

    /**
     * Updates CPM of the Impression to Dart layer.
     */
    public void makeDartCallToUpdateCPMInHistoricData(String mediationSource, double cpm) {
        try {
            JSONObject impressionInfo = new JSONObject();
            impressionInfo.put("placementType", mediationSource);
            impressionInfo.put("revenue", cpm);
            JSONObject data = new JSONObject();
            data.put("route", "mediation");
            data.put("action", "onImpressionReceived");
            data.put("impressionInfo", impressionInfo.toString());
            // The impression goes to the Flutter side as a JSON string nested inside the message.
            FlutterBridge.sendDataToFlutterModule(data.toString(), false);

            Mediation.getInstance().getFeatureController().getAdsSdk().onImpressionReceived("odeeo", 6, 6, 2, cpm, 1.0);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Revoke consent for mediations
     */
    public void revokeConsent() {
        Log.d("WordBliss", "mediation log: audioAds: revokeConsent");
        // Mirrors grantConsent: EvtaVio is gated on mediation being on, Odeeo is not.
        if (_isAudioMediationOn) evtaVioMediation.updateConsentStatus(false);
        odeeoMediation.updateConsentStatus(false);
    }

    /**
     * Updates boolean for custom ad eligibility
     *
     * @param customInitAds true or false for custom ad eligibility
     */
    public void setCustomInitAudioAdsUserEligibility(boolean customInitAds) {
        _customAudioAdSwitch = customInitAds;
    }

    /**
     * Update placement name for current audio ad
     *
     * @param placementName name of currently showing placement
     */
    public void setPlacementNamePlaying(String placementName) {
        _placementNamePlaying = placementName;
    }

    /**
     * Update ad eligibility for user depending on the uiSwitch variant assigned on Dart
     * side
     */
    public void updateAdsEligibility() {
        if (!_customAudioAdSwitch) return;
        if (_isAudioMediationOn) {
            // Only an entry equal to "1" enables a network: Odeeo gets an eligibility update, and
            // EvtaVio gets SDK initialisation.
            if (_sdkInitSwitch.containsKey(ODEEO_MEDIATION) && Objects.equals(_sdkInitSwitch.get(ODEEO_MEDIATION), "1"))
                odeeoMediation.updateOdeeoAdsEligibility(_isEligible, uiVariant);
            if (_sdkInitSwitch.containsKey(EVTAVIO_MEDIATION) && Objects.equals(_sdkInitSwitch.get(EVTAVIO_MEDIATION), "1"))
                evtaVioMediation.initialiseEvtaVioSDK(Mediation.getInstance().getMActivity());
        } else {
            // With audio mediation off, Odeeo is updated regardless of the init switch.
            odeeoMediation.updateOdeeoAdsEligibility(_isEligible, uiVariant);
        }
    }

    /**
     * Fire ad tracking for on Mediations
     *
     * @param network   for eg: admob, applovin in admon case
     * @param event     for eg: load_request, show_impression
     * @param eventType for eg: ad_tracking_audio of network_X
     * @param adUnit    for eg: network specific unit id
     */
    public void fireAdTracking(String network, String event, String eventType, String adUnit) {
        Track.trackCounter("ad_tracking_audio", "audio", event, _screenName + "@" + _puzzleNum, eventType, network, adUnit, "", "");
    }

    /**
     * @param uiSwitch Integer
     * @param puzzleNumber Integer
     * @return if input parameters satisfy the audio ad conditions to return true else false
     */
    public boolean isExpEligibleForAudioAdMediation(int uiSwitch, int puzzleNumber) {
        // A zero in either argument makes the call ineligible; negative values pass.
        if (uiSwitch == 0 || puzzleNumber == 0) {
            return false;
        }
        return true;
    }

}
