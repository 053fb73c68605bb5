/*
 * Parses VAST XML with the platform DOM parser into a VastDocument of top-level error URLs and
 * ads; each ad is an InLine or a Wrapper with its impressions, error URLs and creatives. Linear
 * creatives carry duration, skip offset, media files, clicks, tracking events and icons, while
 * companion creatives carry size, resources, clicks and tracking. Small Element helpers look only
 * at direct children and treat blank text or attributes as missing, so absent data becomes null or
 * an empty list rather than an error.
 */
package mobi.renreria.sdk.internal.vast

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.vast.model.ClickThrough
import mobi.renreria.sdk.internal.vast.model.CompanionClicks
import mobi.renreria.sdk.internal.vast.model.Creative
import mobi.renreria.sdk.internal.vast.model.CreativeType
import mobi.renreria.sdk.internal.vast.model.IconClicks
import mobi.renreria.sdk.internal.vast.model.Impression
import mobi.renreria.sdk.internal.vast.model.InlineAd
import mobi.renreria.sdk.internal.vast.model.Linear
import mobi.renreria.sdk.internal.vast.model.LinearCreative
import mobi.renreria.sdk.internal.vast.model.SkipOffset
import mobi.renreria.sdk.internal.vast.model.TrackingEvent
import mobi.renreria.sdk.internal.vast.model.TrackingUrl
import mobi.renreria.sdk.internal.vast.model.VastAdEntry
import mobi.renreria.sdk.internal.vast.model.VastDocument
import mobi.renreria.sdk.internal.vast.model.VastEntry
import mobi.renreria.sdk.internal.vast.model.VastError
import mobi.renreria.sdk.internal.vast.model.VastMediaFile
import mobi.renreria.sdk.internal.vast.model.VastResource
import mobi.renreria.sdk.internal.vast.model.VideoClicks
import mobi.renreria.sdk.internal.vast.model.WrapperAd
import org.w3c.dom.Element
import org.xml.sax.InputSource

/** Parses a VAST XML document (InLine and Wrapper ads) into a [VastDocument]. */
fun interface VastParser {
    operator fun invoke(xml: String): Result<VastDocument, VastError>
}

fun createVastParser(): VastParser = VastParser { xml ->
    try {
        // Leading whitespace is trimmed because an XML declaration must be at the very start of
        // the document.
        val root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(InputSource(StringReader(xml.trim()))).documentElement
        // A root other than VAST and any exception thrown while parsing both give the same
        // XmlParsing failure.
        if (root.tagName != "VAST") {
            Result.Failure(VastError.XmlParsing)
        } else {
            // Ads that are neither an InLine nor a Wrapper with a tag URI are dropped from the
            // list.
            Result.Success(VastDocument(root.texts("Error"), root.children("Ad").mapNotNull(::parseAd)))
        }
    } catch (e: Exception) {
        Result.Failure(VastError.XmlParsing)
    }
}

private fun parseAd(ad: Element): VastEntry? {
    // A missing or non-numeric sequence attribute becomes null.
    val sortOrder = ad.getAttribute("sequence").toIntOrNull()
    // InLine wins when an ad has both children; a Wrapper without a VASTAdTagURI makes the whole
    // ad null.
    ad.child("InLine")?.let { inline ->
        return VastEntry.InlineAdType(
            InlineAd(inline.impressions(), inline.texts("Error"), inline.creatives()),
            sortOrder,
        )
    }
    val wrapper = ad.child("Wrapper") ?: return null
    val tagUri = wrapper.child("VASTAdTagURI")?.text() ?: return null
    // followAdditionalWrappers is null when absent; otherwise toBoolean makes only a
    // case-insensitive "true" true.
    return VastEntry.WrapperAdType(
        WrapperAd(
            vastAdTagUri = tagUri,
            followAdditionalWrappers = wrapper.getAttribute("followAdditionalWrappers").takeIf { it.isNotEmpty() }?.toBoolean(),
            impressions = wrapper.impressions(),
            errorUrls = wrapper.texts("Error"),
            creatives = wrapper.creatives(),
        ),
        sortOrder,
    )
}

private fun Element.impressions() = texts("Impression").map(::Impression)

private fun Element.creatives(): List<Creative> =
    child("Creatives")?.children("Creative")?.map { creative ->
        val type = creative.child("Linear")?.let { CreativeType.LinearCreativeType(parseLinear(it)) }
            ?: creative.child("CompanionAds")?.let { ads ->
                CreativeType.CompanionCreativeType(ads.children("Companion").map(::parseCompanion))
            }
        // A creative with neither Linear nor CompanionAds keeps a null type; when both are
        // present, Linear is used.
        Creative(creative.attr("apiFramework"), type)
    } ?: emptyList()

private fun parseLinear(linear: Element): Linear {
    // A Duration that is not in HH:MM:SS form leaves duration null instead of failing the parse.
    val duration = linear.child("Duration")?.text()?.let(::parseTimeMillis)
    val clicks = linear.child("VideoClicks")?.let { clicks ->
        VideoClicks(
            clickThrough = clicks.child("ClickThrough")?.text()?.let(::ClickThrough),
            clickTrackings = clicks.texts("ClickTracking").map(::ClickThrough),
            customClicks = clicks.texts("CustomClick").map(::ClickThrough),
        )
    }
    // MediaFile elements with blank text are skipped, while unparseable numeric attributes become
    // null instead of dropping the file.
    val mediaFiles = linear.child("MediaFiles")?.children("MediaFile")?.mapNotNull { file ->
        val url = file.text() ?: return@mapNotNull null
        LinearCreative(
            url = url,
            type = file.getAttribute("type"),
            widthPx = file.attr("width")?.toIntOrNull(),
            heightPx = file.attr("height")?.toIntOrNull(),
            bitrate = file.attr("bitrate")?.toIntOrNull(),
            minBitrate = file.attr("minBitrate")?.toIntOrNull(),
            maxBitrate = file.attr("maxBitrate")?.toIntOrNull(),
            // An absent scalable attribute lets the player scale the file.
            scalable = file.attr("scalable")?.toBoolean() ?: true,
            apiFramework = file.attr("apiFramework"),
        )
    } ?: emptyList()
    // Icons keep only their first resource, in the static, iframe, HTML order that resources
    // returns, and an icon with none is dropped. The icon's offset attribute goes to skipOffset.
    val icons = linear.child("Icons")?.children("Icon")?.mapNotNull { icon ->
        val resource = icon.resources().firstOrNull() ?: return@mapNotNull null
        VastMediaFile(
            resource = resource,
            width = icon.attr("width")?.toIntOrNull(),
            height = icon.attr("height")?.toIntOrNull(),
            iconResource = icon.child("IconClicks")?.let {
                IconClicks(it.child("IconClickThrough")?.text(), it.texts("IconClickTracking"))
            },
            viewTrackingUrls = icon.texts("IconViewTracking"),
            duration = icon.attr("duration")?.let(::parseTimeMillis),
            skipOffset = icon.attr("offset")?.let(::parseOffset),
            apiFramework = icon.attr("apiFramework"),
        )
    } ?: emptyList()
    // skipoffset is read from the Linear element's own attribute, so "00:00:05" gives 5000 ms and
    // "25%" gives a 25 percent offset.
    return Linear(
        duration = duration,
        skipOffset = linear.attr("skipoffset")?.let(::parseOffset),
        mediaFiles = mediaFiles,
        videoClicks = clicks,
        trackingList = linear.trackings(),
        icons = icons,
    )
}

private fun parseCompanion(companion: Element) = VastAdEntry(
    width = companion.attr("width")?.toIntOrNull(),
    height = companion.attr("height")?.toIntOrNull(),
    resources = companion.resources(),
    staticResource = CompanionClicks(
        companion.child("CompanionClickThrough")?.text(),
        companion.texts("CompanionClickTracking"),
    ),
    trackingUrls = companion.trackings(),
    apiFramework = companion.attr("apiFramework"),
)

/**
 * Groups resources by kind rather than by document order: all static resources first, then iframe,
 * then HTML.
 */
private fun Element.resources(): List<VastResource> =
    children("StaticResource").mapNotNull { r -> r.text()?.let { VastResource.StaticResource(it, r.attr("creativeType")) } } +
        children("IFrameResource").mapNotNull { r -> r.text()?.let { VastResource.IFrameResource(it) } } +
        children("HTMLResource").mapNotNull { r -> r.text()?.let { VastResource.HtmlResource(it) } }

private fun Element.trackings(): List<TrackingUrl> =
    child("TrackingEvents")?.children("Tracking")?.mapNotNull { tracking ->
        val event = TrackingEvent.of(tracking.attr("event")) ?: return@mapNotNull null
        val url = tracking.text() ?: return@mapNotNull null
        TrackingUrl(url, event, tracking.attr("offset")?.let(::parseOffset))
    } ?: emptyList()

/** "HH:MM:SS" or "HH:MM:SS.mmm" to milliseconds. */
internal fun parseTimeMillis(value: String): Long? {
    val parts = value.trim().split(":")
    if (parts.size != 3) return null
    val hours = parts[0].toLongOrNull() ?: return null
    val minutes = parts[1].toLongOrNull() ?: return null
    val seconds = parts[2].toDoubleOrNull() ?: return null
    // Seconds may be fractional: "01:02:03.5" gives (3600 + 120) × 1000 + 3500 = 3723500 ms. Input
    // without exactly three colon-separated parts yields null.
    return (hours * 3600 + minutes * 60) * 1000 + (seconds * 1000).toLong()
}

/** "n%" or a time code. */
internal fun parseOffset(value: String): SkipOffset? {
    val trimmed = value.trim()
    // A percent such as "12.5%" becomes PercentSkipOffset(12.5); anything else must be a full time
    // code, or the result is null.
    return if (trimmed.endsWith("%")) {
        trimmed.dropLast(1).toDoubleOrNull()?.let { SkipOffset.PercentSkipOffset(it) }
    } else {
        parseTimeMillis(trimmed)?.let { SkipOffset.MillisSkipOffset(it) }
    }
}

/**
 * Walks only direct child nodes, so a same-named element nested deeper is not found, unlike with
 * getElementsByTagName.
 */
private fun Element.children(name: String): List<Element> {
    val list = ArrayList<Element>()
    var node = firstChild
    while (node != null) {
        if (node is Element && node.tagName == name) list.add(node)
        node = node.nextSibling
    }
    return list
}

private fun Element.child(name: String): Element? = children(name).firstOrNull()

/**
 * textContent joins all descendant text, including CDATA sections; the result is trimmed, and
 * blank text reads as null.
 */
private fun Element.text(): String? = textContent?.trim()?.takeIf { it.isNotEmpty() }

private fun Element.texts(name: String): List<String> = children(name).mapNotNull { it.text() }

/**
 * getAttribute returns an empty string for a missing attribute, so an empty value and an absent
 * one both read as null here.
 */
private fun Element.attr(name: String): String? = getAttribute(name).takeIf { it.isNotEmpty() }
