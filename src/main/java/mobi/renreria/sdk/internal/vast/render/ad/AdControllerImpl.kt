/*
 * Runs one ad across a linear controller and a companion controller, hiding one whenever it shows
 * the other. The two controllers' events are turned into AdControllerEvents and errors and
 * dismissals are passed to an AdState. Skip and completion switch to the companion, and a replay
 * request switches back to linear. show and restoreState must set currentAd and state first,
 * because the private show helpers read them. saveState merges both controllers' saved state and
 * the tracking lists into an AdRestoreState.
 */
package mobi.renreria.sdk.internal.vast.render.ad

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import mobi.renreria.sdk.internal.vast.model.VastError
import mobi.renreria.sdk.internal.vast.render.AdRestoreState
import mobi.renreria.sdk.internal.vast.render.RenderedAd
import mobi.renreria.sdk.internal.vast.render.companion.CompanionController
import mobi.renreria.sdk.internal.vast.render.companion.CompanionControllerEvent
import mobi.renreria.sdk.internal.vast.render.companion.CompanionState
import mobi.renreria.sdk.internal.vast.render.linear.LinearController
import mobi.renreria.sdk.internal.vast.render.linear.LinearControllerEvent
import mobi.renreria.sdk.internal.vast.render.linear.LinearSavedState

internal class AdControllerImpl(
    private val linearController: LinearController,
    private val companionController: CompanionController
) : AdController {

    /**
     * Runs before scope and the collectors below are created, so both views start hidden before
     * any of their events are observed.
     */
    init {
        linearController.hide()
        companionController.hide()
    }

    /**
     * All collection and event emission run on the main dispatcher until destroy cancels this
     * scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * No replay or buffer: an event emitted while nothing collects `event` is dropped.
     */
    private val eventFlow = MutableSharedFlow<AdControllerEvent>()
    override val event: Flow<AdControllerEvent> = eventFlow

    private var currentAd: RenderedAd? = null
    private var state: AdState? = null

    // Inverse of the linear controller's hidden state, kept eagerly active for the lifetime of this controller.
    override val visibleState: StateFlow<Boolean> = linearController.hiddenState
        .map { !it }
        .stateIn(scope, SharingStarted.Eagerly, false)

    /**
     * Must follow the scope declaration, since property initializers and init blocks run in order
     * and scope would otherwise still be null here.
     */
    init {
        scope.launch {
            linearController.event.collect {
                when (it) {
                    LinearControllerEvent.Error -> {
                        // The error is recorded in the tracking state before listeners hear of it.
                        state?.onError(VastError.Linear)
                        emitEvent(AdControllerEvent.Error)
                    }
                    LinearControllerEvent.ClickThrough -> emitEvent(AdControllerEvent.ClickThrough)
                    // The companion is shown only if the ad has one; otherwise the linear view is
                    // left as it is.
                    LinearControllerEvent.Skip -> { emitEvent(AdControllerEvent.Skip); showCompanion() }
                    LinearControllerEvent.Complete -> { emitEvent(AdControllerEvent.Complete); showCompanion() }
                    LinearControllerEvent.Dismiss -> { state?.onDismiss(); emitEvent(AdControllerEvent.Dismiss) }
                    else -> {}
                }
            }
        }
        scope.launch {
            companionController.event.collect {
                when (it) {
                    CompanionControllerEvent.Error -> {
                        state?.onError(VastError.Companion)
                        emitEvent(AdControllerEvent.Error)
                    }
                    CompanionControllerEvent.ClickThrough -> emitEvent(AdControllerEvent.ClickThrough)
                    CompanionControllerEvent.Dismiss -> { state?.onDismiss(); emitEvent(AdControllerEvent.Dismiss) }
                    // Replaying hides the companion and shows the linear media again through
                    // showLinear.
                    CompanionControllerEvent.WantReplay -> showLinear()
                    else -> {}
                }
            }
        }
    }

    override fun destroy() {
        linearController.destroy()
        companionController.destroy()
        scope.cancel()
    }

    override fun dismiss() {
        // Depends only on the linear controller's hidden state, so it does nothing while the
        // linear view is hidden.
        if (visibleState.value) {
            linearController.hide()
            companionController.hide()
            emitEvent(AdControllerEvent.Dismiss)
        }
    }

    override suspend fun saveState(): AdRestoreState? {
        // Returns null until show or restoreState has supplied an ad.
        val ad = currentAd ?: return null
        val linearState = linearController.saveState()
        val companionState = companionController.saveState()

        // Lists kept by the tracking state replace the ad's original ones.
        val savedAdState = state?.saveState()
        val media = linearState?.media
        // A null companion state falls back to the ad's own companion, and a null tracking state
        // falls back to the ad's original URL lists.
        val companionData = companionState?.data ?: ad.companion
        val impressionUrls: List<String> = savedAdState?.impressionUrls ?: ad.impressionUrls
        val errorUrls: List<String> = savedAdState?.errorUrls ?: ad.errorUrls

        return AdRestoreState(
            ad = ad.copyWith(media, companionData, impressionUrls, errorUrls),
            position = linearState?.position,
            adCompleted = linearState?.adCompleted ?: false,
            compVisible = companionState?.visible ?: false
        )
    }

    /**
     * Each emission is launched in its own coroutine, so callers never suspend on emit.
     */
    private fun emitEvent(value: AdControllerEvent) = scope.launch { eventFlow.emit(value) }

    override suspend fun show(ad: RenderedAd): Boolean {
        currentAd = ad
        // A new tracking state for each ad, so impression tracking starts fresh.
        state = AdState(ad.impressionUrls, ad.media?.tracking?.impressionUrls, ad.errorUrls)

        // Short-circuits: the companion is tried only when there is no media or the linear
        // controller returns false.
        val shownNow = showLinear() || showCompanion()
        // Impression is emitted only if something was shown and trackImpression reports true.
        if (shownNow && state?.trackImpression() == true) {
            emitEvent(AdControllerEvent.Impression)
        }
        return shownNow
    }

    override suspend fun restoreState(saved: AdRestoreState?) {
        saved ?: return
        val ad = saved.ad
        currentAd = saved.ad
        // Unlike show, restoring never emits Impression.
        state = AdState(ad.impressionUrls, ad.media?.tracking?.impressionUrls, ad.errorUrls)

        ad.media?.let { media ->
            val savedState = LinearSavedState(
                media = media,
                position = saved.position ?: 0,
                adCompleted = saved.adCompleted,
                hasClick = ad.companion == null && !ad.media?.clickThroughUrl.isNullOrBlank()
            )
            linearController.restoreState(savedState)
        }

        ad.companion?.let { companionData ->
            companionController.restoreState(CompanionState(
                data = companionData,
                visible = saved.compVisible
            ))
        }
    }

    private suspend fun showLinear(): Boolean {
        currentAd?.media?.let { media ->
            companionController.hide()
            // Click-through is enabled only when there is no companion and the clickThroughUrl is
            // not blank; for example, an ad with a companion always passes false.
            return linearController.show(media, currentAd?.let { ad ->
                ad.companion == null && !ad.media?.clickThroughUrl.isNullOrBlank()
            } ?: false)
        }
        return false
    }

    /**
     * Returns false and leaves the linear view untouched when the ad has no companion.
     */
    private suspend fun showCompanion(): Boolean =
        currentAd?.companion?.let {
            linearController.hide()
            companionController.show(it)
        } ?: false
}
