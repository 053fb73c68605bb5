/*
 * Builds a ChartboostRewardedInterstitial that uses the given id as its location and ignores
 * activity and dynamicIds. Metadata comes from a MetaData delegate built with the Chartboost
 * version constant.
 */
package mobi.renreria.adapter.chartboost.rewardedinterstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

object ChartboostRewardedInterstitialFactory : RewardedInterstitialFactory,
	MetaData by MetaData(BuildConfig.CHARTBOOST_VERSION) {

	override fun create(
		activity: Activity,
		id: String,
		dynamicIds: Map<String, String>,
		listener: RewardedInterstitialListener
	): Result<RewardedInterstitial, String> {
		// Because registration runs in the constructor, creation is Success even when registration
		// fails; that outcome is visible only through isAdLoadOperationAvailable.
		return Result.Success(
			ChartboostRewardedInterstitial(
				location = id,
				listener = listener
			)
		)
	}

}
