/*
 * Holds the ready-to-play form of a VAST ad and the state that an activity saves so it can resume
 * that ad. RenderedAd groups the linear media, the end-card companion and the chain's impression
 * and error URLs, and writes itself to a Parcel. AdRestoreState embeds that parcel form and adds
 * the playback position and two flags. AdMedia, AdPlaybackState, RenderedCreative and
 * CompanionData are Serializable so they can travel inside the parcel through writeSerializable.
 * Several of them also have getter aliases that return another field unchanged.
 */
package mobi.renreria.sdk.internal.vast.render

import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.io.Serializable
import mobi.renreria.sdk.internal.vast.model.SkipOffset
import mobi.renreria.sdk.internal.vast.model.VastResource

/** A loaded VAST ad: the linear media, the companion and the chain's impression and error URLs. */
class RenderedAd(
    val media: AdMedia?,
    val companion: CompanionData?,
    impressions: List<String>,
    vastErrorUrls: List<String>,
) : Parcelable {
    /**
     * The constructor lists are copied into new ArrayLists, so later changes to the caller's lists
     * do not reach this ad.
     */
    val impressionUrls: List<String> = ArrayList(impressions)
    val errorUrls: List<String> = ArrayList(vastErrorUrls)

    /**
     * A null media keeps this ad's media. companion and both URL lists are always taken from the
     * arguments, so passing a null companion clears it.
     */
    fun copyWith(
        media: AdMedia?,
        companion: CompanionData?,
        impressionUrls: List<String>,
        errorUrls: List<String>,
    ) = RenderedAd(media ?: this.media, companion, impressionUrls, errorUrls)

    override fun describeContents(): Int = 0

    /**
     * The four writes must stay in the same order as the four reads in CREATOR.createFromParcel.
     * The lists are wrapped in ArrayList because the List interface itself is not Serializable.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(media)
        dest.writeSerializable(companion)
        dest.writeSerializable(ArrayList(impressionUrls))
        dest.writeSerializable(ArrayList(errorUrls))
    }

    companion object {
        /**
         * readSerializable without a class argument is deprecated on newer Android APIs, and the
         * casts back to List<String> cannot be checked, hence both suppressions.
         */
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        @JvmField
        val CREATOR = object : Parcelable.Creator<RenderedAd> {
            override fun createFromParcel(source: Parcel) = RenderedAd(
                source.readSerializable() as AdMedia?,
                source.readSerializable() as CompanionData?,
                source.readSerializable() as List<String>,
                source.readSerializable() as List<String>,
            )

            override fun newArray(size: Int) = arrayOfNulls<RenderedAd>(size)
        }
    }
}

/** What the activity saves to resume the ad where it was. */
class AdRestoreState(
    val ad: RenderedAd,
    val position: Int?,
    val adCompleted: Boolean,
    val compVisible: Boolean,
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The embedded ad is written first with the same flags, then the position, adCompleted and
     * compVisible; createFromParcel reads them back in that same order. A null position is written
     * as -1, and each flag as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        ad.writeToParcel(dest, flags)
        dest.writeInt(position ?: -1)
        dest.writeInt(if (adCompleted) 1 else 0)
        dest.writeInt(if (compVisible) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AdRestoreState> {
            // The ad is read back through RenderedAd.CREATOR. takeIf keeps only non-negative
            // positions, so -1 reads back as null while 0 stays 0. A flag is true only when it was
            // written as exactly 1.
            override fun createFromParcel(source: Parcel) = AdRestoreState(
                RenderedAd.CREATOR.createFromParcel(source),
                source.readInt().takeIf { it >= 0 },
                source.readInt() == 1,
                source.readInt() == 1,
            )

            override fun newArray(size: Int) = arrayOfNulls<AdRestoreState>(size)
        }
    }
}

/** The linear video: its local file, click-through, tracking and optional icon creative. */
data class AdMedia(
    val skipOffset: SkipOffset?,
    val file: File,
    val url: String,
    val clickThroughUrl: String?,
    val playbackState: AdPlaybackState,
    val creative: RenderedCreative?,
) : Serializable {
    /**
     * tracking, icon and id return playbackState, creative and url unchanged, so an ad's id is its
     * media URL.
     */
    val tracking: AdPlaybackState get() = playbackState
    val icon: RenderedCreative? get() = creative
    val id: String get() = url
}

/** Tracking URLs of the linear video, grouped by event; a fired one-time event is emptied. */
data class AdPlaybackState(
    val clickTrackers: List<String>,
    val creativeView: List<String>,
    val start: List<String>,
    val firstQuartile: List<String>,
    val midpoint: List<String>,
    val thirdQuartile: List<String>,
    val complete: List<String>,
    val mute: List<String>,
    val unMute: List<String>,
    val pause: List<String>,
    val resume: List<String>,
    val rewind: List<String>,
    val skip: List<String>,
    val closeLinear: List<String>,
    val progressTrackers: List<ProgressTracker>,
    val impressionUrls: List<String> = emptyList(),
) : Serializable

/**
 * offset is non-null, unlike TrackingUrl.offset, so every tracker has a point at which
 * LinearTracker.progress can fire it.
 */
data class ProgressTracker(val url: String, val offset: SkipOffset) : Serializable

/** An icon shown over the video. */
data class RenderedCreative(
    val resource: VastResource,
    val widthPx: Int,
    val heightPx: Int,
    val staticResourceUrl: String?,
    val staticResourceClickUrls: List<String>,
    val viewTrackers: List<String>,
    val duration: Long?,
    val offset: SkipOffset?,
    val checkpointPositionMillis: Int? = null,
    val checkpointTimeMillis: Long? = null,
) : Serializable {
    /**
     * These aliases return fields unchanged: iconClickUrl and clickThroughUrl both return
     * staticResourceUrl, clickTrackingUrl returns staticResourceClickUrls, skipOffset returns
     * offset and progressDelayMillis returns duration.
     */
    val width: Int get() = widthPx
    val height: Int get() = heightPx
    val iconClickUrl: String? get() = staticResourceUrl
    val clickThroughUrl: String? get() = staticResourceUrl
    val clickTrackingUrl: List<String> get() = staticResourceClickUrls
    val skipOffset: SkipOffset? get() = offset
    val progressDelayMillis: Long? get() = duration
}

/** The end card shown after the video. */
data class CompanionData(
    val resource: VastResource,
    val widthPx: Int,
    val heightPx: Int,
    val staticUrl: String?,
    val staticClickUrls: List<String>,
    val trackingUrls: List<String>,
    val errorUrls: List<String> = emptyList(),
) : Serializable {
    /**
     * width, height and clickThroughUrl return widthPx, heightPx and staticUrl unchanged.
     */
    val width: Int get() = widthPx
    val height: Int get() = heightPx
    val clickThroughUrl: String? get() = staticUrl
}
