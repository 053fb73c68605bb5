/*
 * Exposes AdColonyInitializer under this object by delegating every AdNetworkInitializer call to
 * it and reading its initialized flag.
 */
package mobi.renreria.adapter.adcolony.core

import mobi.renreria.sdk.internal.adapter.AdNetworkInitializer

internal object AdColonyBidInitializer : AdNetworkInitializer by AdColonyInitializer {
  fun isInitialized() = AdColonyInitializer.isInitialized()
}
