/*
 * Wraps a SuspendableRewardedInterstitial as a BaseInterstitialAd, forwarding every
 * SuspendableRewardedInterstitial member to the given instance through Kotlin class delegation,
 * with no members of its own.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.internal.core.ad.baseinterstitial.BaseInterstitialAd
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableRewardedInterstitial

internal class CacheableRewardedInterstitialAd(
    suspendableRewardedInterstitial: SuspendableRewardedInterstitial
): BaseInterstitialAd, SuspendableRewardedInterstitial by suspendableRewardedInterstitial
