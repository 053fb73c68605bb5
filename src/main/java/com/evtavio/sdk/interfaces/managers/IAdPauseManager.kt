package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.enums.PauseAdEnum

/**
 * Keeps the reasons an ad is paused; listeners hear when the first is added and the last removed.
 */
interface IAdPauseManager {
    val onPauseReasonAdded: MutableList<(PauseAdEnum) -> Unit>
    val onPauseReasonRemoved: MutableList<(PauseAdEnum) -> Unit>
    val onFirstPauseReasonAdded: MutableList<(PauseAdEnum) -> Unit>
    val onAllPauseReasonsRemoved: MutableList<() -> Unit>
    val hasPauseReasons: Boolean
    fun addPauseReason(reason: PauseAdEnum)
    fun removePauseReason(reason: PauseAdEnum)
    fun hasPauseReason(reason: PauseAdEnum): Boolean
}
