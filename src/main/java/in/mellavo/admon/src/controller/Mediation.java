/*
 * Routes ad requests, consent changes, lifecycle events and Dart bridge actions from the game to
 * either the single-mediation DecisionMaker or the MultiMediationDecisionMaker singleton. The
 * choice is made once, lazily, in getIsMultiMediationEnabled, which is also where the static
 * DecisionMaker is created, so it must run before any getter that reaches into decisionMaker.
 * Static entry points first ensure the singleton exists, then share flags on it: attempted/done
 * pairs for the ads SDK init delay, consent state, pause state and the last screen. While a
 * deferred mediation init is pending, lifecycle callbacks, uid updates and Dart consent updates
 * return early.
 */
package in.mellavo.admon.src.controller;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.admon.UnifiedTracking;
import in.mellavo.admon.audio.evtaVioAds.EvtaVioAds;
import in.mellavo.admon.audio.odeeo.OdeeoAds;
import in.mellavo.admon.model.adTypeModel.AppOpenAdModel;
import in.mellavo.admon.model.adTypeModel.BannerAdModel;
import in.mellavo.admon.model.adTypeModel.InterstitialAdModel;
import in.mellavo.admon.model.adTypeModel.RewardedAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.multiMediation.MultiMediationEligibility;
import in.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.audio.AudioAdController;
import in.mellavo.admon.src.feature.FeatureController;
import in.mellavo.admon.src.mediationTesting.MediationTesting;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.model.MonitorAdUnit;
import in.mellavo.admon.src.offerwall.Offerwall;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.flutter.FlutterViewActivity;

import io.flutter.plugin.common.MethodCall;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class Mediation {
    /**
     * Lazily created singleton; each static entry point that dereferences it first calls
     * getInstance when it is still null.
     */
    private static Mediation mediation = null;
    private String uid;
    /**
     * Single-mediation decision maker, created only inside getIsMultiMediationEnabled when the
     * user is not eligible for multi-mediation; it stays null for multi-mediation users, so code
     * that touches it must first have seen a false result from that check.
     */
    private static DecisionMaker decisionMaker = null;
    /**
     * Game-side callbacks, set through setGameSpecificCallbacks; while this is null the
     * multi-mediation check treats the user as not eligible, and mediationOnStart and
     * mediationOnDestroy return without forwarding.
     */
    public GameSpecificAdmonCallback gameSpecificAdmonCallback;
    /**
     * Last non-empty screen name given to the show, availability or hide entry points; an empty
     * argument leaves it unchanged, and several Dart actions that carry no screen reuse it.
     */
    private String screen = "";
    /**
     * Last puzzle info taken from a hide call or from a placement data JSON that has a puzzleInfo
     * key.
     */
    private String puzzleInfo = "";
    private boolean isFirstSessionOfDay = false;
    /**
     * Becomes true once ad units are known, from Dart's unitsComputed action or from the default
     * init path; after that, later Dart unit lists are ignored.
     */
    private Boolean dartUnitsComputed = false;
    private Boolean isSessionDataReceived = false;
    private FeatureController featureController;
    private boolean isCMPUser = false;
    /**
     * Set in mediationOnPause and cleared in mediationOnResume; the pause rules are described at
     * those methods.
     */
    private boolean isGamePause = false;
    /**
     * True while an ad is known to have taken the foreground, set by Dart's setIsAdAppPause action
     * or by a banner click, so mediationOnPause does not treat the pause as a user minimize.
     */
    private boolean isAdAppPause = false;
    /**
     * Attempted/done pair for the Dart config load: attempted is set only when the init delay
     * defers the load and done only when it runs, so getDartConfigLoadedPending is true only after
     * a deferral and before a completed load.
     */
    private boolean isDartConfigLoadedAttempted = false;
    private boolean isDartConfigLoadedDone = false;
    /**
     * Same pairing for mediation init; getMediationInitPending (attempted and not done) gates
     * lifecycle callbacks, setUidNative, getUid and Dart consent updates.
     */
    private boolean isMediationInitAttempted = false;
    private boolean isMediationInitDone = false;
    /**
     * Time of the deferred init attempt, taken from MediationUtil.getCurrentTimestamp; stays 0
     * until initMediation is deferred.
     */
    private long mediationInitAttemptTimeStamp = 0;
    /**
     * Last consent decision, true after grantConsents and false after revokeConsents;
     * isConsentChecked records that either has run, and it is that flag, not the decision, that
     * lets ad units initialise.
     */
    private boolean consentStatusFlag = false;
    private boolean isConsentChecked = false;
    /**
     * Memory tracking settings from Dart's memoryTracking action; the rate is parsed from a string
     * and the switch is on only for the string "1".
     */
    private int memoryTrackingUnderSamplingRate = 0;
    private boolean memoryTrackingViewSwitch = false;
    /**
     * Native game activity and Flutter activity, picked between by getMActivity(boolean); both
     * stay null until set.
     */
    private Activity mActivity = null;
    private Activity mFlutterActivity = null;
    /**
     * True while the game is shown on the Flutter activity: set in flutterMediationOnResume and
     * cleared in mediationOnResume.
     */
    private boolean isGameOnFlutterActivity = false;
    /**
     * RV cool-down payer data held here instead of going straight to the game when ad surfacing
     * for video is enabled; updateAdSurfacingValues forwards it once it is non-empty.
     */
    private String rvCoolDownPayersData = "";

    /**
     * Variable to store RV Button Fill status for the user. Will be 'true' for a user in the cohort, 'false' for others. Default value is false.
     */
    private Boolean rvButtonFillEnabledForUser = false;
    private boolean isMultiMediationEnabled = false; // Variable to store the status of multi-mediation enabled for the user
    private boolean isMultiMedEligibilityChecked = false; // Variable to check if the multi-mediation eligibility has already been evaluated
    /**
     * Monitor guarding DecisionMaker creation in getIsMultiMediationEnabled.
     */
    private final Object lock = new Object();

    private Mediation() {
    }

    /**
     * Double-checked creation: the outer check skips the class lock on later calls, and the inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static Mediation getInstance() {
        if (mediation == null) {
            synchronized (Mediation.class) {
                if (mediation == null) {
                    mediation = new Mediation();
                }
            }
        }
        return mediation;
    }

    /**
     * Fallback that marks ad units as computed without Dart data and starts the provider, also
     * reachable through Dart's initMediationSdkDefault action. Repeated calls do not restart the
     * provider: the units-computed flag set below turns later calls into variant-dependent feature
     * init only.
     */
    public static void initMediationSdkDefault() {
        if (mediation == null) {
            Mediation.getInstance();
        }

        // Once the init delay has deferred the config load or mediation init, the fallback is
        // skipped so it does not run ahead of that deferred init.
        if (mediation.getDartConfigLoadedAttempted() || mediation.getMediationInitAttempted()) {
            //Dart config load or mediation init has already been attempted. Can return directly
            return;
        }

        if (mediation.isDartUnitsComputed()) {
            //dart units are computed
            mediation.getFeatureController().initVariantDependentFeatures(true);
            return;
        }

        // Limited ad-type init is switched off before the provider starts; any exception is logged
        // and the default init still goes ahead.
        try {
            if (mediation.getFeatureController().getLimitedAdTypesInit() != null) {
                FeatureController adsSdk = mediation.getFeatureController();
                adsSdk.getLimitedAdTypesInit().setLimitedAdTypesInitEnabled(false);
                if (mediation.getIsMultiMediationEnabled() == false) {
                    decisionMaker.initAdUnitMaps(true);
                }
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        //mediation sdk default init call. ie, only when we don't get dart units & consent status
        Track.trackCounter("ad_tracking", "adUnits_computed", "default", "" + AdsGameSpecific.getGamePrivacyPolicyStatus(), "" + mediation.getConsentChecked(), "", "", "", "");
        Log.d("WordBliss", "mediation log: setting dart units computed from default");
        // Both flags are set before the provider starts, so a later Dart unitsComputed call
        // returns early instead of replacing these units.
        mediation.setDartUnitsComputed(true);
        mediation.setIsSessionDataReceived(true);
        if (mediation.getIsMultiMediationEnabled() == true) {
            mediation.getMultiMediationDecisionMaker().initProvider();

        } else {
            decisionMaker.initMediationDefault();
        }
        // Ad units are initialised only in single mediation, and only when the game's privacy
        // policy status is true or a consent decision, grant or revoke, has already been recorded.
        if ((AdsGameSpecific.getGamePrivacyPolicyStatus() || mediation.getConsentChecked()) && mediation.getIsMultiMediationEnabled() == false) {
            //consent is available, can initialise ad units
            decisionMaker.checkAndInitAdUnits();
        }

    }

    /**
     * Pushes session facts to the feature controllers, then sends one JSON message with action
     * updateSessionInfo to Dart, and only after that starts bridge-dependent features.
     * maxVariantData must be a JSON object string: if it fails to parse, every put after
     * mediationType is skipped but the partial message is still sent.
     */
    public static void updateSessionInfo(String maxVariantData, int ironsourceVariantData, boolean isFirstSession, int calenderDay, String userHashParams, boolean isCMPUser, String userInfoAtSessionStart, String itImprovementVariantData) {
        Log.i("WordBliss", "mediation log: Mediation: updateSessionInfo: max " + maxVariantData + " ironsource - " + ironsourceVariantData + " isFirstSession - " + isFirstSession + " calendarDay - " + calenderDay + " userHashParams - " + userHashParams + " isCMPUser - " + isCMPUser);
        if (mediation == null) {
            Mediation.getInstance();
        }
        mediation.setFirstSessionOfDay(isFirstSession);
        mediation.getFeatureController().getAdsSdk().updateUserInfo(userInfoAtSessionStart, isFirstSession);
        mediation.getFeatureController().getAdsSdk().setFirstSessionOfTheDay(isFirstSession);
        // Parsed in its own try so a bad IT improvement string does not stop the session message;
        // the inorganic flag is written only when the inorgItRunAct key exists.
        try {
            JSONObject itImprovementVariant = new JSONObject(itImprovementVariantData);
            if (itImprovementVariant.has("inorgItRunAct")) {
                boolean isInorgItImprovementActive = itImprovementVariant.optBoolean("inorgItRunAct");
                mediation.getFeatureController().getAdsSdk().getItAdsPersonalisationController().setIsAnyInorganicItRuntimesActive(isInorgItImprovementActive);
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        // The message starts from the shared base params with route mediation, this action name
        // and the tablet flag.
        JSONObject resultObj = mediation.getBaseParamsForDartCall("updateSessionInfo", null);
        try {
            // Stored before any JSON work, so a later parse failure in this block still leaves the
            // CMP flag updated.
            mediation.setIsCMPUser(isCMPUser);
            resultObj.put("mediationType", AdsGameSpecific.getAdMediationType());

            resultObj.put("maxVariants", new JSONObject(maxVariantData));
            resultObj.put("ironsourceVariant", ironsourceVariantData);
            resultObj.put("isFirstSession", isFirstSession);
            resultObj.put("calendarDay", calenderDay);
            resultObj.put("buildNum", GameSpecific.getBuildNum());
            resultObj.put("syncId", AdsGameSpecific.getUserSyncId());
            resultObj.put("trackingId", mediation.gameSpecificAdmonCallback.getTrackingId());
            resultObj.put("isPayer", mediation.gameSpecificAdmonCallback.getIsPayer());
            resultObj.put("osVersion", DeviceInfo.getAndroidVersion());
            resultObj.put("availableMemory", DeviceInfo.getAvailableMemory(mediation.getMActivity()));
            resultObj.put("isTablet", DeviceInfo.isTablet(mediation.getMActivity()));
            resultObj.put("userHashParams", userHashParams);
            resultObj.put("lastPurchaseTime", mediation.gameSpecificAdmonCallback.getLastPurchaseTime());
            resultObj.put("country", mediation.gameSpecificAdmonCallback.getCountry());
            resultObj.put("lastBuildUpdate", mediation.gameSpecificAdmonCallback.getLastBuildUpdate());
            resultObj.put("shouldSendAdUnitsData", mediation.gameSpecificAdmonCallback.getIsSequentialLoadingDisableSwitch());

            // Each helper adds its own keys to the same object and returns it; decision maker
            // session data is added only in single mediation, where a DecisionMaker exists.
            resultObj = getFeatureFlags(resultObj);

            if (mediation.getIsMultiMediationEnabled() == false) {
                resultObj = decisionMaker.getSessionData(resultObj);
            }
            resultObj = mediation.getFeatureController().getLimitedAdTypesInit().getSessionData(resultObj);
            resultObj = AudioAdController.getAudioAdControllerInstance().getSessionData(resultObj);
            resultObj = in.mellavo.admon.src.offerwall.Offerwall.getInstance().getSessionData(resultObj);
        } catch (Exception e) {
            Log.i("WordBliss", "mediation log: Mediation: updateSessionInfo: exception occurred " + e.getMessage());
            Analytics.logException(e);
        }

        FlutterBridge.sendDataToFlutterModule(resultObj.toString(), false);
        //Initialise certain feature once you send data to Flutter
        mediation.getFeatureController().initBridgeDependentFeatures();
    }

    /**
     * Runtime updates from the game go only to the feature controller, after the singleton is
     * ensured.
     */
    public static void updateRuntimes() {
        if (mediation == null) {
            Mediation.getInstance();
        }
        Log.d("WordBliss", "mediation log: Mediation: updateRuntimes: called from game");
        mediation.getFeatureController().updateRuntime();
    }

    /**
     * Adds the last foreground span, pause time minus resume time, to each of the five stored
     * time_since_last counters (it, rv, ao, mp, sta), with a stored -1 counted as 0. Example:
     * resume 1000 and pause 61000 give 60000, so a counter at 5000 becomes 65000 and one at -1
     * becomes 60000. Values are in the units of MediationUtil.getCurrentTimestamp.
     */
    public static void updateTimeSinceLastCloseOfEligibleAds() {
        long lastAppResumeTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_resume_time");
        long lastAppPauseTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_pause_time");
        long timeDifference = (lastAppPauseTime - lastAppResumeTime);
        // A zero or negative span, as when the stored resume time is newer than the pause time,
        // leaves every counter unchanged.
        if (timeDifference > 0) {
            long timeSinceLastLocalValue = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_it");
            FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_it", (timeSinceLastLocalValue == -1 ? 0 : timeSinceLastLocalValue) + timeDifference);

            timeSinceLastLocalValue = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_rv");
            FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_rv", (timeSinceLastLocalValue == -1 ? 0 : timeSinceLastLocalValue) + timeDifference);

            timeSinceLastLocalValue = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_ao");
            FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_ao", (timeSinceLastLocalValue == -1 ? 0 : timeSinceLastLocalValue) + timeDifference);

            timeSinceLastLocalValue = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_mp");
            FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_mp", (timeSinceLastLocalValue == -1 ? 0 : timeSinceLastLocalValue) + timeDifference);

            timeSinceLastLocalValue = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_sta");
            FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_sta", (timeSinceLastLocalValue == -1 ? 0 : timeSinceLastLocalValue) + timeDifference);
        }
    }

    /**
     * The answer comes solely from the IT ads personalisation controller on the AdsSdk.
     */
    public static boolean canUserViewItAd() {
        return mediation.getFeatureController().getAdsSdk().getItAdsPersonalisationController().canUserViewItAd();
    }

    /**
     * Adds one key per feature whose value is a JSON object serialised to a string, not a nested
     * object, holding that feature's init switch and runtime from AdsGameSpecific. Example:
     * rvbfInfo carries the text of an object with initRVBF and rvbfRuntime. An exception stops the
     * remaining groups, but keys already added are still returned.
     */
    public static JSONObject getFeatureFlags(JSONObject resultObj) {
        try {
            JSONObject featureFlagResultObj = new JSONObject();
            featureFlagResultObj.put("initHistoric", AdsGameSpecific.getIsHistoricalClientDataFeatureEnabled());
            resultObj.put("historicClientInfo", featureFlagResultObj.toString());

            featureFlagResultObj = new JSONObject();
            featureFlagResultObj.put("memoryTrackingInit", AdsGameSpecific.getIsMemoryTrackingFeatureEnabled());
            featureFlagResultObj.put("memoryTrackingRuntime", AdsGameSpecific.loadMemoryTrackingRuntime());
            resultObj.put("memoryTrackingInfo", featureFlagResultObj.toString());

            featureFlagResultObj = new JSONObject();
            featureFlagResultObj.put("initITIDI", AdsGameSpecific.getIsItImpsDauImprovementFeatureEnabled());
            featureFlagResultObj.put("itidiRuntimes", AdsGameSpecific.loadAdmonItImpsDauImprovementRuntime());
            resultObj.put("itidiInfo", featureFlagResultObj.toString());

            featureFlagResultObj = new JSONObject();
            featureFlagResultObj.put("initRVBF", AdsGameSpecific.getRVButtonFillFeatureEnabled());
            featureFlagResultObj.put("rvbfRuntime", AdsGameSpecific.loadAdmonRVButtonFillRuntime());
            resultObj.put("rvbfInfo", featureFlagResultObj.toString());

            featureFlagResultObj = new JSONObject();
            featureFlagResultObj.put("rvCoolDownPayersInit", AdsGameSpecific.getIsRVCoolDownPayersEnabled());
            featureFlagResultObj.put("rvCoolDownPayersRuntime", AdsGameSpecific.loadRvCoolDownPayersRuntime());
            resultObj.put("rvCoolDownPayersInfo", featureFlagResultObj.toString());

            featureFlagResultObj = new JSONObject();
            featureFlagResultObj.put("rvAfterRewardInit", AdsGameSpecific.getIsRVAfterRewardFeatureEnabled());
            featureFlagResultObj.put("rvAfterRewardRuntime", AdsGameSpecific.loadRVAfterRewardRuntime());
            resultObj.put("rvAfterRewardInfo", featureFlagResultObj.toString());

            featureFlagResultObj = new JSONObject();
            featureFlagResultObj.put("rvUserPerDauInfoInit", AdsGameSpecific.getIsRVUsersPerDauFeatureEnabled());
            featureFlagResultObj.put("rvUserPerDauInfoRuntime", AdsGameSpecific.loadRvUsersPerDauRuntime());
            resultObj.put("rvUserPerDauInfo", featureFlagResultObj.toString());

            featureFlagResultObj = new JSONObject();
            featureFlagResultObj.put("vfrInit", AdsGameSpecific.getIsViewFailRetryFeatureEnabled());
            featureFlagResultObj.put("vfrRuntime", AdsGameSpecific.loadViewFailRetryRuntime());
            resultObj.put("vfrInfo", featureFlagResultObj.toString());

        } catch (Exception e) {
            Analytics.logException(e);
        }
        return resultObj;
    }

    /**
     * Tracks the given allocation and initialises variant-dependent features from it rather than
     * from Dart-computed variants.
     */
    public static void hardCodedAllocation(String allocation) {
        if (mediation == null) {
            Mediation.getInstance();
        }
        Track.trackCounter("ad_tracking_max", "ads_sdk_init", "debug", "hardCodedAllocation", allocation, "", "", "", "");
        mediation.getFeatureController().initHardCodedVariantDependentFeatures(allocation);
    }

    /**
     * Records consent as granted and checked before the init-delay check, so a deferred user still
     * has the decision stored for later. When not deferred, the decision goes to the active
     * decision maker with false, where Dart-originated consent updates pass true. Any exception is
     * logged and stops the rest of the chain.
     */
    public static void grantConsents() {
        try {
            if (mediation == null) {
                Mediation.getInstance();
            }
            mediation.setConsentStatusFlag(true);
            mediation.setConsentChecked(true);
            if (mediation.getFeatureController().getAdsSdkInitDelay().shouldDelayAdsInit()) {
                //Ads SDK Init Delay is active
                return;
            }

            Log.i("WordBliss", "mediation log: Mediation: grantConsents: grant consent call mediation");
            // The game and Dart hear the new status before the decision maker acts on it.
            mediation.updateFlutterConsentStatus(true);

            if (mediation.getIsMultiMediationEnabled() == true) {
                mediation.getMultiMediationDecisionMaker().grantConsent(false);
            } else {
                decisionMaker.grantConsent(false);
            }

            // Audio networks, consent-dependent features and the audio controller are updated in
            // both mediation modes.
            OdeeoAds.INSTANCE.grantConsent();
            EvtaVioAds.INSTANCE.grantConsent();
            mediation.getFeatureController().initConsentDependentFeatures();
            AudioAdController.getAudioAdControllerInstance().grantConsent();
        } catch (Exception ex) {
            Analytics.logException(ex);
        }

    }

    /**
     * Mirror of grantConsents with the flag set to false; isConsentChecked still becomes true, so
     * a revoke also satisfies the consent-available check that lets ad units initialise.
     */
    public static void revokeConsents() {
        try {
            if (mediation == null) {
                Mediation.getInstance();
            }
            mediation.setConsentStatusFlag(false);
            mediation.setConsentChecked(true);
            if (mediation.getFeatureController().getAdsSdkInitDelay().shouldDelayAdsInit()) {
                //Ads SDK Init Delay is active
                return;
            }

            Log.i("WordBliss", "mediation log: Mediation: revokeConsents: revoke consent call mediation");
            mediation.updateFlutterConsentStatus(false);

            if (mediation.getIsMultiMediationEnabled() == true) {
                mediation.getMultiMediationDecisionMaker().revokeConsent(false);

            } else {
                decisionMaker.revokeConsent(false);
            }

            OdeeoAds.INSTANCE.revokeConsent();
            EvtaVioAds.INSTANCE.revokeConsent();
            mediation.getFeatureController().initConsentDependentFeatures();
            AudioAdController.getAudioAdControllerInstance().revokeConsent();
        } catch (Exception ex) {
            Analytics.logException(ex);
        }

    }

    /**
     * Starts the provider for whichever mediation mode is active, or, while the init delay holds,
     * only records the attempt and its time, which makes getMediationInitPending true until init
     * done is set.
     */
    public static void initMediation() {
        if (mediation == null) {
            Mediation.getInstance();
        }
        Log.i("WordBliss", "mediation log: Mediation: initMediation: mediation init");
        if (mediation.getFeatureController().getAdsSdkInitDelay().shouldDelayAdsInit()) {
            mediation.setMediationInitAttempted(true);
            mediation.setMediationInitAttemptTimestamp();
            return;
        }

        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().initProvider();
        } else {
            decisionMaker.initProvider(false);
        }

        // Done is set before the offerwall starts, so the pending state clears even if offerwall
        // init throws; the offerwall starts only after a real init, never on the deferred path.
        mediation.setMediationInitDone(true);
        Offerwall.getInstance().initOfferwall();
    }

    /**
     * Ignored while a deferred init is pending, so the uid is neither stored nor passed on;
     * otherwise it is stored here and handed to the active decision maker.
     */
    public static void setUidNative(String uid) {
        if (mediation == null) {
            Mediation.getInstance();
        }
        if (mediation.getMediationInitPending()) {
            return;
        }

        mediation.setUid(uid);
        if (mediation.getIsMultiMediationEnabled() == true) {
            mediation.getMultiMediationDecisionMaker().setMediationUid(uid);
        } else {
            decisionMaker.setMediationUid(uid);
        }
    }

    /**
     * purchaseValue must parse as a double or NumberFormatException leaves the method before
     * anything is sent; the two flags are true only for the exact string "1". Dart then receives
     * just the base params with this action name.
     */
    public static void updateLastPurchaseTimestamp(String purchaseValue, String isSubscriber, String isNoAdsPackageUser) {
        if (mediation == null) {
            Mediation.getInstance();
        }
        mediation.getFeatureController().getAdsSdk().onUserPurchase(Double.parseDouble(purchaseValue),
                isSubscriber.equals("1"),
                isNoAdsPackageUser.equals("1"));
        JSONObject resultObj = mediation.getBaseParamsForDartCall("updateLastPurchaseTimestamp", null);
        FlutterBridge.sendDataToFlutterModule(resultObj.toString(), false);
    }

    /**
     * In single mediation the flag goes to the DecisionMaker's banner handler; in multi-mediation
     * to that decision maker's banner controller.
     */
    public static void shouldShowFlutterBanner(boolean shouldShowBanner) {
        if (mediation == null) {
            Mediation.getInstance();
        }
        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().getBannerController().setShouldShowFlutterBanner(shouldShowBanner);
        } else {
            BannerController mBannerHandler = mediation.getMediationBannerHandler();
            mBannerHandler.setShouldShowFlutterBanner(shouldShowBanner);
        }
    }

    /**
     * The decision comes from the IT improvement feature given the user's impressions per DAU.
     */
    public static boolean shouldShowITImpsDauImprovement(int impressionsPerDau) {
        return Mediation.getInstance().getFeatureController().getItImprovement().canShowITForITImpsPerDau(impressionsPerDau);
    }

    /**
     * Placement types map as 1 to the It handler, 2 banner, 3 Rv, 4 Ao, 5 mid-puzzle and 7 Sta;
     * any other value, 6 included, gives false in single mediation, while multi-mediation receives
     * the raw type.
     */
    public static boolean isAnyAdAvailableNative(int placementType, String screenName, boolean isUserTriggered) {
        if (mediation == null) {
            Mediation.getInstance();
        }

        // A non-empty screen name replaces the stored screen before the check; an empty one keeps
        // the previous screen.
        if (!screenName.isEmpty()) {
            mediation.setScreen(screenName);
        }
        Log.d("WordBliss", "mediation log: Mediation: isAnyPlacementAvailable: " + placementType + " " + screenName + " " + isUserTriggered);
        if (mediation.getIsMultiMediationEnabled()) {
            return mediation.getMultiMediationDecisionMaker().isAnyAdAvailable(placementType, isUserTriggered);
        } else {
            switch (placementType) {
                case 1: {
                    return mediation.getMediationItHandler().isAnyAdAvailable(isUserTriggered);
                }
                case 2: {
                    return mediation.getMediationBannerHandler().isAnyAdAvailable(isUserTriggered);
                }
                case 3: {
                    return mediation.getMediationRvHandler().isAnyAdAvailable(isUserTriggered);
                }
                case 4: {
                    return mediation.getMediationAoHandler().isAnyAdAvailable(isUserTriggered);
                }
                case 5: {
                    return mediation.getMediationMidPuzzleHandler().isAnyAdAvailable(isUserTriggered);
                }
                case 7: {
                    return mediation.getMediationStaHandler().isAnyAdAvailable(isUserTriggered);
                }
                default: {
                    return false;
                }
            }
        }
    }

    /**
     * placementData may be empty or a JSON object: puzzleInfo is stored when present, and
     * itCallFromMainPuzzle marks the IT view as coming from the main puzzle. Invalid JSON is
     * logged and the show still proceeds with the same placement type mapping as the availability
     * check.
     */
    public static boolean showAnyAdAvailableNative(int placementType, String screenName, String placementData) {
        if (mediation == null) {
            Mediation.getInstance();
        }

        if (!screenName.isEmpty()) {
            mediation.setScreen(screenName);
        }
        if (!placementData.isEmpty()) {
            try {
                JSONObject placementInfo = new JSONObject(placementData);
                if (placementInfo.has("puzzleInfo")) {
                    mediation.setPuzzleInfo(placementInfo.optString("puzzleInfo"));
                }
                // All three conditions must hold, and only placement 1 qualifies; a false or
                // missing flag never clears a mark set earlier.
                if (placementInfo.has("itCallFromMainPuzzle") && placementType == 1 && placementInfo.optBoolean("itCallFromMainPuzzle")) {
                    mediation.getFeatureController().getAdsSdk().getItAdsPersonalisationController().setItViewCallFromMainPuzzle(true);
                }
            } catch (Exception ex) {
                Log.d("WordBliss", "mediation log: exception while fetching puzzle info");
            }
        }
        try {
            Track.trackCounter("ad_tracking_debug", MediationUtil.getAdTypeNameForGamePlacement(placementType), "show_call_received_java", "", "", "", "", "", "");
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        if (placementType == 2) {
            Log.d("WordBliss", "mediation log: adsSdk: multiMediation: banner SHOW call received");
        }
        // Multi-mediation returns here, so the historic request count and game view request
        // tracking below happen only in single mediation.
        if (mediation.getIsMultiMediationEnabled()) {
            return mediation.getMultiMediationDecisionMaker().showAnyAdAvailable(placementType);
        }

        // Every placement, banner included, counts toward the historic client's game request
        // count; only non-banner ones are also reported as game view requests.
        mediation.getFeatureController().getAdsSdk().getHistoricClient().incGameRequestCountForPlacement(placementType);
        if (placementType != 2) {
            //banner requests are not tracked as game view requests
            mediation.getUnifiedTracking().gameViewRequest(placementType);
        }
        switch (placementType) {
            case 1: {
                return mediation.getMediationItHandler().showAnyAdAvailable();
            }
            case 2: {
                return mediation.getMediationBannerHandler().showAnyAdAvailable();
            }
            case 3: {
                return mediation.getMediationRvHandler().showAnyAdAvailable();
            }
            case 4: {
                return mediation.getMediationAoHandler().showAnyAdAvailable();
            }
            case 5: {
                return mediation.getMediationMidPuzzleHandler().showAnyAdAvailable();
            }
            case 7: {
                return mediation.getMediationStaHandler().showAnyAdAvailable();
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Passes the init delay's success value, logic type, game state and enabled switch straight to
     * the AdsSdkInitDelay feature.
     */
    public static void updateAdsSdkInitDelayParameters(int success, String logicType, String gameState, boolean isParameterEnabled) {
        if (mediation == null) {
            mediation.getInstance();
        }
        mediation.getFeatureController().getAdsSdkInitDelay().updateAdsSdkInitDelayParameters(success, logicType, gameState, isParameterEnabled);
    }

    /**
     * Sends Dart a bare base-params message naming this action.
     */
    public static void updateRvUsersPerDauPopupShownDayNum() {
        if (mediation == null) {
            mediation.getInstance();
        }
        JSONObject resultObj = mediation.getBaseParamsForDartCall("updateRvUsersPerDauPopupShownDayNum", null);
        FlutterBridge.sendDataToFlutterModule(resultObj.toString(), false);
    }

    /**
     * Routes IT availability tracking to the interstitial controller of whichever mediation mode
     * is active.
     */
    @SuppressWarnings("Duplications")
    public static void sendITAvailableTrackingNative(String itPlacementCount, String isCoolDownDone, String puzzlesCleared) {
        if (mediation == null) {
            mediation.getInstance();
        }
        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().getInterstitialController().sendITAvailableTrackingNative(itPlacementCount, isCoolDownDone, puzzlesCleared);
            return;
        }
        mediation.getMediationItHandler().sendITAvailableTrackingNative(itPlacementCount, isCoolDownDone, puzzlesCleared);
    }

    /**
     * Routes the IT game view request tracking to the active interstitial controller; Dart
     * supplies the count under its puzzleType argument.
     */
    @SuppressWarnings("Duplications")
    public static void sendITGameViewRequestTrackingNative(String itPlacementCount) {
        if (mediation == null) {
            mediation.getInstance();
        }
        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().getInterstitialController().sendITGameViewRequestTrackingNative(itPlacementCount);
            return;
        }
        mediation.getMediationItHandler().sendITGameViewRequestTrackingNative(itPlacementCount);
    }

    /**
     * Routes mid-puzzle availability tracking to the active mid-puzzle controller.
     */
    @SuppressWarnings("Duplications")
    public static void sendMidPuzzleAdAvailableTrackingNative(String puzzlePlacementCount, String isCoolDownDone, String puzzlesCleared) {
        if (mediation == null) {
            mediation.getInstance();
        }

        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().getMidPuzzleController().sendMidPuzzleAdAvailableTracking(puzzlePlacementCount, isCoolDownDone, puzzlesCleared);
            return;
        }
        mediation.getMediationMidPuzzleHandler().sendMidPuzzleAdAvailableTracking(puzzlePlacementCount, isCoolDownDone, puzzlesCleared);
    }

    /**
     * Only the second argument reaches the controllers; Dart passes its placementName here as the
     * first and puzzleType as the second.
     */
    @SuppressWarnings("Duplications")
    private static void sendMidPuzzleAdGameViewRequestTrackingNative(String triggerPointPlacementType, String placementType) {
        if (mediation == null) {
            mediation.getInstance();
        }

        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().getMidPuzzleController().sendMidPuzzleAdGameViewRequestTracking(placementType);
            return;
        }

        mediation.getMediationMidPuzzleHandler().sendMidPuzzleAdGameViewRequestTracking(placementType);
    }

    /**
     * Returns the app-open controller's own result for the string flags, from the multi-mediation
     * controller or from the DecisionMaker's Ao handler.
     */
    public static boolean setFlagsForAppOpenAds(String isITCompareEnabled, String isBackFillEnabled, String itCompareMultiplier) {
        if (mediation == null) {
            mediation.getInstance();
        }

        if (mediation.getIsMultiMediationEnabled()) {
            return mediation.getMultiMediationDecisionMaker().getAppOpenController().setFlagsForAppOpenAds(isITCompareEnabled, isBackFillEnabled, itCompareMultiplier);
        }

        AppOpenController aoHandler = mediation.getMediationAoHandler();
        return aoHandler.setFlagsForAppOpenAds(isITCompareEnabled, isBackFillEnabled, itCompareMultiplier);
    }

    /**
     * Asks the active interstitial controller to check and schedule the next IT call; Dart's
     * scheduleItCall action passes true.
     */
    public static void checkAndScheduleNextItCallNative(boolean checkAndScheduleCall) {
        if (mediation.getIsMultiMediationEnabled() == true) {
            mediation.getInstance().getMultiMediationDecisionMaker().getInterstitialController().checkAndScheduleNextItCall(checkAndScheduleCall);
        } else {
            mediation.getInstance().getMediationItHandler().checkAndScheduleNextItCall(checkAndScheduleCall);
        }
    }

    /**
     * The interval string goes to the active interstitial controller without parsing here.
     */
    public static void setTimeForNextInterstitialNative(String interstitialTimeInSeconds) {
        if (mediation == null) {
            mediation.getInstance();
        }
        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().getInterstitialController().setTimeForNextInterstitial(interstitialTimeInSeconds);
        } else {
            mediation.getMediationItHandler().setTimeForNextInterstitial(interstitialTimeInSeconds);
        }
    }


    /**
     * Stores non-empty screen and puzzle info before hiding; the multi-mediation hideBanner
     * receives true, while the single-mediation handler takes no argument.
     */
    public static boolean hideBannerNative(String screenName, String puzzleInfo) {
        if (mediation == null) {
            Mediation.getInstance();
        }
        if (!screenName.isEmpty()) {
            mediation.setScreen(screenName);
        }
        if (!puzzleInfo.isEmpty()) {
            mediation.setPuzzleInfo(puzzleInfo);
        }
        Log.d("WordBliss", "mediation log: adsSdk: multiMediation: banner HIDE call received");
        if (mediation.getIsMultiMediationEnabled()) {
            return mediation.getMultiMediationDecisionMaker().getBannerController().hideBanner(true);
        } else {
            return mediation.getMediationBannerHandler().hideBanner();
        }
    }

    /**
     * Opens the mediation testing popup, as Dart's showTestingPopUp action also does.
     */
    public static void showMediationTestingPopup() {
        MediationTesting.getInstance().showMediationTestingPopup();
    }

    /**
     * Only the AdsSdk hears about screen changes; the stored screen field is not updated here.
     */
    public static void onScreenChange(String screenName) {
        Mediation.getInstance().getFeatureController().getAdsSdk().onScreenChange(screenName);
    }

    /**
     * For game-triggered clears, a deferred init first receives the new puzzle number and re-runs
     * its delay check, then Dart is told with gameState as puzzleClearedType and puzzleIndex as
     * puzzleClearTime. The AdsSdk is told about every clear, triggered by the game or not.
     */
    public static void onPuzzleClearSendData(String gameState, String puzzleIndex, int puzzleNumber, boolean isTriggeredByGame) {
        if (mediation == null) {
            mediation.getInstance();
        }
        if (isTriggeredByGame) {
            if (mediation.getFeatureController().getAdsSdkInitDelay().shouldDelayAdsInit()) {
                //Ads SDK Init Delay is active
                if (!mediation.getMediationInitDone()) {
                    //mediation init is not yet done. Check if mediation init is to be done
                    mediation.getFeatureController().getAdsSdkInitDelay().setPuzzleNumber(puzzleNumber);
                    mediation.getFeatureController().getAdsSdkInitDelay().checkAdsSdkInitDelay();
                }
            }

            // Dart's message is sent whether or not the init delay is active.
            JSONObject params = mediation.getBaseParamsForDartCall("onPuzzleClear", null);
            try {
                params.put("mediationType", AdsGameSpecific.getAdMediationType());
                params.put("puzzleClearedType", gameState);
                params.put("puzzleClearTime", puzzleIndex);
            } catch (Exception ex) {
                Analytics.logException(ex);
            }

            FlutterBridge.sendDataToFlutterModule(params.toString(), false);

        }

        mediation.getFeatureController().getAdsSdk().onPuzzleClear(gameState, puzzleIndex, puzzleNumber, isTriggeredByGame);

    }

    /**
     * Overload for game-triggered clears; Dart's onPuzzleClearSendData action lands here after
     * parsing puzzleNum as an integer.
     */
    public static void onPuzzleClearSendData(String gameState, String puzzleIndex, int puzzleNumber) {
        if (mediation == null) {
            mediation.getInstance();
        }
        onPuzzleClearSendData(gameState, puzzleIndex, puzzleNumber, true);
    }


    /**
     * Reports RV-after-reward status to the game; the Dart rvAfterReward call carries no data used
     * here.
     */
    private void setRVAfterRewardParameters() {
        AdsGameSpecific.sendRvAfterRewardStatusToGame();
    }

    /**
     * Marks the mid-puzzle placement eligible on the active mid-puzzle controller.
     */
    public static void setMidPuzzleEligible() {
        if (mediation == null) {
            mediation.getInstance();
        }
        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().getMidPuzzleController().setMidPuzzleEligible();
            return;
        }
        mediation.getMediationMidPuzzleHandler().setMidPuzzleEligible();
    }


    /**
     * The cool-down time string goes unparsed to the active interstitial controller.
     */
    public static void updateUserCoolDownTimeNative(String userCoolDownTime) {
        if (mediation == null) {
            mediation.getInstance();
        }
        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().getInterstitialController().updateUserCoolDownTimeNative(userCoolDownTime);
        } else {
            mediation.getMediationItHandler().updateUserCoolDownTimeNative(userCoolDownTime);
        }
    }

    /**
     * Raw uid without the fallback lookup that getUid performs; may be null.
     */
    public String _getUid() {
        return this.uid;
    }

    /**
     * function used when ad units have been computed on dart.
     *
     * @param call
     */
    private void mediationDartUnitsComputed(MethodCall call) {
        // Dart units are accepted once: if the default path or an earlier call already marked
        // units computed, this call changes nothing, the offerwall config included.
        if (mediation.isDartUnitsComputed()) {
            return;
        }
        // The raw ad units data is persisted only when MediationUtil considers it valid; the list
        // applied below comes from the separate adUnits argument.
        if (MediationUtil.isStringValid((String) call.argument("adUnitsData"))) {
            FileManager.saveStringDataInSharedPref("prefs_mediation", "ad_units_data", (String) call.argument("adUnitsData"));
        }
        // Historic CPM data is trimmed to the DecisionMaker's history length before the new units
        // are applied; nothing is trimmed in multi-mediation.
        pruneKmpHistoricClientData();
        if (mediation.getIsMultiMediationEnabled() == false) {
            decisionMaker.updateAdUnits((String) call.argument("adUnits"));
        }
        mediation.setDartUnitsComputed(true);
        Track.trackCounter("ad_tracking", "adUnits_computed", "from_dart", "" + AdsGameSpecific.getGamePrivacyPolicyStatus(), "" + mediation.getConsentChecked(), "", "", "", "");
        // Same consent gate as the default path: privacy policy accepted or any consent decision
        // recorded, single mediation only.
        if ((AdsGameSpecific.getGamePrivacyPolicyStatus() || mediation.getConsentChecked()) && mediation.getIsMultiMediationEnabled() == false) {
            //consent is available, can initialise ad units
            decisionMaker.checkAndInitAdUnits();
        }
        // The offerwall config is applied in both mediation modes.
        Offerwall.getInstance().updateOfferwallConfig((String) call.argument("offerwallConfig"));
    }

    /**
     * function used when we have session data loaded from dart.
     *
     * @param call
     */
    private void updateSessionDataReceivedFromDart(MethodCall call) {
        // The flag is set in both modes; only single mediation receives the payload.
        mediation.setIsSessionDataReceived(true);
        if (mediation.getIsMultiMediationEnabled() == false) {
            decisionMaker.updateSessionDataReceivedFromDart(call);
        }
    }

    /**
     * function to store the memory tracking parameters sent from dart.
     *
     * @param call
     */
    private void setMemoryTrackingFeatures(@NonNull MethodCall call) {
        // Integer.parseInt throws on a missing or non-numeric rate, and the exception propagates
        // out of handleDartCall.
        mediation.setMemoryTrackingUnderSamplingRate(Integer.parseInt((String) call.argument("undersamplingRate")));
        mediation.setMemoryTrackingViewSwitch(Objects.equals(call.argument("viewSwitch"), "1"));
    }

    /**
     * Adds the banner to the Flutter view through whichever mediation mode is active.
     */
    public void addBannerToFlutterView() {
        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().addBannerToFlutterView();
        } else {
            mediation.getMediationBannerHandler().addBannerToFlutterView();
        }
    }

    /**
     * Function to apply the consent status chosen on dart to the mediation layer and pass it on to the game.
     */
    private boolean updateCurrentConsentStatusFromDart(String consentStatusFlag, String optReason) {
        // Returns false, which handleDartCall hands back to Dart, while a deferred init is
        // pending; the decision is then neither applied nor reported to the game.
        if (mediation.getMediationInitPending()) {
            return false;
        }
        Log.d("WordBliss", "mediation log: Mediation: updateCurrentConsentStatusFromDart: got call from dart to native: " + consentStatusFlag + ":" + optReason);
        // The argument names an opt-out, so the string "true" revokes consent and anything else
        // grants it; Dart-originated changes pass true to the decision maker.
        boolean isConsentOptedOut = consentStatusFlag.equals("true");
        if (mediation.getIsMultiMediationEnabled() == true) {
            if (isConsentOptedOut == true) {
                mediation.getMultiMediationDecisionMaker().revokeConsent(true);

            } else {
                mediation.getMultiMediationDecisionMaker().grantConsent(true);
            }
        } else {
            if (isConsentOptedOut == true) {
                decisionMaker.revokeConsent(true);
            } else {
                decisionMaker.grantConsent(true);
            }
        }
        // The game is told the chosen status and reason after the decision maker has acted.
        GameSpecific.updateUserChosenConsentStatusToGame(isConsentOptedOut, optReason);
        return true;
    }

    /**
     * Function to enable RV button fill for the user
     */
    private void setRVButtonFillParameters() {
        // Enables the flag read by updateAdUnitLoadStatus; nothing in this class switches it off
        // again.
        mediation.setRVButtonFillEnabledForUser(true);
    }

    /**
     * function to handle health of rvUsersPerDau feature.
     */
    private void setRVUsersPerDauParameters() {
        // Reports RV users per DAU status to the game; the call's arguments are not used.
        AdsGameSpecific.sendRvUsersPerDauStatusToGame();
    }

    /**
     * Dispatches a Dart method call by its "a" argument and returns the value sent back to Dart. A
     * missing action gives false; otherwise result starts true, so fire-and-forget actions, and
     * guarded actions whose validateData check fails, still report true. Arguments arrive as
     * strings and are converted per case. Unknown actions go to the DecisionMaker in single
     * mediation and are answered true in multi-mediation.
     */
    public boolean handleDartCall(@NonNull MethodCall call) {
        String action = call.argument("a");
        if (action == null) {
            return false;
        }
        Log.i("WordBliss", "mediation log: Mediation: handleDartCall: " + action);
        if (mediation == null) {
            Mediation.getInstance();
        }
        boolean result = true;
        switch (action) {
            case "unitsComputed":
                mediationDartUnitsComputed(call);
                break;
            case "rvButtonFill":
                setRVButtonFillParameters();
                break;
            case "initMediationSdkDefault":
                initMediationSdkDefault();
                break;
            case "grantAllConsents":
                grantConsents();
                break;
            case "isAnyRVPlacementAvailable":
                // The stored screen is reused because this action carries no screen name;
                // isUserTriggered is true only for the string "true".
                result = isAnyAdAvailableNative(3, getScreen(), Objects.equals(call.argument("isUserTriggered"), "true"));
                break;
            case "setLimitedAdTypesInitData":
                mediation.getFeatureController().getLimitedAdTypesInit().setLimitedAdTypesInitData(call);
                break;
            case "sendITGameViewRequestTracking":
                sendITGameViewRequestTrackingNative((String) call.argument("puzzleType"));
                break;
            case "hisCpm":
                getFeatureController().getHistoricDataNative().loadHistoricCpmData(call);
                break;
            case "sendMidPuzzleAdAvailableTracking":
                sendMidPuzzleAdAvailableTrackingNative((String) call.argument("puzzleType"), (String) call.argument("userInCooldown"), (String) call.argument("puzzleClearTime"));
                break;
            case "viewFailRetry":
                mediation.getFeatureController().getViewFailRetry().setViewFailRetryParameters(call);
                break;
            case "isAnyMidPuzzleAdPlacementAvailable":
                result = isAnyAdAvailableNative(5, (String) call.argument("screenName"), false);
                break;
            case "isPlacementAvailable":
                result = isAnyAdAvailableNative(2, getScreen(), false);
                break;
            case "setUid":
                // Stores the uid directly, without the pending-init check or decision maker
                // handoff that setUidNative performs.
                setUid((String) call.argument("uid"));
                break;
            case "setIsAdAppPause":
                if (MediationUtil.validateData(call, new String[]{"val", "adTypeShown"})) {
                    // Runs only when both val and adTypeShown are present; Boolean.parseBoolean
                    // gives true only for "true" in any letter case.
                    mediation.setIsAdAppPause(Boolean.parseBoolean((String) call.argument("val")), (String) call.argument("adTypeShown"));
                }
                break;
            case "showTestingPopUp":
                MediationTesting.getInstance().showMediationTestingPopup();
                break;
            case "itImpsDauImprovement":
                mediation.getFeatureController().getItImprovement().setItImprovementParameters(call);
                break;
            case "isAnyAppOpenPlacementAvailable":
                if (MediationUtil.validateData(call, new String[]{"screenName"})) {
                    result = isAnyAdAvailableNative(4, (String) call.argument("screenName"), false);
                }
                break;
            case "isAnyITPlacementAvailable":
                result = isAnyAdAvailableNative(1, getScreen(), false);
                break;
            case "showOrHideFlutterBanner":
                // Always false in multi-mediation, where the banner handler is not consulted.
                result = !getIsMultiMediationEnabled() && mediation.getMediationBannerHandler().showOrHideFlutterBanner((String) call.argument("showBanner"));
                break;
            case "bridgeSetupDone":
                // Here isFirstSession arrives as a string and counts only when it is "1";
                // updateSessionInfo receives it as a boolean.
                mediation.getFeatureController().getAdsSdk().updateUserInfo((String) call.argument("userInfoAtSessionStart"), Objects.equals(call.argument("isFirstSession"), "1"));
                mediation.getFeatureController().initBridgeDependentFeatures();
                break;
            case "setMidPuzzleEligible":
                setMidPuzzleEligible();
                break;
            case "scheduleItCall":
                checkAndScheduleNextItCallNative(true);
                break;
            case "sendMidPuzzleAdViewRequestTracking":
                sendMidPuzzleAdGameViewRequestTrackingNative((String) call.argument("placementName"), (String) call.argument("puzzleType"));
                break;
            case "sendITAvailableTracking":
                sendITAvailableTrackingNative((String) call.argument("puzzleType"), (String) call.argument("userInCooldown"), (String) call.argument("puzzleClearTime"));
                break;
            case "sessionData":
                updateSessionDataReceivedFromDart(call);
                break;
            case "configLoaded":
                mediationDartConfigLoaded();
                break;
            case "updateLastPurchaseTimestamp":
                updateLastPurchaseTimestamp((String) call.argument("amount"), (String) call.argument("isSubscriber"), (String) call.argument("isNoAdsPackageUser"));
                break;
            case "rvUsersPerDau":
                setRVUsersPerDauParameters();
                break;
            case "showMediationDebugger":
                // Multi-mediation passes 1 to its debugger; single mediation calls its own with no
                // argument.
                if (mediation.getIsMultiMediationEnabled()) {
                    mediation.getMultiMediationDecisionMaker().showMediationDebugger(1);
                    break;
                }
                decisionMaker.showMediationDebugger();
                break;
            case "computedRevenue":
                // The revenue string is passed to the game's callback only when present.
                if (MediationUtil.validateData(call, new String[]{"computedRevenue"})) {
                    mediation.gameSpecificAdmonCallback.sendRevenueJSCallback((String) call.argument("computedRevenue"));
                }
                break;
            case "showAnyMidPuzzleAdPlacementAvailable":
                result = showAnyAdAvailableNative(5, (String) call.argument("screen"), (String) call.argument("puzzleInfo"));
                break;
            case "setTimeForNextInterstitial":
                if (!getIsMultiMediationEnabled()) {
                    // Single mediation only; in multi-mediation this action does nothing and still
                    // answers true.
                    decisionMaker.getMediationItHandler().setTimeForNextInterstitial((String) call.argument("timeInSeconds"));
                }
                break;
            case "showAnyRVPlacementAvailable":
                result = showAnyAdAvailableNative(3, (String) call.argument("screen"), (String) call.argument("puzzleInfo"));
                break;
            case "rvAfterReward":
                setRVAfterRewardParameters();
                break;
            case "showAnyAppOpenPlacementAvailable":
                if (MediationUtil.validateData(call, new String[]{"screenName", "puzzleInfo"})) {
                    result = showAnyAdAvailableNative(4, (String) call.argument("screenName"), (String) call.argument("puzzleInfo"));
                }
                break;
            case "showPlacement":
                result = showAnyAdAvailableNative(2, (String) call.argument("screen"), (String) call.argument("puzzleInfo"));
                break;
            case "updateUserCoolDownTime":
                updateUserCoolDownTimeNative((String) call.argument("userCoolDownTime"));
                break;
            case "memoryTracking":
                setMemoryTrackingFeatures(call);
                break;
            case "revokeAllConsents":
                revokeConsents();
                break;
            // With ad surfacing for video enabled the data waits in this object until
            // updateAdSurfacingValues forwards it; otherwise it goes to the game at once.
            case "rvCoolDownPayers":
                if (mediation.gameSpecificAdmonCallback.getIsAdSurfacingVideoFeatureEnabled()) {
                    //Video ad surfacing feature is enabled, save data in mediation layer only.
                    mediation.setRvCoolDownPayersData((String) call.argument("rvCoolDownPayers"));
                    break;
                }
                AdsGameSpecific.setRvCoolDownPayersParams((String) call.argument("rvCoolDownPayers"));
                break;
            case "crashTracking":
                MonitorAdUnit.enableCrashTracking();
                break;
            case "onPuzzleClearSendData":
                // puzzleNum must be an integer string, or parseInt throws out of this method.
                onPuzzleClearSendData((String) call.argument("puzzleType"), (String) call.argument("puzzleClearTime"), Integer.parseInt((String) call.argument("puzzleNum")));
                break;
            case "setFlagsForAppOpenAds":
                if (MediationUtil.validateData(call, new String[]{"itCompareSwitch", "backFillSwitch", "itCompareMultiplier"})) {
                    result = setFlagsForAppOpenAds((String) call.argument("itCompareSwitch"), (String) call.argument("backFillSwitch"), (String) call.argument("itCompareMultiplier"));
                }
                break;
            case "updateMediationConsentStatus":
                result = updateCurrentConsentStatusFromDart((String) call.argument("optedOut"), (String) call.argument("optReason"));
                break;
            case "itCaching":
                if (!getIsMultiMediationEnabled()) {
                    mediation.getMediationItHandler().setItCachingV1Parameters(call);
                }
                break;
            case "rvCaching":
                if (!getIsMultiMediationEnabled()) {
                    mediation.getMediationRvHandler().setRvCachingParameters(call);
                }
                break;
            case "showAnyITPlacementAvailable":
                result = showAnyAdAvailableNative(1, (String) call.argument("screen"), (String) call.argument("puzzleInfo"));
                break;
            case "hidePlacement":
                result = hideBannerNative((String) call.argument("screen"), (String) call.argument("puzzleInfo"));
                break;
            default:
                if (!mediation.getIsMultiMediationEnabled()) {
                    result = decisionMaker.handleDartCall(call);
                }
                break;
        }
        return result;
    }

    /**
     * Deferred like initMediation: under the init delay only the attempted flag is set, which also
     * makes initMediationSdkDefault skip its fallback; otherwise the game is told the config
     * loaded and done is recorded.
     */
    public void mediationDartConfigLoaded() {
        Log.i("WordBliss", "mediation log: Mediation: mediationDartConfigLoaded");
        if (mediation.getFeatureController().getAdsSdkInitDelay().shouldDelayAdsInit()) {
            mediation.setDartConfigLoadedAttempted(true);
            return;
        }
        AdsGameSpecific.mediationDartConfigLoaded();
        mediation.setDartConfigLoadedDone(true);
    }

    /**
     * Flutter-side pause passes false as the first argument, where the native pause passes true,
     * together with the Dart side's paused state from PSUtil.
     */
    public void flutterMediationOnPause() {
        boolean isAppPausedOnDartSide = PSUtil.getAppPaused();
        mediation.getFeatureController().onAppPause(false, isAppPausedOnDartSide);
    }

    /**
     * Marks the game as shown on the Flutter activity before features resume; mediationOnResume
     * clears the mark.
     */
    public void flutterMediationOnResume() {
        mediation.setIsGameOnFlutterActivity(true);
        mediation.getFeatureController().onAppResume(false);
    }

    /**
     * Native pause handling, skipped entirely while a deferred init is pending. A pause caused by
     * the Flutter activity starting is not an app minimize: it neither blocks the app-open ad on
     * resume nor records the pause time.
     */
    public void mediationOnPause() {
        if (mediation.getMediationInitPending()) {
            return;
        }

        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().onPause();
        } else {
            decisionMaker.onPause();
        }
        CustomAdapterController.getInstance().onAppPause(mediation.getMActivity());

        boolean isFlutterActivityStartPending = FlutterViewActivity.getIsFlutterActivityStartPending();
        if (isFlutterActivityStartPending == false) {
            // The ad-pause flag separates a real minimize from an ad taking the foreground, so the
            // no-app-open-on-resume flag is set only for a real minimize.
            if (mediation.getIsAdAppPause() == false) {
                //app actually Paused
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("actual_minimize");
            }
        }

        // Game pause is set for a real minimize, or for an ad pause even while the Flutter
        // activity is starting; a Flutter start with no ad pause leaves the flag as it was.
        if ((isFlutterActivityStartPending == false) || (mediation.getIsAdAppPause())) {
            mediation.setIsGamePause(true);
        }
        MonitorAdUnit.setAnrFlagValue(false);
        // With crash tracking on, the monitor object is saved unless its session crash flag is
        // already set.
        if (MonitorAdUnit.isCrashTrackingEnabled) {
            if (!MonitorAdUnit.getMonitorAdUnitObj().getIsSessionCrashFlagEnabled()) {
                MonitorAdUnit.saveMonitorAdUnitObj();
            }
        }
        AudioAdController.getAudioAdControllerInstance().handleActivityState(mediation.getMActivity(), false);
        mediation.getFeatureController().onAppPause(true, !isFlutterActivityStartPending);
        //if the pause is not caused by a flutter activity being started then we'll update time spent
        if (isFlutterActivityStartPending == false) {
            long currTimestamp = MediationUtil.getCurrentTimestamp();
            // The pause time is saved before the counters are updated, because they compute their
            // span from this value and the last resume time.
            FileManager.saveLongDataInSharedPref("prefs_mediation", "last_app_pause_time", currTimestamp);
            updateTimeSinceLastCloseOfEligibleAds();
            AudioAdController.updateTimeSinceLastCloseOfEligibleAds();
        }
    }

    /**
     * Skipped while init is pending; otherwise clears both the Flutter-activity and game pause
     * marks before the decision maker and features resume.
     */
    public void mediationOnResume() {
        if (mediation.getMediationInitPending()) {
            return;
        }

        mediation.setIsGameOnFlutterActivity(false);
        mediation.setIsGamePause(false);

        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().onResume();
        } else {
            decisionMaker.onResume();
        }
        MonitorAdUnit.setAnrFlagValue(true);
        AudioAdController.getAudioAdControllerInstance().handleActivityState(mediation.getMActivity(), true);
        mediation.getFeatureController().onAppResume(true);

        long lastAppResumeTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_resume_time");
        long lastAppPauseTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_pause_time");
        // Resume time advances only when a pause was recorded after the previous resume, keeping
        // the start of the current foreground span. Example: resume 1000, pause 5000, then a
        // resume at 9000 writes 9000; a second resume finds pause 5000 below 9000 and writes
        // nothing.
        if (lastAppPauseTime > lastAppResumeTime) {
            long currTimestamp = MediationUtil.getCurrentTimestamp();
            FileManager.saveLongDataInSharedPref("prefs_mediation", "last_app_resume_time", currTimestamp);
        }
    }

    /**
     * May return null for multi-mediation users or before getIsMultiMediationEnabled has run.
     */
    public DecisionMaker getDecisionMaker() {
        return decisionMaker;
    }

    /**
     * This and the handler and ad model getters below read from the DecisionMaker, so they assume
     * single mediation.
     */
    public InterstitialController getMediationItHandler() {
        return decisionMaker.getMediationItHandler();
    }

    public RewardedController getMediationRvHandler() {
        return decisionMaker.getMediationRvHandler();
    }

    public AppOpenController getMediationAoHandler() {
        return decisionMaker.getMediationAoHandler();
    }

    public MidPuzzleController getMediationMidPuzzleHandler() {
        return decisionMaker.getMediationMidPuzzleHandler();
    }

    public MediationStaHandler getMediationStaHandler() {
        return decisionMaker.getMediationStaHandler();
    }

    public BannerController getMediationBannerHandler() {
        return decisionMaker.getMediationBannerHandler();
    }

    /**
     * Multi-mediation always reports false here.
     */
    public boolean getShouldShowFlutterBanner() {
        if (getIsMultiMediationEnabled()) {
            return false;
        } else {
            return mediation.getMediationBannerHandler().getShouldShowFlutterBanner();
        }
    }

    public InterstitialAdModel getInterstitialAdModel() {
        return decisionMaker.getInterstitialAdModel();
    }

    public RewardedAdModel getRewardedAdModel() {
        return decisionMaker.getRewardedAdModel();
    }

    /**
     * Unlike the other ad model getters, app-open models come from the multi-mediation decision
     * maker when it is active.
     */
    public AppOpenAdModel getAppOpenAdModel() {
        MultiMediationDecisionMaker multiMediationDecisionMaker = null;
        if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker = mediation.getMultiMediationDecisionMaker();
            return multiMediationDecisionMaker.getAppOpenAdModel();
        } else {
            return decisionMaker.getAppOpenAdModel();
        }
    }

    public BannerAdModel getBannerAdModel() {
        return decisionMaker.getBannerAdModel();
    }

    /**
     * Unified tracking lives on the AdsSdk owned by the feature controller.
     */
    public UnifiedTracking getUnifiedTracking() {
        return mediation.featureController.getAdsSdk().getUnifiedTracking();
    }

    /**
     * Created on first use, so any entry point can reach features without an explicit setup call.
     */
    public FeatureController getFeatureController() {
        if (featureController == null) {
            featureController = new FeatureController();
        }
        return featureController;
    }

    /**
     * Every Dart message built here carries route mediation, the action and a tablet flag; an ad
     * unit, when given, is added as a nested object built from its JSON form. A failure is logged
     * and the params built so far are returned.
     */
    public JSONObject getBaseParamsForDartCall(String action, AdUnit adUnit) {
        JSONObject params = new JSONObject();
        try {
            params.put("route", "mediation");
            params.put("action", action);
            params.put("isTablet", PSUtil.isTablet());

            if (adUnit != null) {
                //adUnit to be sent
                JSONObject adUnitObj = new JSONObject(adUnit.getJSONObject());
                params.put("adUnit", adUnitObj);
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        return params;
    }

    public boolean getIsGamePause() {
        return isGamePause;
    }

    public boolean getIsSessionDataReceived() {
        return isSessionDataReceived;
    }

    public boolean getIsAdAppPause() {
        return isAdAppPause;
    }

    public boolean getIsCMPUser() {
        return isCMPUser;
    }

    /**
     * Returns "" while a deferred init is pending. A null stored uid is filled from the User sync
     * id; if that lookup throws, "" is returned and the stored uid is left as it was. A non-null
     * stored uid, even an empty one, is returned as is.
     */
    public String getUid() {
        if (mediation.getMediationInitPending()) {
            return "";
        }
        String mediationUid = mediation._getUid();

        if (mediationUid == null) {
            try {
                // User's context is set from the native game activity only when none is set yet.
                if (!User.isContextSet()) {
                    User.setContext(mediation.getMActivity());
                }

                User user = User.get();
                mediation.setUid(user.getSyncId());
                return mediation._getUid();
            } catch (Exception ex) {
                Log.e("WordBliss", "mediation log: sync id: exception fetching from native " + ex.getMessage());
            }

            return "";
        }

        return mediationUid;
    }

    public Activity getMActivity() {
        return mActivity;
    }

    public void setMActivity(Activity activity) {
        mActivity = activity;
    }

    public void setMFlutterActivity(Activity activity) {
        mFlutterActivity = activity;
    }

    /**
     * Both setters write through the singleton field rather than this.
     */
    public void setActivity(Activity activity) {
        mediation.setMActivity(activity);
    }

    public void setFlutterActivity(Activity activity) {
        mediation.setMFlutterActivity(activity);
    }

    public boolean isGameOnFlutterActivity() {
        return isGameOnFlutterActivity;
    }

    public void setIsGameOnFlutterActivity(boolean isGameOnFlutterActivity) {
        this.isGameOnFlutterActivity = isGameOnFlutterActivity;
    }

    protected void setScreen(String screenName) {
        this.screen = screenName;
    }

    protected void setPuzzleInfo(String puzzleInfo) {
        this.puzzleInfo = puzzleInfo;
    }

    public String getScreen() {
        return screen;
    }

    public String getPuzzleInfo() {
        return puzzleInfo;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Also tells the ad unit monitor which ad type is on screen.
     */
    public void setIsAdAppPause(boolean isAdAppPause, String adTypeShown) {
        this.isAdAppPause = isAdAppPause;
        MonitorAdUnit.getMonitorAdUnitObj().setAdTypeDisplayed(adTypeShown);
    }

    public void setIsGamePause(boolean isGamePause) {
        this.isGamePause = isGamePause;
    }

    public void setIsSessionDataReceived(Boolean isSessionDataReceived) {
        this.isSessionDataReceived = isSessionDataReceived;
    }

    public void setIsCMPUser(boolean isCMPUser) {
        this.isCMPUser = isCMPUser;
    }

    public boolean getFirstSessionOfDay() {
        return isFirstSessionOfDay;
    }

    public void setFirstSessionOfDay(boolean firstSessionOfDay) {
        isFirstSessionOfDay = firstSessionOfDay;
    }

    public boolean isDartUnitsComputed() {
        return dartUnitsComputed;
    }

    public void setDartUnitsComputed(Boolean dartUnitsComputed) {
        this.dartUnitsComputed = dartUnitsComputed;
    }

    public void setDartConfigLoadedAttempted(boolean dartConfigLoadedAttempted) {
        isDartConfigLoadedAttempted = dartConfigLoadedAttempted;
    }

    public boolean getDartConfigLoadedAttempted() {
        return isDartConfigLoadedAttempted;
    }

    public void setDartConfigLoadedDone(boolean dartConfigLoadedDone) {
        isDartConfigLoadedDone = dartConfigLoadedDone;
    }

    /**
     * False when no deferral happened, so callers only wait on a load that was actually deferred.
     */
    public boolean getDartConfigLoadedPending() {
        return isDartConfigLoadedAttempted && !isDartConfigLoadedDone;
    }

    public void setMediationInitAttempted(boolean isMediationInitAttempted) {
        this.isMediationInitAttempted = isMediationInitAttempted;
    }

    public void setMediationInitDone(boolean isMediationInitDone) {
        this.isMediationInitDone = isMediationInitDone;
    }

    public boolean getMediationInitAttempted() {
        return isMediationInitAttempted;
    }

    public long getMediationInitAttemptTimestamp() {
        return mediationInitAttemptTimeStamp;
    }

    /**
     * Stamps the current time; called only on the deferred init path.
     */
    public void setMediationInitAttemptTimestamp() {
        this.mediationInitAttemptTimeStamp = MediationUtil.getCurrentTimestamp();
    }

    public boolean getMediationInitDone() {
        return isMediationInitDone;
    }

    /**
     * True only after initMediation was deferred and before init done is set; with neither flag
     * set it is false, so lifecycle calls run normally before any init attempt.
     */
    public boolean getMediationInitPending() {
        return isMediationInitAttempted && !isMediationInitDone;
    }

    public boolean getConsentStatusFlag() {
        return consentStatusFlag;
    }

    public void setConsentStatusFlag(boolean consentStatusFlag) {
        this.consentStatusFlag = consentStatusFlag;
    }

    public boolean getConsentChecked() {
        return isConsentChecked;
    }

    public void setConsentChecked(boolean consentChecked) {
        this.isConsentChecked = consentChecked;
    }

    public int getMemoryTrackingUnderSamplingRate() {
        return memoryTrackingUnderSamplingRate;
    }

    public void setMemoryTrackingUnderSamplingRate(int underSamplingRate) {
        memoryTrackingUnderSamplingRate = underSamplingRate;
    }

    public boolean getMemoryTrackingViewSwitch() {
        return memoryTrackingViewSwitch;
    }

    public void setMemoryTrackingViewSwitch(boolean memoryTrackingViewSwitch) {
        this.memoryTrackingViewSwitch = memoryTrackingViewSwitch;
    }

    /**
     * Set this before the first getIsMultiMediationEnabled call, since that check runs once and
     * treats a missing callback as not eligible.
     */
    public void setGameSpecificCallbacks(GameSpecificAdmonCallback gameSpecificAdmonCallback) {
        mediation.gameSpecificAdmonCallback = gameSpecificAdmonCallback;
    }

    /**
     * Forwarded to the active decision maker unless init is pending or no game callbacks are set.
     */
    public void mediationOnStart() {
        if (mediation.getMediationInitPending()) {
            return;
        }
        if (mediation.gameSpecificAdmonCallback == null) {
            return;
        }
        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().onStart();
        } else {
            decisionMaker.onStart();
        }
    }

    /**
     * Before forwarding, sends crash bounce tracking and refreshes the monitored ad unit.
     */
    public void mediationOnRestart() {
        if (mediation.getMediationInitPending() == true) {
            return;
        }

        MonitorAdUnit.getMonitorAdUnitObj().sendCrashBounceTracking(false);
        MonitorAdUnit.getMonitorAdUnitObj().updateAdUnitOnMediationResume();

        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().onRestart();
        } else {
            decisionMaker.onRestart();
        }
    }

    public void mediationOnCreate() {
        if (mediation.getMediationInitPending() == true) {
            return;
        }

        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().onCreate();
        } else {
            decisionMaker.onCreate();
        }
    }

    public void mediationOnStop() {
        if (mediation.getMediationInitPending()) {
            return;
        }

        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().onStop();
        } else {
            decisionMaker.onStop();
        }
    }

    public void mediationOnDestroy() {
        if (mediation.getMediationInitPending()) {
            return;
        }
        if (mediation.gameSpecificAdmonCallback == null) {
            return;
        }
        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().onDestroy();
        } else {
            decisionMaker.onDestroy();
        }
    }

    public void mediationOnBackPressed() {
        if (mediation.getMediationInitPending() == true) {
            return;
        }

        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().onBackPressed();
        } else {
            decisionMaker.onBackPressed();
        }
    }

    /**
     * Low memory warnings are forwarded even while init is pending.
     */
    public void lowMemory() {
        Log.d("WordBliss", "mediation log: Mediation: lowMemory: onLowMemory - system call");
        if (mediation.getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().handleOnLowMemoryWarning();
        } else {
            decisionMaker.handleOnLowMemoryWarning();
        }
    }

    /**
     * Function to ask the game to show the ad break screen
     *
     * @param startTime
     * @param rvCount
     * @param gamePlacementName
     */
    public void showAdBreakScreen(long startTime, int rvCount, String gamePlacementName) {
        // Packs start time, RV count and game placement name under the short keys scd, rv and gpn
        // and asks the game's mediationGameSpecificObj to show the break screen.
        JSONObject adBreakParams = new JSONObject();
        try {
            adBreakParams.put("scd", startTime);
            adBreakParams.put("rv", rvCount);
            adBreakParams.put("gpn", gamePlacementName);
            mediation.gameSpecificAdmonCallback.makeGameCall("mediationGameSpecificObj", "showAdBreakScreen", adBreakParams.toString());
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
    }

    /**
     * function to show or hide the banner on the flutter screen
     *
     * @param showBanner
     */
    public void showOrHideFlutterScreenBanner(boolean showBanner) {
        if (getIsMultiMediationEnabled()) {
            mediation.getMultiMediationDecisionMaker().showOrHideFlutterBanner(showBanner);
        } else {
            mediation.getMediationBannerHandler().showOrHideFlutterBanner(showBanner);
        }
    }


    /**
     * Reports a load result to the game and marks it as an RV button-fill load only when the ad
     * unit is present, the load succeeded and button fill is enabled for the user. Any one of the
     * tests below is enough to set the mark.
     */
    public void updateAdUnitLoadStatus(boolean status, AdUnit adUnit) {
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "placement_load_status", "" + status, "ad_unit_null", "", "", "", "");
        }

        boolean isRVButtonFillAdUnitLoad = false;
        if ((adUnit != null) && (status == true) && (mediation.isRVButtonFillEnabledForUser() == true)) {
            // The mode check comes first so the Rv handler, which lives on the DecisionMaker, is
            // never read in multi-mediation. The prefix match ignores case, so a unit named
            // Interstitial_Main counts when RV caching is on.
            boolean isAdUnitInterstitialCached = ((mediation.getIsMultiMediationEnabled() == false) && (mediation.getMediationRvHandler().isRvCachingEnabledForUser()) && adUnit.getName().toLowerCase(Locale.US).startsWith("INTERSTITIAL".toLowerCase(Locale.US)));
            isRVButtonFillAdUnitLoad = adUnit.getName().equals("RV_BACKFILL") || isAdUnitInterstitialCached;

            // In multi-mediation, any RV availability at the stored screen marks the load as
            // button fill.
            if ((mediation.getIsMultiMediationEnabled() == true) && (Mediation.isAnyAdAvailableNative(3, mediation.getScreen(), false) == true)) {
                isRVButtonFillAdUnitLoad = true;
            }

            if (isRVButtonFillAdUnitLoad == false) {
                // A unit whose mediation ad type is 3 counts when none of the earlier tests did.
                if (adUnit.getMediationAdType() == 3) {
                    isRVButtonFillAdUnitLoad = true;
                }
            }
        }

        // The game receives the status even for a null ad unit, with the button-fill mark false in
        // that case.
        AdsGameSpecific.updatePlacementLoadStatus(status, adUnit, isRVButtonFillAdUnitLoad);
    }

    public void updateForAdViewFail(int errorCode) {
        AdsGameSpecific.afterViewFail(errorCode);
    }

    public void updateForAdView(AdUnit adUnit) {
        AdsGameSpecific.afterView(adUnit);
    }

    /**
     * A banner click (psAdType 2) records the ad unit and sets ad-app pause, so the pause that
     * follows is handled as an ad pause rather than a minimize.
     */
    public void updateForAdClick(@NonNull AdUnit adUnit) {
        if (adUnit.getPsAdType() == 2) {
            MonitorAdUnit.getMonitorAdUnitObj().setLastAdUnitUsed(adUnit);
            mediation.setIsAdAppPause(true, "BANNER");
        }
        AdsGameSpecific.afterClick(adUnit);
    }

    /**
     * Tells the game first, then sends Dart an updateConsentStatus message whose status is the
     * text true or false; it is built by hand, so unlike getBaseParamsForDartCall it has no
     * isTablet key.
     */
    public void updateFlutterConsentStatus(boolean consentStatus) {
        //update game layer
        GameSpecific.updateCurrentConsentStatusToGame(consentStatus);

        //update flutter layer
        JSONObject params = new JSONObject();
        try {
            params.put("route", "mediation");
            params.put("action", "updateConsentStatus");
            params.put("status", "" + consentStatus);
        } catch (Exception ex) {
            Analytics.logException(ex);
        }

        FlutterBridge.sendDataToFlutterModule(params.toString(), false);
    }

    /**
     * Re-applies the game's current privacy policy status: true grants consent, false revokes it.
     */
    public void updateConsentStatus() {
        boolean updatedConsentStatus = AdsGameSpecific.getGamePrivacyPolicyStatus();
        Log.d("WordBliss", "mediation log: Mediation: updateConsentStatus: going to call grant/revoke consent: " + updatedConsentStatus);
        if (updatedConsentStatus) {
            grantConsents();
        } else {
            revokeConsents();
        }
    }


    /**
     * true selects the Flutter activity and false the native one; either may be null if never set.
     */
    public Activity getMActivity(boolean isFlutterActivity) {
        Activity mActivity;
        if (isFlutterActivity) {
            mActivity = this.mFlutterActivity;
        } else {
            mActivity = this.mActivity;
        }
        return mActivity;
    }


    public boolean isRVButtonFillEnabledForUser() {
        return rvButtonFillEnabledForUser;
    }

    public void setRVButtonFillEnabledForUser(Boolean rvButtonFillEnabledForUser) {
        this.rvButtonFillEnabledForUser = rvButtonFillEnabledForUser;
    }

    /**
     * After the first call the cached mode is returned; setMultiMediationStatus can overwrite it
     * later, but does not create or drop a DecisionMaker.
     */
    public boolean getIsMultiMediationEnabled() {

        /*
        Function to check if the multi-mediation is enabled for the user.
        The eligibility is evaluated only once; when the user is not eligible, the decision maker for single mediation is created.
         */

        if (this.isMultiMedEligibilityChecked == false) {
            // The AdsSdk is initialised before the historic client's session count is read below,
            // and again after the eligibility check.
            mediation.getInstance().getFeatureController().getAdsSdk().initialize();
            // A callback still null here makes the user ineligible for the rest of the session,
            // since the checked flag is set either way.
            if (mediation.gameSpecificAdmonCallback != null && mediation.gameSpecificAdmonCallback.getIsMultiMediationEnabled()) {
                int currDaySessionCount = mediation.getFeatureController().getAdsSdk().getHistoricClient().getUserCurrDaySessionCount();
                // Available memory and today's session count are tracked whenever the game enables
                // the feature, before eligibility is known.
                Track.trackCounter("ad_tracking_debug", "session_start_memory", String.valueOf(DeviceInfo.getAvailableMemory(Mediation.getInstance().getMActivity())), String.valueOf(currDaySessionCount), "", "", "", "", "");
                if (MultiMediationEligibility.Companion.getInstance().checkIsMultiMediationEnabled()) {
                    this.isMultiMediationEnabled = true;
                    Log.d("WordBliss", "mediation log: adsSdk: Multi Mediation Enabled for user.");
                }
            }
            mediation.getInstance().getFeatureController().getAdsSdk().initialize();

            this.isMultiMedEligibilityChecked = true;

            //create decision maker for max mediation if user is not eligible for multi mediation
            if (this.isMultiMediationEnabled == false) {
                //take the lock to prevent createing multiple instances of decision maker
                synchronized (lock) {
                    if (decisionMaker == null) {
                        decisionMaker = new DecisionMaker();
                        Log.d("WordBliss", "mediation log: adsSdk: Multi Mediation Disabled for user.");
                    }
                }
            }
        }

        return this.isMultiMediationEnabled;
    }

    public MultiMediationDecisionMaker getMultiMediationDecisionMaker() {
        return MultiMediationDecisionMaker.Companion.getInstance();
    }

    /**
     * Returns the CPM as a string: the multi-mediation RV controller's max placement CPM through
     * String.valueOf, or the Rv handler's own string.
     */
    public static String getAnyRVAdUnitAvailableCpm() {
        if (mediation == null) {
            mediation.getInstance();
        }

        if (mediation.getIsMultiMediationEnabled()) {
            return String.valueOf(mediation.getMultiMediationDecisionMaker().getRewardedController().getMaxRvPlacementCpm());
        }

        return mediation.getMediationRvHandler().getAnyAdUnitAvailableCpm();
    }

    /**
     * Overrides the cached mode without touching the eligibility flag.
     */
    public void setMultiMediationStatus(boolean status) {
        isMultiMediationEnabled = status;
    }

    public void setRvCoolDownPayersData(String rvCoolDownPayersData) {
        this.rvCoolDownPayersData = rvCoolDownPayersData;
    }

    public String getRvCoolDownPayersData() {
        return this.rvCoolDownPayersData;
    }

    /**
     * Sends the surfacing flags to the game's mediationObj first, then any RV cool-down payer data
     * saved by Dart's rvCoolDownPayers action; an empty string means nothing was saved.
     */
    public void updateAdSurfacingValues(String adSurfacingFlagsParamsData) {
        GameSpecificAdmonCallback gameSpecificAdmonCallback = mediation.gameSpecificAdmonCallback;
        gameSpecificAdmonCallback.makeGameCall("mediationObj", "updateAdSurfacingValues", adSurfacingFlagsParamsData);
        if (mediation.getRvCoolDownPayersData().isEmpty() == false) {
            //pass the stored rv cooldown payers data on to the game
            AdsGameSpecific.setRvCoolDownPayersParams(mediation.getRvCoolDownPayersData());
        }
    }

    /**
     * Types 1, 3, 4, 5 and 7 read from the DecisionMaker's handlers and 6 from the audio ad
     * controller; 2 and unknown types give 0.
     */
    public long getTimeSinceLastClose(int placementType) {
        long timeSinceLastClose = 0;
        switch (placementType) {
            case 1: {
                timeSinceLastClose = mediation.getMediationItHandler().getTimeSinceLastIT();
                break;
            }
            case 3: {
                timeSinceLastClose = mediation.getMediationRvHandler().getTimeSinceLastRv();
                break;
            }
            case 4: {
                timeSinceLastClose = mediation.getMediationAoHandler().getTimeSinceLastAo();
                break;
            }
            case 5: {
                timeSinceLastClose = mediation.getMediationMidPuzzleHandler().getTimeSinceLastMp();
                break;
            }

            case 6: {
                timeSinceLastClose = AudioAdController.getAudioAdControllerInstance().getTimeSinceLastAudio();
                break;
            }

            case 7: {
                timeSinceLastClose = mediation.getMediationStaHandler().getTimeSinceLastSta();
                break;
            }
        }
        return timeSinceLastClose;
    }

    /**
     * Trims stored historic INTERSTITIAL and REWARDED data to the DecisionMaker's historic
     * full-screen CPM length; in multi-mediation nothing is trimmed.
     */
    public void pruneKmpHistoricClientData() {
        if (mediation.getIsMultiMediationEnabled() == false) {
            int historyLimit = decisionMaker.getHistoricFullScreenAdsCpmLength();
            mediation.getFeatureController().getHistoricDataNative().pruneKmpHistoricAdTypeData("INTERSTITIAL", historyLimit);
            mediation.getFeatureController().getHistoricDataNative().pruneKmpHistoricAdTypeData("REWARDED", historyLimit);
        }
    }
}
