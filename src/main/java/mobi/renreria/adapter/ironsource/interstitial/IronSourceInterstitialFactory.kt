/*
 * Builds IronSourceInterstitial objects for the SDK and exposes the IronSource version from
 * BuildConfig as its MetaData through delegation.
 */
package mobi.renreria.adapter.ironsource.interstitial

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

internal object IronSourceInterstitialFactory : InterstitialFactory,
    MetaData by MetaData(BuildConfig.IRON_SOURCE_VERSION) {

    /**
     * Always returns Success. dynamicIds is ignored, and id becomes the IronSource instanceId that
     * the interstitial uses with the manager.
     */
    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: InterstitialListener
    ): Result<Interstitial, String> {
        return Result.Success(IronSourceInterstitial(activity, id, listener))
    }
}
