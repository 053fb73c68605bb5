package mobi.renreria.sdk.internal.core.ad.source

import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.adapter.ClickType

/**
 * Optional hooks, one per ad event. A null hook means that event is ignored.
 */
internal class AdEventDecoration(
    val onLoad: (() -> Unit)? = null,
    val onShow: (() -> Unit)? = null,
    val onHide: (() -> Unit)? = null,
    val onImpression: (() -> Unit)? = null,
    val onSkip: (() -> Unit)? = null,
    val onComplete: (() -> Unit)? = null,
    val onReward: (() -> Unit)? = null,
    val onClick: ((ClickType?) -> Unit)? = null,
    val onError: ((RenreriaAdError) -> Unit)? = null,
    val onDestroy: (() -> Unit)? = null,
    val onStartLoad: (() -> Unit)? = null,
    val onTimeout: (() -> Unit)? = null,
) {

    /**
     * Combines two decorations. For each event, this one's callback runs first, then the
     * argument's. The result always has non-null callbacks, even where both sides are null. If the
     * first callback throws, the second is skipped. Chaining a + b + c runs callbacks in the order
     * a, b, c.
     */
    operator fun plus(adEventDecoration: AdEventDecoration): AdEventDecoration {
        return AdEventDecoration(
            onLoad = {
                onLoad?.invoke()
                adEventDecoration.onLoad?.invoke()
            },
            onShow = {
                onShow?.invoke()
                adEventDecoration.onShow?.invoke()
            },
            onHide = {
                onHide?.invoke()
                adEventDecoration.onHide?.invoke()
            },
            onImpression = {
                onImpression?.invoke()
                adEventDecoration.onImpression?.invoke()
            },
            onSkip = {
                onSkip?.invoke()
                adEventDecoration.onSkip?.invoke()
            },
            onComplete = {
                onComplete?.invoke()
                adEventDecoration.onComplete?.invoke()
            },
            onReward = {
                onReward?.invoke()
                adEventDecoration.onReward?.invoke()
            },
            onClick = {
                onClick?.invoke(it)
                adEventDecoration.onClick?.invoke(it)
            },
            onError = {
                onError?.invoke(it)
                adEventDecoration.onError?.invoke(it)
            },
            onDestroy = {
                onDestroy?.invoke()
                adEventDecoration.onDestroy?.invoke()
            },
            onStartLoad = {
                onStartLoad?.invoke()
                adEventDecoration.onStartLoad?.invoke()
            },
            onTimeout = {
                onTimeout?.invoke()
                adEventDecoration.onTimeout?.invoke()
            },
        )
    }
}
