/*
 * Owns at most one Odeeo audio icon AdUnit at a time. It builds the unit with a placement id from
 * the game callback, places it through OdeeoGamePosition, and releases it on destroy. It also
 * holds the latest eCPM reported for the ad.
 */
package in.mellavo.admon.src.audio.odeeo;

import android.app.Activity;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import io.odeeo.sdk.AdListener;
import io.odeeo.sdk.AdUnit;

public class OdeeoLogo {
	private AdUnit _adUnit;
	private boolean _isInitialized;
	private final OdeeoGamePosition _odeeoGamePosition = new OdeeoGamePosition();
	private double _eCpm = 0;

	public boolean destroyAd() {
		if(_adUnit == null){
			return false;
		}
		try {
			_adUnit.removeAd();
			_adUnit.release();
			// Clearing the unit and the flag lets initLogoAds build a fresh one. On an exception
			// both stay as they were and false is returned.
			_adUnit = null;
			_isInitialized = false;
			return true;
		} catch (Exception e) {
			Analytics.logException(e);
			return false;
		}
	}

	public void forceCloseAd(){
		_adUnit.removeAd();
	}

	public double getECpm() {
		return _eCpm;
	}

	public boolean getIsInitialized() {
		return _isInitialized;
	}

	public void initLogoAds(Activity activity,AdListener listener,int gameId,int uiVariant){
		// A missing or invalid placement id returns before the flag is set, so a later call can
		// try again.
		if(_isInitialized)return;

		String odeeoIconAdPlacementId = Mediation.getInstance().gameSpecificAdmonCallback.getOdeeoIconAdPlacementId();
		if(!MediationUtil.isStringValid(odeeoIconAdPlacementId)) {
			return;
		}
		_isInitialized = true;
		_adUnit = new AdUnit(activity, AdUnit.PlacementType.AudioIconAd, listener, odeeoIconAdPlacementId);
		_odeeoGamePosition.setLogoPosition(_adUnit,gameId,uiVariant);
	}

	public boolean isAdAvailable() {
		if(_adUnit == null){
			return false;
		}
		return _adUnit.isAdAvailable();
	}

	public void setECpm(double eCpm) {
		_eCpm = eCpm;
	}

	public void showAd(){
		if(_adUnit == null){
			return;
		}
		_adUnit.showAd();
	}

	public void updateLogoPosition(int gameId,int uiVariant){
		if(_adUnit == null){
			return;
		}

		_odeeoGamePosition.setLogoPosition(_adUnit,gameId,uiVariant);
	}
}
