/*
 * Builds a non-bid AdColony interstitial: create always returns Success wrapping an
 * AdColonyInterstitial whose zone is the given id and whose markup stays null. Because of that
 * null markup, load sends no ad options.
 */
package mobi.renreria.adapter.adcolony.interstitial

import android.app.Activity
import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

internal object AdColonyInterstitialFactory : InterstitialFactory, MetaData by MetaData(BuildConfig.ADCOLONY_VERSION) {
    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: InterstitialListener
    ): Result<Interstitial, String> {
        return Result.Success(AdColonyInterstitial(id, listener))
    }
}
