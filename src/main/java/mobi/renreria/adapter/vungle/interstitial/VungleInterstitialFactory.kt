/*
 * Creates non-bid Vungle interstitials for a placement id with no bid markup. While the SDK is not
 * initialized it returns a Failure with a message instead. dynamicIds and the activity are not
 * used, and each call builds a new interstitial that tries to reserve the placement.
 */
package mobi.renreria.adapter.vungle.interstitial

import android.app.Activity
import mobi.renreria.adapter.vungle.core.VungleInitializer
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object VungleInterstitialFactory :
    InterstitialFactory,
    MetaData by MetaData(BuildConfig.VUNGLE_VERSION) {
    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: InterstitialListener,
    ): Result<Interstitial, String> {
        return if (VungleInitializer.isInitialized()) {
            Result.Success(VungleInterstitial(id, listener = listener))
        } else Result.Failure("Vungle is not yet initialized")
    }
}
