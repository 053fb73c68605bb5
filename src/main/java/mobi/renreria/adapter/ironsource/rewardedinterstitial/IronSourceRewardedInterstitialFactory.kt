/*
 * Builds IronSource rewarded interstitials, and reports the IronSource version from the build
 * config as its metadata.
 */
package mobi.renreria.adapter.ironsource.rewardedinterstitial

import android.app.Activity

import mobi.renreria.sdk.BuildConfig
import mobi.renreria.sdk.internal.adapter.MetaData
import mobi.renreria.sdk.internal.adapter.RewardedInterstitial
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialFactory
import mobi.renreria.sdk.internal.adapter.RewardedInterstitialListener
import mobi.renreria.sdk.internal.common.Result

object IronSourceRewardedInterstitialFactory : RewardedInterstitialFactory,
    MetaData by MetaData(BuildConfig.IRON_SOURCE_VERSION) {
    /**
     * The dynamicIds map is ignored and the id becomes the IronSource instance id. Creation always
     * succeeds, even when an ad already holds that id; the new ad then reports
     * isAdLoadOperationAvailable as false.
     */
    override fun create(
        activity: Activity,
        id: String,
        dynamicIds: Map<String, String>,
        listener: RewardedInterstitialListener
    ): Result<RewardedInterstitial, String> {
        return IronSourceRewardedInterstitial(
            activity = activity,
            instanceId = id,
            listener = listener
        ).let { Result.Success(it) }
    }
}
