/*
 * Converts between dp and pixels using the display density, falling back to density 1 without
 * resources, and opens URIs in Custom Tabs.
 */
package mobi.renreria.sdk.internal.common

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

fun Context.dpToPx(dp: Int): Int {
    val scale = resources?.displayMetrics?.density ?: 1F
    return dpToPx(dp, scale)
}

fun Context.pxToDp(px: Int): Int {
    val scale = resources?.displayMetrics?.density ?: 1F
    return pxToDp(px, scale)
}

fun Context.tryStartCustomTabs(uri: String): Boolean {
    return try {
        val customTabsIntent = CustomTabsIntent.Builder()
            .setUrlBarHidingEnabled(true)
            .build()
        customTabsIntent.launchUrl(this, Uri.parse(uri))
        // The launch has already been attempted, so this only reports whether an activity resolves
        // the intent.
        isActivityResolved(customTabsIntent.intent, this)
    } catch (e: Exception) {
        // Any failure while parsing or launching is reported as false instead of thrown.
        false
    }
}

private fun isActivityResolved(intent: Intent?, context: Context?) =
    intent != null && context != null &&
            context.packageManager.resolveActivity(
                intent, PackageManager.MATCH_DEFAULT_ONLY
            ) != null
