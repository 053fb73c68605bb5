/*
 * Declares the tracker that fires VAST tracking and error URLs, and fills the macros of one URL
 * before it is sent. VastUrlBuilder.build takes the cache-busting value as an argument instead of
 * making it itself, so a caller can use one value for several URLs.
 */
package mobi.renreria.sdk.internal.vast

import java.net.URLEncoder
import kotlin.random.Random
import mobi.renreria.sdk.internal.vast.model.VastError

/** Fires VAST tracking and error URLs. */
interface VastTracker {
    fun track(
        urls: List<String>,
        error: VastError? = null,
        contentPlayHead: Int? = null,
        assetUri: String? = null,
    )

    /**
     * Passes on only the URLs and the error, so the play-head and asset arguments of track keep
     * their null defaults.
     */
    fun trackErrors(urls: List<String>, error: VastError? = null) = track(urls, error)
}

/** Fills the VAST macros of a tracking URL. */
object VastUrlBuilder {
    /**
     * Random.nextInt excludes its upper bound, so the result always has eight digits.
     */
    fun cacheBusting(): String = Random.nextInt(10_000_000, 100_000_000).toString()

    fun build(
        url: String,
        error: Int?,
        contentPlayHead: Int?,
        assetUri: String?,
        cacheBusting: String,
    ): String {
        // [CACHEBUSTING] and [TIMESTAMP] are always replaced; the other macros are replaced only
        // when their value is non-null, and otherwise the placeholder stays in the URL.
        var result = url.replace("[CACHEBUSTING]", cacheBusting)
            .replace("[TIMESTAMP]", System.currentTimeMillis().toString())
        if (error != null) result = result.replace("[ERRORCODE]", error.toString())
        if (contentPlayHead != null) {
            // Example: 3723456 ms gives 3723 seconds, which formats as 01:02:03.456; it is
            // URL-encoded before it replaces [CONTENTPLAYHEAD].
            val seconds = contentPlayHead / 1000
            val playHead = String.format(
                "%02d:%02d:%02d.%03d", seconds / 3600, seconds / 60 % 60, seconds % 60, contentPlayHead % 1000,
            )
            result = result.replace("[CONTENTPLAYHEAD]", URLEncoder.encode(playHead, "UTF-8"))
        }
        if (assetUri != null) result = result.replace("[ASSETURI]", URLEncoder.encode(assetUri, "UTF-8"))
        return result
    }
}
