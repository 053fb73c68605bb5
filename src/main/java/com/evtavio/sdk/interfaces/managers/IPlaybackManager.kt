/*
 * Declares the playback contract: playAd starts an ad, and its events reach subscribers through
 * mutable lists of listeners, one list per event, so several callers can listen to each.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.InternalAudioAd

//this interface defines all methods and objects which are required in
//playbackManager
internal interface IPlaybackManager {
    /**
     * Each completion listener receives the playback result and a nullable string.
     */
    var onAdPlaybackCompleted: MutableList<((AdPlaybackResult, String?) -> Unit)>
    var onAdReadyToPlay: MutableList<((InternalAudioAd) -> Unit)>
    var onAdPlaybackStarted: MutableList<((InternalAudioAd) -> Unit)>
    var onAdPaused: MutableList<((PauseAdEnum) -> Unit)>
    var onAdResume: MutableList<(() -> Unit)>
    var onPlayerReleased: MutableList<(() -> Unit)>
    var volumeThresholdForCurrentAd: Float
    /**
     * The player is nullable, so an implementer may hold no player at a given time.
     */
    var player: ExoPlayer?
    fun playAd(context: Context, audioAd: InternalAudioAd)
}
