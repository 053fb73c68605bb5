/*
 * Drives Odeeo audio icon ads. Eligibility and consent decide when the SDK is initialized, and the
 * init success callback creates the ad unit through a single static OdeeoLogo. An AdListener
 * forwards each SDK event to AudioAdController tracking and game hooks. updateConsentStatus must
 * run before updateOdeeoAdsEligibility, because init is only attempted once consent has been
 * checked. The public controller methods do nothing, or return false, until both this object and
 * the logo report initialized, and the expected CPM comes either from the latest SDK eCPM or from
 * a scaled historic average.
 */
package in.mellavo.admon.src.audio.odeeo;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.audio.AudioAdController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.controller.TrackingHandler;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.model.UidIntegration;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import io.odeeo.sdk.AdListener;
import io.odeeo.sdk.AdUnit;
import io.odeeo.sdk.OdeeoSDK;
import io.odeeo.sdk.callbackData.AdData;
import io.odeeo.sdk.callbackData.ImpressionData;
import io.odeeo.sdk.common.SdkInitializationListener;

public class OdeeoMediation {
	private boolean _isInitialized = false;
	private boolean _isEligible = false;
	private boolean _consentChecked = false;
	private boolean _consentGranted = false;
	/**
	 * Remembered so that ad units built after init or after a destroy with reload get the same
	 * icon layout.
	 */
	private int _uiVariant = 0;
	/**
	 * Timestamp of the last showAd call, which onShow uses to measure how long the ad took to
	 * appear.
	 */
	private long _showAttemptAt = 0;
	private double _historicCPMAverage = 0.0;
	private double _cpmMultiplier;
	private boolean _mediationLogicSwitch;
	private AdListener _listener;
	/**
	 * Static, so every OdeeoMediation instance shares one logo and its ad unit.
	 */
	private static final OdeeoLogo odeeoLogoObj = new OdeeoLogo();
	private final AudioAdController _audioAdController;

	public OdeeoMediation(AudioAdController audioAdController) {
		_audioAdController = audioAdController;
	}

	private void grantConsent(Activity activity){
		// The do-not-sell flag is set whether or not the SDK is already running. Init is attempted
		// only if it is not.
		OdeeoSDK.setDoNotSell(false);
		if(_isEligible && !_isInitialized){
			initializePlayOnSDK(activity);
		}
	}

	private void initAdListener(){
		_listener = new AdListener() {
			@Override
			public void onAvailabilityChanged(boolean isAdAvailable, @NonNull AdData adData) {
				Log.i("WordBliss","mediation log: audioAds: Odeeo: onAvailabilityChanged " + isAdAvailable +" " + adData.getECPM());
				int playerVolume = DeviceInfo.getDeviceVolumePercentage(Mediation.getInstance().getMActivity());
				// getExpectedCpm runs before setECpm below. With the mediation switch on, the load
				// event therefore carries the eCPM from the previous availability change, or 0 the
				// first time.
				getAudioAdController().fireAdTracking("odeeo", "load", "", "" + getExpectedCpm());
				// Whether it reports success or failure, this event carries the device volume
				// percentage as its value.
				getAudioAdController().fireAdTracking("odeeo", isAdAvailable ? "load_status" : "load_fail", isAdAvailable ? "success" : "fail", ""+playerVolume);
				odeeoLogoObj.setECpm(adData.getECPM());
			}

			@Override
			public void onClick() {
				Log.i("WordBliss","mediation log: audioAds: Odeeo: onClick");
				getAudioAdController().fireAdTracking("odeeo", "click", "");
			}

			@Override
			public void onClose(@NonNull AdUnit.CloseReason closeReason) {
				Log.i("WordBliss","mediation log: audioAds: Odeeo: onClose");
				TrackingHandler.getInstance().trackDeviceVolumePercentage("audio","end");
				AdsGameSpecific.afterAudioAdClose();
				getAudioAdController().setPlacementNamePlaying("");
				getAudioAdController().fireAdTracking("odeeo", "close", "success");
				getAudioAdController().fireAdTracking("odeeo", "request", "");
				// Resets the time since the last audio ad to 0 and stores when it closed.
				// forceCloseAd writes the same two values.
				FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_audio", 0);
				FileManager.saveLongDataInSharedPref("prefs_mediation", "last_audio_close_timestamp", MediationUtil.getCurrentTimestamp());
			}

			@Override
			public void onImpression(@NonNull ImpressionData impressionData) {
				Log.i("WordBliss","mediation log: audioAds: Odeeo: onImpression " + impressionData.getPlacementType() + " " + impressionData.getCountry() + " " + impressionData.getPlacementID() + " " + impressionData.getPayableAmount() + " " + impressionData.getSessionID());

				getAudioAdController().makeDartCallToUpdateCPMInHistoricData("odeeo",impressionData.getPayableAmount());
				getAudioAdController().fireILRDTracking("odeeo", impressionData.getPlacementID(), impressionData.getPlacementType().toString(), impressionData.getSessionID(), impressionData.getPayableAmount());
			}

			@Override
			public void onMute(boolean isMuted) {
				Log.i("WordBliss","mediation log: audioAds: Odeeo: onMute " + isMuted);
				getAudioAdController().fireAdTracking("odeeo", "mute", "" + isMuted);
			}

			@Override
			public void onPause(@NonNull AdUnit.StateChangeReason stateChangeReason) {
				Log.i("WordBliss","mediation log: audioAds: Odeeo: onPause " + stateChangeReason);
				getAudioAdController().fireAdTracking("odeeo", "pause", "" + stateChangeReason);
			}

			@Override
			public void onResume(@NonNull AdUnit.StateChangeReason stateChangeReason) {
				Log.i("WordBliss","mediation log: audioAds: Odeeo: onResume " + stateChangeReason);
				getAudioAdController().fireAdTracking("odeeo", "resume", "");
			}

			@Override
			public void onReward(float amount) {
				Log.i("WordBliss","mediation log: audioAds: Odeeo: onReward");
			}

			@Override
			public void onRewardedPopupAppear() {
				Log.i("WordBliss","mediation log: audioAds: Odeeo: onRewardedPopupAppear");
			}

			@Override
			public void onRewardedPopupClosed(@NonNull AdUnit.CloseReason closeReason) {
				Log.i("WordBliss","mediation log: audioAds: Odeeo: onRewardedPopupClosed");
			}

			@Override
			public void onShow() {
				Log.i("WordBliss","mediation log: audioAds: Odeeo: onShow");
				TrackingHandler.getInstance().trackDeviceVolumePercentage("audio","start");
				AdsGameSpecific.afterAudioAdView();
				getAudioAdController().setPlacementNamePlaying("odeeo");

				// Elapsed time since the last showAd call, in the units of getCurrentTimestamp.
				// For example, a call at 1000 and onShow at 1250 report 250.
				long timeSinceShowAttempt = MediationUtil.getCurrentTimestamp() - _showAttemptAt;
				getAudioAdController().fireAdTracking("odeeo", "view", "", "" + timeSinceShowAttempt);
				getAudioAdController().fireAdTracking("odeeo", "logo_position", String.valueOf(getAudioAdController().getUiVariant()));

			}

			@Override
			public void onShowFailed(@NonNull String placementId, @NonNull AdUnit.ErrorShowReason errorShowReason, @Nullable String description) {
				Log.i("WordBliss","mediation log: audioAds: Odeeo: onShowFailed");
				Mediation.getInstance().gameSpecificAdmonCallback.afterAudioAdViewFail(0, "odeeo", "normal", true);
			}
		};
	}

	private void initializePlayOnSDK(Activity activity){
		Log.i("WordBliss","mediation log: audioAds: Odeeo initialize call: " + _isEligible + " " + _isInitialized);
		if(_isEligible && !_isInitialized){

			OdeeoSDK.setOnInitializationListener(new SdkInitializationListener() {
				@Override
				public void onInitializationFailed(int errCode, String errMessage) {
					Log.i("WordBliss","mediation log: audioAds: Odeeo initialized failed");
					_isInitialized = false;
					getAudioAdController().fireAdTracking("odeeo", "init_callback", "fail");
				}

				@Override
				public void onInitializationSucceed() {
					String tokenValue = UidIntegration.getUidIntegrationObj().getUidToken("od");
					// The UID token is added only when it is not empty, and the user sync id is
					// sent only if isStringValid accepts it.
					if (!tokenValue.isEmpty()){
						Log.d("WordBliss","mediation log: audioAds: odeeo: uid: setting uid token after odeeo init");
						OdeeoSDK.addCustomAttribute("uidapi.com", tokenValue);
					}

					String mellaVoId = AdsGameSpecific.getUserSyncId();
					if(MediationUtil.isStringValid(mellaVoId)) {
						Log.i("WordBliss", "mediation log: audioAds: odeeo: sending user sync id to odeeo after init " + mellaVoId);
						OdeeoSDK.setPublisherUserID(mellaVoId);
					}

					Log.i("WordBliss","mediation log: audioAds: Odeeo initialized successfully");
					// Only success sets the flag. Failure leaves it false, so a later consent or
					// eligibility update can try again.
					_isInitialized = true;
					int gameId = Mediation.getInstance().gameSpecificAdmonCallback.getGameId();
					// Uses _listener, which initAdListener built before initialize was called.
					odeeoLogoObj.initLogoAds(activity, _listener, gameId, _uiVariant);
					getAudioAdController().fireAdTracking("odeeo", "init_callback", "success");
					getAudioAdController().fireAdTracking("odeeo", "request", "");
				}
			});
			// Built here, before OdeeoSDK.initialize, so _listener is set by the time
			// onInitializationSucceed hands it to the logo.
			initAdListener();
			String appKey = Mediation.getInstance().gameSpecificAdmonCallback.getOdeeoAppKey();
			// Without a consent decision or a valid app key, initialize is not called and this
			// object stays uninitialized.
			if(_consentChecked && MediationUtil.isStringValid(appKey)){
				try {
					OdeeoSDK.initialize(activity, appKey);
				} catch (Exception e) {
					Analytics.logException(e);
					Log.i("WordBliss","mediation log: audioAds: Odeeo SDK exception occurred while initialization " + e.getMessage());
				}
			}
		}
	}

	private void revokeConsent(Activity activity){
		OdeeoSDK.setDoNotSell(true);
		if(_isEligible && !_isInitialized){
			initializePlayOnSDK(activity);
		}
	}

	/**** ----- Ad Controller Functions Start ----- ****/
	public void destroyAd(Activity activity,boolean reload) {
		// This is the guard shared by the controller methods: nothing happens until the SDK init
		// callback has succeeded and the logo has created its ad unit.
		if(!_isInitialized || !odeeoLogoObj.getIsInitialized()){
			return;
		}
		boolean destroyed = odeeoLogoObj.destroyAd();
		Log.i("WordBliss","mediation log: audioAds: Odeeo: destroyAd; " + destroyed);
		if (destroyed){getAudioAdController().fireAdTracking("odeeo", "ad_destroy", "");}
		// With reload, a fresh ad unit is built at once with the stored listener and UI variant.
		// Without it, the logo stays uninitialized and the guarded methods return early until a
		// unit is created again.
		if (destroyed && reload){
			int gameId = Mediation.getInstance().gameSpecificAdmonCallback.getGameId();
			odeeoLogoObj.initLogoAds(activity, _listener, gameId, _uiVariant);
		}
	}

	public void forceCloseAd(){
		if(!_isInitialized || !odeeoLogoObj.getIsInitialized()){
			return;
		}
		Log.i("WordBliss","mediation log: audioAds: Odeeo: forceCloseAd");
		odeeoLogoObj.forceCloseAd();
		FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_audio", 0);
		FileManager.saveLongDataInSharedPref("prefs_mediation", "last_audio_close_timestamp", MediationUtil.getCurrentTimestamp());
	}

	public double getExpectedCpm() {
		// With the switch off, a historic average of 2.0 and a multiplier of 0.8 give 1.6. The
		// multiplier defaults to 0, so the expected CPM is 0 until it is set.
		if(_mediationLogicSwitch){
			return odeeoLogoObj.getECpm();
		}
		else{
			return  _historicCPMAverage * _cpmMultiplier;
		}
	}

	public void handleActivityState(boolean isActivityResumed) {
		Log.i("WordBliss","mediation log: audioAds: Odeeo: handleActivityState: " + isActivityResumed + " " + _isInitialized);
		// Before init succeeds, activity lifecycle changes are not passed to the SDK.
		if(!_isInitialized){
			return;
		}
		if(isActivityResumed) {
			//this will resume existing audio ad if it was playing
			OdeeoSDK.onResume();
		}
		else {
			//this will pause existing audio ad if it was playing
			OdeeoSDK.onPause();
		}
	}

	public boolean isAdAvailable(){
		if(!_isInitialized || !odeeoLogoObj.getIsInitialized()){
			return false;
		}
		boolean available = odeeoLogoObj.isAdAvailable();
		Log.i("WordBliss","mediation log: audioAds: Odeeo: isAdAvailable: " + available);
		return available;
	}

	public void setCpmMultiplierValue(double cpmMultiplier) {
		_cpmMultiplier = cpmMultiplier;
	}

	public void setHistoricCpmAverage(double historicCpmAverage) {
		_historicCPMAverage = historicCpmAverage;
		Log.i("WordBliss","mediation log: audioAds: odeeo: _historicCPMAverage " + _historicCPMAverage);
	}

	public void setMediationLogicSwitch(boolean mediationLogicSwitch){_mediationLogicSwitch = mediationLogicSwitch;}

	public void showAd(){
		if(!_isInitialized || !odeeoLogoObj.getIsInitialized()){
			return;
		}
		Log.i("WordBliss","mediation log: audioAds: Odeeo: showAd");
		getAudioAdController().fireAdTracking("odeeo", "view_request", "");
		// Recorded before the ad is shown, so onShow can compute the delay.
		_showAttemptAt = MediationUtil.getCurrentTimestamp();
		odeeoLogoObj.showAd();
		Mediation.getInstance().gameSpecificAdmonCallback.afterAudioAdViewFail(10, "odeeo", "normal", true);
	}

	public void updateConsentStatus(boolean consentStatus) {
		// Only records the decision. The SDK is initialized on the next updateOdeeoAdsEligibility
		// call with eligibility true.
		_consentChecked = true;
		_consentGranted = consentStatus;
	}

	public void updateOdeeoAdsEligibility(boolean eligibility, int uiVariant) {
		Activity activity = PSUtil.getCurrentActivity();
		_isEligible = eligibility;
		_uiVariant = uiVariant;
		// When eligible but with no consent decision yet, nothing happens. A decision of either
		// kind sets the do-not-sell flag and then attempts init.
		if(eligibility){
			if(_consentChecked){
				if(_consentGranted) {
					grantConsent(activity);
				}
				else {
					revokeConsent(activity);
				}
			}
		} else {
			// Clearing the flag makes the guarded methods no-ops and lets a later eligible update
			// start init again.
			_isInitialized = false;
		}
	}
	/**** ----- Ad Controller Functions End ----- ****/

	public void updateUiVariant(int uiVariant) {
		// Before init the variant is neither stored nor applied, so ad units created later use the
		// value from updateOdeeoAdsEligibility.
		if(!_isInitialized){
			return;
		}
		this._uiVariant = uiVariant;
		int gameId = Mediation.getInstance().gameSpecificAdmonCallback.getGameId();
		// OdeeoLogo skips repositioning when it has no ad unit.
		odeeoLogoObj.updateLogoPosition(gameId, uiVariant);
	}

	private AudioAdController getAudioAdController() {
		return _audioAdController;
	}
}
