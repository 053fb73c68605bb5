package com.evtavio.sdk

/**
 * The app resources the SDK reads, by the names its code uses.
 */
@Suppress("ClassName")
internal object AppResources {
    object drawable {
        val fallback_banner_rectangle = R.drawable.fallback_banner_rectangle
        val fallback_banner_leaderboard = R.drawable.fallback_banner_leaderboard
    }

    object string {
        val app_name = R.string.app_name
    }
}
