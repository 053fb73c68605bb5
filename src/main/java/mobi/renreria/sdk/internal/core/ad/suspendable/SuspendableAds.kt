package mobi.renreria.sdk.internal.core.ad.suspendable

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.baseinterstitial.BaseInterstitialAd

/** An interstitial adapter wrapped so that load() suspends until it loads or fails. */
internal interface SuspendableInterstitial : BaseInterstitialAd {
    val event: SharedFlow<SuspendableAdEvent>
}

/** A rewarded adapter wrapped so that load() suspends until it loads or fails. */
internal interface SuspendableRewardedInterstitial : BaseInterstitialAd {
    val event: SharedFlow<AdEvent>
}

/** A banner adapter wrapped so that load() suspends until it loads or fails. */
internal interface SuspendableBanner : Ad, Destroyable {
    val event: SharedFlow<BannerEvent>
    val lastErrorEvent: StateFlow<RenreriaAdError?>
    suspend fun load(): Boolean
    fun timeout()
}

internal typealias SuspendableFullscreenAd = SuspendableRewardedInterstitial

/** Loads the banner; true once it loaded. */
internal suspend fun SuspendableBanner.awaitBannerLoaded(): Boolean = load()

/** Suspends until the banner's view is shown. */
internal suspend fun SuspendableBanner.awaitBannerShown() {
    event.first { it == BannerEvent.Show }
}
