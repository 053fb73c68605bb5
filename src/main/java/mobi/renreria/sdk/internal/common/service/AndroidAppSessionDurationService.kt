/*
 * Sums whole seconds of app use, counted from the time of the last process start or last update.
 * On first access, the singleton registers an observer on the process lifecycle. ON_START moves
 * the start mark, and ON_STOP adds the elapsed seconds to the running total. getDurationSeconds
 * adds the elapsed seconds the same way before it returns the total. State is shared and in
 * memory, so each process begins again at zero.
 */
package mobi.renreria.sdk.internal.common.service

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import mobi.renreria.sdk.internal.common.utcNowEpochMillis

internal object AndroidAppSessionDurationService : AppSessionDurationService {

    private var durationSeconds: Long = 0

    private var startTimeMillis = utcNowEpochMillis()

    private val processLifecycleObserver: LifecycleObserver

    init {
        val observer = object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onEnterForeground() {
                // Moving the mark here drops the time between the last update and this start from
                // the total.
                startTimeMillis = utcNowEpochMillis()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            private fun onEnterBackground() {
                updateDuration()
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
        processLifecycleObserver = observer
    }

    private fun updateDuration() {
        val currentTimeMillis = utcNowEpochMillis()
        // Integer division counts whole seconds only. For example, 1999 ms adds 1 second and the
        // other 999 ms stays in startTimeMillis for the next call.
        val elapsedSeconds = (currentTimeMillis - startTimeMillis) / NUMBER_OF_MILLISECONDS_IN_SECOND
        durationSeconds += elapsedSeconds
        startTimeMillis += elapsedSeconds * NUMBER_OF_MILLISECONDS_IN_SECOND
    }

    override suspend fun getDurationSeconds(): Long {
        // Refreshes first so the seconds since the last start or update are included.
        updateDuration()
        return durationSeconds
    }

    private const val NUMBER_OF_MILLISECONDS_IN_SECOND = 1000L
}
