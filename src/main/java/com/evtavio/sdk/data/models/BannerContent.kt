/*
 * Holds a banner's content as either raw HTML or an image URL, which may be null.
 */
package com.evtavio.sdk.data.models

internal sealed class BannerContent {
    data class HtmlContent(val htmlString: String) : BannerContent()
    data class ImageContent(val imageUrl: String?) : BannerContent()
}
