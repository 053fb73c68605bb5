/*
 * Keeps one OdeeoSkippableModel per mediation ad unit name, passes calls from the mediation layer
 * to it, and relays the model's SDK callbacks back to OdeeoAds. loadSkippableAd creates or reuses
 * the model for a name, so it must run before forceCloseAd, getExpectedCPM, getIsAdAvailable or
 * showAd can find anything. Until then those return false or 0.0. These query and action methods
 * catch exceptions, log them through the admon config and return that same neutral value instead
 * of throwing.
 */
package `in`.mellavo.admon.audio.odeeo.skippableAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.audio.audioAdsCaching.AudioAdsCaching
import `in`.mellavo.admon.audio.odeeo.OdeeoAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class OdeeoSkippableController(private val odeeoAds: OdeeoAds) {
    /**
     * Keyed by AdUnit.name. Nothing here removes entries, so a model lasts as long as the
     * controller.
     */
    private val audioAds: MutableMap<String, OdeeoSkippableModel> = LinkedHashMap()

    /**
     * Returns true only when a model exists for the name. An exception thrown by the model, for
     * example when its SDK unit was never created, is logged and turned into false.
     */
    fun forceCloseAd(adUnit: AdUnit): Boolean {
        return try {
            val model = audioAds[adUnit.name]
            if (model != null) {
                model!!.forceCloseAd()
                true
            } else {
                false
            }
        } catch (e: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            false
        }
    }

    /**
     * The value is the eCPM the model stored from its last availability callback. It is 0.0 when
     * no model exists or on error.
     */
    fun getExpectedCPM(adUnit: AdUnit): Double {
        return try {
            val model = audioAds[adUnit.name]
            if (model != null) model!!.getExpectedCPM() else 0.0
        } catch (e: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            0.0
        }
    }

    fun getIsAdAvailable(adUnit: AdUnit): Boolean {
        return try {
            val model = audioAds[adUnit.name]
            if (model != null) model!!.isAudioAdAvailable else false
        } catch (e: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            false
        }
    }

    /**
     * A repeat load keeps the same model, whose loadAudioAd builds a fresh SDK unit. The result
     * only says that unit was built; the actual load outcome arrives later through onAdLoaded or
     * onAdLoadFailed.
     */
    fun loadSkippableAd(adUnit: AdUnit): Boolean {
        return try {
            Logger.d(
                "mediation log: adsSdk: audioads:  OdeeoSkippableController: loadSkippableAd adUnitName = " +
                        adUnit.name
            )
            var model = audioAds[adUnit.name]
            if (model == null) {
                model = OdeeoSkippableModel(this, odeeoAds, adUnit.name)
            }
            audioAds[adUnit.name] = model
            model.loadAudioAd(adUnit)
        } catch (e: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            false
        }
    }

    /**
     * The on* relays below are called from the model's listener and forward unchanged to OdeeoAds;
     * unlike the methods above, they catch nothing.
     */
    fun onAdClicked(adUnitName: String) {
        odeeoAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        odeeoAds.onAdClosed(adUnitName)
    }

    fun onAdLoadFailed(adUnitName: String) {
        odeeoAds.onAdLoadFailed(adUnitName)
    }

    fun onAdLoaded(adUnitName: String, eCPM: Double) {
        odeeoAds.onAdLoaded(adUnitName, eCPM)
    }

    fun onAdPaused(adUnitName: String, pauseReason: String) {
        odeeoAds.onAdPaused(adUnitName, pauseReason)
    }

    fun onAdRevenuePaid(adUnitName: String, payableAmount: Double) {
        odeeoAds.onAdRevenuePaid(adUnitName, payableAmount)
    }

    fun onAdStarted(adUnitName: String) {
        odeeoAds.onAdStarted(adUnitName)
    }

    fun onAdViewFailed(adUnitName: String) {
        odeeoAds.onAdViewFailed(adUnitName)
    }

    /**
     * Order matters: the volume gate runs first, then the availability check, and viewRequest is
     * tracked only when an ad is actually present, just before it is shown.
     */
    fun showAd(adUnit: AdUnit, uiVariant: Int): Boolean {
        try {
            val audioAdsCaching: AudioAdsCaching = AudioAdsCaching
            // Skip showing when the device volume is below the configured limit
            if (audioAdsCaching.getIsFeatureEnabled()) {
                // A non-numeric volume string makes parseInt throw; the catch below logs it and
                // the method returns false.
                val soundAmount = Integer.parseInt(AdmonMediation.getInstance().admonConfig.deviceVolumePercentage)
                // Only the first limit entry is used, and it is a strict comparison. With volume
                // 20 and limit 30 the ad is refused; with volume 30 and limit 30 it goes ahead.
                if (soundAmount < audioAdsCaching.soundLimitForSkippableAds[0]) {
                    Logger.d("mediation log: adsSdk: audioads:  OdeeoSkippableController: can't show ad due to sound limit")
                    return false
                }
            }
            val model = audioAds[adUnit.name]
            if (model != null) {
                if (model!!.isAudioAdAvailable) {
                    AdmonMediation.getInstance().featureController.unifiedTracking
                        .viewRequest(adUnit)
                    return model!!.showAudioAd(uiVariant)
                }
            }
        } catch (e: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }

}
