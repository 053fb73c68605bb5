/*
 * Creates Unity Ads interstitial adapters for the SDK. The SDK version comes from
 * BuildConfig.UNITY_ADS_VERSION through the delegated MetaData.
 */
package mobi.renreria.adapter.unityads.interstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object UnityAdsInterstitialFactory : InterstitialFactory,
    MetaData by MetaData(BuildConfig.UNITY_ADS_VERSION) {
    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: InterstitialListener
    ): Result<Interstitial, String> {
        // Always returns Success. The id becomes the Unity placement id, and dynamicIds is not
        // used.
        return Result.Success(UnityAdsInterstitial(activity, id, listener))
    }
}
