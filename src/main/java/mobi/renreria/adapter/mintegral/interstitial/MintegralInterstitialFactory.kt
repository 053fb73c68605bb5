/*
 * Builds Mintegral interstitial adapters for the Renreria SDK and reports the bundled Mintegral
 * version through delegated MetaData.
 */
package mobi.renreria.adapter.mintegral.interstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

internal object MintegralInterstitialFactory : InterstitialFactory, MetaData by MetaData(BuildConfig.MINTEGRAL_VERSION) {
    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: InterstitialListener,
    ): Result<Interstitial, String> {
        // Creation never fails: the given id becomes the unit id, and a missing "placementId"
        // entry in dynamicIds gives an empty string instead of an error.
        return Result.Success(
            MintegralInterstitial(
                activity = activity,
                placementId = dynamicIds["placementId"] ?: "",
                unitId = id,
                listener = listener,
            ),
        )
    }
}
