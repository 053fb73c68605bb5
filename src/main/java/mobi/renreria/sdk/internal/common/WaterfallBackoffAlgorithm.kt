/*
 * Counts waterfall load failures and keeps a delay that grows by one second per calculation,
 * capped at five minutes; a success resets both values.
 */
package mobi.renreria.sdk.internal.common

import mobi.renreria.sdk.internal.core.api.config.PlacementType

/**
 * Class used to increase delay between waterfall attempts.
 */
internal class WaterfallBackoffAlgorithm(placementType: PlacementType) {
    private val backoffDelayIncrementMillis = 1000L
    private val backoffDelayMax = 5 * 60L * 1000

    var currentDelayMillis = 0L
        private set
    var waterfallFails = 0L
        private set

    fun calculateDelayMillis(): Long {
        currentDelayMillis += backoffDelayIncrementMillis
        // Caps at 300000 ms, so from the 300th call on the delay stays five minutes.
        if (currentDelayMillis > backoffDelayMax) currentDelayMillis = backoffDelayMax
        return currentDelayMillis
    }

    fun isThreshold(): Boolean {
        // True on every tenth failure since the last success (10, 20, ...), never at zero.
        return waterfallFails > 0 && (waterfallFails % BACKOFF_THRESHOLD == 0L)
    }

    fun notifyAdLoadFailed() {
        waterfallFails++
    }

    fun notifyAdLoadSuccess() {
        waterfallFails = 0
        currentDelayMillis = 0
    }

    companion object {
        const val BACKOFF_THRESHOLD = 10
    }
}
