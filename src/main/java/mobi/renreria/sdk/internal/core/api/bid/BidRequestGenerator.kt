/*
 * Builds an OpenRTB-style BidRequest for one ad placement. BidRequestGenerator holds the placement
 * settings and the services it queries, and generate() calls the top-level builders in order:
 * impression, application, device, user, regulations, then bid tokens wrapped into the request
 * extension. Each internal builder only forwards to a private function that does the work, so a
 * part can also be built outside generate(). StateFlows and services are read when generate()
 * runs, not when the generator is constructed, so each request reflects the state at that moment.
 */
package mobi.renreria.sdk.internal.core.api.bid

import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.adapter.BidTokenSource
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.service.AdPrivacyService
import mobi.renreria.sdk.internal.common.service.AppInfoService
import mobi.renreria.sdk.internal.common.service.AppSessionDurationService
import mobi.renreria.sdk.internal.common.service.ConnectionStatusService
import mobi.renreria.sdk.internal.common.service.ConnectionType as ServiceConnectionType
import mobi.renreria.sdk.internal.common.service.DeviceInfoService
import mobi.renreria.sdk.internal.common.service.LocationService
import mobi.renreria.sdk.internal.common.service.ScreenData
import mobi.renreria.sdk.internal.common.service.ScreenService
import mobi.renreria.sdk.internal.common.service.UserAgentService
import mobi.renreria.sdk.internal.common.utcNowEpochMillis
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ortb.model.Application
import mobi.renreria.sdk.internal.core.ortb.model.ApplicationExt
import mobi.renreria.sdk.internal.core.ortb.model.Banner
import mobi.renreria.sdk.internal.core.ortb.model.BidRequest
import mobi.renreria.sdk.internal.core.ortb.model.BidRequestExt
import mobi.renreria.sdk.internal.core.ortb.model.ConnectionType
import mobi.renreria.sdk.internal.core.ortb.model.Device
import mobi.renreria.sdk.internal.core.ortb.model.DeviceExt
import mobi.renreria.sdk.internal.core.ortb.model.DeviceType
import mobi.renreria.sdk.internal.core.ortb.model.FrameworkName
import mobi.renreria.sdk.internal.core.ortb.model.Geo
import mobi.renreria.sdk.internal.core.ortb.model.Impression
import mobi.renreria.sdk.internal.core.ortb.model.Publisher
import mobi.renreria.sdk.internal.core.ortb.model.Regulations
import mobi.renreria.sdk.internal.core.ortb.model.RegulationsExt
import mobi.renreria.sdk.internal.core.ortb.model.User
import mobi.renreria.sdk.internal.core.ortb.model.UserExt
import mobi.renreria.sdk.internal.core.ortb.model.Video
import mobi.renreria.sdk.internal.core.ortb.model.VideoExt




/**
 * Holds the values fixed for one placement. Services left at their defaults come from
 * AppServiceLocator, and any of them can be replaced by passing another instance.
 */
internal class BidRequestGenerator(
    private val placementName: String,
    private val bidAdType: BidAdType,
    private val publisherId: String,
    private val devUserId: StateFlow<String?>,
    private val frameworkName: FrameworkName,
    private val contextualSignals: AdPlacementContextualSignals,
    private val adUnitsPerPlacement: Int,
    private val appSessionContextualSignals: AppSessionContextualSignals,
    private val bidTokenSourceMap: Map<BidAdNetwork, BidTokenSource>,
    private val screenService: ScreenService,
    private val abTestInfo: AbTestInfo,
    private val privacy: StateFlow<Privacy> = AppServiceLocator.privacy,
    private val appSessionDurationService: AppSessionDurationService = AppServiceLocator.appSessionDurationService,
    private val appInfoService: AppInfoService = AppServiceLocator.appInfoService,
    private val deviceInfoService: DeviceInfoService = AppServiceLocator.deviceInfoService,
    private val userAgentService: UserAgentService = AppServiceLocator.userAgentService,
    private val adPrivacyService: AdPrivacyService = AppServiceLocator.adPrivacyService,
    private val connectionStatusService: ConnectionStatusService = AppServiceLocator.connectionStatusService,
    private val locationService: LocationService = AppServiceLocator.locationService
) {

    /**
     * Each call makes a new request with a random UUID as its id and exactly one impression. Every
     * service is queried again, so location, connection, privacy and session duration are whatever
     * they report now. The parts are built one after another, and bid tokens are collected last.
     */
    suspend fun generate(): BidRequest {
        val id = UUID.randomUUID().toString()
        val imp = listOf(buildImpression(placementName, bidAdType, screenService))
        val app = buildApplication(
            publisherId,
            devUserId,
            frameworkName,
            appInfoService,
            deviceInfoService,
            abTestInfo
        )
        val device = buildDevice(
            userAgentService,
            adPrivacyService,
            deviceInfoService,
            screenService,
            connectionStatusService,
            locationService
        )
        val user = buildUser(
            contextualSignals,
            adUnitsPerPlacement,
            appSessionDurationService,
            appSessionContextualSignals
        )
        val regulations = buildRegulations(privacy)
        val bidTokens = getBidTokens(bidTokenSourceMap)
        val ext = buildBidRequestExt(bidTokens)

        return BidRequest(id, imp, app, device, user, regulations, ext)
    }
}

internal suspend fun buildImpression(placementName: String,
                                     placementType: BidAdType,
                                     screenService: ScreenService): Impression {
    return buildImpressionSuspend(placementName, placementType, screenService)
}

internal suspend fun buildUser(
    adPlacementTypeContextualSignals: AdPlacementContextualSignals,
    adUnitsPerPlacement: Int,
    appSessionDurationService: AppSessionDurationService,
    appSessionContextualSignals: AppSessionContextualSignals
): User {
    return buildUserSuspend(adPlacementTypeContextualSignals, adUnitsPerPlacement, appSessionDurationService, appSessionContextualSignals)
}

internal suspend fun buildDevice(
    userAgentService: UserAgentService,
    adPrivacyService: AdPrivacyService,
    deviceInfoService: DeviceInfoService,
    screenService: ScreenService,
    connectionStatusService: ConnectionStatusService,
    locationService: LocationService):
        Device {
    return buildDeviceSuspend(
        userAgentService,
        adPrivacyService,
        deviceInfoService,
        screenService,
        connectionStatusService,
        locationService
    )
}

internal suspend fun buildApplication(
    publisherId: String,
    devUserId: StateFlow<String?>,
    frameworkName: FrameworkName,
    appInfoService: AppInfoService,
    deviceInfoService: DeviceInfoService,
    abTestInfo: AbTestInfo
): Application {
    return buildApplicationSuspend(
        publisherId,
        devUserId,
        frameworkName,
        appInfoService,
        deviceInfoService,
        abTestInfo
    )
}

internal fun buildRegulations(privacy: StateFlow<Privacy>): Regulations {
    return createRegulations(privacy)
}

internal suspend fun buildGeo(locationService: LocationService): Geo {
    return buildGeoSuspend(locationService)
}

internal suspend fun getBidTokens(bidTokenSources: Map<BidAdNetwork, BidTokenSource>): Map<BidAdNetwork, String> {
    return collectBidTokens(bidTokenSources)
}

internal fun buildBidRequestExt(bidTokens: Map<BidAdNetwork, String>): BidRequestExt {
    return createBidRequestExt(bidTokens)
}

/**
 * Calls each token source in turn, in the map's own iteration order, which the LinkedHashMap
 * keeps. A source that returns null still yields an entry holding an empty string, so every
 * network in the input also appears in the output, and an empty input gives an empty map.
 */
private suspend fun collectBidTokens(bidTokenSources: Map<BidAdNetwork, BidTokenSource>): Map<BidAdNetwork, String> {
    val bidTokens = LinkedHashMap<BidAdNetwork, String>(bidTokenSources.size)
    for ((network, source) in bidTokenSources) {
        bidTokens[network] = source().orEmpty()
    }
    return bidTokens
}

private fun createBidRequestExt(bidTokens: Map<BidAdNetwork, String>): BidRequestExt {
    return BidRequestExt(bidTokens = bidTokens)
}

private suspend fun buildImpressionSuspend(
    placementName: String,
    placementType: BidAdType,
    screenService: ScreenService
): Impression {
    // When the screen service has no data, a zero-filled ScreenData is used, so full-screen
    // formats below are offered at a size of 0 by 0.
    val screenData = screenService() ?: ScreenData(0, 0, 0, 0, 0, 1f)
    val video: Video
    val banner: Banner

    // Banner placements send their own dp size with an empty Video. Every other ad type is treated
    // as full screen and offers both video and banner at the screen's dp size. Only
    // RewardedInterstitial sets isRewarded to 1; for example, a plain interstitial on a 411x891 dp
    // screen gets both formats at 411x891 with isRewarded 0.
    if (placementType is BidAdType.Banner) {
        video = Video()
        banner = Banner(placementType.widthDp, placementType.heightDp)
    } else {
        video = Video(
            wDp = screenData.widthDp,
            hDp = screenData.heightDp,
            ext = VideoExt(
                isRewarded = if (placementType == BidAdType.RewardedInterstitial) 1 else 0
            )
        )
        banner = Banner(
            wDp = screenData.widthDp,
            hDp = screenData.heightDp
        )
    }

    // Because the request always carries a single impression, its id is the constant "1", and
    // tagId carries the placement name so the response can be tied back to the placement.
    return Impression(
        id = "1",
        tagId = placementName,
        banner = banner,
        video = video
    )
}

private suspend fun buildApplicationSuspend(
    publisherId: String,
    devUserId: StateFlow<String?>,
    frameworkName: FrameworkName,
    appInfoService: AppInfoService,
    deviceInfoService: DeviceInfoService,
    abTestInfo: AbTestInfo
): Application {
    // Bundle and version come from the app info service. A null developer user id is sent as an
    // empty string, and the OS API level comes from a separate call to the device info service.
    val appInfo = appInfoService()
    return Application(
        bundle = appInfo.name,
        version = appInfo.version,
        publisher = Publisher(id = publisherId),
        ext = ApplicationExt(
            devUserId = devUserId.value.orEmpty(),
            frameworkName = frameworkName,
            apiLevel = deviceInfoService().osApiLevel,
            abTestId = abTestInfo.id,
            abTestGroup = abTestInfo.groupName
        )
    )
}

private suspend fun buildDeviceSuspend(
    userAgentService: UserAgentService,
    adPrivacyService: AdPrivacyService,
    deviceInfoService: DeviceInfoService,
    screenService: ScreenService,
    connectionStatusService: ConnectionStatusService,
    locationService: LocationService
): Device {
    val adPrivacy = adPrivacyService()
    // dt is 1 when limit ad tracking is on and 0 otherwise. The same value is sent in both the
    // do-not-track and the limit-ad-tracking fields, so the two can never differ.
    val dt = if (adPrivacy.isLimitAdTrackingEnabled) 1 else 0
    val deviceInfo = deviceInfoService()
    val lmt = dt
    // This uses the same zero-filled fallback as the impression when screen data is missing.
    val screenData = screenService() ?: ScreenData(0, 0, 0, 0, 0, 1f)
    val userAgent = userAgentService()

    // A missing connection info maps to Unknown through mapConnectionType. Geo is built inline
    // from the location service, the advertising id comes straight from the privacy service, and
    // the device extension is sent with an empty string.
    return Device(
        ua = userAgent,
        isDnt = dt,
        isLmt = lmt,
        deviceType = if (deviceInfo.isTablet) DeviceType.Tablet else DeviceType.Phone,
        make = deviceInfo.manufacturer,
        model = deviceInfo.model,
        osName = deviceInfo.os,
        osVersion = deviceInfo.osVersion,
        hwVersion = deviceInfo.hardware,
        h = screenData.height,
        w = screenData.width,
        ppi = screenData.densityDpi,
        pxRatio = screenData.densityScaled,
        language = deviceInfo.language,
        mobileCarrier = deviceInfo.carrierName,
        connectionType = connectionStatusService.currentConnectionInfo()?.type.mapConnectionType(),
        geo = buildGeoSuspend(locationService),
        ifa = adPrivacy.id,
        ext = DeviceExt(""),
    )
}

private suspend fun buildGeoSuspend(locationService: LocationService): Geo {
    val location = locationService()
    // With a location, latitude, longitude and accuracy are sent. Accuracy is truncated toward
    // zero to an Int, so 12.9 becomes 12. Without a location only the UTC offset is set, so a Geo
    // object is sent in either case.
    return if (location != null) {
        Geo(
            latitude = location.latitude,
            longitude = location.longitude,
            accuracy = location.accuracy.toInt(),
            utcOffset = getTimezoneOffsetMinutes()
        )
    } else {
        Geo(
            utcOffset = getTimezoneOffsetMinutes()
        )
    }
}

private suspend fun buildUserSuspend(
    adPlacementTypeContextualSignals: AdPlacementContextualSignals,
    adUnitsPerPlacement: Int,
    appSessionDurationService: AppSessionDurationService,
    appSessionContextualSignals: AppSessionContextualSignals
): User {
    // Per-placement signals supply depth, click and completion rates, last click or skip,
    // orientation and ad units per ad type. App-wide session signals supply the last click type,
    // session count and the previous auction's winner. Booleans are sent as 1 or 0, and lastBundle
    // and lastDomain are always empty strings.
    return User(
        UserExt(
            impDepth = adPlacementTypeContextualSignals.impDepth(),
            sessionDuration = appSessionDurationService.getDurationSeconds(),
            lastBundle = "",
            lastDomain = "",
            clickRate = adPlacementTypeContextualSignals.clickRate(),
            isLastClick = if (adPlacementTypeContextualSignals.isLastClick()) 1 else 0,
            isLastSkip = if (adPlacementTypeContextualSignals.isLastSkip()) 1 else 0,
            lastClickType = appSessionContextualSignals.lastClickType().value,
            completionRate = adPlacementTypeContextualSignals.completionRate(),
            numberOfSessions = appSessionContextualSignals.numberOfSessions,
            orientation = adPlacementTypeContextualSignals.orientation(),
            adUnitsPerPlacement = adUnitsPerPlacement,
            adUnitsPerAdType = adPlacementTypeContextualSignals.adUnitsPerAdType(),
            winnerOfPrevAuction = appSessionContextualSignals.lastSource()
        )
    )
}

private fun createRegulations(privacy: StateFlow<Privacy>): Regulations {
    // Reads one snapshot of the privacy state. COPPA is 1 only when underAgeOfConsent is exactly
    // true, and null counts as 0. gdpr is 1 whenever a GDPR consent value is known, whether true
    // or false, while consented is true only for explicit consent. For example, gdprConsent false
    // gives gdpr 1 and consented false, while null gives gdpr 0 and consented false. The consent
    // string is always empty.
    val privacyState = privacy.value
    return Regulations(
        isCoppa = if (privacyState.underAgeOfConsent == true) 1 else 0,
        ext = RegulationsExt(
            gdpr = if (privacyState.gdprConsent == null) 0 else 1,
            consent = "",
            consented = privacyState.gdprConsent == true
        )
    )
}

/**
 * Maps the service-level connection enum onto the bid model's enum. A null receiver, meaning no
 * connection info, maps to Unknown, as does the service's own Unknown. The when has no else
 * branch, so a new service value will not compile until a case is added here.
 */
internal fun ServiceConnectionType?.mapConnectionType(): ConnectionType {
    return when (this) {
        null -> ConnectionType.Unknown
        ServiceConnectionType.Mobile2g -> ConnectionType.Cellular2G
        ServiceConnectionType.Mobile3g -> ConnectionType.Cellular3G
        ServiceConnectionType.Mobile4g -> ConnectionType.Cellular4G
        ServiceConnectionType.MobileUnknown -> ConnectionType.CellularUnknown
        ServiceConnectionType.WIFI -> ConnectionType.Wifi
        ServiceConnectionType.Ethernet -> ConnectionType.Ethernet
        ServiceConnectionType.Unknown -> ConnectionType.Unknown
    }
}

/**
 * Returns the default time zone's offset at the current instant, daylight saving included, in
 * whole minutes. For example, UTC+5:30 gives 19,800,000 ms / 60,000 = 330, and zones west of UTC
 * give negative values.
 */
private fun getTimezoneOffsetMinutes(): Int {
    val tz = TimeZone.getDefault()
    val ts = utcNowEpochMillis()
    return tz.getOffset(ts) / (60 * 1000)
}
