/*
 * Connects the shared AudioPlatform interface to the Android audio ad mediations without holding
 * any state of its own. Each call that has a body goes straight to the static
 * AndroidEvtaVioMediation or AndroidOdeeoMediation object. Odeeo's consent and initialization
 * state therefore live in AndroidOdeeoMediation, and getIsOdeeoInitialized reports that object's
 * value.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.audio.evtaVioAds.AndroidEvtaVioMediation
import `in`.mellavo.admon.audio.odeeo.AndroidOdeeoMediation

/**
 * Android implementation of AudioPlatform; each call forwards to AndroidEvtaVioMediation or
 * AndroidOdeeoMediation.
 */
class AndroidAudioPlatform : AudioPlatform {
    override fun odeeoUpdateVariant(experimentVariant: Int) {
    }

    override fun evtaVioInitialize(key: String, isTestMode: Boolean) {
        AndroidEvtaVioMediation.initialize(key, isTestMode)
    }

    override fun evtaVioForceCloseAd() {
        AndroidEvtaVioMediation.forceCloseAd()
    }

    override fun evtaVioPauseAd() {
        AndroidEvtaVioMediation.pauseAd()
    }

    override fun evtaVioResumeAd() {
        AndroidEvtaVioMediation.resumeAd()
    }

    override fun odeeoInitialize(key: String, experimentVariant: Int) {
        AndroidOdeeoMediation.initialize(key, experimentVariant)
    }

    override fun getIsOdeeoInitialized(): Boolean {
        return AndroidOdeeoMediation.getIsOdeeoInitialized()
    }

    override fun odeeoGrantConsent() {
        AndroidOdeeoMediation.grantConsent()
    }

    override fun odeeoRevokeConsent() {
        AndroidOdeeoMediation.revokeConsent()
    }

    override fun odeeoPauseAd() {
        AndroidOdeeoMediation.pauseAd()
    }

    override fun odeeoResumeAd() {
        AndroidOdeeoMediation.resumeAd()
    }
}
