/*
 * Defines how the end card is shown. A CompanionController drives a CompanionRenderer view; the
 * renderer's events cover the view's clicks and errors, and the controller's events are what it
 * reports onward. CompanionState records which companion is shown and whether it is visible, and
 * CompanionTracker sends the companion's tracking URLs once.
 */
package mobi.renreria.sdk.internal.vast.render.companion

import kotlinx.coroutines.flow.Flow
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.vast.VastServiceLocator
import mobi.renreria.sdk.internal.vast.model.VastResource
import mobi.renreria.sdk.internal.vast.render.CompanionData

/** Shows the companion (end card) through a [CompanionRenderer]. */
interface CompanionController : Destroyable {
    val event: Flow<CompanionControllerEvent>

    suspend fun show(companion: CompanionData): Boolean
    fun hide()
    suspend fun saveState(): CompanionState?
    suspend fun restoreState(state: CompanionState?)
}

enum class CompanionControllerEvent { ClickThrough, Dismiss, WantReplay, Error }

/** A companion and whether it is on screen. */
class CompanionState(val companion: CompanionData, val shown: Boolean) {
    /**
     * restored is not used; this constructor only maps data and visible onto companion and shown.
     */
    constructor(data: CompanionData, visible: Boolean, restored: Boolean = true) : this(companion = data, shown = visible)

    /**
     * data and visible return companion and shown unchanged.
     */
    val data: CompanionData get() = companion
    val visible: Boolean get() = shown
}

/** The companion view. */
interface CompanionRenderer : Destroyable {
    val event: Flow<CompanionRendererEvent>

    fun setDismissVisible(canDismiss: Boolean)
    fun setReplayVisible(canReplay: Boolean)
    fun show()
    fun hide()
    suspend fun bind(resource: VastResource, companionWidthPx: Int, companionHeightPx: Int): Boolean
}

enum class CompanionRendererEvent { ClickThrough, DismissClick, ReplayClick, Error }

/** Fires the companion's creativeView URLs once. */
class CompanionTracker(trackingUrls: List<String>, errorUrls: List<String>) {
    private var trackingUrls = trackingUrls
    private val errorUrls = errorUrls

    /**
     * Sends whatever URLs are left and then empties the list, so only the first call sends
     * anything.
     */
    fun trackImpression() {
        VastServiceLocator.vastTracker.track(trackingUrls)
        trackingUrls = emptyList()
    }

    fun trackClick() {}

    /**
     * Saved holds only the tracking URLs that have not yet been sent, along with the error URLs.
     */
    fun saveState() = Saved(trackingUrls, errorUrls)

    class Saved(val trackingUrls: List<String>, val errorUrls: List<String>)
}
