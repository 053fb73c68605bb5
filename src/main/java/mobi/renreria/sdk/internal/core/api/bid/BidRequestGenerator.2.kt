package mobi.renreria.sdk.internal.core.api.bid

import java.util.TimeZone

import kotlinx.coroutines.flow.StateFlow

import mobi.renreria.sdk.internal.adapter.BidTokenSource
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.service.AdPrivacyService
import mobi.renreria.sdk.internal.common.service.AppInfoService
import mobi.renreria.sdk.internal.common.service.AppSessionDurationService
import mobi.renreria.sdk.internal.common.service.ConnectionStatusService
import mobi.renreria.sdk.internal.common.service.DeviceInfoService
import mobi.renreria.sdk.internal.common.service.LocationService
import mobi.renreria.sdk.internal.common.service.ScreenService
import mobi.renreria.sdk.internal.common.service.UserAgentService
import mobi.renreria.sdk.internal.common.service.ConnectionType as ServiceConnectionType
import mobi.renreria.sdk.internal.common.utcNowEpochMillis
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ortb.model.Application
import mobi.renreria.sdk.internal.core.ortb.model.ApplicationExt
import mobi.renreria.sdk.internal.core.ortb.model.Banner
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

// Builders for the parts of an OpenRTB bid request.

internal suspend fun buildImpression(placementName: String,
                                     placementType: BidAdType,
                                     screenService: ScreenService): Impression {
    // The public builders delegate to private implementations. Each call re-queries its services,
    // so two builders that share a service may see different values.
    return buildImpressionSuspend(placementName, placementType, screenService)
}

internal suspend fun buildUser(
    adPlacementTypeContextualSignals: AdPlacementContextualSignals,
    appSessionDurationService: AppSessionDurationService,
    appSessionContextualSignals: AppSessionContextualSignals
): User {
    return buildUserSuspend(adPlacementTypeContextualSignals, appSessionDurationService, appSessionContextualSignals)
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
    devUserId: StateFlow<String>,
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

private suspend fun collectBidTokens(bidTokenSources: Map<BidAdNetwork, BidTokenSource>): Map<BidAdNetwork, String> {
    // LinkedHashMap keeps the tokens in the same order as the input map's iteration.
    val bidTokens = LinkedHashMap<BidAdNetwork, String>(bidTokenSources.size)
    for ((network, source) in bidTokenSources) {
        // A source that returns null still gets an entry, stored as an empty string, so every
        // network in the input map shows up in the result. Sources are awaited one after another
        // in map order.
        bidTokens[network] = source().orEmpty()
    }
    return bidTokens
}

private fun createBidRequestExt(bidTokens: Map<BidAdNetwork, String>): BidRequestExt {
    return BidRequestExt(tokens = bidTokens)
}

private suspend fun buildImpressionSuspend(
    placementName: String,
    placementType: BidAdType,
    screenService: ScreenService
): Impression {
    val screenData = screenService()
    val video: Video
    val banner: Banner

    // Banner placements use their own declared dp size and send an empty Video. Every other
    // placement type uses the screen's dp size for both video and banner.
    if (placementType is BidAdType.Banner) {
        video = Video()
        banner = Banner(placementType.widthDp, placementType.heightDp)
    } else {
        video = Video(
            widthDp = screenData.widthDp,
            heightDp = screenData.heightDp,
            ext = VideoExt(
                isRewarded = if (placementType == BidAdType.Rewarded) 1 else 0
            )
        )
        banner = Banner(
            w = screenData.widthDp,
            h = screenData.heightDp
        )
    }

    return Impression(
        id = "1",
        placementId = placementName,
        banner = banner,
        video = video
    )
}

private suspend fun buildApplicationSuspend(
    publisherId: String,
    devUserId: StateFlow<String>,
    frameworkName: FrameworkName,
    appInfoService: AppInfoService,
    deviceInfoService: DeviceInfoService,
    abTestInfo: AbTestInfo
): Application {
    val appInfo = appInfoService()
    return Application(
        bundle = appInfo.name,
        version = appInfo.version,
        publisher = Publisher(id = publisherId),
        ext = ApplicationExt(
            devUserId = devUserId.value,
            frameworkName = frameworkName,
            apiLevel = deviceInfoService().apiLevel,
            abTestGroupNumber = abTestInfo.id,
            abTestGroupName = abTestInfo.groupName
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
    // Both dnt and lmt come from the limit-ad-tracking flag: 1 when it is enabled, otherwise 0.
    val dt = if (adPrivacy.isLimitAdTrackingEnabled) 1 else 0
    val deviceInfo = deviceInfoService()
    val lmt = dt
    val screenData = screenService()
    val userAgent = userAgentService()

    return Device(
        userAgent = userAgent,
        dnt = dt,
        lmt = lmt,
        deviceType = if (deviceInfo.isTablet) DeviceType.Tablet else DeviceType.Phone,
        make = deviceInfo.manufacturer,
        model = deviceInfo.model,
        os = deviceInfo.os,
        osVersion = deviceInfo.osVersion,
        hwv = deviceInfo.hwVersion,
        height = screenData.heightPx,
        width = screenData.widthPx,
        ppi = screenData.dpi,
        pxRatio = screenData.pxRatio,
        language = deviceInfo.language,
        carrier = deviceInfo.mobileCarrier,
        connectionType = connectionStatusService.currentConnectionInfo()?.type.mapConnectionType(),
        geo = buildGeoSuspend(locationService),
        ifa = adPrivacy.id,
        ext = DeviceExt(""),
    )
}

private suspend fun buildGeoSuspend(locationService: LocationService): Geo {
    val location = locationService()
    return if (location != null) {
        Geo(
            latitude = location.lat,
            longitude = location.lon,
            accuracy = location.accuracy.toInt(),
            utcOffset = getTimezoneOffsetMinutes()
        )
    } else {
        // With no location, Geo still carries the UTC offset and leaves latitude, longitude and
        // accuracy at their defaults.
        Geo(
            utcOffset = getTimezoneOffsetMinutes()
        )
    }
}

private suspend fun buildUserSuspend(
    adPlacementTypeContextualSignals: AdPlacementContextualSignals,
    appSessionDurationService: AppSessionDurationService,
    appSessionContextualSignals: AppSessionContextualSignals
): User {
    return User(
        UserExt(
            impressionDepth = adPlacementTypeContextualSignals.impDepth(),
            appSessionDuration = appSessionDurationService.getDurationSeconds().toLong(),
            lastBundle = adPlacementTypeContextualSignals.lastBundle(),
            lastDomain = adPlacementTypeContextualSignals.lastDomain(),
            placementRank = adPlacementTypeContextualSignals.placementRank(),
            isLastClick = if (adPlacementTypeContextualSignals.isLastClick()) 1 else 0,
            isReturningUser = if (appSessionContextualSignals.isReturningUser()) 1 else 0,
            lastClickType = appSessionContextualSignals.lastClickType().value(),
            averageCompletionRate = adPlacementTypeContextualSignals.completionRate(),
            numberOfSessions = appSessionContextualSignals.numberOfSessions,
            lastSource = appSessionContextualSignals.lastSource(),
            adUnitsPerPlacement = adPlacementTypeContextualSignals.adUnitsPerPlacement(),
            orientation = adPlacementTypeContextualSignals.orientation(),
            lastClickUrl = adPlacementTypeContextualSignals.lastClickUrl()
        )
    )
}

private fun createRegulations(privacy: StateFlow<Privacy>): Regulations {
    // The privacy value is read once, so a change after this call does not affect the returned
    // Regulations.
    val privacyState = privacy.value
    return Regulations(
        coppa = if (privacyState.underAgeOfConsent == true) 1 else 0,
        ext = RegulationsExt(
            gdpr = if (privacyState.gdprConsent == null) 0 else 1,
            gpp = "",
            gppSid = privacyState.gdprConsent == true
        )
    )
}

fun ServiceConnectionType?.mapConnectionType(): ConnectionType {
    // This when is used as an expression over the enum, so adding a new ServiceConnectionType
    // value stops compilation until it gets a mapping.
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

private fun getTimezoneOffsetMinutes(): Int {
    val tz = TimeZone.getDefault()
    val ts = utcNowEpochMillis()
    // TimeZone.getOffset returns the default zone's offset in milliseconds at the current instant,
    // including daylight saving. Dividing by 60,000 gives minutes: UTC+5:30 is 19,800,000 ms,
    // which gives 330, and UTC-1 is -3,600,000 ms, which gives -60.
    return tz.getOffset(ts) / (60 * 1000)
}
