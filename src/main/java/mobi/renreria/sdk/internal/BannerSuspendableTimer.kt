/*
 * Runs a countdown that advances only while the given activity is the resumed one and the banner
 * container is visible; with suspendWhenInvisible false it always runs. The init block feeds that
 * combined state into the timer and into resumed. startTimeout resets the timer, applies the
 * latest state and suspends until the timeout. destroy stops the state collector and the timer.
 */
package mobi.renreria.sdk.internal

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.common.SuspendableTimer
import mobi.renreria.sdk.internal.common.service.ActivityLifecycleService

internal class BannerSuspendableTimer(
    private val activity: Activity,
    bannerContainerVisibility: StateFlow<Boolean>,
    activityLifecycleService: ActivityLifecycleService,
    suspendWhenInvisible: Boolean,
) : Destroyable
{
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    private val timer: SuspendableTimer = SuspendableTimer()

    private var resumed: Boolean = false

    init {
        if (suspendWhenInvisible) {
            scope.launch {
                // The timer runs only while this activity is resumed and the banner container is visible
                activityLifecycleService.currentResumedActivity.combine(
                    bannerContainerVisibility
                ) { currentActivity, visibility ->
                    currentActivity == activity && visibility
                }.collect {
                    // Kept so that startTimeout can apply the last known state to a freshly reset
                    // timer.
                    resumed = it
                    timer.applyResume(it)
                }
            }
        } else {
            // Without suspension the timer is resumed once here and never paused by this class.
            resumed = true
            timer.applyResume(true)
        }
    }

    private fun SuspendableTimer.applyResume(resume: Boolean) {
        if (resume) {
            resume()
        } else {
            pause()
        }
    }

    suspend fun startTimeout(millis: Long) {
        timer.reset(millis, false)
        // A timeout started while hidden or in the background stays paused until the collector
        // next emits true.
        timer.applyResume(resumed)
        timer.awaitTimeout()
    }

    override fun destroy() {
        // Cancelling the scope first stops the collector from calling pause or resume on the
        // destroyed timer.
        scope.cancel()
        timer.destroy()
    }
}
