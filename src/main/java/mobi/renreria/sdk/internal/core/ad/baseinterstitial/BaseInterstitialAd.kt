package mobi.renreria.sdk.internal.core.ad.baseinterstitial

import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.RenreriaAdError
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.core.ad.Ad

/** A full-screen ad as the cache holds it: loads (suspending), shows, reports its last error. */
internal interface BaseInterstitialAd : Ad, Destroyable {
    val lastErrorEvent: StateFlow<RenreriaAdError?>
    fun isAdLoadOperationAvailable(): Boolean
    suspend fun load(): Boolean
    fun show()
    fun timeout()
}
