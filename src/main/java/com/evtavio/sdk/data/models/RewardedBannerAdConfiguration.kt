package com.evtavio.sdk.data.models

import android.view.View

/**
 * The views of a rewarded ad with a companion banner, and its prompt to raise the volume.
 */
class RewardedBannerAdConfiguration(
    val bannerConfiguration: BannerConfiguration,
    val countdownConfiguration: CountdownConfiguration,
    reportAdConfiguration: ReportAdConfiguration,
    val unmutePrompt: UnmutePromptConfiguration,
) : AdConfiguration(reportAdConfiguration)

/**
 * The prompt shown while a rewarded ad is paused for low volume.
 */
data class UnmutePromptConfiguration(val unmutePrompt: View, val raiseVolumeButton: View, val stopAdButton: View)
