/*
 * Wraps one Odeeo SDK AdUnit for a single mediation ad unit name. It builds that unit as an audio
 * icon placement and turns the SDK's AdListener callbacks into controller calls tagged with that
 * name. loadAudioAd must run first: forceCloseAd, isAudioAdAvailable and isAudioPlaying
 * dereference adunit with !!, while showAudioAd checks it for null. The listener owns eCPM. It
 * sets eCPM when an ad becomes available and resets it to 0.0 on close or on a failed show, which
 * is what getExpectedCPM reports.
 */
package `in`.mellavo.admon.audio.odeeo.skippableAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.audio.odeeo.OdeeoAds
import `in`.mellavo.admon.audio.odeeo.OdeeoGamePosition
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.model.adUnitModel.AdUnit as AdmonAdUnit

import io.odeeo.sdk.AdListener
import io.odeeo.sdk.AdUnit
import io.odeeo.sdk.AdUnit.CloseReason
import io.odeeo.sdk.AdUnit.ErrorShowReason
import io.odeeo.sdk.AdUnit.PlacementType
import io.odeeo.sdk.AdUnit.StateChangeReason
import io.odeeo.sdk.callbackData.AdData
import io.odeeo.sdk.callbackData.ImpressionData

class OdeeoSkippableModel(
    private val odeeoSkippableController: OdeeoSkippableController,
    odeeoAds: OdeeoAds,
    private val adUnitName: String
) {
    /**
     * Null until loadAudioAd succeeds; each later load replaces it with a new SDK unit.
     */
    private var adunit: AdUnit? = null
    private var eCPM = 0.0
    /**
     * Built once at construction and handed to every SDK unit this model creates, so all of them
     * report through the same adUnitName.
     */
    private var audioListener: AdListener = getAudioListener()
    /**
     * showAudioAd compares this with the requested variant and sets the logo position only when
     * the two differ.
     */
    private var currentUiVariant = -1
    fun forceCloseAd() {
        adunit!!.removeAd()
    }

    fun getExpectedCPM(): Double {
        return eCPM
    }

    val isAudioAdAvailable: Boolean
        get() = adunit!!.isAdAvailable()
    val isAudioPlaying: Boolean
        get() = adunit!!.isPlaying()

    private fun getAudioListener(): AdListener {
        return object : AdListener {
            /**
             * A true flag stores the eCPM and reports a load. A false flag is reported as a load
             * failure, including when availability drops after an earlier load.
             */
            override fun onAvailabilityChanged(adAvailable: Boolean, adData: AdData) {
                if (adAvailable) {
                    eCPM = adData.eCPM
                    odeeoSkippableController.onAdLoaded(adUnitName, adData.eCPM)
                } else {
                    odeeoSkippableController.onAdLoadFailed(adUnitName)
                }
            }

            /**
             * The payableAmount is forwarded as paid revenue, even though the log line labels it
             * cpm.
             */
            override fun onImpression(impressionData: ImpressionData) {
                Logger.d(
                    "mediation log: adsSdk: audioads:  OdeeoSkippableModel: ImpressionData: cpm = " +
                            impressionData.payableAmount
                )
                odeeoSkippableController.onAdRevenuePaid(
                    adUnitName,
                    impressionData.payableAmount
                )
            }

            override fun onReward(value: Float) {
                Logger.d("mediation log: adsSdk: audioads:  OdeeoSkippableModel: onReward: value = $value")
            }

            /**
             * Resetting eCPM makes getExpectedCPM return 0.0 until the next availability callback.
             */
            override fun onClose(closeReason: CloseReason) {
                odeeoSkippableController.onAdClosed(adUnitName)
                eCPM = 0.0
            }

            override fun onClick() {
                odeeoSkippableController.onAdClicked(adUnitName)
                Logger.d("mediation log: adsSdk: audioads:  OdeeoSkippableModel: onClick:")
            }

            override fun onPause(stateChangeReason: StateChangeReason) {
                Logger.d("mediation log: adsSdk: audioads:  OdeeoSkippableModel: OnPause: reason = $stateChangeReason")
                odeeoSkippableController.onAdPaused(adUnitName, stateChangeReason.toString())
            }

            /**
             * The SDK's adUnitName parameter shadows the field, so the qualified this@ reference
             * is needed to report under the mediation name.
             */
            override fun onShowFailed(
                adUnitName: String,
                errorShowReason: ErrorShowReason,
                s: String?
            ) {
                Logger.d(
                    "mediation log: adsSdk: audioads:  OdeeoSkippableModel: onShowFailed: adUnitName " +
                            this@OdeeoSkippableModel.adUnitName
                )
                odeeoSkippableController.onAdViewFailed(this@OdeeoSkippableModel.adUnitName)
                eCPM = 0.0
            }

            override fun onShow() {
                odeeoSkippableController.onAdStarted(adUnitName)
            }

            /**
             * The resume, mute and rewarded-popup callbacks below only log and are not relayed to
             * the controller.
             */
            override fun onResume(stateChangeReason: StateChangeReason) {
                Logger.d("mediation log: adsSdk: audioads:  OdeeoSkippableModel: onResume: reason = $stateChangeReason")
            }

            override fun onMute(isMuted: Boolean) {
                Logger.d("mediation log: adsSdk: audioads:  OdeeoSkippableModel: onMute:")
            }

            override fun onRewardedPopupAppear() {
                Logger.d("mediation log: adsSdk: audioads:  OdeeoSkippableModel: onRewardedPopupAppear:")
            }

            override fun onRewardedPopupClosed(closeReason: CloseReason) {
                Logger.d("mediation log: adsSdk: audioads:  OdeeoSkippableModel: onRewardedPopupClosed:")
            }
        }
    }

    /**
     * Builds the SDK unit from the shared listener and the mediation adUnitId, and returns true
     * once it is constructed. A null context makes the !! throw; the catch then returns false and
     * adunit keeps its previous value.
     */
    fun loadAudioAd(adUnit: AdmonAdUnit): Boolean {
        return try {
            Logger.d("mediation log: adsSdk: audioads: OdeeoSkippableModel.android load audio ad")
            adunit = AdUnit(
                AndroidData.getContext()!!,
                PlacementType.AudioIconAd,
                audioListener,
                adUnit.adUnitId
            )

            Logger.d("mediation log: adsSdk: audioads: OdeeoSkippableModel.android adunit created")
            true
        } catch (e: java.lang.Exception) {
            Logger.d("mediation log: adsSdk: audioads: OdeeoSkippableModel.android loadAudioAd e = $e")
            AdmonMediation.getInstance().admonConfig.logException(e)
            false
        }
    }

    /**
     * Returns false when there is no unit or no available ad. Otherwise it may move the logo for
     * uiVariant and then requests the show. A true result means only that showAd was called; start
     * or failure comes back through onShow or onShowFailed.
     */
    fun showAudioAd(uiVariant: Int): Boolean {
        if (adunit != null) {
            if (adunit!!.isAdAvailable()) {
                return try {
                    if (currentUiVariant != uiVariant) {
                        OdeeoGamePosition.setLogoPosition(
                            adunit!!,
                            11,
                            uiVariant
                        )
                    }
                    adunit!!.showAd()
                    true
                } catch (e: java.lang.Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                    false
                }
            }
        }
        return false
    }
}
