/*
 * Turns callbacks from the playback, progress, banner and clickthrough managers into tracking
 * events. For each event it notifies registered listeners and sends a request to every URL the
 * current ad lists for that event. The ad is stored when it becomes ready to play and is cleared
 * after a completion event. The last event is remembered, so the same event arriving twice in a
 * row is dropped. Listeners are attached in init and stay attached until unsubscribeCallbacks
 * removes them.
 */
package com.evtavio.sdk.managers

import android.view.View
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.CompanionBanner
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.responses.PlayBackEventResponse
import com.evtavio.sdk.interfaces.managers.ITrackingEventManager
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.utility.ApplicationUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

internal class TrackingEventManager(
    val evtavioSettings : EvtavioSettings,
    private val clickthroughManager: ClickthroughManager,
    private val playbackProgressTracker: PlaybackProgressTracker,
    private val networkModule: NetworkModule,
    private val playbackManager: PlaybackManager,
    private val uiManager: UiManager
        ,private val sessionRepository: SessionRepository
) : ISafeCall, ITrackingEventManager {

    /**
     * Source of tracking URLs. While null, events still reach listeners, but no requests are sent.
     */
    private var internalAudioAd: InternalAudioAd? = null
    /**
     * Duplicate guard for fireTrackingEvent. It is reset to null when playback starts and after
     * Stopped or Cancel.
     */
    private var previousTrackingEvent: TrackingEvent? = null
    /**
     * Invoked for every event that is not a duplicate, before any URL lookup, even when no ad is
     * stored.
     */
    override var onTrackingEventFired: MutableList<(TrackingEvent) -> Unit> = mutableListOf()

    /**
     * Only the banner argument matters; the views and ad passed along with it are ignored.
     */
    private val bannerDisplayedListener = { companionBanner: CompanionBanner?, _: View?, _: InternalAudioAd?, _: View?, _: View?, _: View?, _: View?, _: View? ->
        onBannerImageDisplayed(companionBanner)
    }

    /**
     * The guard is cleared first so that a Start left over from the previous ad cannot suppress
     * this one. Listeners see Start before Impression.
     */
    private val adPlaybackStartedListener = { _: InternalAudioAd ->
        previousTrackingEvent = null
        onTrackingEventReceived(trackingEvent = TrackingEvent.Start)
        onTrackingEventReceived(trackingEvent = TrackingEvent.Impression)
    }

    /**
     * The string argument is ignored; only the result selects the event.
     */
    private val adPlaybackCompletedListener = {adPlaybackResult: AdPlaybackResult, _:String? ->
        fireAdPlaybackCompleted(adPlaybackResult)
    }

    private val adResumeListener = {
        onTrackingEventReceived(trackingEvent = TrackingEvent.Resume)
    }

    private val adPausedListener = {pauseAdType: PauseAdEnum ->
        fireAdPausedTrackingEvent(pauseAdType)
    }

    private val playerProgressUpdateListener = { trackingEvent: TrackingEvent ->
        onTrackingEventReceived(trackingEvent)
    }

    private val clickthroughPerformedListener = { _: String? ->
        onTrackingEventReceived(trackingEvent = TrackingEvent.Clickthrough)
    }

    /**
     * Replaces any earlier ad, so later URLs come from this one.
     */
    private val adReadyToPlayListener = { audioAd: InternalAudioAd ->
        internalAudioAd = audioAd
    }

    /**
     * Each listener is kept in a field so that unsubscribeCallbacks can remove the same instance
     * it added here.
     */
    init {
        uiManager.onBannerDisplayed.add(bannerDisplayedListener)
        playbackManager.onAdPlaybackStarted.add(adPlaybackStartedListener)
        playbackManager.onAdPlaybackCompleted.add(adPlaybackCompletedListener)
        playbackManager.onAdResume.add(adResumeListener)
        playbackManager.onAdPaused.add(adPausedListener)
        playbackProgressTracker.onPlayerProgressUpdate.add(playerProgressUpdateListener)
        clickthroughManager.onClickthroughPerformed.add(clickthroughPerformedListener)
        playbackManager.onAdReadyToPlay.add(adReadyToPlayListener)

    }

    /**
     * Builds a fresh API client from the base URL and the session timeout on each call. If apiKey
     * is null, the call yields null and no request is made.
     */
    private suspend fun doFireTrackingEvent(
        baseUrl: String,
        pathUrl: String
    ): Resource<Response<PlayBackEventResponse>?> =
        safeApiCall {
            if(evtavioSettings.apiKey == null) return@safeApiCall null
            networkModule.provideAdsApi(
                RemoteDataSource(baseUrl),
                sessionRepository.requestTimeout
            ).sendPlaybackIntervalEvents(
                pathUrl = pathUrl
            )

        }

    /**
     * Unlike the other events, Pause is dispatched on a Main coroutine, so it runs after the
     * current callback returns. Lowering the phone volume during a skippable ad produces no Pause.
     */
    private fun fireAdPausedTrackingEvent(pauseAdEnum: PauseAdEnum) {
        if (playbackManager.audioAd == null) {
            return
        }
        if (playbackManager.audioAd?.placement == Placement.SKIPPABLE && pauseAdEnum == PauseAdEnum.PhoneVolumeLowered) return
            CoroutineScope(Dispatchers.Main).launch {
                fireTrackingEvent(TrackingEvent.Pause)
            }
    }

    /**
     * FINISHED becomes Complete, SKIPPED becomes Skip, STOPPED becomes Stopped and CANCELED
     * becomes Cancel; any other result is ignored.
     */
    private fun fireAdPlaybackCompleted(adPlaybackResult: AdPlaybackResult) {
        when (adPlaybackResult) {
            AdPlaybackResult.FINISHED -> onTrackingEventReceived(TrackingEvent.Complete)
            AdPlaybackResult.SKIPPED -> onTrackingEventReceived(TrackingEvent.Skip)
            AdPlaybackResult.STOPPED -> onTrackingEventReceived(TrackingEvent.Stopped)
            AdPlaybackResult.CANCELED -> onTrackingEventReceived(TrackingEvent.Cancel)
            else->{}
        }
    }

    /**
     * Example: if Midpoint is reported twice in a row, the second call returns here. A repeated
     * Complete is dropped the same way, but a repeated Stopped passes, because Stopped is never
     * stored as the previous event.
     */
    private fun fireTrackingEvent(trackingEvent: TrackingEvent){
        if (trackingEvent == previousTrackingEvent) return
        notifyTrackingEventListeners(trackingEvent)
        updatePreviousTrackingEvent(trackingEvent)
        val trackingUrls = getTrackingUrls(trackingEvent)

        // Each URL is split into a base and a path and sent on its own IO coroutine. The response
        // is not read, and a failed request does not stop the others.
        trackingUrls?.forEach { trackingUrl ->
            ApplicationUtility.splitURL(trackingUrl).let {
                    CoroutineScope(Dispatchers.IO).launch {
                        doFireTrackingEvent(it.first, it.second)

                    }
                }
        }
        // The URLs have already been read by this point, so clearing the ad does not affect
        // requests that were just launched.
        if(isPlaybackCompletionEvent(trackingEvent)) internalAudioAd = null
    }

    private fun getTrackingUrls(eventType: TrackingEvent): List<String>? {
        // A null result makes fireTrackingEvent skip sending entirely.
        if(internalAudioAd == null) return null

        // The when has no else branch, so it must cover every TrackingEvent; a new event type
        // needs its own branch here. Clickthrough and BannerView read the banner URLs, and all
        // other events read the audio URLs.
        return when (eventType) {
            TrackingEvent.Impression -> internalAudioAd?.audioTrackingEvents?.impression
            TrackingEvent.Start -> internalAudioAd?.audioTrackingEvents?.start
            TrackingEvent.FirstQuartile -> internalAudioAd?.audioTrackingEvents?.firstQuartile
            TrackingEvent.Midpoint -> internalAudioAd?.audioTrackingEvents?.midpoint
            TrackingEvent.ThirdQuartile -> internalAudioAd?.audioTrackingEvents?.thirdQuartile
            TrackingEvent.Complete -> internalAudioAd?.audioTrackingEvents?.complete
            TrackingEvent.Pause -> internalAudioAd?.audioTrackingEvents?.pause
            TrackingEvent.Resume -> internalAudioAd?.audioTrackingEvents?.resume
            TrackingEvent.Skip -> internalAudioAd?.audioTrackingEvents?.skip
            TrackingEvent.Stopped -> internalAudioAd?.audioTrackingEvents?.stop
            TrackingEvent.Clickthrough -> internalAudioAd?.bannerTrackingEvents?.click
            TrackingEvent.BannerView -> internalAudioAd?.bannerTrackingEvents?.impression
            TrackingEvent.Cancel -> internalAudioAd?.audioTrackingEvents?.cancel
        }
    }

    /**
     * These four events end the ad and clear internalAudioAd.
     */
    private fun isPlaybackCompletionEvent(event: TrackingEvent) =
        event == TrackingEvent.Stopped || event == TrackingEvent.Cancel || event == TrackingEvent.Complete || event == TrackingEvent.Skip

    private fun notifyTrackingEventListeners(trackingEvent: TrackingEvent) {
        onTrackingEventFired.forEach{
            it(trackingEvent)
        }
    }

    private fun onBannerImageDisplayed(companionBanner: CompanionBanner?) {
        // A banner whose backupBanner is null counts as non-backup; only an explicit true
        // suppresses BannerView.
        if(companionBanner != null && companionBanner.backupBanner != true) {
            onTrackingEventReceived(TrackingEvent.BannerView)
        }
    }

    private fun onTrackingEventReceived(trackingEvent: TrackingEvent) {
        fireTrackingEvent(trackingEvent)
    }

    private fun updatePreviousTrackingEvent(trackingEvent: TrackingEvent) {
        // Stopped and Cancel leave no guard, so the next event fires even if it is the same type.
        previousTrackingEvent = when(trackingEvent){
            TrackingEvent.Stopped, TrackingEvent.Cancel-> null
            else -> trackingEvent
        }
    }

    /**
     * Removal relies on matching the exact lambda instances stored in the fields. After this call,
     * no manager callbacks reach this class.
     */
    fun unsubscribeCallbacks() {
        uiManager.onBannerDisplayed.remove(bannerDisplayedListener)
        playbackManager.onAdPlaybackStarted.remove(adPlaybackStartedListener)
        playbackManager.onAdPlaybackCompleted.remove(adPlaybackCompletedListener)
        playbackManager.onAdResume.remove(adResumeListener)
        playbackManager.onAdPaused.remove(adPausedListener)
        playbackProgressTracker.onPlayerProgressUpdate.remove(playerProgressUpdateListener)
        clickthroughManager.onClickthroughPerformed.remove(clickthroughPerformedListener)
        playbackManager.onAdReadyToPlay.remove(adReadyToPlayListener)
    }

}
