/*
 * Reacts to music-stream volume and manages audio focus for ad playback. start() must run first:
 * it gets the AudioManager, stores the maximum volume, registers a SettingObserver on system
 * settings and creates the focus listener. Each settings change reaches callback(), which turns
 * the volume into a 0–1 fraction and compares it with Util.volumeThresholdForCurrentAd. It then
 * skips, pauses or resumes the ad through EvtavioPlugin; the volume history lives in Util.
 */
package com.evtavio.sdk.plugin.volumeManager

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.evtavio.sdk.enums.PauseAdEnum
import com.evtavio.sdk.enums.Placement
import com.evtavio.sdk.init.EvtavioInstance
import com.evtavio.sdk.plugin.EvtavioPlugin
import com.evtavio.sdk.utils.Util

class AndroidEvtavioApi : OnSettingChangeCallback {
    private val TAG = "Evtavio"
    private val VOL_CHANGE_CALLBACK_MESSAGE = "VolumeChanged"
    private val LOST_AUDIO_FOCUS_CALLBACK_MESSAGE = "AudioFocusLost"
    private var SET_VOL_SHOW_UI_FLAG = 0
    private var audioManager: AudioManager? = null
    private var hasAudioFocus = false
    private var changeListener: AudioManager.OnAudioFocusChangeListener? = null
    private var setup = false
    private var settingObserver: SettingObserver? = null
    /**
     * Built lazily with transient gain from changeListener, so start() must run before the first
     * focus request on API 26 and above.
     */
    private val request: AudioFocusRequest by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setOnAudioFocusChangeListener(changeListener!!).build()
        } else {
            request
        }
    }

    private fun getDeviceVolume(): Int {
        return audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    /**
     * Only logs: a gain is always logged, while the loss kinds are logged only while hasAudioFocus
     * is set.
     */
    private fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                Util.debugLogs("AudioManager", "Audio focus gain")
            }
        }

        if (hasAudioFocus) {
            when(focusChange) {
                AudioManager.AUDIOFOCUS_LOSS,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    Util.debugLogs("AudioManager", "Audio focus changed")
                }
            }
        }
    }

    /**
     * Clears the flag first so that later loss notifications are not logged.
     */
    fun abandonAudioFocus() {
        hasAudioFocus = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (request == null) return
            audioManager!!.abandonAudioFocusRequest(request)
        } else {
            if (changeListener == null) return
            audioManager!!.abandonAudioFocus(changeListener)
        }
    }
    override fun callback(context: Context) {
        if (audioManager == null) {
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        // Read before getVolume, which overwrites Util.previousVolume with the current level.
        val previousVolume = Util.previousVolume
        val volume = getVolume()

        val evtavioPlugin = EvtavioPlugin()
        val instance = EvtavioInstance

        // For skippable ads, a level under the threshold skips the ad even when the volume did not
        // change.
        if (instance.adType == Placement.SKIPPABLE) {
            if (volume < Util.volumeThresholdForCurrentAd) evtavioPlugin.skipAd()
        }

        Util.setCurrentVolume(volume)

        // An unchanged level stops here, so the pause and resume below run only on an actual
        // change.
        if (previousVolume == volume) {
            return
        }

        // Example: level 3 of a maximum of 15 gives 0.2; under a 0.3 threshold with the first
        // Util.list view gone, a skippable ad is skipped and any other ad is paused.
        if (volume < Util.volumeThresholdForCurrentAd && (Util.list[0] as TextView).visibility == View.GONE) {
            if (instance.adType == Placement.SKIPPABLE) {
                evtavioPlugin.skipAd()
            } else {
                evtavioPlugin.pauseAd(PauseAdEnum.PhoneVolumeLowered)
            }
        } else if ((previousVolume < Util.volumeThresholdForCurrentAd || (Util.list[0] as TextView).visibility == View.VISIBLE) && volume >= Util.volumeThresholdForCurrentAd) {
            // Resumes when the level rises to the threshold or above from below it, or when that
            // first view is visible.
            evtavioPlugin.resumeAdInternal(context)
        }
    }

    fun getMaxVolume() : Int {
        return audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    /**
     * Device level divided by the maximum; if reading throws, for example before audioManager is
     * set, the last stored value is returned.
     */
    fun getVolume(): Float {
        try {
            Util.previousVolume = getDeviceVolume().toFloat() / getMaxVolume().toFloat()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        return Util.previousVolume
    }

    fun requestAudioFocus() {
        hasAudioFocus = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager!!.requestAudioFocus(request)
        } else {
            audioManager!!.requestAudioFocus(changeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
    }

    /**
     * Unregisters any earlier observer so that repeated calls do not stack observers; Handler()
     * binds to the calling thread's looper.
     */
    fun start(context: Context) {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        settingObserver?.let { context.contentResolver.unregisterContentObserver(it) }
        settingObserver = SettingObserver(context, Handler())
        context.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            settingObserver!!
        )
        Util.setMaxVolume(audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC))

        changeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            onAudioFocusChange(
                focusChange
            )
        }
        setup = true
    }
}
