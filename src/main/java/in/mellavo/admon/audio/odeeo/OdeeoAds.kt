/*
 * Routes Odeeo audio ad work for the mediation layer. Requests, availability checks, expected CPM,
 * showing and force-closing go to a controller chosen by the ad unit's mediationAdType: 7 goes to
 * the rewarded controller, 8 to the skippable controller, and any other type gets false or 0.0.
 * Each onAd... callback takes an ad unit name, looks the unit up through the decision maker, and
 * forwards the event there and to unified tracking. If the name does not resolve, the callback
 * returns without doing anything. initialize must be followed by the onSdkInitialized callback
 * before any guarded method does more than return its default.
 */
package `in`.mellavo.admon.audio.odeeo

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AudioPlatform
import `in`.mellavo.admon.getAudioPlatform
import `in`.mellavo.admon.audio.odeeo.rewardedAds.OdeeoRewardedController
import `in`.mellavo.admon.audio.odeeo.skippableAds.OdeeoSkippableController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

object OdeeoAds {

    /**
     * Fetched once, when the object is created; consent, initialization, pause and resume all go
     * through this one platform instance.
     */
    private val audioPlatform: AudioPlatform = getAudioPlatform()

    /**
     * Written by onAdStarted and cleared by onAdClosed; forceCloseAd resolves the unit to close
     * from this name.
     */
    private var _nameOfCurrentlyPlayingAdUnit : String = ""
    /**
     * Set only by onSdkInitialized, never by initialize itself, so between initialize and that
     * callback every guarded method still returns its default.
     */
    private var _isInitialized: Boolean = false
    private var _isAdPlaying : Boolean = false
    private var _uiVariant = 0

    /**
     * Only later calls see the new value: initialize hands it to the platform,
     * showAnyAdUnitAvailable hands it to the controllers, and onAdStarted reports it to tracking.
     */
    fun updateUiVariant(uiVariant : Int){
        _uiVariant = uiVariant
    }

    /**
     * Both controllers receive this object during its own initialization, so they share the state
     * above with it.
     */
    private val odeeoSkippableController = OdeeoSkippableController(this)
    private val odeeoRewardedController = OdeeoRewardedController(this)



    /**
     * Does nothing before initialization or when the recorded playing name does not resolve to an
     * ad unit; the controller's close result is only logged.
     */
    fun forceCloseAd(){
        Logger.d("mediation log: adsSdk: audioads:  OdeeoAds: force close ads _nameOfCurrentlyPlayingAdUnit = $_nameOfCurrentlyPlayingAdUnit")
        if (!_isInitialized){
            return
        }
        // The non-null assertion throws if the decision maker has not been set up.
        var adUnit = AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(_nameOfCurrentlyPlayingAdUnit)
        if (adUnit==null){
            return
        }
        var closeStatus = false

        when(adUnit.mediationAdType){
            7 -> {
                closeStatus = odeeoRewardedController.forceCloseAd(adUnit)
            }
            8 -> {
                closeStatus = odeeoSkippableController.forceCloseAd(adUnit)
            }
        }
        Logger.d("mediation log: adsSdk: audioads:  OdeeoAds: force close ads closeStatus${closeStatus}")
        Logger.d("mediation log: adsSdk: audioads:  OdeeoAds: force close ads completed")

    }

    /**
     * Returns the controller's per-thousand value unchanged; onAdStarted divides it by 1000 before
     * reporting.
     */
    fun getExpectedCpm(adUnit: AdUnit): Double {
        if (!_isInitialized){
            return 0.0
        }
        when(adUnit.mediationAdType){
            7 -> {
                return odeeoRewardedController.getExpectedCPM(adUnit)
            }
            8 -> {
                return odeeoSkippableController.getExpectedCPM(adUnit)
            }
        }
        return 0.0
    }

    fun getIsAdAvailable(adUnit: AdUnit): Boolean {
        if (!_isInitialized){
            return false
        }
        when(adUnit.mediationAdType){
            7 -> {
                return odeeoRewardedController.getIsAdAvailable(adUnit)
            }
            8 -> {
                return odeeoSkippableController.getIsAdAvailable(adUnit)
            }
        }
        return false
    }

    fun getIsAdPlaying(): Boolean {
        return _isAdPlaying
    }

    fun getIsSdkInitialized(): Boolean {
        return _isInitialized
    }

    /**
     * Only gid 11 yields a key; every other gid gets an empty string, and initialize then stops
     * without calling the platform.
     */
    fun getOdeeoAppKey(gid: Int): String {
        return when (gid) {
            11 -> {
                "YOUR_ODEEO_APP_KEY"
            }
            else -> {
                ""
            }
        }
    }

    fun grantConsent(){
        audioPlatform.odeeoGrantConsent();
    }


    /**
     * Returns early once already initialized, and otherwise passes the key and the current UI
     * variant to the platform; completion arrives later through onSdkInitialized.
     */
    fun initialize() {

        if (_isInitialized){
            Logger.d("mediation log: adsSdk: audioads:  OdeeoAds: already initialized returning")
            return
        }

        val appKey = getOdeeoAppKey(AdmonMediation.instance.admonConfig.gid)
        Logger.d("mediation log: adsSdk: audioads:  OdeeoAds: appKey = $appKey")
        if(appKey=="")
        {
            return
        }
        audioPlatform.odeeoInitialize(appKey, _uiVariant)
    }


    fun onAdClicked(adUnitName : String){
        Logger.d("mediation log: adsSdk: audioads: OdeeoAds: onAdClicked: adUnitName = $adUnitName")
        val adUnit = AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)?: return
        AdmonMediation.instance.decisionMakerInstance!!.onAdClicked(adUnit.mediationSource ,adUnit.name)
    }

    fun onAdClosed(adUnitName : String){
        Logger.d("mediation log: adsSdk: audioads: OdeeoAds: onAdClosed: ")
        // Both flags are cleared before the lookup, so they reset even when the name does not
        // resolve to a unit.
        _nameOfCurrentlyPlayingAdUnit=""
        _isAdPlaying = false
        val adUnit = AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)?: return
        // Passes the literal 2 as the source rather than adUnit.mediationSource; onSdkInitialized
        // reports the same value.
        AdmonMediation.instance.decisionMakerInstance!!.onAdHidden(2 ,adUnit.name)
        AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, "Request_On_Closed")
    }

    fun onAdLoadFailed(adUnitName : String){
        val adUnit = AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)?: return
        AdmonMediation.instance.decisionMakerInstance!!.onAdLoadFailed(adUnit.mediationSource ,adUnit.name, "request_failed")
        AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, "Request_On_Load_Failed")
    }

    fun onAdLoaded(adUnitName : String, ecpm: Double){
        Logger.d("mediation log: adsSdk: audioads: OdeeoAds: onAdLoaded: adUnitName = $adUnitName")
        val adUnit = AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)?: return
        // Converts a per-thousand eCPM to a per-impression revenue: an ecpm of 2.5 gives 0.0025,
        // and zero or a negative value gives 0.0.
        var revenue = 0.0
        if (ecpm > 0){
            revenue = ecpm/1000
        }
        // The unit is tagged as served by odeeo before the load is reported.
        adUnit.networkServed = "odeeo"
        AdmonMediation.instance.decisionMakerInstance!!.onAdLoaded(adUnit.mediationSource ,adUnit.name, revenue)
    }

    fun onAdPaused(adUnitName: String, pauseReason: String){
        Logger.d("mediation log: adsSdk: audioads: OdeeoAds: onAdPaused: adUnitName = $adUnitName")
        val adUnit = AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)?: return
        AdmonMediation.instance.featureController.unifiedTracking.pauseTracking(adUnit, pauseReason)
    }

    fun onAdRevenuePaid(adUnitName: String, ecpm: Double){
        Logger.d("mediation log: adsSdk: audioads: OdeeoAds: onAdRevenuePaid: adUnitName = $adUnitName")
        val adUnit = AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)?: return
        // Unlike onAdLoaded and onAdStarted, the ecpm is passed without dividing by 1000, both as
        // a number and as its string form.
        AdmonMediation.instance.decisionMakerInstance!!.onRevenuePaid(adUnit.mediationSource ,adUnit.name, ecpm, true, ecpm.toString(), "", "", "odeeo")
    }

    fun onAdStarted(adUnitName: String){
        // Recorded before the lookup, so an unknown name still marks an ad as playing and becomes
        // the target of forceCloseAd.
        _nameOfCurrentlyPlayingAdUnit = adUnitName
        _isAdPlaying = true
        val adUnit = AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)?: return

        // expected cpm is per thousand impressions; convert to a per-impression value
        val ecmp = getExpectedCpm(adUnit)
        // For example, an expected CPM of 4.0 is reported as 0.004, and a value of zero or less is
        // reported as 0.0.
        var dollarECPM = 0.0
        if (ecmp > 0){
            dollarECPM =  ecmp/1000
        }
        AdmonMediation.instance.decisionMakerInstance!!.onAdDisplayed(adUnit.mediationSource ,adUnitName, dollarECPM)
        // Calls getExpectedCpm a second time, only for the log line.
        Logger.d("mediation log: adsSdk: audioads: OdeeoAds: onAdStarted: ecpm  = ${getExpectedCpm(adUnit)}")
        AdmonMediation.instance.featureController.unifiedTracking.toasterTracking(adUnit, _uiVariant.toString())
    }

    fun onAdViewFailed(adUnitName: String){
        Logger.d("mediation log: adsSdk: audioads: OdeeoAds: onAdFailed: adUnitName = $adUnitName")
        val adUnit = AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)?: return
        AdmonMediation.instance.decisionMakerInstance!!.onAdDisplayFailed(adUnit.mediationSource ,adUnit.name, "")
        AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, "Request_On_View_Failed")
    }

    fun onPause(){
        if (!_isInitialized){
            return
        }
        audioPlatform.odeeoPauseAd();
    }

    fun onResume(){
        if (!_isInitialized){
            return
        }
        audioPlatform.odeeoResumeAd();
    }

    fun onSdkInitialized() {
        Logger.d("mediation log: adsSdk: audioads:  OdeeoAds: onSdkInitialized")
        _isInitialized = true
        AdmonMediation.instance.decisionMakerInstance!!.onMediationSdkInitialized(2)
    }

    /**
     * Returns the controller's load result; an uninitialized SDK or an unhandled ad type gives
     * false.
     */
    fun requestAdUnit(adUnit: AdUnit) : Boolean{
        Logger.d("mediation log: adsSdk: audioads:  OdeeoAds: requestAdUnit adUnitName = ${adUnit.name}mediation type = ${adUnit.mediationAdType}")
        if (!_isInitialized){
            return false
        }
        when(adUnit.mediationAdType){
            7 -> {
                return odeeoRewardedController.loadRewardedAd(adUnit)
            }
            8 -> {
                return odeeoSkippableController.loadSkippableAd(adUnit)
            }
        }
        return false
    }

    fun revokeConsent(){
        audioPlatform.odeeoRevokeConsent();
    }

    /**
     * Shows the given unit with the current UI variant and returns the controller's result; an
     * uninitialized SDK or another ad type gives false.
     */
    fun showAnyAdUnitAvailable(adUnit: AdUnit) : Boolean{
        if (!_isInitialized){
            return false
        }
        when(adUnit.mediationAdType){
            7 -> {
                return odeeoRewardedController.showAd(adUnit, _uiVariant)
            }
            8 -> {
                return odeeoSkippableController.showAd(adUnit, _uiVariant)
            }
        }
        return false
    }

}
