/*
 * Exposes Fyber interstitials to the SDK's adapter layer, building a new FyberInterstitial per
 * create call and reporting the Fyber version from BuildConfig as metadata.
 */
package mobi.renreria.adapter.fyber.interstitial

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

/**
 * [InterstitialFactory] for Fyber SDK.
 */
object FyberInterstitialFactory : InterstitialFactory, MetaData by MetaData(BuildConfig.FYBER_VERSION) {

    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: InterstitialListener,
    ): Result<Interstitial, String> {
        // Always returns Success; whether this instance won the spot lock shows later through its
        // isAdLoadOperationAvailable.
        return Result.Success(FyberInterstitial(activity, id, listener))
    }
}
