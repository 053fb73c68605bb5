/*
 * Bridges internal ad events to the public IEvtavioCallback observers. At construction it
 * registers its own listener lambdas on the optional ad, playback and clickthrough managers. Each
 * listener turns an internal event into calls on every subscribed observer, often reporting an
 * AdPlaybackStatus first. Observers are added and removed through the subscribe methods, and the
 * last initialization status is kept so that a late subscriber still receives it.
 * unsubscribeInternalCallbacks detaches the same listener instances that init registered.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.EvtavioBannerData
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.interfaces.managers.IPlaybackManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.utility.AdUnitUtility

internal class CallbackManager(
    private val amDebug: IAMDebug,
    private val playbackManager: IPlaybackManager?,
    private val adManager: AdManager?,
    private val evtavioSettings: EvtavioSettings,
    private val clickthroughManager: ClickthroughManager?
) {
    /**
     * Null until fireOnSDKInitializedCallback runs; after that it is replayed to each new
     * subscriber.
     */
    private var lastInitializationStatus: InitializationStatus? = null

    private val publicCallbacks: MutableList<IEvtavioCallback> = mutableListOf()

    /**
     * Reads the ad manager's current adSequence at each event, so observers get whatever sequence
     * is held at that moment, which may be null.
     */
    private var onAdCycleStatusChanged: ((AdPlaybackStatus) -> Unit) = { adPlaybackStatus ->
        val adSequence = adManager?.adSequence
        publicCallbacks.forEach {
            it.onAdPlaybackStatusChanged(adSequence, adPlaybackStatus)
        }
    }

    /**
     * Observers first see a PAUSED status change and then the pause reason.
     */
    private val adPausedListener: (PauseAdEnum) -> Unit = { pauseReason ->
        onAdCycleStatusChanged(AdPlaybackStatus.PAUSED)
        publicCallbacks.forEach {
            it.onAdPlaybackPaused(pauseReason)
        }
    }

    private val adResumeListener: () -> Unit = {
        onAdCycleStatusChanged(AdPlaybackStatus.RESUMED)
    }

    /**
     * Registered for playback start. The paid event is sent only for a positive cpm, so a raw
     * value of 2500000 gives an ecpm of 2.5. Ad data is sent only in background mode while an ad
     * sequence exists, and its banner data is null when the ad has no companion banner.
     */
    private val onAdPaid = { audioAd: InternalAudioAd ->

        if (audioAd.cpm.value > 0) {
            publicCallbacks.forEach {
                it.onAdPaid(
                    EvtavioAdEcpm(
                        adUnit = AdUnitUtility.internalAudioAdToAdUnit(audioAd),
                        id = audioAd.id,
                        // scale the raw cpm value down by a million
                        ecpm = audioAd.cpm.value / 1000000f,
                        currency = audioAd.cpm.currency.name
                    )
                )
            }
        }

        if (evtavioSettings.backgroundModeEnabled) {
            if (adManager?.adSequence != null) {
                publicCallbacks.forEach {
                    it.onAdDataAvailable(
                        EvtavioAdData(
                            adUnit = AdUnitUtility.internalAudioAdToAdUnit(audioAd),
                            adId = audioAd.id,
                            bannerData = audioAd.companionBanner?.let { companionBanner ->
                                EvtavioBannerData(
                                    companionBanner.backupBanner,
                                    companionBanner.image,
                                    companionBanner.clickThroughUrl
                                )
                            }
                        )
                    )
                }
            }
        }
    }

    /**
     * A null ad unit id reaches no observer.
     */
    private val clickthroughPerformedListener = { adUnitId: String? ->
        publicCallbacks.forEach {
            adUnitId?.let { clickedAdUnitId -> it.onAdClicked(clickedAdUnitId) }
        }
    }

    /**
     * Reports FAILED through the status listener before each observer gets the failure with its
     * reason.
     */
    private val onAdFailed = { adUnitId: String, failureReason: FailureReason ->
        onAdCycleStatusChanged(AdPlaybackStatus.FAILED)
        publicCallbacks.forEach {
            it.onAdFailed(
                adUnitOrdinal = adUnitId,
                failureReason = failureReason
            )
        }
    }

    init {
        adManager?.onAdCycleStatusChanged?.add(onAdCycleStatusChanged)
        adManager?.onAdCycleFail?.add(onAdFailed)
        playbackManager?.onAdPlaybackStarted?.add(onAdPaid)
        playbackManager?.onAdPaused?.add(adPausedListener)
        playbackManager?.onAdResume?.add(adResumeListener)
        clickthroughManager?.onClickthroughPerformed?.add(clickthroughPerformedListener)
    }

    /**
     * A subscriber that arrives after initialization gets the stored status at once. An exception
     * it throws there is logged and does not undo the subscription.
     */
    internal fun subscribePublicCallback(observer: IEvtavioCallback) {
        publicCallbacks.add(observer)
        lastInitializationStatus?.let {
            try {
                observer.onSDKInitialized(it)
            } catch (e: Exception) {
                amDebug.log("Caught error while invoking delayed (publicCallback.onSDKInitialized): $e")
            }
        }
    }

    internal fun unsubscribeCallbacks(observer: IEvtavioCallback) {
        publicCallbacks.remove(observer)
    }

    /**
     * Removal works because these fields are the same instances that init added.
     */
    internal fun unsubscribeInternalCallbacks() {
        adManager?.onAdCycleStatusChanged?.remove(onAdCycleStatusChanged)
        adManager?.onAdCycleFail?.remove(onAdFailed)
        playbackManager?.onAdPlaybackStarted?.remove(onAdPaid)
        playbackManager?.onAdPaused?.remove(adPausedListener)
        playbackManager?.onAdResume?.remove(adResumeListener)
        clickthroughManager?.onClickthroughPerformed?.remove(clickthroughPerformedListener)

    }

    /**
     * The status is stored before notifying, so later subscribers receive it too. Exceptions from
     * observers are logged rather than passed to the caller.
     */
    fun fireOnSDKInitializedCallback(status: InitializationStatus) {
        lastInitializationStatus = status
        try {
            publicCallbacks.forEach {
                it.onSDKInitialized(status)
            }
        } catch (e: Exception) {
            amDebug.log("Caught error while invoking (publicCallback.onSDKInitialized): $e")
        }
    }
}
