package com.evtavio.sdk.data.models

import android.widget.Button
import android.widget.ImageView

/**
 * The info icon and the button that leads to the ad report page.
 */
data class ReportAdConfiguration(val infoIcon: ImageView, val reportAdButton: Button)
