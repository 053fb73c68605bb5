/*
 * Counts how long a view is shown while its activity is resumed, or any activity when none is
 * given, and releases waitTillViewable once that total reaches the threshold. Layout listeners
 * update isViewVisible, which is combined with the resumed activity to start or pause a 200 ms
 * ticking job. Elapsed time keeps accumulating across pauses and is never reset. Once the
 * threshold is reached, the combining collector is cancelled and layout updates stop
 * re-registering. All of this work runs on the main dispatcher added to the given scope.
 */
package mobi.renreria.sdk.internal.common

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.plus
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import mobi.renreria.sdk.internal.common.service.ActivityLifecycleService

internal class RenreriaViewabilityImpl(
 view: View,
 viewActivity: Activity?,
 scope: CoroutineScope,
 viewableAfterTotalSeconds: Int,
 private val activityLifecycleService: ActivityLifecycleService,
) : RenreriaViewability {
 private val scope: CoroutineScope = scope + Dispatchers.Main
 /**
  * For example, 1 second becomes 1000 ms, which is reached after five 200 ms ticks of visibility.
  */
 private val viewableAfterTotalMillis = 1_000L * viewableAfterTotalSeconds
 private val viewableElapsedMillis = MutableStateFlow(0L)
 private val isViewVisible = MutableStateFlow(false)

 private var viewTimeCountJob: Job? = null
 private var timeAccumulationHandlerJob: Job? = null

 init {
  startUpdatingViewVisibility(view = view)
  startTimeAccumulationHandler(viewActivity = viewActivity)

  scope.launch {
   waitTillViewable()
   cancelTimeAccumulationHandler()
  }
 }

 override suspend fun waitTillViewable() {
  viewableElapsedMillis.first { totalMillis ->
   totalMillis >= viewableAfterTotalMillis
  }
 }

 private fun cancelTimeAccumulationHandler() {
  timeAccumulationHandlerJob?.cancel()
 }

 private fun isViewable(): Boolean = viewableElapsedMillis.value >= viewableAfterTotalMillis

 private fun pauseCountingViewTime() {
  viewTimeCountJob?.cancel()
 }

 private fun resumeCountingViewTime() {
  // Cancels any running tick job so that only one job increments the counter at a time.
  pauseCountingViewTime()

  viewTimeCountJob = scope.launch {
   if (isViewable()) {
    return@launch
   }
   // skip the first tick
   delay(VIEW_TIME_INCREMENT_MILLIS)

   while (true) {
    // A pause cancels the pending delay, so a partial interval is lost; for example, 150 ms of
    // visibility before a pause adds nothing.
    viewableElapsedMillis.value += VIEW_TIME_INCREMENT_MILLIS
    if (isViewable().not()) {
     delay(VIEW_TIME_INCREMENT_MILLIS)
    } else {
     return@launch
    }
   }
  }
 }

 private fun startTimeAccumulationHandler(viewActivity: Activity?) {
  cancelTimeAccumulationHandler()

  // A null viewActivity accepts any resumed activity. distinctUntilChanged stops repeated true
  // values from restarting the tick job and dropping its partial interval.
  timeAccumulationHandlerJob = isViewVisible.combine(activityLifecycleService.currentResumedActivity) { isVisible, resumedActivity ->
   isVisible && (resumedActivity == viewActivity || viewActivity == null)
  }
   .distinctUntilChanged()
   .onEach { isVisible ->
    if (isVisible) {
     resumeCountingViewTime()
    } else {
     pauseCountingViewTime()
    }
   }
   .launchIn(this.scope)
 }

 private fun startUpdatingViewVisibility(view: View) {
  // If the view is already laid out, its visibility is read now; otherwise the read waits for its
  // first layout.
  if (ViewCompat.isLaidOut(view) && view.isLayoutRequested.not()) {
   updateViewVisibility(view = view)
  } else {
   view.addOnLayoutChangeListener(
    object : View.OnLayoutChangeListener {
     override fun onLayoutChange(
      v: View,
      left: Int,
      top: Int,
      right: Int,
      bottom: Int,
      oldLeft: Int,
      oldTop: Int,
      oldRight: Int,
      oldBottom: Int,
     ) {
      v.removeOnLayoutChangeListener(this)
      updateViewVisibility(view = view)
     }
    },
   )
  }
 }

 private fun updateViewVisibility(view: View) {
  // Each layout registers a fresh one-shot listener, so visibility is refreshed only when the view
  // is laid out again. This stops once the view is viewable or the scope is no longer active.
  if (scope.isActive && isViewable().not()) {
   isViewVisible.value = view.isShown
   view.addOnLayoutChangeListener(
    object : View.OnLayoutChangeListener {
     override fun onLayoutChange(
      v: View,
      left: Int,
      top: Int,
      right: Int,
      bottom: Int,
      oldLeft: Int,
      oldTop: Int,
      oldRight: Int,
      oldBottom: Int,
     ) {
      v.removeOnLayoutChangeListener(this)
      updateViewVisibility(view)
     }
    },
   )
  }
 }

 private companion object {
  private const val VIEW_TIME_INCREMENT_MILLIS = 200L
 }
}
