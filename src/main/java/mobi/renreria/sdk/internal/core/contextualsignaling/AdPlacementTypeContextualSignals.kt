package mobi.renreria.sdk.internal.core.contextualsignaling

import mobi.renreria.sdk.internal.adapter.ClickType
import mobi.renreria.sdk.internal.common.AppServiceLocator

/**
 * What the ads of one placement type did in this app session, sent with each bid request
 * (OpenRTB user.ext): impression depth, clicks, skips, completions.
 */
internal class AdPlacementTypeContextualSignals(
    private val adUnitsPerAdType: Int = 0,
    private val orientation: () -> String = { AppServiceLocator.deviceOrientationService.orientation() },
) {
    private var impressions = 0
    private var clicks = 0
    private var completions = 0
    private var shows = 0
    private var lastClick = false
    private var lastSkip = false

    fun onShow() { shows++ }
    fun onImpression() {
        impressions++
        lastClick = false
        lastSkip = false
    }
    fun onHide() = Unit
    fun onComplete() { completions++ }
    fun onSkip() { lastSkip = true }
    fun onClick(clickType: ClickType?) {
        clicks++
        lastClick = true
    }
    fun setLoadFailed(failed: Boolean) = Unit
    fun onBackupShown(usingBidding: Boolean) = Unit

    fun impDepth(): Int = impressions
    fun isLastClick(): Boolean = lastClick
    fun isLastSkip(): Boolean = lastSkip
    /** Clicks per 100 impressions. */
    fun clickRate(): Int = if (impressions == 0) 0 else clicks * 100 / impressions
    /** Completed videos per 100 shows. */
    fun completionRate(): Int = if (shows == 0) 0 else completions * 100 / shows
    fun adUnitsPerAdType(): Int = adUnitsPerAdType
    fun orientation(): String = orientation.invoke()
}

internal typealias AdPlacementContextualSignals = AdPlacementTypeContextualSignals
