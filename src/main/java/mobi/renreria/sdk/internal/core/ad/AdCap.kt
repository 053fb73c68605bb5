/*
 * Keeps the remaining shows of one placement, backed by the DAO. refresh() reads or creates the
 * row and expires a stale window: a day window after 24 hours, which clears the hour window too,
 * or an hour window after one hour. It then publishes the smaller of each cap minus its shown
 * count. All DAO work runs in launched coroutines on this instance's Main scope.
 */
package mobi.renreria.sdk.internal.core.ad

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.common.db.AdCapDao
import mobi.renreria.sdk.internal.common.utcNowEpochMillis

/**
 * Hourly and daily show caps of one placement, kept in the AdCap table.
 * remainingCap is null when no cap applies, else the shows left now (0 blocks load and show).
 */
internal class AdCap(
    private val placementId: Int,
    private val hourlyCap: Int?,
    private val dailyCap: Int?,
    private val dao: AdCapDao,
    private val nowMillis: () -> Long = { utcNowEpochMillis() },
) : Destroyable {
    private val scope = CoroutineScope(Dispatchers.Main)
    // Starts null, so even a capped placement reports no cap until the first refresh completes.
    private val remaining = MutableStateFlow<Int?>(null)
    val remainingCap: StateFlow<Int?> = remaining
    // The same flow as remainingCap under a second name.
    val availabilityFlow: StateFlow<Int?> = remaining

    init {
        // Placements without caps never touch the database.
        if (hourlyCap != null || dailyCap != null) scope.launch { refresh() }
    }

    /** Counts a show and recomputes what is left. */
    fun recordShow() {
        if (hourlyCap == null && dailyCap == null) return
        scope.launch {
            // Refreshing first expires a stale window, so this show opens a new window instead of
            // adding to an expired one.
            refresh()
            dao.incrementAdShowCountAndTrySetDayHourStartTime(placementId, nowMillis())
            refresh()
        }
    }

    private suspend fun refresh() {
        val now = nowMillis()
        var row = dao.get(placementId)
        if (row == null) {
            dao.insertOrUpdate(mobi.renreria.sdk.internal.common.db.AdCap(placementId, 0, null, 0, null))
            // Re-reads after the insert; if the row is still missing, remaining keeps its old
            // value.
            row = dao.get(placementId) ?: return
        }
        // The day is checked first: an expired day resets both windows and skips the hour check.
        if (row.dayStartUtcMillis != null && now - row.dayStartUtcMillis!! >= DAY_MILLIS) {
            dao.resetDayAndHourData(placementId)
        } else if (row.hourStartUtcMillis != null && now - row.hourStartUtcMillis!! >= HOUR_MILLIS) {
            dao.resetHourData(placementId)
        }
        row = dao.get(placementId) ?: return
        // Example: hourlyCap 3 with hourAdsShown 1 and dailyCap 10 with dayAdsShown 9 gives min(2,
        // 1) = 1. Counts above a cap give negatives, which are clamped to 0 below.
        val left = listOfNotNull(
            hourlyCap?.let { it - row.hourAdsShown },
            dailyCap?.let { it - row.dayAdsShown },
        ).minOrNull()
        remaining.value = left?.coerceAtLeast(0)
    }

    override fun destroy() {
        scope.cancel()
    }

    companion object {
        const val HOUR_MILLIS = 60 * 60 * 1000L
        /**
         * 24 × 3,600,000 = 86,400,000 ms.
         */
        const val DAY_MILLIS = 24 * HOUR_MILLIS
    }
}
