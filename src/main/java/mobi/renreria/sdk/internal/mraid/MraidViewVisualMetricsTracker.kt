/*
 * Watches one view through attach and global-layout listeners and republishes its visibility and
 * its size in dp as state flows. Layout listening is active only while the view is in a window,
 * and destroy removes both listeners.
 */
package mobi.renreria.sdk.internal.mraid

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.common.pxToDp

/** Whether the ad's view is on screen, and its size, as layout changes. */
internal class MraidViewVisualMetricsTracker(
    private val view: View,
    private val activity: Activity,
    scope: CoroutineScope,
) : Destroyable {
    class Metrics(val viewport: MraidViewport)

    private val mutableVisible = MutableStateFlow(false)
    /**
     * Starts at a 0 by 0 dp viewport, so collectors see a zero size until the first update after
     * attach.
     */
    private val mutableMetrics = MutableStateFlow(Metrics(MraidViewport(0, 0)))
    val visible: StateFlow<Boolean> = mutableVisible
    val metrics: StateFlow<Metrics> = mutableMetrics

    private val listener = ViewTreeObserver.OnGlobalLayoutListener { update() }
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            v.viewTreeObserver.addOnGlobalLayoutListener(listener)
            update()
        }
        override fun onViewDetachedFromWindow(v: View) {
            v.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            update()
            // During the detach callback the view can still report itself attached, so visibility
            // is forced to false after update.
            mutableVisible.value = false
        }
    }

    init {
        view.addOnAttachStateChangeListener(attachListener)
    }

    private fun update() {
        mutableVisible.value = view.isAttachedToWindow && view.isShown
        mutableMetrics.value = Metrics(MraidViewport(activity.pxToDp(view.width), activity.pxToDp(view.height)))
    }

    override fun destroy() {
        view.removeOnAttachStateChangeListener(attachListener)
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}
