/*
 * Three sealed event hierarchies, one per suspendable ad kind, are what the wrappers emit on their
 * event flows. Singleton objects mark bare lifecycle steps, and data classes carry a click type or
 * an adapter error. An exhaustive when over any hierarchy must handle every subclass, so adding
 * one forces each such when to change.
 */
package mobi.renreria.sdk.internal.core.ad.suspendable

import mobi.renreria.sdk.internal.adapter.ClickType
import mobi.renreria.sdk.internal.adapter.RenreriaAdError

/** Events of a suspendable interstitial. */
sealed class SuspendableAdEvent {
    object LoadEvent : SuspendableAdEvent()
    object ShowEvent : SuspendableAdEvent()
    object ImpressionEvent : SuspendableAdEvent()
    object CompleteEvent : SuspendableAdEvent()
    object SkipEvent : SuspendableAdEvent()
    object HideEvent : SuspendableAdEvent()
    /**
     * A data class, so two clicks of the same type compare equal.
     */
    data class ClickEvent(val clickType: ClickType) : SuspendableAdEvent()
    data class ErrorEvent(val error: RenreriaAdError) : SuspendableAdEvent()
}

/** Events of a suspendable rewarded ad. */
sealed class AdEvent {
    object LoadEvent : AdEvent()
    object ShowEvent : AdEvent()
    object ImpressionEvent : AdEvent()
    object RewardEvent : AdEvent()
    /**
     * Video start and completion exist only for rewarded ads; interstitials report CompleteEvent
     * and SkipEvent instead.
     */
    object VideoStartEvent : AdEvent()
    object VideoCompleteEvent : AdEvent()
    object HideEvent : AdEvent()
    data class ClickEvent(val clickType: ClickType) : AdEvent()
    data class ErrorEvent(val error: RenreriaAdError) : AdEvent()
}

/** Events of a suspendable banner. */
sealed class BannerEvent {
    object Load : BannerEvent()
    object Show : BannerEvent()
    object Impression : BannerEvent()
    /**
     * Banner clicks carry no click type, unlike the full-screen click events.
     */
    object Click : BannerEvent()
    data class Error(val error: RenreriaAdError) : BannerEvent()
}
