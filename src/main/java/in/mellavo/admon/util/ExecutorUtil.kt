/*
 * Runs suspend tasks on coroutines: once now, once after a delay, or repeatedly with a pause;
 * exceptions go to onError, and the delayed forms return a Job whose cancel stops them.
 */
package `in`.mellavo.admon.util

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object ExecutorUtil {
    private val backgroundScope = CoroutineManager.defaultScope
    fun executeTask(runnable: suspend () -> Unit, onError: (Exception) -> Unit = {}) {
        backgroundScope.launch {
            try {
                runnable()
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    /**
     * Runs in its own Dispatchers.Default scope, not backgroundScope; the first run is immediate
     * and each next one starts delayMillis after the previous one ends.
     */
    fun scheduleRoutineTask(runnable: suspend () -> Unit, delayMillis: Long, onError: (Exception) -> Unit = {}): Job {
        return CoroutineScope(Dispatchers.Default).launch {
            try {
                while (isActive) {
                    runnable()
                    delay(delayMillis)
                }
            } catch (e: Exception) {
                // Cancelling the Job throws CancellationException from delay, a normal stop that
                // is not reported.
                if (e is CancellationException) return@launch
                onError(e)
            }
        }
    }

    fun scheduleTask(runnable: suspend () -> Unit, delayMillis: Long, onError: (Exception) -> Unit = {}): Job {
        return backgroundScope.launch {
            try {
                delay(delayMillis)
                runnable()
            } catch (e: Exception) {
                if (e is CancellationException) return@launch
                onError(e)
            }
        }
    }
}
