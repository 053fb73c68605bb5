package com.evtavio.sdk.services

import android.media.AudioManager

import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.repositories.SessionRepository

import kotlin.math.ceil

/**
 * Lightweight service for retrieving current device volume and helping enforce minimum volume thresholds.
 */
class VolumeService internal constructor(private val audioManager: AudioManager,
                                         private val amDebug: IAMDebug,
                                         private val sessionRepository: SessionRepository) {
    private var currentVolume: Float = 0f
    /**
     * Read once at construction. Later changes to the maximum are not seen.
     */
    private val maxVolume: Int =
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    /**
     * The volume level, as a fraction of the maximum, used as the minimum for rewarded ads.
     */
    private fun baseVolumeIncrease(): Float =
        sessionRepository.rewardedVolumeThreshold

    fun getCurrentVolume(): Float {
        val current = audioManager
            .getStreamVolume(AudioManager.STREAM_MUSIC)
            .toFloat()
        // Returns a 0–1 fraction, for example 7 of 15 gives about 0.47. A zero maximum yields 0
        // instead of dividing by zero.
        return if (maxVolume > 0) current / maxVolume else 0f
    }

    /**
     * Sets the device music stream volume to the threshold level.
     */
    fun setMinVolume() = try {
        // Rounding up keeps the level at or above the threshold. For example, 0.3 × 15 = 4.5
        // becomes 5. Flags 0 requests no volume UI.
        audioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            ceil(baseVolumeIncrease() * maxVolume).toInt(),
            0
        )
    } catch (_: Exception) {
        // Failures are only logged. The caller cannot tell whether the volume changed.
        amDebug.log("An error occurred while setting min device volume.")
    }
}
