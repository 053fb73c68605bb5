/*
 * Wraps a SuspendableInterstitial as a BaseInterstitialAd, forwarding every
 * SuspendableInterstitial member to the given instance through Kotlin class delegation.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.core.ad.baseinterstitial.BaseInterstitialAd
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableInterstitial

internal class CacheableInterstitialAd(
    suspendableInterstitial: SuspendableInterstitial
): BaseInterstitialAd, SuspendableInterstitial by suspendableInterstitial
