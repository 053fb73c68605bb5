/*
 * Hands a URL to whatever activity handles ACTION_VIEW for it.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a URL in the browser.
 */
object URLUtils {
    fun openURL(context: Context, url: String) {
        // NEW_TASK lets a non-activity context start the activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
