/*
 * Builds the event decoration of a waterfall ad by adding, through the decoration's plus operator,
 * a show hook to the placement-type and session contextual-signal decoration. The hook records the
 * ad network's value as the session's last source, which later bid requests can read back through
 * lastSource().
 */
package mobi.renreria.sdk.internal.core.ad.source.waterfall

import mobi.renreria.sdk.internal.core.ad.source.AdEventDecoration
import mobi.renreria.sdk.internal.core.ad.source.contextualSignalsDecoration
import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals

/** The contextual-signal events of a waterfall ad; its network becomes the session's last source when shown. */
internal object WaterfallEventDecoration {
    /**
     * When no session recorder is passed, the null-checked call skips onShow, so a shown ad
     * updates no last source.
     */
    fun create(
        adId: String,
        adNetwork: AdNetwork,
        impression: Long,
        adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
        appSessionEventRecorder: AppSessionContextualSignals? = null,
    ): AdEventDecoration =
        contextualSignalsDecoration(adPlacementTypeContextualSignals, appSessionEventRecorder) +
            AdEventDecoration(onShow = { appSessionEventRecorder?.onShow(adNetwork.value) })
}
