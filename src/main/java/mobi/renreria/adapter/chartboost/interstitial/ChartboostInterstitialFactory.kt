/*
 * Builds a ChartboostInterstitial that uses the given id as its Chartboost location, ignoring
 * activity and dynamicIds. Metadata is delegated to a MetaData built from the Chartboost version
 * constant.
 */
package mobi.renreria.adapter.chartboost.interstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.Interstitial
import mobi.renreria.sdk.internal.adapter.InterstitialFactory
import mobi.renreria.sdk.internal.adapter.InterstitialListener
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.common.Result

object ChartboostInterstitialFactory : InterstitialFactory, MetaData by MetaData(BuildConfig.CHARTBOOST_VERSION) {

	override fun create(
		activity: Activity,
		id: String,
		dynamicIds: Map<String, String>,
		listener: InterstitialListener
	): Result<Interstitial, String> {
		// Registration happens inside the constructor, so a failed registration still returns
		// Success and shows only through isAdLoadOperationAvailable.
		return Result.Success(
			ChartboostInterstitial(
				location = id,
				listener = listener
			)
		)
	}

}
