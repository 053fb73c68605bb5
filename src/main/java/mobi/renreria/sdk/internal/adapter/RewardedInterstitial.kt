package mobi.renreria.sdk.internal.adapter

import mobi.renreria.sdk.internal.common.Destroyable

/** One network's rewarded ad: load, then show once; events go to its RewardedInterstitialListener. */
interface RewardedInterstitial : Destroyable, AdLoadOperationAvailability {
    fun load()
    fun show()
}
