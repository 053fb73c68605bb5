package mobi.renreria.sdk.internal.adapter

import mobi.renreria.sdk.internal.common.Destroyable

/** One network's full-screen ad: load, then show once; events go to its InterstitialListener. */
interface Interstitial : Destroyable, AdLoadOperationAvailability {
    fun load()
    fun show()
}
