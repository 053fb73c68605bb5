/*
 * Holds the data model of a parsed VAST response. A document lists Ad entries, and each entry is
 * either an inline ad that carries creatives or a wrapper that points at another VAST URL and adds
 * its own impressions, errors and creatives. A creative is either a Linear video, with media
 * files, clicks, tracking events and icons, or a set of companions. Icons and companions show a
 * VastResource, which is an image URL, an iframe URL or raw HTML. Offsets are given either in
 * milliseconds or as a percentage, and VastError gives the numeric code sent in error URLs.
 */
package mobi.renreria.sdk.internal.vast.model

import java.io.Serializable

/** A parsed VAST document: its Error URLs and its Ad entries, in document order. */
data class VastDocument(
    val errorUrls: List<String>,
    val entries: List<VastEntry>,
)

/** One Ad element; sortOrder is its sequence attribute. */
sealed class VastEntry {
    /**
     * Nullable, so any code that orders entries must handle an ad that has no sequence value.
     */
    abstract val sortOrder: Int?

    data class InlineAdType(val ad: InlineAd, override val sortOrder: Int?) : VastEntry()
    data class WrapperAdType(val ad: WrapperAd, override val sortOrder: Int?) : VastEntry()
}

data class InlineAd(
    val impressions: List<Impression>,
    val errorUrls: List<String>,
    val creatives: List<Creative>,
)

/**
 * vastAdTagUri is the URL of the next VAST document in the chain; followAdditionalWrappers is
 * nullable, so "not given" is kept apart from false.
 */
data class WrapperAd(
    val vastAdTagUri: String,
    val followAdditionalWrappers: Boolean?,
    val impressions: List<Impression>,
    val errorUrls: List<String>,
    val creatives: List<Creative>,
)

data class Impression(val url: String)

data class Creative(
    val apiFramework: String?,
    val type: CreativeType?,
)

sealed class CreativeType {
    data class LinearCreativeType(val linear: Linear) : CreativeType()
    data class CompanionCreativeType(val companions: List<VastAdEntry>) : CreativeType()
}

data class Linear(
    /** Duration in milliseconds. */
    val duration: Long?,
    val skipOffset: SkipOffset?,
    val mediaFiles: List<LinearCreative>,
    val videoClicks: VideoClicks?,
    val trackingList: List<TrackingUrl>,
    val icons: List<VastMediaFile>,
)

/** A MediaFile of a Linear creative. */
data class LinearCreative(
    val url: String,
    val type: String,
    val widthPx: Int?,
    val heightPx: Int?,
    val bitrate: Int?,
    val minBitrate: Int?,
    val maxBitrate: Int?,
    val scalable: Boolean,
    val apiFramework: String?,
)

data class VideoClicks(
    val clickThrough: ClickThrough?,
    val clickTrackings: List<ClickThrough>,
    val customClicks: List<ClickThrough>,
)

data class ClickThrough(val url: String)

/**
 * offset is nullable here, while the render side's ProgressTracker needs a non-null offset.
 */
data class TrackingUrl(
    val url: String,
    val event: TrackingEvent,
    val offset: SkipOffset?,
)

/**
 * xmlName is the spelling used for the event in VAST XML, which is the form that of matches
 * against.
 */
enum class TrackingEvent(val xmlName: String) {
    CreativeView("creativeView"),
    Start("start"),
    FirstQuartile("firstQuartile"),
    Midpoint("midpoint"),
    ThirdQuartile("thirdQuartile"),
    Complete("complete"),
    Mute("mute"),
    UnMute("unmute"),
    Pause("pause"),
    Resume("resume"),
    Rewind("rewind"),
    Skip("skip"),
    CloseLinear("closeLinear"),
    Progress("progress");

    companion object {
        /**
         * Matches case-insensitively: "FirstQuartile" and "firstquartile" both give FirstQuartile.
         * A null name or an unknown name matches no entry and gives null.
         */
        fun of(name: String?): TrackingEvent? = values().firstOrNull { it.xmlName.equals(name, ignoreCase = true) }
    }
}

/** An Icon of a Linear creative. */
data class VastMediaFile(
    val resource: VastResource,
    val width: Int?,
    val height: Int?,
    val iconResource: IconClicks?,
    val viewTrackingUrls: List<String>,
    /** Duration in milliseconds. */
    val duration: Long?,
    val skipOffset: SkipOffset?,
    val apiFramework: String?,
)

data class IconClicks(val url: String?, val clickTrackings: List<String>)

/** A Companion of a CompanionAds creative. */
data class VastAdEntry(
    val width: Int?,
    val height: Int?,
    val resources: List<VastResource>,
    val staticResource: CompanionClicks?,
    val trackingUrls: List<TrackingUrl>,
    val apiFramework: String?,
) {
    /**
     * These return width and height unchanged; no unit conversion happens here.
     */
    val widthPx: Int? get() = width
    val heightPx: Int? get() = height
}

data class CompanionClicks(val url: String?, val clickTrackingUrls: List<String>)

/**
 * Serializable because the render side's RenderedCreative and CompanionData hold a VastResource
 * and are written into a Parcel with writeSerializable.
 */
sealed class VastResource : Serializable {
    data class StaticResource(val url: String, val creativeType: String?) : VastResource()
    data class IFrameResource(val url: String) : VastResource()
    data class HtmlResource(val html: String) : VastResource()
}

/**
 * MillisSkipOffset is an absolute time. PercentSkipOffset is a share of the duration, and
 * LinearTracker.progress compares it with a 0–100 percentage.
 */
sealed class SkipOffset : Serializable {
    data class MillisSkipOffset(val millis: Long) : SkipOffset()
    data class PercentSkipOffset(val percent: Double) : SkipOffset()
}

/** VAST error codes, sent in the [ERRORCODE] macro. */
enum class VastError(val code: Int) {
    /**
     * The hundreds digit groups the codes: 1xx is XML parsing, 3xx wrapper, 4xx linear and 6xx
     * companion.
     */
    XmlParsing(100),
    Wrapper(300),
    WrapperTimeout(301),
    WrapperLimit(302),
    WrapperNoAds(303),
    Linear(400),
    LinearFileNotFound(401),
    LinearVastTimeout(402),
    LinearNotSupportedMedia(403),
    LinearMediaFileDisplaying(405),
    Companion(600),
}
