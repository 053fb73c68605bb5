/*
 * Exposes the VAST loading entry point and its factory, a builder that overrides the skip offset
 * on a loaded ad, and thin wrappers over the media-file and companion comparators and the
 * screen-size accessors.
 */
package mobi.renreria.sdk.internal.vast

import io.ktor.client.HttpClient
import mobi.renreria.sdk.internal.common.service.ConnectionStatusService
import mobi.renreria.sdk.internal.common.service.ScreenData
import mobi.renreria.sdk.internal.common.service.ScreenService
import mobi.renreria.sdk.internal.vast.model.LinearCreative
import mobi.renreria.sdk.internal.vast.model.SkipOffset
import mobi.renreria.sdk.internal.vast.model.VastAdEntry
import mobi.renreria.sdk.internal.vast.render.RenderedAd

/** Loads a VAST markup (following wrappers, downloading media) into an ad ready to play. */
interface VastAdapter {
    /**
     * load has a default body that forwards here, so implementations need to supply only loadAd.
     */
    suspend fun loadAd(adm: String): RenderedAd?

    suspend fun load(adm: String): RenderedAd? = loadAd(adm)
}

internal object VastAdapterFactory {
    fun create(
        vastParser: VastParser,
        component: VastComponent,
        vastTracker: VastTracker,
        connectionStatusService: ConnectionStatusService,
        httpClient: HttpClient,
        screenService: ScreenService,
    ): VastAdapter = VastAdLoaderImpl(vastParser, component, vastTracker, connectionStatusService, httpClient, screenService)
}

/** Sets the player's options on a loaded ad. */
class RenderBuilder(private val vastResponse: RenderedAd) {
    private var skipOffset: Int? = null

    /** Seconds after which the ad may be skipped; null keeps the ad's own offset. */
    fun setSkipOffset(skipOffset: Int?): RenderBuilder = apply { this.skipOffset = skipOffset }

    fun build(): RenderedAd {
        // With no override, the ad is returned untouched, as it also is when it has no media. For
        // example, setSkipOffset(5) becomes a skip offset of 5000 ms, replacing any percent or
        // time offset the VAST gave.
        val seconds = skipOffset ?: return vastResponse
        val media = vastResponse.media ?: return vastResponse
        return vastResponse.copyWith(
            media.copy(skipOffset = SkipOffset.MillisSkipOffset(seconds * 1000L)),
            vastResponse.companion,
            vastResponse.impressionUrls,
            vastResponse.errorUrls,
        )
    }
}

/**
 * Pixel-named aliases that return the screen data's width and height unchanged.
 */
internal val ScreenData.widthPx: Int get() = width
internal val ScreenData.heightPx: Int get() = height

internal fun createMediaFileComparator(
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long?,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Comparator<LinearCreative> =
    getMediaFileComparator(targetFileSizeInMegabytes, adDurationMillis, targetWidthPx, targetHeightPx)

/**
 * The receiver Int is passed as the first argument to getCompanionComparator, alongside the target
 * height.
 */
internal fun Int.createCreativeComparator(targetHeightPx: Int): Comparator<VastAdEntry> =
    getCompanionComparator(this, targetHeightPx)
