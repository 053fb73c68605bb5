/*
 * Android view that hosts a companion ad. A web view created at construction fills the layout
 * behind the inflated click zone and the dismiss and replay buttons, and bind sizes that web view
 * and loads the resource into it. Taps are reported as renderer events through a shared flow
 * emitted from a main-dispatcher scope, and destroy cancels that scope and destroys the web view.
 */
package mobi.renreria.sdk.internal.vast.render.companion

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import mobi.renreria.sdk.R
import mobi.renreria.sdk.internal.common.BaseWebView
import mobi.renreria.sdk.internal.common.dpToPx
import mobi.renreria.sdk.internal.vast.model.VastResource
import mobi.renreria.sdk.internal.vast.render.CompanionWebViewFactory

internal class CompanionRendererImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), CompanionRenderer {

    private val scope = CoroutineScope(Dispatchers.Main)
    private val mutableEvent = MutableSharedFlow<CompanionRendererEvent>()
    override val event: Flow<CompanionRendererEvent> = mutableEvent

    /**
     * Emitting in a launched coroutine lets click listeners return at once. With default flow
     * settings, an event emitted while nothing collects it is lost.
     */
    private fun sendEvent(event: CompanionRendererEvent) = scope.launch {
        mutableEvent.emit(event)
    }

    private val dismissButton: AppCompatImageButton
    private val replayButton: AppCompatImageButton
    private val webView: BaseWebView

    init {
        inflate(context, R.layout.view_companion_renderer, this)

        // The click zone is optional in the layout, but the two buttons below must exist or
        // construction throws.
        findViewById<FrameLayout>(R.id.companionClickZone)?.setOnClickListener {
            sendEvent(CompanionRendererEvent.ClickThrough)
        }

        dismissButton = findViewById<AppCompatImageButton>(R.id.dismissButton)!!.apply {
            setOnClickListener {
                sendEvent(CompanionRendererEvent.DismissClick)
            }
        }

        replayButton = findViewById<AppCompatImageButton>(R.id.replayButton)!!.apply {
            setOnClickListener {
                sendEvent(CompanionRendererEvent.ReplayClick)
            }
        }

        webView = CompanionWebViewFactory.create(context).also {
            val containerSet = ConstraintSet()

            it.id = ViewCompat.generateViewId()

            // Index 0 places the web view first among the children, so it draws beneath the click
            // zone and buttons from the inflated layout.
            addView(it, 0)

            val viewId = id
            val webId = it.id

            // Cloning the current layout keeps the inflated children's constraints. Pinning all
            // four edges to this layout with width and height 0 (match constraints) makes the web
            // view fill the parent.
            containerSet.clone(this)

            containerSet.connect(webId, ConstraintSet.START, viewId, ConstraintSet.START)
            containerSet.connect(webId, ConstraintSet.END, viewId, ConstraintSet.END)

            containerSet.connect(webId, ConstraintSet.TOP, viewId, ConstraintSet.TOP)
            containerSet.connect(webId, ConstraintSet.BOTTOM, viewId, ConstraintSet.BOTTOM)

            containerSet.constrainWidth(webId, 0)
            containerSet.constrainHeight(webId, 0)

            containerSet.applyTo(this)
        }
    }

    override fun setReplayVisible(canReplay: Boolean) {
        replayButton.isVisible = canReplay
    }

    override fun show() {
        isVisible = true
    }

    override fun hide() {
        isVisible = false
    }

    override fun setDismissVisible(canDismiss: Boolean) {
        dismissButton.isVisible = canDismiss
    }

    override suspend fun bind(resource: VastResource, companionWidthPx: Int, companionHeightPx: Int): Boolean {

        // dpToPx turns the companion size into pixel caps. The ratio keeps the shape: for example,
        // 300 by 250 gives the string "1.2", so the web view fills the available space up to the
        // caps without distortion.
        val width = context.dpToPx(companionWidthPx)
        val height = context.dpToPx(companionHeightPx)

        val webId = webView.id
        val containerSet = ConstraintSet()

        containerSet.clone(this)

        containerSet.constrainMaxWidth(webId, width)
        containerSet.constrainMaxHeight(webId, height)
        containerSet.setDimensionRatio(webId, (companionWidthPx.toDouble() / companionHeightPx.toDouble()).toString())

        containerSet.applyTo(this)

        CompanionWebViewFactory.load(webView, resource, width, height)

        // Always returns true after the load call returns, so the controller's show always goes on
        // to display the view.
        return true
    }

    /**
     * Cancelling the scope drops any events still being emitted before the web view is destroyed.
     */
    override fun destroy() {
        scope.cancel()
        webView.destroy()
    }
}
