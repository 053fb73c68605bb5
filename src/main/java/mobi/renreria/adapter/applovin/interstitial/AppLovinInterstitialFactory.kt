/*
 * Builds AppLovinInterstitial instances when AppLovinInitializer holds an SDK instance, and
 * returns a Failure message otherwise. The id argument becomes the zone id, and the version
 * metadata is delegated to MetaData built from BuildConfig.APPLOVIN_VERSION.
 */
package mobi.renreria.adapter.applovin.interstitial

import android.app.Activity

import mobi.renreria.adapter.applovin.core.AppLovinInitializer
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

internal object AppLovinInterstitialFactory : InterstitialFactory, MetaData by MetaData(BuildConfig.APPLOVIN_VERSION) {
    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: InterstitialListener
    ): Result<Interstitial, String> {
        // run makes the SDK the receiver, so applovinSdk = this passes it along; the return inside
        // leaves create, and a null instance skips to the Failure.
        AppLovinInitializer.applovinSdkInstance?.run {
            return Result.Success(
                AppLovinInterstitial(
                    activity = activity,
                    zoneId = id,
                    listener = listener,
                    applovinSdk = this
                )
            )
        }
        return Result.Failure("Applovin SDK has not been initialised")
    }
}
