/*
 * Events a rewarded adapter reports, including video start, video completion and reward
 * eligibility; a bare onError or onClick uses defaults.
 */
package mobi.renreria.sdk.internal.adapter

interface RewardedInterstitialListener {
    fun onLoad()
    fun onError(error: RenreriaAdError = RenreriaAdError())
    fun onShow()
    fun onImpression()
    fun onClick(clickType: ClickType = ClickType.Unknown)
    fun onRewardedVideoStarted()
    fun onRewardedVideoCompleted()
    fun onEligibleForReward()
    fun onHide()
}
