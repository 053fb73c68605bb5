/*
 * Builds interstitials for the Ad Manager path. Each create call wraps the given activity, ad unit
 * id and listener in a new AdMobInterstitial with isAdMob false. Version metadata is delegated to
 * MetaData built from BuildConfig.ADMOB_VERSION.
 */
package mobi.renreria.adapter.admob.interstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

internal object AdManagerInterstitialFactory : InterstitialFactory, MetaData by MetaData(
    BuildConfig.ADMOB_VERSION) {

    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: InterstitialListener,
    ): Result<Interstitial, String> {
        // Always returns Success; isAdMob false makes load send an AdManagerAdRequest instead of a
        // plain AdRequest.
        return Result.Success(
            AdMobInterstitial(
                activity = activity,
                adUnitId = id,
                listener = listener,
                isAdMob = false,
            )
        )
    }
}
