/*
 * Invoking suspends on the wrapped banner's load and returns its result unchanged to the caller.
 */
package mobi.renreria.sdk.internal

import kotlinx.coroutines.CoroutineScope
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableBanner

internal class BannerImplLoadOrDestroyBannerLambda(private val banner: SuspendableBanner) {
    suspend operator fun invoke(scope: CoroutineScope) = banner.load()
}
