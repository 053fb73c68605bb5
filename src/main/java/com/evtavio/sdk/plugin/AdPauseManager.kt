/*
 * Keeps one process-wide list of pause reasons in a singleton; callers add and pop reasons and
 * read the count to see whether any reason still applies.
 */
package com.evtavio.sdk.plugin

import com.evtavio.sdk.enums.PauseAdEnum

object AdPauseManager {
    var pauseReasonList = mutableListOf<PauseAdEnum>()

    internal fun addPauseReason(reason: PauseAdEnum) {
        // Skipping duplicates means a single pop clears a reason however often it was added.
        if (!pauseReasonList.contains(reason)) {
            pauseReasonList.add(reason)
        }
    }

    internal fun pauseReasonSize(): Int {
        return pauseReasonList.size
    }

    internal fun popPauseReason(reason: PauseAdEnum) {
        if (pauseReasonList.contains(reason)) {
            pauseReasonList.remove(reason)
        }
    }
}
