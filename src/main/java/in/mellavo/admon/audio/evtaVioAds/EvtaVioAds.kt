/*
 * Connects the mediation layer to one audio ad network through AudioPlatform. initialize sends an
 * app key and the consent flag to the platform, and the platform answers through onSdkInitialized,
 * which sets the flag that gates availability checks, loads, shows and playback controls. Loads,
 * shows and availability checks go to the skippable controller only for ad units whose
 * mediationAdType is 8. The remaining on* callbacks find the ad unit by name through the decision
 * maker, forward the lifecycle event there and record tracking. grantConsent or revokeConsent must
 * be called before initialize for the choice to reach the platform.
 */
package `in`.mellavo.admon.audio.evtaVioAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AudioPlatform
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.audio.evtaVioAds.skippableAds.EvtaVioSkippableController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

object EvtaVioAds {

    /**
     * Set only by onSdkInitialized, never by initialize, so every gated method refuses work until
     * the platform reports back.
     */
    private var _isInitialized = false
    /**
     * True from onAdStarted until onAdClosed, and set even when the ad unit name is unknown.
     */
    private var _isAdPlaying = false
    /**
     * Passed to showAd and reported as a string in toaster tracking; stays 0 until updateUiVariant
     * is called.
     */
    private var _uiVariant = 0
    /**
     * Read only inside initialize, so changing it afterwards does not reach the platform from this
     * code.
     */
    private var consentGranted = false

    private var audioPlatform: AudioPlatform = `in`.mellavo.admon.audioPlatform


    /**
     * The controller gets this object as its owner.
     */
    private var evtaVioSkippableController: EvtaVioSkippableController =
        EvtaVioSkippableController(this)

    fun getIsSdkInitialized(): Boolean = _isInitialized
    fun getIsAdPlaying(): Boolean = _isAdPlaying

    fun getEvtaVioAppKey(gid: Int): String {
        // load the app key according to the gid; an empty key disables evtavio ads
        return when (gid) {
            11 -> "YOUR_EVTAVIO_APP_KEY"
            else -> ""
        }
    }

    fun initialize() {
        Logger.d("mediation log: adsSdk: audioads:  EvtaVioAds: initialize")
        // The flag is set only by the platform's callback, so a second call before that callback
        // arrives calls evtaVioInitialize again.
        if (_isInitialized) {
            Logger.d("mediation log: adsSdk: audioads:  EvtaVioAds: initialize: already initialized returning")
            return
        }
        val appKey = getEvtaVioAppKey(AdmonMediation.instance.admonConfig.gid)
        Logger.d("mediation log: adsSdk: audioads:  EvtaVioAds: initialize: appKey = $appKey")
        // No app key means initialization stops here, onSdkInitialized is never triggered, and the
        // gated methods keep returning false.
        if (appKey.isEmpty()) {
            Logger.d("mediation log: adsSdk: audioads:  EvtaVioAds: initialize: appKey is empty")
            return
        }
        audioPlatform.evtaVioInitialize(appKey, consentGranted)
    }

    fun grantConsent() {
        this.consentGranted = true
    }

    fun revokeConsent() {
        this.consentGranted = false
    }

    fun getIsAdAvailable(adUnit: AdUnit): Boolean {
        if (!_isInitialized) return false
        // Ad units of any other mediationAdType get false without the controller being asked.
        if (adUnit.mediationAdType != 8) return false
        return evtaVioSkippableController.getIsAdAvailable(adUnit)
    }

    fun requestAdUnit(adUnit: AdUnit): Boolean {
        Logger.d("mediation log: adsSdk: audioads:  EvtaVioAds: requestAdUnit: adUnitName = ${adUnit.name}")
        if (!_isInitialized) return false
        if (adUnit.mediationAdType != 8) return false
        return evtaVioSkippableController.loadSkippableAd(adUnit)
    }


    fun showAnyAdUnitAvailable(adUnit: AdUnit): Boolean {
        if (!_isInitialized) return false
        if (adUnit.mediationAdType != 8) return false
        return evtaVioSkippableController.showAd(adUnit, _uiVariant)
    }

    fun onAdLoaded(adUnitName: String, duration: Float) {
        val adUnit =
            AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)
        // Callbacks for names the decision maker does not know are dropped silently;
        // decisionMakerInstance is force-unwrapped, so it must exist before any callback arrives.
        adUnit ?: run {
            return
        }
        // The duration is divided by 1000 before reporting, so 15000.0f becomes 15.0; zero or
        // negative values are reported as 0.0.
        val durationInSec = if (duration > 0.0f) (duration / 1000).toDouble() else 0.0
        // The unit is tagged with this network before the decision maker is notified of the load.
        adUnit.networkServed = "evtavio"
        AdmonMediation.instance.decisionMakerInstance!!.onAdLoaded(
            adUnit.mediationSource,
            adUnit.name,
            durationInSec
        )
    }

    fun onAdStarted(adUnitName: String, duration: Float) {
        _isAdPlaying = true
        val adUnit =
            AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)
        adUnit ?: run {
            return
        }
        val durationInSec = if (duration > 0.0f) (duration / 1000).toDouble() else 0.0
        AdmonMediation.instance.decisionMakerInstance!!.onAdDisplayed(
            adUnit.mediationSource,
            adUnit.name,
            durationInSec
        )

        // Records which UI variant was active when playback began.
        AdmonMediation.instance.featureController.unifiedTracking.toasterTracking(
            adUnit,
            _uiVariant.toString()
        )
    }

    fun onAdLoadFail(adUnitName: String) {
        val adUnit =
            AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)
        adUnit ?: run {
            return
        }
        // Every load failure is reported with the fixed reason "request_failed", whatever the
        // platform saw.
        AdmonMediation.instance.decisionMakerInstance!!.onAdLoadFailed(
            adUnit.mediationSource,
            adUnit.name,
            "request_failed"
        )
        AdmonMediation.instance.featureController.unifiedTracking.requestTracking(
            adUnit,
            "Request_On_Load_Failed"
        )
    }

    fun onSdkInitialized(called: Boolean) {
        Logger.d("mediation log: adsSdk: audioads: EvtaVioAds: initialize: sdk is initialized status = $called")
        // A false status clears the flag, and the decision maker is notified with 7 whether the
        // status is true or false.
        _isInitialized = called
        AdmonMediation.instance.decisionMakerInstance!!.onMediationSdkInitialized(7)
    }

    fun onAdClicked(adUnitName: String) {
        Logger.d("mediation log: adsSdk: audioads: EvtaVioAds: onAdClicked: adUnitName = $adUnitName")
        val adUnit =
            AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)
        adUnit ?: run {
            return
        }
        AdmonMediation.instance.decisionMakerInstance!!.onAdClicked(
            adUnit.mediationSource,
            adUnit.name
        )
    }

    fun onAdPaused(adUnitName: String, pauseReason: String) {
        Logger.d("mediation log: adsSdk: audioads: EvtaVioAds: onAdClicked: adUnitName = $adUnitName")
        val adUnit =
            AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)
        adUnit ?: run {
            return
        }
        // The pause reason goes only to tracking; the decision maker is not told about pauses.
        AdmonMediation.instance.featureController.unifiedTracking.pauseTracking(adUnit, pauseReason)
    }

    fun onAdClosed(adUnitName: String) {
        // Cleared before the lookup, so the playing flag resets even for unknown names.
        _isAdPlaying = false

        val adUnit =
            AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)
        adUnit ?: run {
            return
        }
        AdmonMediation.instance.decisionMakerInstance!!.onAdHidden(
            adUnit.mediationSource,
            adUnit.name
        )
        AdmonMediation.instance.featureController.unifiedTracking.requestTracking(
            adUnit,
            "Request_On_AdClosed"
        )
    }

    fun onAdViewFailed(adUnitName: String, reason: String) {
        val adUnit =
            AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)
        adUnit ?: run {
            return
        }
        AdmonMediation.instance.decisionMakerInstance!!.onAdDisplayFailed(
            adUnit.mediationSource,
            adUnit.name,
            reason
        )
        AdmonMediation.instance.featureController.unifiedTracking.requestTracking(
            adUnit,
            "Request_On_View_Failed"
        )
    }

    fun onAdRevenuePaid(adUnitName: String, revenue: Float) {
        Logger.d("mediation log: adsSdk: audioads: EvtaVioAds: onAdRevenuePaid: adUnitName = $adUnitName")
        // Revenue is divided by 1000, so 2.5f is reported as 0.0025; non-positive values become
        // 0.0.
        val revenueInSrc = if (revenue > 0.0f) (revenue / 1000).toDouble() else 0.0
        val adUnit =
            AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)
        adUnit ?: run {
            return
        }
        // The same converted value is passed both as a number and as its string form, with the
        // fixed network name "evtavio".
        AdmonMediation.instance.decisionMakerInstance!!.onRevenuePaid(
            adUnit.mediationSource,
            adUnit.name,
            revenueInSrc,
            true,
            revenueInSrc.toString(),
            "",
            "",
            "evtavio"
        )
    }


    /**
     * Takes effect on the next showAnyAdUnitAvailable call and in the tracking sent from
     * onAdStarted.
     */
    fun updateUiVariant(uiVariant: Int) {
        _uiVariant = uiVariant
    }

    fun forceCloseAd() {
        // Force close, pause and resume do nothing until the platform has reported a successful
        // initialization.
        if (!_isInitialized) return
        audioPlatform.evtaVioForceCloseAd()
    }

    fun onPause() {
        if (!_isInitialized) return
        audioPlatform.evtaVioPauseAd()
    }

    fun onResume() {
        if (!_isInitialized) return
        audioPlatform.evtaVioResumeAd()

    }

}
