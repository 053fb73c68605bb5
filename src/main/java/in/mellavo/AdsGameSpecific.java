/*
 * Bridges the ad mediation library and the game. It implements GameSpecificAdmonCallback and
 * offers static hooks that forward ad events to the game's script layer through
 * Util.sendJSCallBack, naming the target as "object.function" and passing an empty or JSON string
 * payload. Features are switched by compile-time boolean constants. A load...Runtime method
 * returns "" when its switch is off; otherwise it reads raw strings from PSRuntime, sometimes
 * choosing one by an Experiment variant. Game, user and attribution facts come from Game, User and
 * PSUtil, and most readers catch exceptions, log them through Analytics and fall back to a
 * default.
 */
package in.mellavo;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.audio.model.EvtaVioUiConfig;
import in.mellavo.admon.src.controller.GameSpecificAdmonCallback;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSRuntime;
import in.mellavo.common.PSUtil;

import org.json.JSONObject;

public class AdsGameSpecific implements GameSpecificAdmonCallback {
	/**
	 * Both this initializer and setAdMediationType assign AD_MEDIATION_MAX. Because the field is
	 * public and non-final, any class can reassign the value that getAdMediationType returns.
	 */
	public static String mediationType = MediationConstants.AD_MEDIATION_MAX;
	/**
	 * Experiment names passed to Experiment.getChosenVariant. The chosen variant comes back as a
	 * string that callers turn into a number with Integer.parseInt.
	 */
	public static final String EXP_ADMON_RV_CACHING = "admon_w2e_caching_max";
	public static final String EXP_ADMON_IT_CACHING = "admon_IT_caching";
	public static final String ADMON_LATENCY_API = "admon_latency_api";
	public static final String EXP_ADMON_MEMORY_TRACKING = "admon_memory_tracking";
	public static final String EXP_ADMON_SOUND_TRACKING = "admon_sound_tracking";
	public static final String EXP_ADMON_CUSTOM_ADUNIT_INIT = "admon_custom_ad_init";
	public static final String EXP_ADMON_BANNER_LOAD_IMPROVEMENT = "admon_banner_load_imp";
	
	/**
	 * Compile-time switches read by the getters and load...Runtime methods below. They are static
	 * final constants, so changing one only takes effect in a new build.
	 */
	private static final boolean isItCachingEnabled = true;
	private static final boolean isRvCachingEnabled = true;
	private static final boolean isHistoricalClientDataFeatureEnabled = true;
	private static final boolean isEarlyCohortFeatureEnabled = true;
	private static final boolean isMaxSingleAdTypeExperimentEnabled = false;
	private static final boolean isDTBuildFeatureEnabled = true;
	private static final boolean isPriceCeilingBannerFeatureEnabled = true;
	private static final boolean isPriceCeilingInterstitialEnabled = false;
	private static final boolean isPriceFloorRewardedVideoFeatureEnabled = false;
	private static final boolean isRVButtonFillFeatureEnabled = false;
	private static final boolean rvUsersPerDauFeatureEnabled = false; 
	private static final boolean rvAfterRewardFeatureEnabled = false;
	private static final boolean isViewFailRetryFeatureEnabled = false;
	private static final boolean isItImpsDauImprovementFeatureEnabled = false;
	private static final boolean isRVCoolDownPayersEnabled = false;
	private static final boolean isLimitedAdTypesInitEnabled = true;
	private static final boolean isCustomAdapterEnabled = true;
	private static final boolean isMemoryTrackingFeatureEnabled = true;
	private static final boolean isMintegralRoasIntegrationEnabled = false;
	private static final boolean isAudioAdsMediationEnabled = true;
	private static final boolean isMultiMediationEnabled = true;
	private static final boolean isPostBidAdsEnabled = true;
	private static final boolean isEligibleForAdsInitDelay = false;
	private static final boolean isMultipleBannerCachingFeatureEnabled = true;
	private static final boolean isMultipleInterstitialCachingFeatureEnabled = false;
	
	/**
	 * Audio-ad hooks. Each only notifies audioAdsObj in the script layer, with an empty payload.
	 */
	public static void afterAudioAdClose() {
		Util.sendJSCallBack("audioAdsObj.handleAfterAudioAdClose", "");
	}
	
	public static void afterAudioAdView() {
		Util.sendJSCallBack("audioAdsObj.handleAfterAudioAdView", "");
	}

	/**
	 * Serializes the unit with getJSONObject so the script's afterImpression handler receives its
	 * fields as JSON. au must be non-null, or the call throws NullPointerException before anything
	 * is sent.
	 */
	public static void afterImpression(AdUnit au) {
		String arg = au.getJSONObject().toString();
		
		Util.sendJSCallBack("mediationObj.afterImpression", arg);
	}

	public static void afterView(AdUnit au) {
		Util.sendJSCallBack("mediationObj.afterView", au.getJSONObject().toString());
	}
	
	/**
	 * Packs the revenue event fields into one JSON object and hands it to adjustRevenueObj in the
	 * script layer, which does the revenue calculation. If a put fails, the exception is logged
	 * and the partly filled object is still sent, so the script must tolerate missing keys.
	 */
	public static void calculateAndStoreAdRevenueOnClientForMax(String networkPlacement, String placement, String adUnitIdentifier, String adFormat, String revenueDetails, String creativeIdentifier, String mediationSource) {
		JSONObject jsonObj = new JSONObject();
		
		try {
			jsonObj.put("networkPlacement", networkPlacement);
			jsonObj.put("placement", placement);
			jsonObj.put("adUnitId", adUnitIdentifier);
			jsonObj.put("adGroupName", adFormat);
			jsonObj.put("revenueDetails", revenueDetails);
			jsonObj.put("adFormat", creativeIdentifier);
			jsonObj.put("mediationSource", mediationSource);
		} catch (Exception e) {
			Analytics.logException(e);
		}
		
		Util.sendJSCallBack("adjustRevenueObj.calculateAndUpdateAdRevenueFromImpressionMax", jsonObj.toString());
	}
	
	/**
	 * Runtime.gc only requests a collection and the JVM may ignore it, so callers cannot count on
	 * memory being freed before the ad load.
	 */
	public static void cleanGarbageBeforeAdLoad() {
		Runtime r = Runtime.getRuntime();
		r.gc();
	}

	public static void grantVideoReward() {
		Util.sendJSCallBack("adsObj.grantVideoReward", "");
	}
	
	public static String getAdMediationType() {
		return mediationType;
	}

	public static void setAdMediationType() {
		mediationType = MediationConstants.AD_MEDIATION_MAX;
		Log.d("WordBliss", "mediation log: max: setting mediation type to " + mediationType);
	}

	/**
	 * Variant 1 enables the feature and every other number disables it. The variant goes into
	 * Integer.parseInt with no catch, so a null or non-numeric variant throws
	 * NumberFormatException to the caller, unlike the runtime loaders below, which catch and log
	 * it.
	 */
	public static boolean getAdmonBannerLatencyImprovementEnabled() {
		boolean response = false;
		
		String adMonRuntimeExperimentVariant = Experiment.getChosenVariant(EXP_ADMON_BANNER_LOAD_IMPROVEMENT);
		int adMonRuntimeExperimentVariantNumber = Integer.parseInt(adMonRuntimeExperimentVariant);
		
		if(adMonRuntimeExperimentVariantNumber == 1) {
			response = true;
		}
		
		return response;
	}
	
	/**
	 * Same variant-1 rule as getAdmonBannerLatencyImprovementEnabled, applied to the
	 * ADMON_LATENCY_API experiment.
	 */
	public static boolean getAdmonLatencyTrackingEnabled() {
		boolean response = false;
		
		String adMonRuntimeExperimentVariant = Experiment.getChosenVariant(ADMON_LATENCY_API);
		int adMonRuntimeExperimentVariantNumber = Integer.parseInt(adMonRuntimeExperimentVariant);
		
		if(adMonRuntimeExperimentVariantNumber == 1) {
			response = true;
		}
		
		return response;
	}
	
	/**
	 * Same variant-1 rule, applied to the EXP_ADMON_SOUND_TRACKING experiment.
	 */
	public static boolean getAdmonSoundTrackingEnabled() {
		boolean response = false;
		
		String adMonRuntimeExperimentVariant = Experiment.getChosenVariant(EXP_ADMON_SOUND_TRACKING);
		int adMonRuntimeExperimentVariantNumber = Integer.parseInt(adMonRuntimeExperimentVariant);
		
		if(adMonRuntimeExperimentVariantNumber == 1) {
			response = true;
		}
		
		return response;
	}
	
	public static String getApplicationId() {
		return "in.WordSearch.WordBliss";
	}
	
	/**
	 * Builds a new EvtaVioUiConfig on each call from the app's R class: the audio-ad banner layout
	 * plus the skip, timer-rectangle and ad-rectangle view ids.
	 */
	public static EvtaVioUiConfig getEvtaVioUiConfig(int exoPlayerBgColor) {
		EvtaVioUiConfig evtaVioUiConfig = new EvtaVioUiConfig();
		
		evtaVioUiConfig.setEvtaVioBannerUi(in.WordSearch.WordBliss.R.layout.evtavio_banner_ui);
		evtaVioUiConfig.setAdSkip(in.WordSearch.WordBliss.R.id.ad_skip);
		evtaVioUiConfig.setAdTimerRectangle(in.WordSearch.WordBliss.R.id.ad_timer_rectangle);
		evtaVioUiConfig.setAdRectangle(in.WordSearch.WordBliss.R.id.ad_rectangle);
		
		return evtaVioUiConfig;
	}

	/**
	 * The Kotlin layer's skippable audio ad reads the same UI ids from EvtaVioGamePosition.
	 */
	@Override
	public void setEvtaVioGamePosition(int position) {
		// Copies every id from a freshly built config into the shared INSTANCE. The singleton
		// keeps these ids until the next call replaces them.
		EvtaVioUiConfig config = getEvtaVioUiConfig(position);
		in.mellavo.admon.audio.evtaVioAds.EvtaVioGamePosition.INSTANCE.setEvtaVioBannerUi(config.getEvtaVioBannerUi());
		in.mellavo.admon.audio.evtaVioAds.EvtaVioGamePosition.INSTANCE.setAdSkip(config.getAdSkip());
		in.mellavo.admon.audio.evtaVioAds.EvtaVioGamePosition.INSTANCE.setAdTimerRectangle(config.getAdTimerRectangle());
		in.mellavo.admon.audio.evtaVioAds.EvtaVioGamePosition.INSTANCE.setAdRectangle(config.getAdRectangle());
	}
	
	/**
	 * If GameSpecific.getActivity() returns null, this throws NullPointerException instead of
	 * returning null.
	 */
	public static FrameLayout getFrameLayout() {
		
		return GameSpecific.getActivity().getmFrameLayout();
	}	
	
	/**
	 * Any exception while reading the game object is swallowed without logging, and the status
	 * then stays false.
	 */
	public static boolean getGamePrivacyPolicyStatus() {
		boolean response = false;
		
		try {
			response = Game.getGameObj(false).getPrivacyPolicyStatus();
		} catch (Exception e) {
		}
		
		return response;
	}
	
	public static String getUserSyncId() {
		return "";
	}
	
	public static boolean getIsAudioAdsMediationEnabled() {
		return isAudioAdsMediationEnabled;
	}
	
	public static boolean getIsBannerAtTop() {
		final boolean BANNER_IS_AT_TOP = false;
		
		return BANNER_IS_AT_TOP;
	}
	
	public static boolean getIsCachingMultipleInterstitialFeatureEnabled() {
		return false;
	}
	
	public static boolean getIsDTBuildFeatureEnabled()  {		
		return false;
	}
	
	/**
	 * Plain getters that expose the switches above to the mediation library.
	 */
	public static boolean getIsEarlyCohortFeatureEnabled() {
		return isEarlyCohortFeatureEnabled;
	}
	
	public static boolean getIsHistoricalClientDataFeatureEnabled() {
		return isHistoricalClientDataFeatureEnabled;
	}
	
	public static boolean getIsItCachingEnabled() {
		return isItCachingEnabled;
	}
	
	public static boolean getIsItImpsDauImprovementFeatureEnabled() {
		return isItImpsDauImprovementFeatureEnabled;
	}
	
	public static boolean getIsMaxSingleAdTypeExperimentEnabled() {
		return isMaxSingleAdTypeExperimentEnabled;
	}
	
	public static boolean getIsMintegralRoasIntegrationEnabled() {
		return isMintegralRoasIntegrationEnabled;
	}
	
	public static boolean getIsMemoryTrackingFeatureEnabled() {
		return isMemoryTrackingFeatureEnabled;
	}
	
	public static boolean getIsMultipleBannerCachingFeatureEnabled() {
		return isMultipleBannerCachingFeatureEnabled;
	}
	
	public static boolean getIsPriceCeilingBannerFeatureEnabled() {
		return isPriceCeilingBannerFeatureEnabled;
	}
	
	public static boolean getIsPriceCeilingInterstitialFeatureEnabled() {
		return isPriceCeilingInterstitialEnabled;
	}
	
	public static boolean getIsPriceFloorRewardedVideoFeatureEnabled() {
		return isPriceFloorRewardedVideoFeatureEnabled;
	}
	
	public static boolean getIsRVAfterRewardFeatureEnabled() {
		return rvAfterRewardFeatureEnabled;
	}
	
	public static boolean getIsRVCoolDownPayersEnabled() {
		return isRVCoolDownPayersEnabled;
	}
	
	public static boolean getIsRVUsersPerDauFeatureEnabled() {
		return rvUsersPerDauFeatureEnabled;
	}
	
	public static boolean getIsRvCachingEnabled() {
		return isRvCachingEnabled;
	}
	
	public static boolean getIsViewFailRetryFeatureEnabled() {
		return isViewFailRetryFeatureEnabled;
	}
	
	public static boolean getRVButtonFillFeatureEnabled() {
		return isRVButtonFillFeatureEnabled;
	}
	
	public static boolean getShouldAdjustTrackRevenue() {
		return false;
	}
	
	public static void handleMediationInitCallback() {
		
	}
	
	public static void handleActivityStateForAudio(boolean onPause) {
		
	}
	
	public static void rewardedVideoClosed(String callbackName) {
		Util.sendJSCallBack("adsObj.rewardedVideoClosed", "");
	}
	
	public static boolean shouldDisplayBannerAtBottom() { 
		return true;
	}
	
	public static Boolean shouldChangeBannerPosition() {
		return Boolean.FALSE;
	}
	
	/**
	 * Test mode is on only when the game environment equals "staging". equals is called on
	 * getGameEnv(), so a null environment or an unreadable game object lands in the catch, is
	 * logged, and leaves test mode off.
	 */
	public static boolean shouldEnableTestMode() {
		boolean enableTestMode = false;
		
		try {
			final String ENV_STAGING = "staging";

			boolean isStagingEnvironment = Game.getGameObj(false).getGameEnv().equals(ENV_STAGING);
			enableTestMode = isStagingEnvironment;
		} catch (Exception e) {
			Analytics.logException(e);
		}
		
		return enableTestMode;
	}
	
	/**
	 * Reports whether any ad is ready, together with a unit name; a null unit sends an empty name.
	 * For example, a ready unit with mediation ad type 3 sends success true and adUnitName
	 * "VIDEO_1", whatever its own name is.
	 */
	public static void updatePlacementLoadStatus(boolean anyAdReadytoShow, AdUnit au, boolean isFreqCapHit) {			
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("success", anyAdReadytoShow);
			String adUnitName = "";
			
			if(au != null) {
				// mediation ad type 3 is always reported as VIDEO_1
				if(au.getMediationAdType() == 3) {
					adUnitName = "VIDEO_1";
				} else {
					adUnitName = au.getName();
				}
			}
			
			jsonObject.put("adUnitName", adUnitName);
		} catch (Exception e) {
			Analytics.logException(e);
		}
		
		Util.sendJSCallBack("adsObj.updatePlacementLoadStatus", jsonObject.toString());		
	}
	
	@Override
	public String getCountry() {
		// Falls back to an empty string when PSUtil.getCountry throws.
		String response = "";
		
		try {
			response = PSUtil.getCountry();
		} catch(Exception e) {
			Analytics.logException(e);
		}
		
		return response;
	}
	
	@Override
	public String getEnvironment() {
		// "prod" survives only when reading the environment throws. A null returned by getGameEnv
		// is passed through unchanged.
		String response = "prod";
		
		try {
			response = Game.getGameObj(false).getGameEnv();
		} catch (Exception e) {
			Analytics.logException(e);
		}
		
		return response;		
	}
	
	@Override
	public String getTrackingId() {
		// Falls back to an empty id when the user or its tracking reference cannot be read.
		String response = "";
		
		try {
			response = in.mellavo.common.User.get().getTrackingRefId();
		} catch (Exception e) {
			Analytics.logException(e);
		}
		
		return response;		
	}
	
	@Override
	public String getUserInstallSource() {
		// "paid" is kept when no attribution string is stored, when it lacks trackerName, or when
		// it fails to parse as JSON. Otherwise the tracker name is lowercased, so a trackerName of
		// "Organic" yields "organic". The emptiness check runs outside the try, so it expects a
		// non-null string.
		String response = "paid";
		String adjustUserAttributionData = PSUtil.getAdjustUserAttribution();
		boolean isAdjustUserAttributionDataInstalled = !adjustUserAttributionData.isEmpty();
		
		if(!isAdjustUserAttributionDataInstalled) {
			return response;
		}
		
		try {
			JSONObject jsonObj = new JSONObject(adjustUserAttributionData);
			
			boolean hasTrackerName = jsonObj.has("trackerName");
			
			if(hasTrackerName) {
				response = jsonObj.get("trackerName").toString().toLowerCase();
			}
		} catch (Exception e) {
			Log.d("WordBliss", "mediation log: getUserInstallSource: Exception: " + e);
		}
		
		return response;
	}

	/**
	 * Picks between two runtime strings by the EXP_ADMON_IT_CACHING variant: variant 1 returns the
	 * first key's value and variant 2 the second's. Any other variant, or a null value for the
	 * chosen key, returns "". Both keys are read before the variant is known. A non-numeric
	 * variant is caught here, logged, and yields "".
	 */
	public static String loadItCachingRuntime() {
		String response = "";
		
		if(!getIsItCachingEnabled()) {
			return response;
		}
		
		try {
			String IT_CACHING_CONT = "aitc_var1";
			String IT_CACHING_VAR = "aitc_var2";
			
			String adMonItCachingContRuntimeString = PSRuntime.getRawRuntimeString(IT_CACHING_CONT);
			String adMonItCachingVarRuntimeString = PSRuntime.getRawRuntimeString(IT_CACHING_VAR);
			
			String adMonItCachingRuntimeExperimentVariant = Experiment.getChosenVariant(EXP_ADMON_IT_CACHING);
			int adMonItCachingRuntimeExperimentVariantNumber = Integer.parseInt(adMonItCachingRuntimeExperimentVariant);
			
			if(adMonItCachingRuntimeExperimentVariantNumber == 1 && adMonItCachingContRuntimeString != null) {
				response = adMonItCachingContRuntimeString;
			} else if (adMonItCachingRuntimeExperimentVariantNumber == 2 && adMonItCachingVarRuntimeString != null) {
				response = adMonItCachingVarRuntimeString;
			}
		} catch (Exception e) {
			Analytics.logException(e);
		}
		
		return response;
	}

	public static String loadAdmonItImpsDauImprovementRuntime() {
		boolean isItImpsDauImprovementEnabled = getIsItImpsDauImprovementFeatureEnabled();
		
		if(!isItImpsDauImprovementEnabled) {
			return "";
		}
		return "";
	}
	
	/**
	 * Returns the raw "adm_seg_dt" runtime string. The result is "" if the switch is off, the key
	 * is missing (null), or the read throws, which is logged.
	 */
	public static String loadAdmonMaxDTBuildRuntime() {
		String response = "";
		
		if(!isDTBuildFeatureEnabled) {
			return response;
		}
		
		try {
			String admonDTRuntimeString = PSRuntime.getRawRuntimeString("adm_seg_dt");
			
			if(admonDTRuntimeString != null) {
				response = admonDTRuntimeString;
			}
 		} catch (Exception e) {
			Analytics.logException(e);
		}
		
		return response;
	}
	
	/**
	 * Same pattern as loadAdmonMaxDTBuildRuntime, for the "amec" key.
	 */
	public static String loadAdmonMaxECRuntime() {
		String response = "";
		
		if(!getIsEarlyCohortFeatureEnabled()) {
			return response;
		}
		
		try {
			String admonECRuntimeString = PSRuntime.getRawRuntimeString("amec");
			
			if(admonECRuntimeString != null) {
				response = admonECRuntimeString;
			}
 		} catch (Exception e) {
			Analytics.logException(e);
		}
		
		return response;
	}
	
	/**
	 * Combines three runtime strings into one JSON object under ampcb, ampcb_control and
	 * ampcb_var, turning each null into "" so all three keys are always present. For example, if
	 * only ampcb_max is set to X, the result has ampcb "X" and the other two empty. The whole
	 * result is "" only when the switch is off or building the JSON throws.
	 */
	public static String loadAdmonMaxPCBRuntime() {
		String response = "";
		
		if(!getIsPriceCeilingBannerFeatureEnabled()) {
			return response;
		}
		
		try {
			JSONObject responseJsonObject = new JSONObject();
			
			String admonMaxPCBRuntimeString = PSRuntime.getRawRuntimeString("ampcb_max");
			admonMaxPCBRuntimeString = admonMaxPCBRuntimeString == null ? "" : admonMaxPCBRuntimeString;
			responseJsonObject.put("ampcb", admonMaxPCBRuntimeString);
			
			String admonMaxPCBControlRuntimeString = PSRuntime.getRawRuntimeString("ampcb_control_max");
			admonMaxPCBControlRuntimeString = admonMaxPCBControlRuntimeString == null ? "" : admonMaxPCBControlRuntimeString;
			responseJsonObject.put("ampcb_control", admonMaxPCBControlRuntimeString);

			String admonMaxPCBVarRuntimeString = PSRuntime.getRawRuntimeString("ampcb_var_max");
			admonMaxPCBVarRuntimeString = admonMaxPCBVarRuntimeString == null ? "" : admonMaxPCBVarRuntimeString;
			responseJsonObject.put("ampcb_var", admonMaxPCBVarRuntimeString);
			
			response = responseJsonObject.toString();
		} catch (Exception e) {
			Analytics.logException(e);
		}
		
		return response;
	}
	
	public static String loadAdmonMaxPCFITRuntime() {
		String response = "";
		
		if(!getIsPriceCeilingInterstitialFeatureEnabled()) {
			return response;
		}
		
		return response;
	}
	
	public static String loadAdmonMaxPFRVRuntime() {
		String response = "";
		
		if(!getIsPriceFloorRewardedVideoFeatureEnabled()) {
			return response;
		}
		
		return response;
	}
	
	/**
	 * Same selection as loadItCachingRuntime, driven by EXP_ADMON_RV_CACHING and the two arvc
	 * keys.
	 */
	public static String loadRvCachingRuntime() {
		String response = "";
		
		if(!getIsRvCachingEnabled()) {
			return response;
		}
		
		try {
			String RV_CACHING_CONT = "arvc_var1";
			String RV_CACHING_VAR = "arvc_var2";
			
			String adMonRvCachingContRuntimeString = PSRuntime.getRawRuntimeString(RV_CACHING_CONT);
			String adMonRvCachingVarRuntimeString = PSRuntime.getRawRuntimeString(RV_CACHING_VAR);
			
			String adMonRvCachingRuntimeExperimentVariant = Experiment.getChosenVariant(EXP_ADMON_RV_CACHING);
			int adMonRvCachingRuntimeExperimentVariantNumber = Integer.parseInt(adMonRvCachingRuntimeExperimentVariant);
			
			if(adMonRvCachingRuntimeExperimentVariantNumber == 1 && adMonRvCachingContRuntimeString != null) {
				response = adMonRvCachingContRuntimeString;
			} else if (adMonRvCachingRuntimeExperimentVariantNumber == 2 && adMonRvCachingVarRuntimeString != null) {
				response = adMonRvCachingVarRuntimeString;
			}
		} catch (Exception e) {
			Analytics.logException(e);
		}
		
		return response;
	}
	
	public static String loadRvUsersPerDauRuntime() {
		boolean isRvUsersPerDauFeatureEnabled = getIsRVUsersPerDauFeatureEnabled();
		
		if(!isRvUsersPerDauFeatureEnabled) {
			return "";
		}
		
		return "";
	}
	
	public static void sendRvUsersPerDauStatusToGame() {
		
	}
	
	public static String loadRVAfterRewardRuntime() {
		boolean isRvAfterRewardFeatureEnabled = getIsRVAfterRewardFeatureEnabled();
		
		if(!isRvAfterRewardFeatureEnabled) {
			return "";
		}
		
		return "";
	}
	
	public static void sendRvAfterRewardStatusToGame() {
		
	}
	
	public static String loadViewFailRetryRuntime() {
		boolean isViewFailRetryFeatureEnabled = getIsViewFailRetryFeatureEnabled();
		
		if(!isViewFailRetryFeatureEnabled) {
			return "";
		}
		
		return "";
	}
	
	public static void afterViewFail(int i) {
		
	}
	
	public static String loadMaxSingleAdTypeRuntime() {
		boolean isMaxSingleAdTypeExperimentEnabled = getIsMaxSingleAdTypeExperimentEnabled();
		
		if(!isMaxSingleAdTypeExperimentEnabled) {
			return "";
		}
		
		String response = "";
		
		return response;
	}
	
	public static String loadAdmonRVButtonFillRuntime() {
		boolean isRVButtonFillFeatureEnabled = getRVButtonFillFeatureEnabled();
		
		if(!isRVButtonFillFeatureEnabled) {
			return "";
		}
		
		return "";
	}

	public static void sendRevenueJSCallback(Object payloadObj) {
		
	}

	public static void afterClick(AdUnit au) {
		
	}

	public static void afterAppOpenAdView() {
		
	}
	
	public static String loadRvCoolDownPayersRuntime() {
		boolean isRVCoolDownPayersEnabled = getIsRVCoolDownPayersEnabled();
		
		if(!isRVCoolDownPayersEnabled) {
			return "";
		}
		
		return "";
	}
	
	public static void setRvCoolDownPayersParams(String rtStr) {
		
	}

	public static void setFlagNotShowAppOpenAdOnResume(String isShow) {

	}
	
	@Override
	public boolean getIsLimitedAdTypesInitEnabled() {
		return isLimitedAdTypesInitEnabled;
	}

	@Override
	public void makeGameCall(String objectName, String functionName, String data) {
		// Callers pass the script object, its function and the data, e.g. ("mediationObj", "updateW2eVariableReward", json).
		Util.sendJSCallBack(objectName + "." + functionName, data);
	}

	@Override
	public int getGameId() {
		return MediationConstants.BLISS_GID;
	}
	
	/**
	 * Sends two callbacks in order, mediationObj first and adsObj second, both with empty
	 * payloads. The return values of sendJSCallBack are not checked, so a failed delivery is not
	 * retried here as it is in mediationDartConfigLoaded.
	 */
	public static void interstitialAdDismiss() {
		Util.sendJSCallBack("mediationObj.onInterstitialCloseCallback", "");
		Util.sendJSCallBack("adsObj.interstitialDismissed", "");
	}

	/**
	 * Parses the chosen variant with no catch. A null or non-numeric variant therefore throws
	 * NumberFormatException to the mediation library instead of giving a default.
	 */
	@Override
	public int getExperimentVariant(String experimentName) {
		String chosenExperimentVariant = Experiment.getChosenVariant(experimentName);
		
		return Integer.parseInt(chosenExperimentVariant);
	}

	/**
	 * Same pattern as the other single-key loaders, for the "amtus" key, gated by
	 * isMemoryTrackingFeatureEnabled.
	 */
	public static String loadMemoryTrackingRuntime() {
		String response = "";
		
		if(!getIsMemoryTrackingFeatureEnabled()) {
			return response;
		}
		
		try {
			String admonMemoryTrackingRuntimeString = PSRuntime.getRawRuntimeString("amtus");
			
			if(admonMemoryTrackingRuntimeString != null) {
				response = admonMemoryTrackingRuntimeString;
			}
 		} catch (Exception e) {
			Analytics.logException(e);
		}
		
		return response;
	}

	/**
	 * Variant 1 of EXP_ADMON_MEMORY_TRACKING enables it, independent of the compile-time switch
	 * that gates loadMemoryTrackingRuntime. A non-numeric variant throws NumberFormatException, as
	 * in getExperimentVariant.
	 */
	@Override
	public boolean getAdmonMemoryTrackingEnabled() {
		boolean response = false;
		
		String adMonRuntimeExperimentVariant = Experiment.getChosenVariant(EXP_ADMON_MEMORY_TRACKING);
		int adMonRuntimeExperimentVariantNumber = Integer.parseInt(adMonRuntimeExperimentVariant);
		
		if(adMonRuntimeExperimentVariantNumber == 1) {
			response = true;
		}
		
		return response;
	}

	@Override
	public boolean getIsCustomAdapterEnabled() {
		return isCustomAdapterEnabled;
	}
	
	@Override
	public String getOdeeoIconAdPlacementId() {
		final String odeeoIconAdPlacementId = "ODEEO_ICON_AD_PLACEMENT_ID";
		
		return odeeoIconAdPlacementId;
	}
	
	@Override
	public String getOdeeoAppKey() {
		return "ODEEO_APP_KEY";
	}
	
	@Override
	public String getEvtaVioApiKey() {
		final String evtaVioApiKey = "";

		return evtaVioApiKey;
	}

	@Override
	public String getAdjustAdid() {
		return Adjust.getAdid();
	}

	/**
	 * Passes the key straight to PSRuntime, so it can return null where the load methods
	 * substitute "".
	 */
	@Override
	public String getRuntimeData(String key) {
		return PSRuntime.getRawRuntimeString(key);
	}
	
	@Override
	public boolean getIsMultiMediationEnabled() {
		return isMultiMediationEnabled;
	}
	
	@Override
	public boolean getIsPostBidAdsEnabled() {
		return isPostBidAdsEnabled;
	}
	
	@Override
	public boolean getIsEligibleForAdsInitDelay() {
		return isEligibleForAdsInitDelay;
	}
	
	public static String loadAudioAdMediationRuntime() {
		boolean isAudioAdsMediationEnabled = getIsAudioAdsMediationEnabled();
		
		if(!isAudioAdsMediationEnabled) {
			return "";
		}
		
		return "";
	}
	
	/**
	 * Joins the two runtime strings with "##" only when both are present; if either is null the
	 * result is "". For example, "A" and "B" give "A##B", which the receiver splits on "##".
	 */
	public static String loadMultipleBannerCachingRuntime() {
		boolean isMultipleBannerCachingFeatureEnabled = getIsMultipleBannerCachingFeatureEnabled();
		
		if(!isMultipleBannerCachingFeatureEnabled) {
			return "";
		}
		
		String response = "";
		
		try {
			String admonMultipleBannerContRuntimeString = PSRuntime.getRawRuntimeString("admon_multiple_banner_cont");
			String admonMultipleBannerVarRuntimeString = PSRuntime.getRawRuntimeString("admon_multiple_banner_var");
			
			if(admonMultipleBannerContRuntimeString != null && admonMultipleBannerVarRuntimeString != null) {
				response = admonMultipleBannerContRuntimeString + "##" + admonMultipleBannerVarRuntimeString;
			}
 		} catch (Exception e) {
			Analytics.logException(e);
		}
		
		return response;
	}

	public static String loadCachingMultipleInterstitialRuntime() {
		boolean isMultipleInterstitialCachingFeatureEnabled = getIsCachingMultipleInterstitialFeatureEnabled();
		
		if(!isMultipleInterstitialCachingFeatureEnabled) {
			return "";
		}
		
		String response = "";
		
		return response;
	}
	
	/**
	 * CountDownTimer has to be created on a thread with a Looper, so this must be called from the
	 * main thread or another looper thread. The first tick comes right after start and then about
	 * every 1000 ms for 10000 ms. Each call starts its own timer, so repeated calls can deliver
	 * the callback more than once.
	 */
	public static void mediationDartConfigLoaded() {
		int timeoutLength = 10000;
		int timeoutStep = 1000;
		
		// retry the JS callback every second until it is delivered or the timer runs out
		new CountDownTimer(timeoutLength, timeoutStep) {
			// This is an instance field of the anonymous timer, so each timer tracks its own
			// delivery. Once it is true, the remaining ticks return at once; if it never becomes
			// true, the notice is dropped when the timer finishes.
			boolean taskDone = false;
			
			@Override
			public void onTick(long arg0) {
				if(taskDone) {
					return;
				}
				
				taskDone = Util.sendJSCallBack("mediationObj.dartConfigLoaded", "");
			}

			@Override
			public void onFinish() {
			}
		}.start();
	}

	/**
	 * Legacy ad layers (in.mellavo.common ironSource, renreria, mopub): whether the script asked
	 * for a forced reload, by placement name. initAdUnitMaps enters each unit with false.
	 */
	public static final java.util.HashMap<String, Boolean> adLoadForced = new java.util.HashMap<>();

	/**
	 * The game's units for the legacy ad layers, given to the layer of the mediation type in use.
	 */
	public static void initAdUnitMaps() {
		// The names given here are the keys written into adLoadForced. VIDEO_1 is also the only
		// name getIndexForPlacementName maps to slot 0, so renaming it must be mirrored there.
		in.mellavo.common.AdUnit video = new in.mellavo.common.AdUnit(0, "VIDEO_1", 3, "YOUR_AD_UNIT_ID", "w2e", "mopub_1_tablet", 3);
		in.mellavo.common.AdUnit interstitial = new in.mellavo.common.AdUnit(2, "INTERSTITIAL", 1, "YOUR_AD_UNIT_ID", "interstitial", "mopub_vi_tablet", 1);
		in.mellavo.common.AdUnit banner = new in.mellavo.common.AdUnit(4, "BANNER", 2, "YOUR_BANNER_AD_UNIT_ID", "banner", "admob", 2);
		// Each call overwrites these entries with false, so calling initAdUnitMaps again clears
		// any pending forced reload for the three names.
		adLoadForced.put(video.getName(), false);
		adLoadForced.put(interstitial.getName(), false);
		adLoadForced.put(banner.getName(), false);
		// Only one layer receives the three units: the first set of classes when
		// isIronsourceMediation() is true, otherwise the renreria classes.
		if (in.mellavo.common.mopub.PSMopubAds.isIronsourceMediation()) {
			in.mellavo.common.ironSource.PSIronSourceRewardedVideos.initAdUnit(video);
			in.mellavo.common.ironSource.PSIronSourceInterstitials.initAdUnit(interstitial);
			in.mellavo.common.ironSource.PSIronSourceBanners.initAdUnit(banner);
		} else {
			in.mellavo.common.renreria.PSRenreriaRewardedVideos.initAdUnit(video);
			in.mellavo.common.renreria.PSRenreriaInterstitials.initAdUnit(interstitial);
			in.mellavo.common.renreria.PSRenreriaBanners.initAdUnit(banner);
		}
	}

	/**
	 * A legacy layer's rewarded unit: its slot among the game's rewarded placements, or -1.
	 */
	public static int getIndexForPlacementName(in.mellavo.common.AdUnit au) {
		// Only VIDEO_1 has a slot, 0; any other name gives -1. au must be non-null, but a null
		// name is handled because equals is called on the literal.
		return "VIDEO_1".equals(au.getName()) ? 0 : -1;
	}

	public static int getAdExpiryVariant() {
		return 0;
	}

	public static String getAdmobBannerId() {
		return "YOUR_ADMOB_BANNER_AD_UNIT_ID";
	}

	/**
	 * Returns the flag as the string "1" or "0" rather than a boolean. An exception while reading
	 * Game.get() is logged and reported as "0".
	 */
	@Override
	public String getIsPayer() {
		String response = "0";
		
		try {
			boolean isPayer = Game.get().getIsPayer();
			
			if(isPayer == true) {
				response = "1";
			}
		} catch (Exception e) {
			Analytics.logException(e);
		}
		
		return response;
	}

	@Override
	public boolean isCMPVariantUser() {
		
		return Game.getIsEligibleForCmp();
	}
	
	/**
	 * Falls back to day 0 when the game object cannot be read.
	 */
	@Override
	public int getCalendarDayOfUser() {
		
		int calendarDay = 0;
		
		try {
			Game gameObj = Game.getGameObj(false);
			calendarDay = gameObj.getCalendarDayOfUser();
		} catch(Exception e) {
			Analytics.logException(e);
		}
		
		return calendarDay;
	}
	
	@Override
	public int getLastPurchaseTime() {
		
		int lastPurchaseTime = 0; 
		
		return lastPurchaseTime;
	}
	
	/**
	 * Passes true to Game.getGameObj, where the other readers pass false, and has no catch, so a
	 * failure here propagates to the mediation library.
	 */
	@Override
	public long getInstallTime() {
		final Game gameObj = Game.getGameObj(true);
		long gameInstallTimeStamp = gameObj.getGameInstallTimeStamp();
		
		return gameInstallTimeStamp;
	}
}
