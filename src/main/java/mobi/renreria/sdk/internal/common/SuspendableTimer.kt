/*
 * remainingMillis holds the time left and shrinks on each pause by the uptime elapsed since the
 * last resume. done turns true when a launched delay runs out, or at once when reset is given zero
 * or less.
 */
package mobi.renreria.sdk.internal.common

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** A countdown that can be paused and resumed; awaitTimeout() returns once it has run its full time. */
internal class SuspendableTimer : Destroyable {
    private val scope = CoroutineScope(Dispatchers.Main)
    private var remainingMillis = 0L
    private var startedAt = 0L
    private var job: Job? = null
    /**
     * Starts true, so awaitTimeout returns at once until reset is given a positive time.
     */
    private val done = MutableStateFlow(true)

    fun reset(millis: Long, start: Boolean) {
        job?.cancel()
        job = null
        remainingMillis = millis
        done.value = millis <= 0
        if (start) resume()
    }

    fun resume() {
        // If the timer is already running or has finished, this does nothing, so a second resume
        // never starts a second delay.
        if (job != null || done.value) return
        startedAt = SystemClock.uptimeMillis()
        job = scope.launch {
            delay(remainingMillis)
            remainingMillis = 0
            job = null
            done.value = true
        }
    }

    fun pause() {
        val running = job ?: return
        running.cancel()
        job = null
        // Example: after reset(5000) and resume, a pause 2000 ms of uptime later leaves 3000 ms
        // for the next resume.
        remainingMillis -= SystemClock.uptimeMillis() - startedAt
    }

    suspend fun awaitTimeout() {
        done.first { it }
    }

    /**
     * Cancelling the scope also cancels any running delay.
     */
    override fun destroy() = scope.cancel()
}
