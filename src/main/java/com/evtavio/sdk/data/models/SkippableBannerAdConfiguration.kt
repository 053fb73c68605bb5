package com.evtavio.sdk.data.models

import android.view.View

/**
 * The views of a skippable ad with a companion banner.
 */
class SkippableBannerAdConfiguration(
    val bannerConfiguration: BannerConfiguration,
    val countdownConfiguration: CountdownConfiguration,
    reportAdConfiguration: ReportAdConfiguration,
    val skipButton: View,
) : AdConfiguration(reportAdConfiguration)
