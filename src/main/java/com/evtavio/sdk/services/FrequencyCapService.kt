/*
 * Counts ad segment starts and reports the cap as reached once the count meets the configured
 * limit. A coroutine timer, started at the first counted start, later clears the count. Both cap
 * values are reread from SessionRepository on each check. For example, with duration 30 and limit
 * 3, the third start makes the cap reached until 30 seconds after the first.
 */
package com.evtavio.sdk.services

import com.evtavio.sdk.repositories.SessionRepository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Enforces client-side frequency cap rules.
 */
internal class FrequencyCapService internal constructor(
    private val sessionRepository: SessionRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    private var impressions: Int = 0
    private var timerJob: Job? = null

    private fun freqCapDuration(): Float? = sessionRepository.frequencyCapDuration

    private fun maxImpression(): Int? = sessionRepository.frequencyCapImpressions

    private fun isFrequencyCapEnabled(): Boolean {
        val duration = freqCapDuration()
        val impressions = maxImpression()
        return duration != null && duration > 0f && impressions != null && impressions > 0
    }

    @Synchronized
    private fun resetTimer() {
        timerJob?.cancel()
        timerJob = null
        impressions = 0
    }

    @Synchronized
    fun frequencyCapHasBeenReached(): Boolean {
        return isFrequencyCapEnabled() && impressions >= (maxImpression() ?: 0)
    }

    private fun startTimer() {
        timerJob?.cancel()
        timerJob = CoroutineScope(dispatcher).launch {
            try {
                // The duration is taken as seconds, so 1.5 becomes 1500 ms.
                val durationMs = ((freqCapDuration() ?: 0f) * 1000f).toLong()
                // If the cap was turned off in the meantime, the coroutine ends here without
                // reaching resetTimer, and the count is left as it is.
                if (durationMs <= 0L) {
                    return@launch
                }
                delay(durationMs)
            } catch (_: Exception) {}
            resetTimer()
        }
    }

    @Synchronized
    fun adSegmentStarted() {
        if (!isFrequencyCapEnabled()) {
            return
        }
        impressions += 1
        // The window is fixed rather than sliding: only the start that moves the count from 0 to 1
        // starts a timer.
        if (isFrequencyCapEnabled() && impressions == 1) {
            startTimer()
        }
    }
}
