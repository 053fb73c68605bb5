package mobi.renreria.sdk.internal.vast

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.http.takeFrom
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapNotNull
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.common.requestTimeoutMillis
import mobi.renreria.sdk.internal.common.service.ConnectionStatusService
import mobi.renreria.sdk.internal.common.service.ScreenData
import mobi.renreria.sdk.internal.common.service.ScreenService
import mobi.renreria.sdk.internal.vast.model.CreativeType
import mobi.renreria.sdk.internal.vast.model.Creative
import mobi.renreria.sdk.internal.vast.model.ClickThrough
import mobi.renreria.sdk.internal.vast.model.Impression
import mobi.renreria.sdk.internal.vast.model.InlineAd
import mobi.renreria.sdk.internal.vast.model.Linear
import mobi.renreria.sdk.internal.vast.model.LinearCreative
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
import mobi.renreria.sdk.internal.vast.render.AdMedia
import mobi.renreria.sdk.internal.vast.render.AdPlaybackState
import mobi.renreria.sdk.internal.vast.render.CompanionData
import mobi.renreria.sdk.internal.vast.render.ProgressTracker
import mobi.renreria.sdk.internal.vast.render.RenderedAd
import mobi.renreria.sdk.internal.vast.render.RenderedCreative

/**
 * VastAdLoaderImpl loads, parses and adapt Ads for render in the player.
 *
 * @see VastDocument
 * @see VastParser
 */
internal class VastAdLoaderImpl(
    private val parseVast: VastParser,
    private val vastMediaRepository: VastComponent,
    private val vastTracker: VastTracker,
    private val connectionStatusService: ConnectionStatusService,
    private val httpClient: HttpClient,
    private val screenService: ScreenService,
) : VastAdapter {

    private companion object {
        /**
         * VAST Wrapper request timeout limit.
         */
        private const val REQUEST_TIMEOUT_MILLIS: Long = 5_000

        /**
         * Maximum VAST Wrappers redirect count.
         */
        private const val MAX_WRAPPER_DEPTH: Int = 4

        private val utils: VastAdLoaderUtils = VastAdLoaderUtils()
    }


    /**
     * Loads and parses VAST Ad.
     *
     * @param adm VAST Ad Markup (adm) as XML
     * @return [RenderedAd] instance or null in case of loading/parsing/rendering VAST errors
     */
    override suspend fun loadAd(adm: String): RenderedAd? {
        // A markup that fails to parse gives null without reporting to any error URL, since none
        // are known yet. The rest of the loading runs on Dispatchers.Default.
        return (parseVast(adm) as? Result.Success<VastDocument, *>)?.value?.let { vast ->
            withContext(Dispatchers.Default) {
                tryLoadRenderAd(
                    vast,
                    wrapperChainParams = null,
                    calculateTargetLinearFileSizeInMegabytes(),
                    screenService() ?: return@withContext null,
                )
            }
        }
    }

    /**
     * Calculates target file size limit for Linear video files.
     */
    private suspend fun calculateTargetLinearFileSizeInMegabytes(): Double {
        // A null connection info counts as metered, so an unknown connection gets the smaller 2 MB
        // target.
        val connectionInfo = connectionStatusService.currentConnectionInfo()

        // Only a known unmetered connection allows the 10 MB target. The value is computed once
        // per loadAd call and passed unchanged through the whole wrapper chain.
        return if (connectionInfo != null && !connectionInfo.isMetered) {
            10.0
        } else {
            2.0
        }
    }

    /**
     * Logging of VAST errors to [vastTracker].
     */
    private fun trackErrors(
        errorUrls: List<String>,
        error: VastError? = null,
    ) {
        vastTracker.trackErrors(errorUrls, error)
    }

    /**
     * Tries to load media, companion and other required resources from [VastDocument] supported formats.
     *
     * Supported formats: InLine, Wrapper.
     *
     * @param vast [VastDocument] instance from where the data source will be taken.
     * @param wrapperChainParams if VastDocument is wrapper, then params from called Wrapper.
     * @param targetLinearFileSizeInMegabytes filesize limit for Linear media files in vast.
     *
     * @return [RenderedAd] instance or null in case of loading/parsing/rendering VAST errors.
     */
    private suspend fun tryLoadRenderAd(
        vast: VastDocument,
        wrapperChainParams: WrapperChainParams? = null,
        targetLinearFileSizeInMegabytes: Double,
        screenData: ScreenData,
    ): RenderedAd? {
        // Error URLs build up along the chain: the ones inherited from earlier wrappers first,
        // then this document's own.
        val vastErrorUrls = utils.mergeLists(
            wrapperChainParams?.aggregatedWrapperChainData?.errorUrls,
            vast.errorUrls,
        )

        // Validate presence of ads in vast
        if (vast.entries.isEmpty()) {
            // WrapperNoAds is reported only when this document was reached through a wrapper. An
            // empty top-level document reports with no error code.
            trackErrors(
                vastErrorUrls,
                if (wrapperChainParams != null) VastError.WrapperNoAds else null,
            )

            return null
        }

        // Replaces the aggregated error URLs with the merged list, so entries below this document
        // also report to its error URLs. At the top level this stays null, and child entries start
        // with no aggregated data.
        val wrapperChainParamsFinal = wrapperChainParams?.let { item ->
            item.copy(
                aggregatedWrapperChainData = item.aggregatedWrapperChainData.copy(errorUrls = vastErrorUrls),
            )
        }

        // Try to render vast
        return vast.entries.asSequence()
            // Keep only entries whose sort order is absent, 0 or 1
            .filter { item -> item.sortOrder == null || item.sortOrder == 0 || item.sortOrder == 1 }
            // Sort by priority
            .sortedBy { item -> item.sortOrder }
            .asFlow()
            .cancellable()
            // Use every entry instance and trying to adapt Entry to RenderedAd instance
            .mapNotNull { item ->
                when (item) {
                    is VastEntry.InlineAdType -> {
                        // Entries are tried one at a time. Only sortOrder null, 0 or 1 pass the
                        // filter, and sortedBy puts null before 0 and 1. Because firstOrNull stops
                        // collecting at the first non-null result, later entries are never loaded
                        // once one succeeds.
                        tryLoadInlineAd(
                            item.ad,
                            wrapperChainParamsFinal?.aggregatedWrapperChainData,
                            targetLinearFileSizeInMegabytes,
                            screenData,
                        )
                    }
                    is VastEntry.WrapperAdType -> {
                        // Follows the wrapper recursively. The whole sub-chain finishes or fails
                        // before the next entry is tried.
                        tryLoadWrapperAd(
                            item.ad,
                            wrapperChainParamsFinal,
                            targetLinearFileSizeInMegabytes,
                            screenData,
                        )
                    }
                }
            }
            // Return first rendered Ad instance or null
            .firstOrNull()
    }

    /**
     * Tries to load and send request for wrapper [WrapperAd.vastAdTagUri] VastDocument.
     *
     * @param wrapper [WrapperAd] sateful instance.
     * @param wrapperChainParams chain wrapper information.
     * @param targetLinearFileSizeInMegabytes filesize limit for Linear media files in vast.
     *
     * @return [RenderedAd] instance or null in case of loading/parsing/rendering VAST errors.
     */
    private suspend fun tryLoadWrapperAd(
        wrapper: WrapperAd,
        wrapperChainParams: WrapperChainParams?,
        targetLinearFileSizeInMegabytes: Double,
        screenData: ScreenData,
    ): RenderedAd? {
        // The first wrapper reached from the top-level document has depth 0, and each nested
        // wrapper adds 1. With the limit of 4, depths 0 to 4 are followed; a sixth nested wrapper
        // gets depth 5 and is rejected.
        val wrapperDepth = (wrapperChainParams?.let { item -> item.wrapperDepth + 1 } ?: 0)
        // Includes this wrapper's own error URLs, so limit and loading failures below also report
        // to them.
        val vastErrorUrls = utils.mergeLists(
            wrapperChainParams?.aggregatedWrapperChainData?.errorUrls,
            wrapper.errorUrls,
        )

        // Check max vast wrapper redirects depth limit
        if (wrapperDepth > MAX_WRAPPER_DEPTH) {
            // The limit is checked before any request, so a too-deep wrapper is never fetched.
            trackErrors(vastErrorUrls, VastError.WrapperLimit)
            return null
        }

        // Check duplicate wrappers URLs
        if (wrapperChainParams?.usedVastAdTagUrls?.contains(wrapper.vastAdTagUri) == true) {
            // Refusing an already-requested tag URI stops redirect loops such as A to B to A. It
            // is reported as the same WrapperLimit error as the depth limit.
            trackErrors(vastErrorUrls, VastError.WrapperLimit)
            return null
        }

        // Stop processing if a previous wrapper does not allow following additional wrappers.
        if (wrapperChainParams?.followAdditionalWrappers == false) {
            // followAdditionalWrappers comes from the previous wrapper, so a false there blocks
            // every wrapper found in the document it returned.
            trackErrors(vastErrorUrls, VastError.WrapperLimit)
            return null
        }

        // Load and parse wrapper VastDocument
        val vast = loadAndParseVastDocument(wrapper, vastErrorUrls)
            ?: return null

        // The child chain gets this wrapper's tag URI added to the used set. This wrapper's
        // creatives are appended after earlier ones, so creativesPerWrapper runs from the
        // outermost wrapper to the innermost. An absent followAdditionalWrappers is treated as
        // true.
        return tryLoadRenderAd(
            vast,
            WrapperChainParams(
                wrapperDepth = wrapperDepth,
                usedVastAdTagUrls = utils.addItemToSet(
                    wrapperChainParams?.usedVastAdTagUrls,
                    wrapper.vastAdTagUri,
                ),
                followAdditionalWrappers = wrapper.followAdditionalWrappers ?: true,
                aggregatedWrapperChainData = AggregatedWrapperChainAdData(
                    impressions = utils.mergeLists(
                        wrapperChainParams?.aggregatedWrapperChainData?.impressions,
                        wrapper.impressions,
                    ),
                    errorUrls = vastErrorUrls,
                    creativesPerWrapper = utils.mergeLists(
                        wrapperChainParams?.aggregatedWrapperChainData?.creativesPerWrapper,
                        listOf(wrapper.creatives),
                    ),
                ),
            ),
            targetLinearFileSizeInMegabytes,
            screenData,
        )
    }

    /**
     * Loads and parses [VastDocument] instance from Wrapper [WrapperAd.vastAdTagUri].
     *
     * @param wrapper [WrapperAd] sateful instance.
     * @param vastErrorUrls current vast chain error tracking urls.
     * @return return [VastDocument] instance or null in case of loading/parsing errors.
     */
    private suspend fun loadAndParseVastDocument(
        wrapper: WrapperAd,
        vastErrorUrls: List<String>,
    ): VastDocument? {
        // awaitConnection suspends with no time limit. The 5 second timeout covers only the HTTP
        // request that follows.
        val result = try {
            // Waiting until connection available.
            connectionStatusService.awaitConnection()

            // Run call.
            httpClient.get {
                // takeFrom parses the whole tag URI string into the request URL.
                url.takeFrom(wrapper.vastAdTagUri)
                requestTimeoutMillis(REQUEST_TIMEOUT_MILLIS)
            }.body<String>()
        } catch (e: HttpRequestTimeoutException) {
            // This catch must stay ahead of the general Exception catch, or timeouts would be
            // reported as plain Wrapper errors.
            trackErrors(vastErrorUrls, VastError.WrapperTimeout)
            null
        } catch (e: CancellationException) {
            throw e // Propagate cancellation
        } catch (e: Exception) {
            trackErrors(vastErrorUrls, VastError.Wrapper)
            null
        } ?: return null

        // A response that downloads but does not parse is reported as XmlParsing, separately from
        // network failures.
        return (parseVast(result) as? Result.Success<VastDocument, *>)
            ?.value
            ?: run {
                trackErrors(vastErrorUrls, VastError.XmlParsing)
                null
            }
    }

    /**
     * Tries to load and render media, companion and custom creatives from [inlineAd].
     *
     * @param inlineAd [InlineAd] instance.
     * @param aggregated aggregated render data instance.
     *
     * @return [RenderedAd] instance or null in case of loading/parsing/render error.
     */
    private suspend fun tryLoadInlineAd(
        inlineAd: InlineAd,
        aggregated: AggregatedWrapperChainAdData?,
        targetLinearFileSizeInMegabytes: Double,
        screenData: ScreenData,
    ): RenderedAd? {
        // The chain's error URLs come first, then the InLine ad's own.
        val vastErrorUrls = utils.mergeLists(
            aggregated?.errorUrls,
            inlineAd.errorUrls,
        )

        // Skip ad without creatives sequence
        if (inlineAd.creatives.isEmpty()) {
            // An InLine with no creatives is reported as a Linear error.
            trackErrors(vastErrorUrls, VastError.Linear)

            return null
        }

        // Built at most once, on the first Linear creative. If no Linear creative is found, the
        // wrapper data is never aggregated.
        val aggregatedRenderData by lazy {
            buildAggregatedRenderData(aggregated) // Lazy calculation when it requires
        }

        // Build Creative rendered instances
        var firstAdMedia: AdMedia? = null
        var firstAdCompanionData: CompanionData? = null

        val filteredCreatives = inlineAd
            .creatives
            .asSequence()
            // Skip creatives that declare an API framework.
            .filterNot(utils::hasApiFramework)

        // A Linear creative that fails to prepare leaves firstAdMedia null, so the next Linear
        // creative is tried. The loop stops early only when both a media and a companion are set.
        for (creative in filteredCreatives) {
            // Take only first Linear and Companion creatives to render.
            if (firstAdMedia != null && firstAdCompanionData != null) break

            when (val type = creative.type) {
                is CreativeType.LinearCreativeType -> {
                    if (firstAdMedia == null) {
                        firstAdMedia = tryPrepareRenderLinear(
                            type.linear,
                            aggregatedRenderData.linearTrackingList,
                            aggregatedRenderData.videoClicks,
                            vastErrorUrls,
                            targetLinearFileSizeInMegabytes,
                            type.linear.duration,
                            screenData,
                        )
                    }
                }
                is CreativeType.CompanionCreativeType -> {
                    if (firstAdCompanionData == null) {
                        // A null selection also leaves the slot open, so the next companion
                        // creative is tried.
                        firstAdCompanionData = selectCompanionAd(type.companions, screenData)
                    }
                }
                else -> Unit
            }
        }

        // Reported as a Linear error when no Linear creative produced playable media, including
        // when all of them were filtered out.
        if (firstAdMedia == null) {
            trackErrors(vastErrorUrls, VastError.Linear)

            return null
        }

        // An icon from the InLine Linear wins. Otherwise wrapper icons are searched.
        return firstAdMedia?.let { adMedia ->
            val adMediaFinal = (
                if (adMedia.icon != null) {
                    adMedia
                } else {
                    // asReversed gives a reversed view, so wrappers are searched from the
                    // innermost, nearest the InLine, to the outermost. The first wrapper with a
                    // selectable icon wins.
                    adMedia.copy(
                        // Icon creatives select for adMedia
                        creative = aggregatedRenderData
                            .iconsPerWrapper
                            .asReversed() // First creatives added to the end of collection
                            .asSequence()
                            // Select and building Icons for all Wrappers
                            .mapNotNull(::selectIconAd)
                            // Return first Icon
                            .firstOrNull(),
                    )
                }
            )

            // Build Companion creative data
            val companionData = (
                firstAdCompanionData
                    ?: aggregatedRenderData
                        .companionsPerWrapper
                        .asReversed() // First creatives added to the end of collection
                        .asSequence()
                        // Select and building Companions for all Wrappers
                        .mapNotNull { companions -> selectCompanionAd(companions, screenData) }
                        // Return first Companion
                        .firstOrNull()
                )

            // Wrapper impressions come first, then the InLine's, with duplicates kept.
            val impressionEventsAggregated = utils.mergeLists(
                aggregated?.impressions,
                inlineAd.impressions,
            )

            // vastErrorUrls here covers the wrapper chain and the InLine ad, for errors reported
            // after rendering.
            RenderedAd(
                adMediaFinal,
                companionData,
                // All impression creatives from chain
                impressions = impressionEventsAggregated.map { it.url },
                // All Errors that should inform VAST Ad chain
                vastErrorUrls = vastErrorUrls,
            )
        }
    }

    /**
     * Tries to select video file and prepare all required data for render them in the player into [AdMedia] instance.
     *
     * @param linear [Linear] instance.
     * @param aggregatedErrorUrls vast chain errors tracking urls.
     * @param targetLinearFileSizeInMegabytes target limit video size for linear creative format.
     * @param adDurationMillis ad duration in milliseconds.
     *
     * @return [AdMedia] instance or null in case of loading/parsing/errors.
     */
    private suspend fun tryPrepareRenderLinear(
        linear: Linear,
        wrapperLinearTrackingList: List<TrackingUrl>,
        wrapperVideoClicks: VideoClicks?,
        aggregatedErrorUrls: List<String>,
        targetLinearFileSizeInMegabytes: Double,
        adDurationMillis: Long?,
        screenData: ScreenData,
    ): AdMedia? {
        // A file must pass all three filters: no API framework, scalable, and a supported mime
        // type. It is then ranked for the size target, the duration and the screen size.
        val mediaFilesSorted = linear
            .mediaFiles
            .asSequence()
            // Skip media files that declare an API framework.
            .filterNot(utils::hasApiFramework)
            // Skip media files sequence that not marked as scalable
            .filter { file -> file.scalable }
            // Skip media files with a mime type not supported by the player
            .filter { file -> utils.isSupportedVideoType(file.type) }
            // Video selection algorithm runs
            .sortedWith( // Select best video file algorithm
                createMediaFileComparator(
                    targetLinearFileSizeInMegabytes,
                    adDurationMillis,
                    screenData.widthPx,
                    screenData.heightPx,
                ),
            )
            .toList()

        // Reported when filtering leaves nothing, before any download is tried.
        if (mediaFilesSorted.isEmpty()) {
            trackErrors(aggregatedErrorUrls, VastError.LinearNotSupportedMedia)

            return null
        }

        // Loading Linear file
        val (videoResource, videoFile) = mediaFilesSorted
            .asFlow()
            .cancellable()
            .mapNotNull { item ->
                // Try to load the video file
                try {
                    // Files are downloaded one by one in rank order, and the first success wins.
                    // Each failed file is reported on its own, so the error URLs can be hit
                    // several times for one ad.
                    val mediaFile = vastMediaRepository.loadMedia(item.url)

                    // Returns loaded Video source resource
                    Pair(item, mediaFile)
                } catch (e: CancellationException) {
                    // CancellationException is an Exception, so it must be rethrown before the
                    // general catch. Otherwise cancellation would be logged as a media error and
                    // the next file would be loaded.
                    throw e // Propagate cancellation
                } catch (e: Exception) {
                    when (e) {
                        is HttpRequestTimeoutException -> {
                            trackErrors(aggregatedErrorUrls, VastError.LinearVastTimeout)
                        }
                        else -> {
                            // Any other errors
                            trackErrors(aggregatedErrorUrls, VastError.LinearMediaFileDisplaying)
                        }
                    }

                    null
                }
            }
            .firstOrNull()
            ?: return null

        // The InLine's click trackings come first, then the wrappers'.
        val videoClicksClickTrackings = utils.mergeLists(
            linear.videoClicks?.clickTrackings,
            wrapperVideoClicks?.clickTrackings,
        )

        val videoClicksCustomClicks = utils.mergeLists(
            linear.videoClicks?.customClicks,
            wrapperVideoClicks?.customClicks,
        )

        // The click-through comes only from the InLine Linear. The aggregated wrapper VideoClicks
        // always has a null clickThrough.
        val clickThrough = linear.videoClicks?.clickThrough

        val clickThroughUrl = clickThrough?.url

        // The InLine's tracking events come first, then the wrappers', so each event keeps that
        // order after grouping.
        val trackingList = utils.mergeLists(
            linear.trackingList,
            wrapperLinearTrackingList,
        )

        val videoClicks = VideoClicks(
            clickThrough = clickThrough,
            clickTrackings = videoClicksClickTrackings,
            customClicks = videoClicksCustomClicks,
        )

        val tracking = utils.buildTrackingGroup(
            trackingList = trackingList,
            videoClicks = videoClicks,
        )

        // May be null here; tryLoadInlineAd then falls back to wrapper icons.
        val icon = selectIconAd(linear.icons)

        return AdMedia(
            linear.skipOffset,
            videoFile,
            videoResource.url,
            clickThroughUrl,
            tracking,
            icon,
        )
    }

    /**
     * Aggregates and builds an [AggregatedRenderData] instance from [AggregatedWrapperChainAdData] instance.
     */
    private fun buildAggregatedRenderData(aggregated: AggregatedWrapperChainAdData?): AggregatedRenderData {
        // Tracking links of the Linear creatives of all the Wrappers
        val linearTrackingList = ArrayList<TrackingUrl>()

        // Aggregated and merged all Tracker links from the Video clicks of all the Wrappers
        val videoClicksClickTrackings = ArrayList<ClickThrough>()
        // Click lists from every wrapper are merged into one flat list, without per-wrapper
        // grouping.
        val videoClicksCustomClicks = ArrayList<ClickThrough>()

        // Icons collected per Wrapper
        val iconsPerWrapper: ArrayList<List<VastMediaFile>> = ArrayList()
        // Companions collected per Wrapper
        val companionsPerWrapper: ArrayList<List<VastAdEntry>> = ArrayList()

        // Collecting all custom Ad creative elements to arrays for render in the player
        aggregated?.creativesPerWrapper?.forEach { creatives ->
            // Creatives elements from concrete Wrapper
            val iconsPerWrapperTemp = ArrayList<VastMediaFile>()
            val companionPerWrapperTemp = ArrayList<VastAdEntry>()

            // Skip creatives that declare an API framework
            val filteredCreatives = ArrayList<Creative>().apply {
                creatives.forEach { creative ->
                    if (!utils.hasApiFramework(creative)) {
                        add(creative)
                    }
                }
            }
            // End of filtering
            filteredCreatives.forEach { creative ->
                when (val type = creative.type) {
                    is CreativeType.LinearCreativeType -> {
                        // Tracker links for different events related to Video playback
                        linearTrackingList.addAll(type.linear.trackingList)
                        // Extract clicks with different button types
                        val videoClicks = type.linear.videoClicks
                        if (videoClicks != null) {
                            videoClicksClickTrackings.addAll(videoClicks.clickTrackings)
                            videoClicksCustomClicks.addAll(videoClicks.customClicks)
                        }

                        iconsPerWrapperTemp.addAll(type.linear.icons)
                    }
                    is CreativeType.CompanionCreativeType -> {
                        companionPerWrapperTemp.addAll(type.companions)
                    }
                    else -> Unit
                }
            }

            // Every wrapper adds a list, empty if it has no icons, so both lists line up with
            // creativesPerWrapper by position.
            iconsPerWrapper.add(iconsPerWrapperTemp)
            // Every Wrapper adds a list, empty if it has no companions
            companionsPerWrapper.add(companionPerWrapperTemp)
        }

        // The clickThrough stays null because wrappers only add click trackings.
        return AggregatedRenderData(
            linearTrackingList,
            VideoClicks(
                clickThrough = null,
                clickTrackings = videoClicksClickTrackings,
                customClicks = videoClicksCustomClicks,
            ),
            iconsPerWrapper,
            companionsPerWrapper,
        )
    }

    /**
     * Chooses the companion that best fits the screen among those with no API framework and at
     * least one resource, then picks its best-ranked resource. A missing width or height becomes
     * 0.
     */
    private fun selectCompanionAd(
        companions: List<VastAdEntry>,
        screenData: ScreenData,
    ): CompanionData? {
        // first() below cannot throw, because companions without resources are already filtered
        // out.
        val companions = companions.asSequence()
            // Skip companions that declare an API framework.
            .filterNot(utils::hasApiFramework)
            // Not supported companion creatives
            .filter { it.resources.isNotEmpty() }
            .sortedWith(screenData.widthPx.createCreativeComparator(screenData.heightPx)) // Width & height optimal selection algorithm
            .firstOrNull()
            ?.let { item ->
                val resourcesSorted: VastResource = item.resources.asSequence()
                    .sortedWith(getResourceRankComparator())
                    .first()

                CompanionData(
                    resource = resourcesSorted,
                    widthPx = item.width ?: 0,
                    heightPx = item.height ?: 0,
                    staticUrl = item.staticResource?.url,
                    staticClickUrls = item.staticResource?.clickTrackingUrls ?: emptyList(),
                    trackingUrls = item.trackingUrls.map { ad -> ad.url },
                )
            }

        return companions
    }

    /**
     * Picks the best-ranked icon without an API framework, or null if none is left. A missing
     * width or height becomes 0.
     */
    private fun selectIconAd(
        icons: List<VastMediaFile>,
    ): RenderedCreative? {
        return icons.asSequence()
            // Skip icons that declare an API framework.
            .filterNot(utils::hasApiFramework)
            .sortedWith(getCreativeRankComparator())
            .firstOrNull()
            ?.let { iconEntry ->
                RenderedCreative(
                    resource = iconEntry.resource,
                    widthPx = iconEntry.width ?: 0,
                    heightPx = iconEntry.height ?: 0,
                    staticResourceUrl = iconEntry.iconResource?.url,
                    staticResourceClickUrls = iconEntry.iconResource?.clickTrackings ?: emptyList(),
                    viewTrackers = iconEntry.viewTrackingUrls,
                    duration = iconEntry.duration,
                    offset = iconEntry.skipOffset,
                )
            }
    }

    /**
     * VastAdLoaderUtils implements functions that can reduce boilerplate code in the [VastAdLoaderImpl] class.
     */
    private class VastAdLoaderUtils {
        /**
         * Merge two common [List] (if not null) to new one.
         */
        fun <T> mergeLists(
            first: List<T>?,
            second: List<T>?,
        ): List<T> {
            // Always returns a new list. Null counts as empty, order is first then second, and
            // duplicates are kept.
            val arr = ArrayList<T>()

            if (first != null) {
                arr.addAll(first)
            }

            if (second != null) {
                arr.addAll(second)
            }

            return arr
        }

        /**
         * Appends elements to the End [List].
         */
        fun <T> appendItemToList(
            list: List<T>?,
            item: T?,
        ): List<T> {
            // A null item returns the given list as is, or an empty list when that is null too.
            return if (item != null) {
                mergeLists(list, listOf(item))
            } else {
                list ?: emptyList()
            }
        }

        /**
         * Builds [AdPlaybackState] instance with groped tracking links.
         *
         * @param trackingList base vast tracking links.
         * @param videoClicks video clicks information from state wrappers.
         *
         * @return [AdPlaybackState] instance.
         */
        fun buildTrackingGroup(
            trackingList: List<TrackingUrl>,
            videoClicks: VideoClicks?,
        ): AdPlaybackState {
            // ...Groping Tracking URIs for easy use
            val trackingGroupMap = buildMap<TrackingEvent, MutableList<TrackingUrl>> {
                // Within each event, URLs keep the order of trackingList.
                trackingList.forEach { tracking ->
                    getOrPut(tracking.event) { mutableListOf() }
                        .add(tracking)
                }
            }

            return AdPlaybackState(
                clickTrackers = collectClickTrackingUrls(videoClicks),
                creativeView = collectTrackingUrls(trackingGroupMap, TrackingEvent.CreativeView),
                start = collectTrackingUrls(trackingGroupMap, TrackingEvent.Start),
                firstQuartile = collectTrackingUrls(
                    trackingGroupMap,
                    TrackingEvent.FirstQuartile,
                ),
                midpoint = collectTrackingUrls(trackingGroupMap, TrackingEvent.Midpoint),
                thirdQuartile = collectTrackingUrls(
                    trackingGroupMap,
                    TrackingEvent.ThirdQuartile,
                ),
                complete = collectTrackingUrls(trackingGroupMap, TrackingEvent.Complete),
                mute = collectTrackingUrls(trackingGroupMap, TrackingEvent.Mute),
                unMute = collectTrackingUrls(trackingGroupMap, TrackingEvent.UnMute),
                pause = collectTrackingUrls(trackingGroupMap, TrackingEvent.Pause),
                resume = collectTrackingUrls(trackingGroupMap, TrackingEvent.Resume),
                rewind = collectTrackingUrls(trackingGroupMap, TrackingEvent.Rewind),
                skip = collectTrackingUrls(trackingGroupMap, TrackingEvent.Skip),
                closeLinear = collectTrackingUrls(trackingGroupMap, TrackingEvent.CloseLinear),
                progressTrackers = collectProgressTrackers(trackingGroupMap),
            )
        }

        /**
         * @see buildTrackingGroup
         */
        private fun collectProgressTrackers(
            trackingGroup: Map<TrackingEvent, List<TrackingUrl>>,
        ): List<ProgressTracker> {
            // Progress events without an offset are dropped, since there is no point to fire them
            // at.
            return trackingGroup[TrackingEvent.Progress]?.mapNotNull { item ->
                item.offset?.let {
                    ProgressTracker(
                        item.url,
                        it,
                    )
                }
            } ?: emptyList()
        }

        /**
         * @see buildTrackingGroup
         */
        private fun collectTrackingUrls(
            trackingGroup: Map<TrackingEvent, List<TrackingUrl>>,
            eventType: TrackingEvent,
        ): List<String> {
            // An event with no URLs gives an empty list, never null.
            return trackingGroup
                .get(eventType)
                ?.map { item -> item.url }
                ?: emptyList()
        }

        fun <T> addItemToSet(
            set: Set<T>?,
            item: T?,
        ): Set<T> {
            // A null set counts as empty. Adding an item already present changes nothing.
            val hashSet = LinkedHashSet<T>() // LinkedHashSet to keep elements order.

            set?.let {
                hashSet.addAll(set)
            }

            if (item != null) {
                hashSet.add(item)
            }

            return hashSet
        }

        /**
         * Checks the basic mime types supported by the player.
         */
        fun isSupportedVideoType(type: String): Boolean {
            // Locale.ROOT keeps lowercasing independent of the device locale, for example under
            // Turkish dotted and dotless i. The match is exact, so a type carrying parameters
            // after a semicolon does not match.
            val loweredType = type.lowercase(Locale.ROOT)

            return (
                loweredType == "video/mp4" ||
                    loweredType == "video/3gpp" ||
                    loweredType == "video/webm"
                )
        }

        /**
         * @see buildTrackingGroup
         */
        private fun collectClickTrackingUrls(
            videoClicks: VideoClicks?,
        ): List<String> {
            // Only click trackings are collected; custom clicks are not part of the playback
            // state.
            return videoClicks?.clickTrackings.orEmpty().map { item -> item.url }
        }

        /**
         * Returns true if the creative declares a non-blank API framework.
         */
        fun hasApiFramework(creative: Creative): Boolean {
            // A blank API framework counts as none.
            return !creative.apiFramework.isNullOrBlank()
        }

        /**
         * Returns true if the companion declares a non-blank API framework.
         */
        fun hasApiFramework(item: VastAdEntry): Boolean {
            return !item.apiFramework.isNullOrBlank()
        }

        /**
         * Returns true if the icon declares a non-blank API framework.
         */
        fun hasApiFramework(item: VastMediaFile): Boolean {
            return !item.apiFramework.isNullOrBlank()
        }

        /**
         * Returns true if the media file declares a non-blank API framework.
         */
        fun hasApiFramework(linearCreative: LinearCreative): Boolean {
            return !linearCreative.apiFramework.isNullOrBlank()
        }
    }

    /**
     * @see tryLoadRenderAd
     */
    private data class WrapperChainParams(
        /**
         * Current Wrapper redirect depth.
         */
        val wrapperDepth: Int,
        /**
         * VAST ad tag URIs already requested in the chain.
         */
        val usedVastAdTagUrls: Set<String>,
        /**
         * Whether further Wrappers may be followed.
         */
        val followAdditionalWrappers: Boolean,
        /**
         * Aggregated render data from child Wrappers, required for InLine.
         */
        val aggregatedWrapperChainData: AggregatedWrapperChainAdData,
    )

    /**
     * Data structure that holds data collected from the Wrapper chain.
     * This data structure allows you to collect all the data required for render into one object instance.
     *
     * @see WrapperChainParams.aggregatedWrapperChainData
     * @see tryLoadRenderAd
     * @see tryLoadInlineAd
     * @see Impression
     *
     */
    private data class AggregatedWrapperChainAdData(
        /**
         * Aggregated impression URIs data.
         */
        val impressions: List<Impression>,
        /**
         * Aggregated vast error tracking URIs.
         */
        val errorUrls: List<String>,
        /**
         * Aggregated creatives data from other Wrappers.
         */
        val creativesPerWrapper: List<List<Creative>>,
    )

    /**
     * Aggregated render data.
     */
    private class AggregatedRenderData(
        /**
         * Tracking links of the Linear creatives of all the Wrappers.
         */
        val linearTrackingList: List<TrackingUrl>,
        /**
         * Aggregated and merged all Tracker links from the Video clicks of all the Wrappers.
         */
        val videoClicks: VideoClicks?,
        /**
         * Icons collected per Wrapper.
         */
        val iconsPerWrapper: List<List<VastMediaFile>>,
        /**
         * Companions collected per Wrapper.
         */
        val companionsPerWrapper: List<List<VastAdEntry>>,
    )
}
