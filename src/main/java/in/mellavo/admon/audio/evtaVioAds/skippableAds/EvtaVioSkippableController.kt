/*
 * Keeps one EvtaVioSkippableModel per ad unit name and passes load, availability, show and
 * force-close requests on to it. loadSkippableAd must run first for a unit, because the other
 * methods return false or do nothing when no model is stored. Every public method catches
 * exceptions, reports them through admonConfig.logException and falls back to false or to doing
 * nothing.
 */
package `in`.mellavo.admon.audio.evtaVioAds.skippableAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.audio.audioAdsCaching.AudioAdsCaching
import `in`.mellavo.admon.audio.evtaVioAds.EvtaVioAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class EvtaVioSkippableController(private val evtaVio: EvtaVioAds) {
    // models keyed by ad unit name
    private val audioAds = mutableMapOf<String, EvtaVioSkippableModel>()


    fun forceCloseAd(adUnit: AdUnit) {
        try {
            // A unit that was never loaded has no model, so this returns silently; stop is sent
            // only while the plugin reports audio playing.
            val evtaVioSkippableModel = audioAds[adUnit.name] ?: return
            if (evtaVioSkippableModel.isAudioPlaying()) {
                evtaVioSkippableModel.forceCloseAd()
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    fun getIsAdAvailable(adUnit: AdUnit): Boolean {
        try {
            // An unloaded unit reports no ad even if the plugin holds one.
            val evtaVioSkippableModel = audioAds[adUnit.name] ?: return false
            return evtaVioSkippableModel.isAudioAdAvailable()
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

    fun loadSkippableAd(adUnit: AdUnit): Boolean {
        try {
            Logger.d("mediation log: adsSdk: audioads:  EvtaVioSkippableController: loadSkippableAd: adUnitName = " + adUnit.name)
            // An existing model is reused, so repeated loads of the same unit keep one instance,
            // and the put below only changes the map on the first load.
            val evtaVioSkippableModel = audioAds[adUnit.name] ?: EvtaVioSkippableModel(this, evtaVio, adUnit.name)
                audioAds[adUnit.name] = evtaVioSkippableModel
            return evtaVioSkippableModel.loadAudioAd(adUnit)
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: audioads:  EvtaVioSkippableController: loadSkippableAd: error = $e")
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

    fun showAd(adUnit: AdUnit, screenNumber: Int): Boolean {
        try {
            // The volume gate runs before any model lookup. For example, if the second entry of
            // soundLimitForSkippableAds is 20 and the volume converts to 15, showAd returns false
            // while the feature is on.
            if(AudioAdsCaching.getIsFeatureEnabled() && AdmonMediation.instance.admonConfig.deviceVolumePercentage.toInt() < AudioAdsCaching.soundLimitForSkippableAds[1]) {
                Logger.d("mediation log: adsSdk: audioads:  EvtaVioRewardedController: can't show ad due to sound limit")
                return false
            }
            val evtaVioSkippableModel = audioAds[adUnit.name] ?: return false
            // The view request is tracked only when an ad is available. The result is whatever
            // showAudioAd returns, and it returns true as soon as display is posted.
            if (evtaVioSkippableModel.isAudioAdAvailable()) {
                AdmonMediation.instance.featureController.unifiedTracking.viewRequest(adUnit)
                return evtaVioSkippableModel.showAudioAd(screenNumber)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }
}
