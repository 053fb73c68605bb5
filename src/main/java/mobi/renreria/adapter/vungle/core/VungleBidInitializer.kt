/*
 * Hands bid-side initialization to the shared Vungle initializer and exposes its readiness check.
 */
package mobi.renreria.adapter.vungle.core

import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer

object VungleBidInitializer : AdNetworkInitializer by VungleInitializer {
    internal fun isInitialized() = VungleInitializer.isInitialized()
}
