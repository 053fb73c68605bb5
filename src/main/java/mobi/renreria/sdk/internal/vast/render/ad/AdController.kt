/*
 * Defines the contract for playing a rendered VAST ad, and a helper that fires the ad's impression
 * and error URLs. AdState joins the ad's impression URLs with the media's, sends them on the first
 * trackImpression and sends the error URLs on onError. After each list is sent it is emptied, so
 * saveState captures only URLs that have not been sent yet.
 */
package mobi.renreria.sdk.internal.vast.render.ad

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.vast.VastServiceLocator
import mobi.renreria.sdk.internal.vast.model.VastError
import mobi.renreria.sdk.internal.vast.render.AdRestoreState
import mobi.renreria.sdk.internal.vast.render.RenderedAd

/** Plays a [RenderedAd]: the linear video, then the companion. */
interface AdController : Destroyable {
    val event: Flow<AdControllerEvent>
    val visibleState: StateFlow<Boolean>

    fun dismiss()
    suspend fun show(ad: RenderedAd): Boolean
    suspend fun saveState(): AdRestoreState?
    suspend fun restoreState(saved: AdRestoreState?)
}

enum class AdControllerEvent { Impression, ClickThrough, Skip, Complete, Dismiss, Error }

/** The ad's impression and error URLs; each list is fired once and then emptied. */
internal class AdState(
    impressionUrls: List<String>,
    mediaImpressionUrls: List<String>?,
    errorUrls: List<String>,
) {
    /**
     * A null mediaImpressionUrls adds nothing; the ad's own URLs come before the media's.
     */
    private var impressionUrls: List<String> = impressionUrls + mediaImpressionUrls.orEmpty()
    private var errorUrls: List<String> = errorUrls
    private var impressionTracked = false

    /** Fires the impression URLs; true only the first time. */
    fun trackImpression(): Boolean {
        // The flag, not the state of the list, decides repeat calls, so a second call returns
        // false even if there were no URLs at all.
        if (impressionTracked) return false
        impressionTracked = true
        VastServiceLocator.vastTracker.track(impressionUrls)
        impressionUrls = emptyList()
        return true
    }

    fun onError(error: VastError) {
        // The list is emptied after the first error, so any later onError passes an empty list
        // together with its error.
        VastServiceLocator.vastTracker.trackErrors(errorUrls, error)
        errorUrls = emptyList()
    }

    fun onDismiss() {}

    /**
     * After trackImpression or onError has run, the matching list here is empty, so a Saved value
     * never holds URLs that were already sent.
     */
    fun saveState() = Saved(impressionUrls, errorUrls)

    class Saved(val impressionUrls: List<String>, val errorUrls: List<String>)
}
