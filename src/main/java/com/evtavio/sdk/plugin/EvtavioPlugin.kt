/*
 * Exposes the public facade that host apps call to set up the ad SDK, request and play audio ads,
 * pause, resume, skip or stop them, and set consent flags. Most work is handed off to
 * EvtavioInstance, EvtavioPluginController, EvtavioPlayer and ConsentSetter. Shared state sits in
 * the static-like holders Util, UtilPlayer and AdPauseManager: registered callbacks, the
 * request-in-progress flag, the view slots and the list of active pause reasons. A request must be
 * made before the pause and resume logic can show or hide the unmute prompt, since that logic
 * reads the view in slot 0 of Util.list. Each lifecycle event is fanned out to every registered
 * AdsCallBack, and some are also posted to EventManager.
 */
package com.evtavio.sdk.plugin

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.evtavio.sdk.data.responses.ADAvailability
import com.evtavio.sdk.data.responses.AdRequestCustomResults
import com.evtavio.sdk.data.responses.AudioAd
import com.evtavio.sdk.data.responses.EvtavioAd
import com.evtavio.sdk.enums.AdPlaybackResult
import com.evtavio.sdk.enums.AdRequestResult
import com.evtavio.sdk.enums.BannerSize
import com.evtavio.sdk.enums.LanguageType
import com.evtavio.sdk.enums.PauseAdEnum
import com.evtavio.sdk.enums.Placement
import com.evtavio.sdk.init.EvtavioInstance
import com.evtavio.sdk.plugin.consentSetter.ConsentSetter
import com.evtavio.sdk.plugin.events.EventManager
import com.evtavio.sdk.plugin.interfaces.EvtaVioPluginCallbacks
import com.evtavio.sdk.utils.Util
import com.evtavio.sdk.utils.UtilPlayer
import com.google.android.material.imageview.ShapeableImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements both callback interfaces, but every callback override at the bottom is empty, so an
 * instance that receives these callbacks does nothing with them.
 */
class EvtavioPlugin : AdsCallBack, EvtaVioPluginCallbacks {

    private var player: ExoPlayer? = null
    private var playWhenReady = true
    private var currentItem = 0
    private var playbackPosition = 0L

    private fun createPlayerView(context: Context): PlayerView {
        return PlayerView(context)
    }

    /**
     * Reads the player's live playing flag. This is narrower than hasAdBegunPlaying, which can
     * still be true while the ad is paused.
     */
    private fun isAdPlaying(): Boolean {
        return EvtavioPlayer.isPlaying
    }


    private fun registerCallback(callback: AdsCallBack) {
        UtilPlayer.callbacks.add(callback)
    }

    /**
     * Slot 0 holds the unmute prompt stored by the request methods. Before any request the list is
     * empty and this does nothing. Visibility is written only when it differs from the current
     * value.
     */
    private fun toggleUnMutePrompt(visibility: Int) {
        if (Util.list.isNotEmpty() && Util.list[0].visibility != visibility) {
            Util.list[0].visibility = visibility
        }
    }

    /**
     * Removes a callback from the same shared list that initCallbacks adds to, so it stops
     * receiving every notify call.
     */
    private fun unregisterCallback(callback: AdsCallBack) {
        UtilPlayer.callbacks.remove(callback)
    }

    fun determineAdvertisingInfo(context: Context) {
        val advertisingIdClient =
            EvtavioAdvertisingIdClient(context)
        advertisingIdClient.start()
    }

    /**
     * Reports a request failure in two ways: through each registered callback's onAdRequestFailed,
     * and as a FAILED event posted to EventManager on the main dispatcher.
     */
    override fun error(error: String) {
        notifyAdRequestFailed(error)
        CoroutineScope(Dispatchers.Main).launch {
            EventManager.failed(AdRequestCustomResults(AdRequestResult.FAILED))
        }
    }

    /**
     * Suspending form of the availability lookup; getJavaAdAvailability below is the
     * non-suspending form for callers that cannot use coroutines.
     */
    suspend fun getAdAvailability(context: Context) {
        EvtavioPluginController(context).getGeosResponse()
    }

    fun getJavaAdAvailability(context: Context) {
        EvtavioPluginController(context).getGeosResponseJava()
    }

    /**
     * Non-suspending twin of requestAndPlayAd. The guards run in order: low volume for a skippable
     * ad, an ad already begun, then a request already running. Only the first guard notifies
     * anyone. For example, with a threshold of 0.3 and a device volume of 0.2, callbacks get
     * onAdPlaybackSkipped and no request is sent.
     */
    fun getRequestAndPlayAd(
        context: Context,
        unMutePrompt: TextView,
        adPlayingNotice: TextView,
        adTimer: TextView,
        adTimerBar: ProgressBar,
        adSkip: TextView,
        adLeaderboard: ShapeableImageView,
        adRectangle: ShapeableImageView,
        placement: Placement,
        bannerSize: BannerSize
    ) {
        //do not do anything if volume is too low for skippable ad to begin
        if ((placement === Placement.SKIPPABLE) && (EvtavioInstance.getDeviceVolume(context) < Util.volumeThresholdForSkippableAd)) {
           notifyAdPlayBackSkipped()
            return
        }

        //do not do anything if ad is already playing
        if (hasAdBegunPlaying()) {
            return
        }

        //do not do anything is a request is already in progress
        if (UtilPlayer.isRequestInProgress) {
            return
        }

        // Runs before the in-progress flag is set, so the threshold for the new placement is in
        // place before any request is issued.
        Util.updateVolumeThreshold(placement)

        // Set before the controller call, so a second call arriving meanwhile returns at the guard
        // above instead of starting a parallel request.
        UtilPlayer.isRequestInProgress = true
        // The slots are rebuilt on every request and their positions are a contract. Index 0 is
        // the unmute prompt, which toggleUnMutePrompt and pauseAd read. The banner and
        // progress-bar lists follow the same fixed ordering.
        Util.list.clear()
        Util.bannerList.clear()
        Util.progressBarList.clear()
        Util.list.add(0, unMutePrompt)
        Util.list.add(1, adPlayingNotice)
        Util.list.add(2, adTimer)
        Util.list.add(3, adSkip)
        Util.bannerList.add(0, adLeaderboard)
        Util.bannerList.add(1, adRectangle)
        Util.progressBarList.add(0, adTimerBar)
        EvtavioPluginController(context).getAdsResponseJava(placement, bannerSize)
    }

    fun getTimeRemaining() : Float{
        return EvtavioPlayer.getTimeRemaining()
    }

    fun hasAdBegunPlaying(): Boolean {
        return EvtavioPlayer.hasAdBegunPlaying()
    }

    fun init(
        apiKey: String,
        bundleId: String,
        context: Context,
        sendAdvertisingId: Boolean,
        languageType: LanguageType
    ) {
        EvtavioInstance.init(
            apiKey,
            bundleId,
            context,
            sendAdvertisingId,
            languageType
        )
    }

    fun initCallbacks(callback: AdsCallBack) {
        registerCallback(callback)
    }

    fun isAdPaused(): Boolean {
        return EvtavioPlayer.isPaused
    }

    /**
     * Like the notify methods below, this calls one hook on each entry of the shared callback
     * list, in list order. Any instance of this class that is registered only receives the empty
     * overrides.
     */
    internal fun notifyAdAvailabilityRequestCompleted(result: ADAvailability) {
        for (callbackValue in UtilPlayer.callbacks) {
            callbackValue.onAdAvailabilityRequestCompleted(result)
        }
    }

    internal fun notifyAdPlayBackCompleted() {
        for (callbackValue in UtilPlayer.callbacks) {
            callbackValue.onAdPlaybackCompleted()
        }
    }

    /**
     * Playback failures are delivered through each callback's generic error hook; AdsCallBack has
     * no dedicated playback-failed method used here.
     */
    internal fun notifyAdPlayBackFailed(error: String) {
        for (callbackValue in UtilPlayer.callbacks) {
            callbackValue.error(error)
        }
    }

    internal fun notifyAdPlayBackPaused(pauseReason: PauseAdEnum) {
        for (callbackValue in UtilPlayer.callbacks) {
            callbackValue.onAdPlaybackPaused(pauseReason)
        }
    }

    internal fun notifyAdPlayBackResumed() {
        for (callbackValue in UtilPlayer.callbacks) {
            callbackValue.onAdPlaybackResumed()
        }
    }

    internal fun notifyAdPlayBackSkipped() {
        for (callbackValue in UtilPlayer.callbacks) {
            callbackValue.onAdPlaybackSkipped()
        }
    }

    internal fun notifyAdPlayBackStarted(audioAd: AudioAd) {
        for (callbackValue in UtilPlayer.callbacks) {
            callbackValue.onAdPlaybackStarted(audioAd)
        }
    }

    internal fun notifyAdPlayBackStopped() {
        for (callbackValue in UtilPlayer.callbacks) {
            callbackValue.onAdPlaybackStopped()
        }
    }

    internal fun notifyAdRequestCompleted(context: Context, audioAd: AudioAd) {
        for (callbackValue in UtilPlayer.callbacks) {
            callbackValue.onAdRequestCompleted(context, audioAd)
        }
    }

    internal fun notifyAdRequestFailed(errorMessage: String) {
        for (callbackValue in UtilPlayer.callbacks) {
            callbackValue.onAdRequestFailed(errorMessage)
        }
    }

    internal fun notifyAdRequestStarted() {
        for (callbackValue in UtilPlayer.callbacks) {
            callbackValue.onAdRequestStarted()
        }
    }

    /**
     * Builds a fresh PlayerView for each ad and hands it to EvtavioPlayer. Any exception is
     * printed and then swallowed, so no callback hears about it.
     */
    override fun onAdPrePlaybackStarted(context: Context, adResponse: EvtavioAd, audioAd: AudioAd) {
        try {
            EvtavioPlayer.initializePlayer(context, adResponse, createPlayerView(context), audioAd)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The context argument is not used. The pause only happens once an ad has begun, and it passes
     * false where the internal overload passes true.
     */
    fun pauseAd(context: Context) {
        if (hasAdBegunPlaying()) {
            EvtavioPlayer.pausePlayer(false, PauseAdEnum.PauseMethodCalled)
        }
    }

    /**
     * If the player is already paused, the unmute prompt is made visible. The player is asked to
     * pause with the given reason either way.
     */
    internal fun pauseAd(pauseReason: PauseAdEnum) {
        if (isAdPaused()) {
            if (Util.list.isNotEmpty()) {
                Util.list[0].visibility = View.VISIBLE
            }
        }
        EvtavioPlayer.pausePlayer(true, pauseReason)
    }

    /**
     * Marks the app as backgrounded before pausing, so other code reading isLifeCyclePaused sees
     * the new state first.
     */
    fun pauseLifeCycle() {
        UtilPlayer.isLifeCyclePaused = true
        EvtavioPlayer.pausePlayer(true, PauseAdEnum.AppInBackground)
    }

    /**
     * Matches getRequestAndPlayAd step for step, except that on low volume for a skippable ad it
     * returns without notifying, and it uses the suspending controller call.
     */
    suspend fun requestAndPlayAd(
        context: Context,
        unMutePrompt: TextView,
        adPlayingNotice: TextView,
        adTimer: TextView,
        adTimerBar: ProgressBar,
        adSkip: TextView,
        adLeaderboard: ShapeableImageView,
        adRectangle: ShapeableImageView,
        placement: Placement,
        bannerSize: BannerSize
    ) {
        if ((placement === Placement.SKIPPABLE) && (EvtavioInstance.getDeviceVolume(context) < Util.volumeThresholdForSkippableAd)) {
            return
        }
        //do not do anything if ad is already playing
        if (hasAdBegunPlaying()) {
            return
        }
        //do not do anything is a request is already in progress
        if (UtilPlayer.isRequestInProgress) {
            return
        }


        //updates volume threshold to get correct volume volume for checking when paused
        Util.updateVolumeThreshold(placement)

        UtilPlayer.isRequestInProgress = true
        Util.list.clear()
        Util.bannerList.clear()
        Util.progressBarList.clear()
        Util.list.add(0, unMutePrompt)
        Util.list.add(1, adPlayingNotice)
        Util.list.add(2, adTimer)
        Util.list.add(3, adSkip)
        Util.bannerList.add(0, adLeaderboard)
        Util.bannerList.add(1, adRectangle)
        Util.progressBarList.add(0, adTimerBar)
        EvtavioPluginController(context).getAdsResponse(placement, bannerSize)
    }

    /**
     * Sends a resume both to the registered callbacks and, on the main dispatcher, as a RESUMED
     * event to EventManager.
     */
    internal fun resumeAdEventBus() {
        notifyAdPlayBackResumed()
        CoroutineScope(Dispatchers.Main).launch {
            EventManager.adPlaybackResumed(AdRequestCustomResults(null, AdPlaybackResult.RESUMED))
        }
    }

    internal fun resumeAdInternal(context: Context) {
        EvtavioPlayer.resumeAdInternal(context)
    }

    /**
     * If the host never called pauseAd, this tries a full resume. Otherwise the ad stays paused,
     * but audio focus is requested again and the volume is checked: enough volume clears
     * PhoneVolumeLowered and hides the prompt, too little skips a skippable ad or shows the
     * prompt. AppInBackground is removed from the pause reasons in both paths.
     */
    fun resumeLifeCycle(context: Context) {
        UtilPlayer.isLifeCyclePaused = false
        val currentVolume: Float = EvtavioInstance.getDeviceVolume(context)
        Util.currentVolume = currentVolume
        if (!AdPauseManager.pauseReasonList.contains(PauseAdEnum.PauseMethodCalled)) {
            resumePausedAd(context)
        } else {
            EvtavioPlayer.requestAudioFocus()
            if (EvtavioInstance.getDeviceVolume(context) >= Util.volumeThresholdForCurrentAd) {
                AdPauseManager.popPauseReason(PauseAdEnum.PhoneVolumeLowered)
                toggleUnMutePrompt(View.GONE)
            } else {
                val result = EvtavioInstance.getAdType()
                if (result === Placement.SKIPPABLE) {
                    skipAd()
                } else {
                    toggleUnMutePrompt(View.VISIBLE)
                }
            }
        }
        AdPauseManager.popPauseReason(PauseAdEnum.AppInBackground)
    }

    /**
     * Once an ad has begun, too little volume either skips a skippable ad or pauses with
     * PhoneVolumeLowered, while enough volume resumes playback. Before playback, a resume is tried
     * only while the unmute prompt is showing and the volume is at or above the threshold.
     */
    fun resumePausedAd(context: Context) {
        if (hasAdBegunPlaying()) {
            EvtavioPlayer.requestAudioFocus()
            if (EvtavioInstance.getDeviceVolume(context) < Util.volumeThresholdForCurrentAd) {
                if (EvtavioInstance.getAdType() === Placement.SKIPPABLE) {
                    skipAd()
                } else {
                    //nudge the stored previous volume down before pausing for low volume
                    Util.previousVolume = Util.previousVolume - 0.07f
                    AdPauseManager.addPauseReason(PauseAdEnum.PhoneVolumeLowered)
                    EvtavioPlayer.getEvtavioPlugin().pauseAd(PauseAdEnum.PhoneVolumeLowered)
                    // Dropping PauseMethodCalled means a later resumeLifeCycle takes its first
                    // branch and calls this method again, instead of keeping the ad paused.
                    AdPauseManager.popPauseReason(PauseAdEnum.PauseMethodCalled)
                }
            } else {
                //volume changed. resuming ad
                AdPauseManager.pauseReasonList.clear()
                EvtavioPlayer.startPlayer(context)
                resumeAdEventBus()
            }
        } else {
            // case when ad has not started playing
            if ((!Util.list.isEmpty()) && (Util.list[0].visibility == View.VISIBLE)) {
                if (EvtavioInstance.getDeviceVolume(context) >= Util.volumeThresholdForCurrentAd) {
                    //volume changed. resuming ad
                    AdPauseManager.pauseReasonList.clear()
                    EvtavioPlayer.startPlayer(context)
                    resumeAdEventBus()
                }
            }
        }
    }

    fun setCcpa(value: String) {
        ConsentSetter.setCcpa(value)
    }

    fun setCoppa(value: Boolean) {
        ConsentSetter.setCoppa(value)
    }

    fun setForceTestAds(test: Boolean) {
        EvtavioInstance.setForceTestAds(test)
    }

    /**
     * An empty value is replaced with the same default string used when the argument is omitted,
     * so ConsentSetter gets that default in both cases.
     */
    fun setGdpr(
        consent: Boolean,
        value: String = "default_evtavio_value"
    ) {
        if (value.isEmpty()) {
            ConsentSetter.setGdpr(consent, "default_evtavio_value")
        } else {
            ConsentSetter.setGdpr(consent, value)
        }
    }

    /**
     * Passes the current position, the ad type and the live playing flag to EvtavioPlayer, which
     * decides from them how to handle the skip.
     */
    fun skipAd() {
        EvtavioPlayer.skipAd(
            EvtavioPlayer.currentPlaybackPosition(),
            EvtavioInstance.getAdType(),
            isAdPlaying()
        )
    }

    /**
     * Hides the prompt through UtilPlayer's own toggle. The stop callback and the STOPPED event,
     * posted on the IO dispatcher, happen only if an ad had begun. The player is released in every
     * case.
     */
    fun stopAd() {
        UtilPlayer.toggleUnMutePrompt(View.GONE)
        if (hasAdBegunPlaying()) {
            notifyAdPlayBackStopped()
            CoroutineScope(Dispatchers.IO).launch {
                EventManager.adPlaybackCompleted(AdRequestCustomResults(null, AdPlaybackResult.STOPPED))
            }
        }
        EvtavioPlayer.releasePlayer()
    }

    /**
     * This and the remaining overrides are empty, so callbacks delivered to this instance have no
     * effect.
     */
    override fun onAdAvailabilityRequestCompleted(result: ADAvailability) {
    }

    override fun onAdPlaybackCompleted() {
    }

    override fun onAdPlaybackPaused(pauseReason: PauseAdEnum) {
    }

    override fun onAdPlaybackResumed() {
    }

    override fun onAdPlaybackSkipped() {
    }

    override fun onAdPlaybackStarted(audioAd: AudioAd) {
    }

    override fun onAdPlaybackStopped() {
    }

    override fun onAdRequestCompleted(context: Context, result: AudioAd) {
    }

    override fun onAdRequestFailed(error: String) {
    }

    override fun onAdRequestStarted() {
    }

}
