/*
 * Keeps a list of pause reasons with no duplicates and tells four listener lists when it changes.
 * The first-added and all-removed listeners mark the switch between holding no reason and holding
 * some.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.interfaces.managers.IAdPauseManager

/**
 * Holds each pause reason once. Adding a reason that is held, or removing one that is not, tells
 * no listener.
 */
class AdPauseManager : IAdPauseManager {
    private val reasons = mutableListOf<PauseAdEnum>()
    override val onPauseReasonAdded = mutableListOf<(PauseAdEnum) -> Unit>()
    override val onPauseReasonRemoved = mutableListOf<(PauseAdEnum) -> Unit>()
    override val onFirstPauseReasonAdded = mutableListOf<(PauseAdEnum) -> Unit>()
    override val onAllPauseReasonsRemoved = mutableListOf<() -> Unit>()

    override val hasPauseReasons: Boolean
        get() = reasons.isNotEmpty()

    override fun addPauseReason(reason: PauseAdEnum) {
        if (reasons.contains(reason)) return
        reasons.add(reason)
        // Each list is copied with toList before it is called, so a listener can add or remove
        // listeners while it runs; first-reason listeners run before the per-reason ones.
        if (reasons.size == 1) onFirstPauseReasonAdded.toList().forEach { it(reason) }
        onPauseReasonAdded.toList().forEach { it(reason) }
    }

    override fun removePauseReason(reason: PauseAdEnum) {
        if (!reasons.remove(reason)) return
        onPauseReasonRemoved.toList().forEach { it(reason) }
        // Per-reason removal listeners run before the all-removed ones, the reverse of the order
        // used on add.
        if (reasons.isEmpty()) onAllPauseReasonsRemoved.toList().forEach { it() }
    }

    override fun hasPauseReason(reason: PauseAdEnum): Boolean = reasons.contains(reason)
}
