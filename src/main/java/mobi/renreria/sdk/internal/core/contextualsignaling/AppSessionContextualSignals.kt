package mobi.renreria.sdk.internal.core.contextualsignaling

import mobi.renreria.sdk.internal.adapter.ClickType
import mobi.renreria.sdk.internal.common.service.AppSessionRepository

/** Signals of the app session across placements: sessions so far, last click type, last winner. */
internal class AppSessionContextualSignals(
    private val appSessionRepository: AppSessionRepository,
) {
    private var lastClickType: ClickType = ClickType.Unknown
    private var lastWinner: String = ""

    val numberOfSessions: Int get() = appSessionRepository.numberOfSessions

    fun lastClickType(): ClickType = lastClickType
    /** The network whose ad was shown last. */
    fun lastSource(): String = lastWinner

    fun onClick(clickType: ClickType?) { lastClickType = clickType ?: ClickType.Unknown }
    fun onShow(networkName: String) { lastWinner = networkName }
}
