/*
 * Creates InMobi interstitial adapters for the SDK, with its metadata delegated to a MetaData
 * built from the InMobi version in BuildConfig.
 */
package mobi.renreria.adapter.inmobi.interstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object InMobiInterstitialFactory : InterstitialFactory, MetaData by MetaData(BuildConfig.IN_MOBI_VERSION) {

    /**
     * Always returns Success; an id that does not parse as a Long, such as "abc", becomes adId 0
     * rather than an error.
     */
    override fun create(activity: Activity, id: String, dynamicIds: Map<String, String>, listener: InterstitialListener): Result<Interstitial, String> = Result.Success<Interstitial, String>(
        InMobiInterstitial(activity, id.toLongOrNull() ?: 0, listener)
    )
}
