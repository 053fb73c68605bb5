package mobi.renreria.sdk.internal.core.ad.lazyinit

import mobi.renreria.sdk.publisher.RenreriaAdError

/** The error of a load or show before the ad exists. */
internal object LazyInitErrors {
    fun createFailure(isInitializing: Boolean): RenreriaAdError =
        RenreriaAdError(if (isInitializing) "Renreria SDK is not initialized yet" else "Renreria SDK initialization failed or the placement is unknown")
}
