package com.evtavio.sdk.data.models

import android.widget.ProgressBar
import android.widget.TextView

/**
 * The views that show the time left of an ad.
 */
data class CountdownConfiguration(val countdownText: TextView, val timerFill: ProgressBar)
