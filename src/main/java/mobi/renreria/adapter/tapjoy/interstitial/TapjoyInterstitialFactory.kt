/*
 * Creates Tapjoy interstitials for the SDK. create always succeeds with a TapjoyInterstitial built
 * from the id and listener, and ignores the activity and dynamic ids.
 */
package mobi.renreria.adapter.tapjoy.interstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

/**
 * Version metadata is delegated to a MetaData built from BuildConfig.TAPJOY_VERSION.
 */
object TapjoyInterstitialFactory : MetaData by MetaData(BuildConfig.TAPJOY_VERSION), InterstitialFactory {

    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: InterstitialListener
    ): Result<Interstitial, String> =
        Result.Success(TapjoyInterstitial(id, listener))
}
