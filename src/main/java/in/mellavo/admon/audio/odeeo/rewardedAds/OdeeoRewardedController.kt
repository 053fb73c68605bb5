/*
 * Manages rewarded audio ads by keeping one OdeeoRewardedModel per ad unit name and sending load,
 * show, availability, CPM and close requests to it. The model's listener calls the on* methods
 * here, which pass each event on to the shared OdeeoAds instance along with the unit name. A query
 * finds a model only after loadRewardedAd has stored one, so an earlier call returns false or 0.0.
 * Exceptions are logged through the mediation config and turned into the same false or 0.0 result.
 */
package `in`.mellavo.admon.audio.odeeo.rewardedAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.audio.audioAdsCaching.AudioAdsCaching
import `in`.mellavo.admon.audio.odeeo.OdeeoAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class OdeeoRewardedController(private val odeeoAds: OdeeoAds) {
    /**
     * Keyed by AdUnit.name. Once a model is added it stays in the map, and loading the same name
     * again reuses it.
     */
    private val audioAds = LinkedHashMap<String, OdeeoRewardedModel>()

    fun forceCloseAd(adUnit: AdUnit): Boolean {
        try {
            // A model whose load failed is still stored without an SDK unit, so the call below
            // throws and the catch returns false.
            val audioAd = audioAds[adUnit.name] ?: return false
            audioAd.forceCloseAd()
            return true
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

    fun getExpectedCPM(adUnit: AdUnit): Double {
        try {
            val audioAd = audioAds[adUnit.name] ?: return 0.0
            return audioAd.getExpectedCPM()
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return 0.0
    }

    fun getIsAdAvailable(adUnit: AdUnit): Boolean {
        try {
            val audioAd = audioAds[adUnit.name] ?: return false
            return audioAd.isAudioAdAvailable()
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

    fun loadRewardedAd(adUnit: AdUnit): Boolean {
        Logger.d("mediation log: adsSdk: audioads:  OdeeoRewardedController: loadRewardedAd adUnitName = ${adUnit.name}")
        try {
            var audioAd = audioAds[adUnit.name]
            if (audioAd == null) {
                // The model is put into the map before loading, so it stays there even when
                // loadAudioAd returns false.
                audioAd = OdeeoRewardedModel(this, odeeoAds, adUnit.name)
            }
            audioAds[adUnit.name] = audioAd
            // True only means the SDK unit was built; the load result arrives later through
            // onAdLoaded or onAdLoadFailed.
            return audioAd.loadAudioAd(adUnit)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

    fun onAdClicked(adUnitName: String) {
        odeeoAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        odeeoAds.onAdClosed(adUnitName)
    }

    fun onAdLoadFailed(adUnitName: String) {
        odeeoAds.onAdLoadFailed(adUnitName)
    }

    fun onAdLoaded(adUnitName: String, price: Double) {
        odeeoAds.onAdLoaded(adUnitName, price)
    }

    fun onAdPaused(adUnitName: String, pauseReason: String) {
        odeeoAds.onAdPaused(adUnitName, pauseReason)
    }

    fun onAdRevenuePaid(adUnitName: String, cpm: Double) {
        odeeoAds.onAdRevenuePaid(adUnitName, cpm)
    }

    fun onAdStarted(adUnitName: String) {
        odeeoAds.onAdStarted(adUnitName)
    }

    fun onAdViewFailed(adUnitName: String) {
        odeeoAds.onAdViewFailed(adUnitName)
    }

    fun showAd(adUnit: AdUnit, uiVariant: Int): Boolean {
        try {
            Logger.d("mediation log: adsSdk: audioads:  OdeeoRewardedController: showAd adUnitName = ${adUnit.name} uiVariant = $uiVariant")
            // When the caching feature is on, a device volume below the first entry of
            // soundLimitForRewardedAds blocks the show. For example, a volume of "30" against a
            // limit of 50 returns false. A non-numeric volume string throws in parseInt and also
            // ends in false.
            if (AudioAdsCaching.getIsFeatureEnabled()) {
                if (Integer.parseInt(
                        AdmonMediation.instance.admonConfig.deviceVolumePercentage
                    ) < AudioAdsCaching.soundLimitForRewardedAds[0]
                ) {
                    Logger.d("mediation log: adsSdk: audioads:  OdeeoRewardedController: showAd can't show ad due to sound limit")
                    return false
                }
            }
            val audioAd = audioAds[adUnit.name] ?: return false
            // The view request is tracked only when an ad is available, just before it is shown.
            if (audioAd.isAudioAdAvailable()) {
                AdmonMediation.instance.featureController.unifiedTracking.viewRequest(adUnit)
                return audioAd.showAudioAd(uiVariant)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }
}
