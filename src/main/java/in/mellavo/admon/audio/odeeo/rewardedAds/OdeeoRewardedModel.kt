/*
 * Wraps one Odeeo SDK rewarded audio icon ad unit for a single mediation ad unit name and reports
 * its events back to OdeeoRewardedController. loadAudioAd builds a new SDK AdUnit wired to the one
 * listener created with this model. That listener passes availability, click, show, impression,
 * pause and close events to the controller and tracks the latest offered eCPM. The other methods
 * read or act on the unit that loadAudioAd builds, so it must run first.
 */
package `in`.mellavo.admon.audio.odeeo.rewardedAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.audio.odeeo.OdeeoAds
import `in`.mellavo.admon.audio.odeeo.OdeeoGamePosition
import `in`.mellavo.admon.util.Logger

import io.odeeo.sdk.AdListener
import io.odeeo.sdk.AdUnit
import io.odeeo.sdk.callbackData.AdData
import io.odeeo.sdk.callbackData.ImpressionData

class OdeeoRewardedModel(
    private val odeeoRewardedController: OdeeoRewardedController,
    odeeoAds: OdeeoAds,
    private val adUnitName: String
) {
    /**
     * Stays null until loadAudioAd succeeds; before that, the methods using !! throw
     * NullPointerException, which the controller's catch blocks handle.
     */
    private var adunit: AdUnit? = null
    /**
     * Holds the eCPM of the most recent available ad. It is reset to 0.0 after a close or a failed
     * show, so getExpectedCPM stops reporting an old price.
     */
    private var eCPM: Double = 0.0
    /**
     * Built once at construction and given to each SDK unit this model creates, so every unit's
     * events are reported under the same adUnitName.
     */
    private var audioListener: AdListener = getAudioListener()

    private var currentUiVariant = -1

    private fun getAudioListener(): AdListener {
        class OdeeoRewardedListener : AdListener {
            /**
             * A true status means an ad became available, so its eCPM is stored and passed on as
             * the load price; a false status is reported as a load failure.
             */
            override fun onAvailabilityChanged(status: Boolean, adData: AdData) {
                Logger.d("mediation log: adsSdk: audioads: OdeeoRewardedModel.android onAvailabilityChanged status = ${status}")
                if (status) {
                    eCPM = adData.eCPM
                    odeeoRewardedController.onAdLoaded(adUnitName, adData.eCPM)
                } else {
                    odeeoRewardedController.onAdLoadFailed(adUnitName)
                }
            }

            override fun onClick() {
                Logger.d("mediation log: adsSdk: audioads:  OdeeoRewardedModel: onClick:")
                odeeoRewardedController.onAdClicked(adUnitName)
            }

            override fun onClose(adResultData: AdUnit.CloseReason) {
                odeeoRewardedController.onAdClosed(adUnitName)
                eCPM = 0.0
            }

            override fun onImpression(data: ImpressionData) {
                // Revenue is reported from the impression's payableAmount, not from the stored
                // eCPM.
                odeeoRewardedController.onAdRevenuePaid(adUnitName, data.payableAmount)
                Logger.d("mediation log: adsSdk: audioads:  OdeeoRewardedModel: ImpressionData: cpm = ${data.payableAmount}")
            }

            override fun onMute(status: Boolean) {
                Logger.d("mediation log: adsSdk: audioads:  OdeeoRewardedModel: onMute:")
            }

            override fun onPause(pauseReason: AdUnit.StateChangeReason) {
                Logger.d("mediation log: adsSdk: audioads:  OdeeoRewardedModel: OnPause: reason = ${pauseReason}")
                // The pause reason enum is passed on in its string form.
                odeeoRewardedController.onAdPaused(adUnitName, "${pauseReason}")
            }

            override fun onResume(resumeReason: AdUnit.StateChangeReason) {
                Logger.d("mediation log: adsSdk: audioads:  OdeeoRewardedModel: onResume: reason = ${resumeReason}")
            }

            override fun onReward(value: Float) {
                Logger.d("mediation log: adsSdk: audioads:  OdeeoRewardedModel: onReward: value = ${value}")
            }

            override fun onRewardedPopupAppear() {
                Logger.d("mediation log: adsSdk: audioads:  OdeeoRewardedModel: onRewardedPopupAppear:")
            }

            override fun onRewardedPopupClosed(closeReason: AdUnit.CloseReason) {
                Logger.d("mediation log: adsSdk: audioads:  OdeeoRewardedModel: onRewardedPopupClosed:")
            }

            override fun onShow() {
                odeeoRewardedController.onAdStarted(adUnitName)
            }

            override fun onShowFailed(
                placementID: String,
                reason: AdUnit.ErrorShowReason,
                message: String?
            ) {
                odeeoRewardedController.onAdViewFailed(adUnitName)
                eCPM = 0.0
            }


        }
        return OdeeoRewardedListener()
    }

    fun forceCloseAd() {
        Logger.d("mediation log: adsSdk: audioads:  OdeeoRewardedModel.Android: forceCloseAd adUnitName = $adUnitName")
        adunit!!.removeAd()
    }

    fun getExpectedCPM(): Double {
        return eCPM
    }

    fun isAudioAdAvailable(): Boolean {
        return adunit!!.isAdAvailable
    }

    fun isAudioPlaying(): Boolean {
        return adunit!!.isPlaying
    }

    fun loadAudioAd(adUnit: `in`.mellavo.admon.model.adUnitModel.AdUnit): Boolean {
        try {
            Logger.d("mediation log: adsSdk: audioads: OdeeoRewardedModel.android trying to create")
            // Each call replaces any earlier SDK unit, and the placement id comes from the
            // mediation AdUnit's adUnitId. A null AndroidData.context throws here, and the method
            // returns false.
            adunit =
                AdUnit(
                    AndroidData.context!!,
                    AdUnit.PlacementType.RewardedAudioIconAd,
                    audioListener,
                    adUnit.adUnitId
                )
            Logger.d("mediation log: adsSdk: audioads: OdeeoRewardedModel.android adunit created")

        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: audioads: OdeeoRewardedModel.android loadAudioAd: error = ${e}")
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
        return true
    }

    fun showAudioAd(uiVariant: Int): Boolean {
        Logger.d("mediation log: adsSdk: audioads: OdeeoRewardedModel.android showAudioAd")
        // Availability is checked again here, so a direct call made before an ad is loaded returns
        // false instead of throwing.
        if (adunit != null && adunit!!.isAdAvailable) {
            try {
                if (currentUiVariant != uiVariant) {
                    OdeeoGamePosition.setLogoPosition(adunit!!, 11, uiVariant)
                }
                adunit!!.showAd()
                return true
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
                return false
            }
        }
        Logger.d("mediation log: adsSdk: audioads: OdeeoRewardedModel.android showAudioAd either adunit is null or ad not available returning")
        return false
    }

}
