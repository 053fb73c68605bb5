/*
 * Watches the music stream's volume and turns it into PhoneVolumeLowered pause reasons, and
 * requests or releases transient audio focus around ad sequences. The init block subscribes to
 * pause and playback events, and unsubscribeCallbacks removes the same subscriptions.
 * audioManager, audioFocusHandler and changeListener are created lazily and shared by every path.
 * changeListener is only created in startObservingVolumeChanges, so prepareForAdPlay must run
 * before playback starts or no focus is requested. In background mode, volume stops gating
 * playback and focus changes add or remove the PauseMethodCalled reason instead. A device callback
 * keeps the shared headphone flag current.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.database.ContentObserver
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.provider.Settings

import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IDeviceManager
import com.evtavio.sdk.interfaces.managers.IPlaybackManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.AudioFocusHandlerFactory
import com.evtavio.sdk.utility.BuildVersionWrapper
import com.evtavio.sdk.utility.IAudioFocusHandler

internal class DeviceManager(
    private val context: Context,
    private val handler: Handler,
    private val amDebug: IAMDebug,
    private val buildVersionWrapper: BuildVersionWrapper,
    private val audioFocusRequestBuilder: IAudioFocusRequestBuilder,
    private val playbackManager: IPlaybackManager,
    private var pauseManager: IAdPauseManager,
    private val evtavioSettings: EvtavioSettings,
    private val errorHandler: ErrorHandler
) : ContentObserver(handler), IDeviceManager {

    /**
     * The flag sits in the companion, so every DeviceManager instance shares one value and it can
     * be read without an instance; the device callback below writes it.
     */
    companion object {
        /**
         * Headphones connection state of the device.
         */
        var isHeadphonesConnected = false
    }

    /**
     * Each listener gets the volume as a fraction of the stream maximum, for example 0.4, on every
     * reading taken while background mode is off.
     */
    override var onCurrentVolumeUpdated = mutableListOf<((Float) -> Unit)>()

    /**
     * Set only when a request is granted, and cleared when an abandon is granted or a request
     * throws; abandonAudioFocus does nothing while it is false.
     */
    private var hasAudioFocus = false
    /**
     * Holds the last volume fraction, so updateVolumeParameters can compare it with the next
     * reading to see whether the volume crossed the threshold.
     */
    private var previousDeviceVolume = 0f
    /**
     * Cached in startObservingVolumeChanges and returned by getMaxVolume when the audio manager is
     * missing or throws; it stays 0 until then.
     */
    private var maxVolume = 0
    /**
     * Set by the playback-start hook and cleared only by releaseAudioFocusForAds; it gates the
     * focus requests, the abandons and the reactions to focus changes.
     */
    private var isAdSequencePlaying = false

    private var audioManager: AudioManager? = null
    private var audioAd: InternalAudioAd? = null
    private var audioDeviceCallback: AudioDeviceCallback? = null
    private var audioFocusHandler: IAudioFocusHandler? = null
    private var changeListener: AudioManager.OnAudioFocusChangeListener? = null

    private var isInitialised = false

    /**
     * Remembers the ad so that its id tags every error recorded later, then asks for focus through
     * the shared listener.
     */
    private var onAdPlaybackStarted: ((InternalAudioAd) -> Unit) = {
        isAdSequencePlaying = true
        audioAd = it
        requestAudioFocusForAds()
    }

    /**
     * When the app leaves the background, the volume is read again first. Focus is then requested
     * again either when a pause call is lifted in background mode, or when the app returns
     * mid-sequence.
     */
    private var onAdPauseReasonRemoved: ((PauseAdEnum) -> Unit) = {
        if (it == PauseAdEnum.AppInBackground) {
            updateVolumeParameters(context)
        }
        if (it == PauseAdEnum.PauseMethodCalled
            && evtavioSettings.backgroundModeEnabled
        ) {
            requestAudioFocus(changeListener)
        } else if (isAdSequencePlaying && it == PauseAdEnum.AppInBackground) {
            requestAudioFocus(changeListener)
        }
    }

    /**
     * abandonAudioFocus still refuses while background mode is on and a sequence plays, so in
     * practice this releases focus only when background mode is off.
     */
    private var onAdPauseReasonAdded: ((PauseAdEnum) -> Unit) = {
        if (it == PauseAdEnum.AppInBackground
            && isAdSequencePlaying
            && hasAudioFocus
        ) {
            abandonAudioFocus(changeListener)
        }
    }

    /**
     * The lambdas are stored in fields so that unsubscribeCallbacks can remove these exact
     * instances from the same lists.
     */
    init {
        pauseManager.onPauseReasonRemoved.add(onAdPauseReasonRemoved)
        pauseManager.onPauseReasonAdded.add(onAdPauseReasonAdded)
        playbackManager.onAdPlaybackStarted.add(onAdPlaybackStarted)
    }

    /**
     * Returns the raw stream index. If there is no audio manager yet, or the call throws, it falls
     * through to the stored fallback value.
     */
    private fun getDeviceVolume(): Int {
        try {
            audioManager?.let {
                return it.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(
                    message = "DeviceManager: error occurred while getting device volume: ${e.message}"
                ), audioAd?.id
            )
            amDebug.log("Failed to get device volume: ${e.message}")
        }
        return previousDeviceVolume.toInt()
    }

    /**
     * Falls back to the cached maxVolume, which is still 0 if startObservingVolumeChanges has not
     * run.
     */
    private fun getMaxVolume(): Int {
        try {
            audioManager?.let {
                return it.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(
                    message = "DeviceManager: error occurred while getting device max volume: ${e.message}"
                ), audioAd?.id
            )
            amDebug.log("Failed to get volume: ${e.message}")
        }
        return maxVolume
    }

    private fun getVolume(): Float {
        try {
            // The division is done in floating point. For example, an index of 6 on a maximum of
            // 15 gives 0.4, and that value is stored before it is returned.
            previousDeviceVolume = getDeviceVolume().toFloat() / getMaxVolume()
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(
                    message = "DeviceManager: error occurred while getting device volume: ${e.message}"
                ), audioAd?.id
            )
            amDebug.log("Failed to get volume: ${e.message}")
        }
        return previousDeviceVolume
    }

    /**
     * changeListener is null until startObservingVolumeChanges has run, so in that case this only
     * logs and focus is not held.
     */
    private fun requestAudioFocusForAds() {
        changeListener?.let {
            requestAudioFocus(it)
        } ?: amDebug.log("Change listener is null.")
    }

    /**
     * True while any output device other than the built-in speaker is connected.
     */
    private fun isHeadphonesCurrentlyConnected(context: Context): Boolean {
        // Uses the cached manager if there is one. Otherwise it fetches the system service for
        // this call only and does not store it.
        val manager = audioManager ?: context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Unlike the added-devices check, this list also excludes the built-in earpiece, so a
        // phone with only a speaker and an earpiece reports false.
        val speakerDeviceTypes = arrayOf(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE, AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)
        // Any other output type, such as a wired headset, makes the result true.
        return manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any { it.type !in speakerDeviceTypes }
    }

    /**
     * Configures an [AudioDeviceCallback] to monitor audio device changes.
     */
    private fun setupAudioDeviceCallback() {
        try {
            // The callback is only built here; startObservingVolumeChanges registers it straight
            // after this call.
            audioDeviceCallback = object : AudioDeviceCallback() {

                /**
                 * Invoked when audio devices are added to the system.
                 * Updates headphones connection status if needed.
                 */
                override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) {
                    super.onAudioDevicesAdded(addedDevices)

                    if (addedDevices != null) {
                        val speakerDeviceTypes = arrayOf(
                            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER,
                            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE
                        )
                        addedDevices.forEach {
                            // This path only ever sets the flag to true; clearing it is left to
                            // the removal path, which rechecks every device.
                            if (it.type !in speakerDeviceTypes && !isHeadphonesConnected) {
                                isHeadphonesConnected = true
                            }
                        }
                    }
                }

                /**
                 * Invoked when audio devices are removed from the system.
                 * Updates headphones connection status if needed.
                 */
                override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) {
                    super.onAudioDevicesRemoved(removedDevices)

                    // The state is recomputed from all current outputs rather than from the
                    // removed list, so removing one of two headsets keeps the flag true.
                    isHeadphonesConnected = isHeadphonesCurrentlyConnected(context)
                }
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(
                    message = "DeviceManager: error occurred while setting up audio device callback: ${e.message}"
                ), audioAd?.id
            )
            amDebug.log("Failed to find an audio device: ${e.message}")
        }
    }

    /**
     * If the audio manager or the focus handler cannot be created, the method returns before any
     * observer or callback is registered, and isInitialised stays false.
     */
    private fun startObservingVolumeChanges(context: Context) {
        try {
            if (audioManager == null) {
                audioManager =
                    context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioFocusHandler = AudioFocusHandlerFactory.createHandler(
                    audioManager!!,
                    audioFocusRequestBuilder
                )
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(
                    message = "DeviceManager: error occurred while initializing audio manager: ${e.message}"
                ), audioAd?.id
            )
            amDebug.log("An error occurred while initializing audio manager: ${e.message}")
            return
        }

        // Unregistering first keeps repeated prepareForAdPlay calls from registering this observer
        // twice. Because it observes every System setting and its descendants, onChange fires on
        // any setting change, not just on volume.
        context.contentResolver.unregisterContentObserver(this)
        context.contentResolver
            .registerContentObserver(Settings.System.CONTENT_URI, true, this)
        maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        // A fresh listener is made on each call; it forwards every focus change to
        // onAudioFocusChange.
        changeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            onAudioFocusChange(focusChange)
        }

        try {
            // The previous callback is removed before it is replaced, so at most one device
            // callback stays registered.
            audioDeviceCallback?.let { audioManager?.unregisterAudioDeviceCallback(it) }
            setupAudioDeviceCallback()
            // With a null handler, the platform delivers the device callbacks on the main looper.
            audioManager?.registerAudioDeviceCallback(audioDeviceCallback, null)
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(
                    message = "DeviceManager: Failed to register device callback: ${e.message}"
                ), audioAd?.id
            )
            amDebug.log("Failed to register device callback: ${e.message}")
            return
        }
        isInitialised = true
    }

    override fun abandonAudioFocus(changeListener: AudioManager.OnAudioFocusChangeListener?) {
        try {
            // In background mode focus is kept while the ad sequence plays; the flag prevents
            // abandoning focus never granted.
            if ((!evtavioSettings.backgroundModeEnabled || !isAdSequencePlaying) && hasAudioFocus) {
                if (changeListener == null) {
                    amDebug.log("Cannot abandon audio focus: changeListener is null")
                    return
                }
                if (audioFocusHandler == null) {
                    amDebug.log("Cannot abandon audio focus: audioFocusHandler is null")
                    return
                }

                // A missing handler is treated as 0, which is AUDIOFOCUS_REQUEST_FAILED. Only a
                // granted result clears the flag, so after a failure the flag stays set and a
                // later call tries again.
                val result = audioFocusHandler?.abandonAudioFocus(changeListener) ?: 0
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    hasAudioFocus = false
                } else {
                    amDebug.log("Failed to abandon audio focus, result: $result")
                }
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(
                    message = "DeviceManager: error occurred while abandoning audio focus: ${e.message}"
                ), audioAd?.id
            )
            amDebug.log("Failed to abandon audio focus: ${e.message ?: "Unknown error"}")
        }
    }

    fun onApplicationFocusRestored() {
        // Re-runs the volume check so that any volume change made while the app was away takes
        // effect.
        updateVolumeParameters(context)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Focus changes only matter in background mode and while a sequence plays. A transient or
        // full loss adds PauseMethodCalled, and a regain removes it, which in turn makes the
        // removal hook request focus again. Other values, such as ducking, are ignored.
        if (evtavioSettings.backgroundModeEnabled) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    if (isAdSequencePlaying) {
                        pauseManager.removePauseReason(PauseAdEnum.PauseMethodCalled)
                    }
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    if (isAdSequencePlaying) {
                        pauseManager.addPauseReason(PauseAdEnum.PauseMethodCalled)
                    }
                }

                AudioManager.AUDIOFOCUS_LOSS -> {
                    if (isAdSequencePlaying) {
                        pauseManager.addPauseReason(PauseAdEnum.PauseMethodCalled)
                    }
                }
            }
        }
    }

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        // In background mode, volume does not gate playback, so setting changes are ignored there.
        if (!evtavioSettings.backgroundModeEnabled) {
            updateVolumeParameters(context)
        }
    }

    fun prepareForAdPlay(context: Context) {
        // Must come first, so that audioManager, maxVolume and changeListener exist before the
        // first volume reading.
        startObservingVolumeChanges(context)
        updateVolumeParameters(context)
    }

    fun releaseAudioFocusForAds() {
        // The flag is cleared first so that abandonAudioFocus's background-mode check no longer
        // keeps focus.
        isAdSequencePlaying = false
        abandonAudioFocus(changeListener)
    }

    override fun requestAudioFocus(changeListener: AudioManager.OnAudioFocusChangeListener?) {
        try {
            if (changeListener == null) {
                amDebug.log("Cannot request audio focus: changeListener is null")
                return
            }

            // If needed, builds the manager and the handler lazily, so a request can succeed even
            // without prepareForAdPlay; the listener is still required.
            if (audioFocusHandler == null) {
                if (audioManager == null) {
                    audioManager =
                        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                }
                audioFocusHandler = AudioFocusHandlerFactory.createHandler(
                    audioManager!!,
                    audioFocusRequestBuilder
                )
            }

            // Asks for transient focus on the music stream. A missing handler yields 0, which
            // counts as not granted.
            val result = audioFocusHandler?.requestAudioFocus(
                changeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            ) ?: 0

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true
            } else {
                amDebug.log("Failed to request audio focus, result: $result")
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(
                    message = "DeviceManager: error occurred while requesting audio focus: ${e.message}"
                ), audioAd?.id
            )
            amDebug.log("Failed to set audio focus: ${e.message ?: "Unknown error"}")
            hasAudioFocus = false
        }
    }

    /**
     * Removes the same lambda instances that init added, plus the observer and the device
     * callback; focus that is held is not abandoned here.
     */
    fun unsubscribeCallbacks() {
        pauseManager.onPauseReasonRemoved.remove(onAdPauseReasonRemoved)
        pauseManager.onPauseReasonAdded.remove(onAdPauseReasonAdded)
        playbackManager.onAdPlaybackStarted.remove(onAdPlaybackStarted)
        context.contentResolver.unregisterContentObserver(this)
        audioDeviceCallback?.let { audioManager?.unregisterAudioDeviceCallback(it) }
    }

    override fun updateVolumeParameters(context: Context) {
        try {
            if (audioManager == null) {
                audioManager =
                    context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audioFocusHandler == null) {
                    audioFocusHandler = AudioFocusHandlerFactory.createHandler(
                        audioManager!!,
                        audioFocusRequestBuilder
                    )
                }
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(
                    message = "DeviceManager: error occurred while trying to get system-level service AUDIO_SERVICE: ${e.message}"
                ), audioAd?.id
            )
            amDebug.log("error while trying to get system-level service AUDIO_SERVICE: ${e.message}")
        }

        try {
            // The old fraction is captured before getVolume overwrites previousDeviceVolume,
            // otherwise the comparison below would always see equal values.
            val initialVolume = previousDeviceVolume
            val updatedVolume = getVolume()
            val volumeThreshold = playbackManager.volumeThresholdForCurrentAd
            // This runs in both modes. For example, with a threshold of 0.3, a reading of 0.4
            // clears PhoneVolumeLowered even in background mode.
            if (updatedVolume >= volumeThreshold) {
                pauseManager.removePauseReason(PauseAdEnum.PhoneVolumeLowered)
            }

            if (!evtavioSettings.backgroundModeEnabled) {
                // With a threshold of 0.3, a drop from 0.5 to 0.2 adds PhoneVolumeLowered, and the
                // listeners then receive 0.2.
                if (updatedVolume < volumeThreshold) {
                    pauseManager.addPauseReason(PauseAdEnum.PhoneVolumeLowered)
                } else if (initialVolume < volumeThreshold && updatedVolume >= volumeThreshold) {
                    pauseManager.removePauseReason(PauseAdEnum.PhoneVolumeLowered)
                }

                // Listeners are notified on every reading, before the early return, even when the
                // volume has not changed.
                onCurrentVolumeUpdated.forEach {
                    it.invoke(updatedVolume)
                }

                // The values are compared exactly as floats; only an identical fraction skips the
                // rest of the method.
                if (initialVolume == updatedVolume) {
                    return
                }
                if (updatedVolume < volumeThreshold) {
                    pauseManager.addPauseReason(PauseAdEnum.PhoneVolumeLowered)
                } else if (initialVolume < volumeThreshold && updatedVolume >= volumeThreshold) {
                    pauseManager.removePauseReason(PauseAdEnum.PhoneVolumeLowered)
                }
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(
                    message = "DeviceManager: error occurred while detecting ad and volume state: ${e.message}"
                ), audioAd?.id
            )
            amDebug.log("An error occurred while detecting ad and volume state: ${e.message}")
        }
    }

}
