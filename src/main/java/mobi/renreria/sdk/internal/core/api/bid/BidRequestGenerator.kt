package mobi.renreria.sdk.internal.core.api.bid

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
import mobi.renreria.sdk.internal.common.service.DeviceInfoService
import mobi.renreria.sdk.internal.common.service.LocationService
import mobi.renreria.sdk.internal.common.service.ScreenService
import mobi.renreria.sdk.internal.common.service.UserAgentService
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ortb.model.Application
import mobi.renreria.sdk.internal.core.ortb.model.BidRequest
import mobi.renreria.sdk.internal.core.ortb.model.BidRequestExt
import mobi.renreria.sdk.internal.core.ortb.model.Device
import mobi.renreria.sdk.internal.core.ortb.model.FrameworkName
import mobi.renreria.sdk.internal.core.ortb.model.Regulations
import mobi.renreria.sdk.internal.core.ortb.model.User

/**
 * Builds one bid request per placement. Service parameters default to the shared AppServiceLocator
 * instances, so callers need to pass only placement-specific values.
 */
class BidRequestGenerator internal constructor(
    private val placementName: String,
    private val placementType: BidAdType,
    private val publisherId: String,
    private val devUserId: StateFlow<String>,
    private val frameworkName: FrameworkName,
    private val adPlacementTypeContextualSignals: AdPlacementContextualSignals,
    private val appSessionContextualSignals: AppSessionContextualSignals,
    private val bidTokenSources: Map<BidAdNetwork, BidTokenSource>,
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
     * Builds a fresh request on each call, so two calls made after devUserId or privacy change can
     * differ.
     */
    suspend fun generate(): BidRequest {
        // A new random UUID on every call means no two generated requests share an id.
        val id = UUID.randomUUID().toString()
        // A request always carries exactly one impression, for this generator's placement.
        val imp = listOf(buildImpression(placementName, placementType, screenService))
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
            adPlacementTypeContextualSignals,
            appSessionDurationService,
            appSessionContextualSignals
        )
        // This gets the privacy flow itself rather than a snapshot taken when the generator was
        // built.
        val regulations = buildRegulations(privacy)
        val bidTokens = getBidTokens(bidTokenSources)
        // The extension embeds the bid tokens, so the tokens must be collected before this step.
        val ext = buildBidRequestExt(bidTokens)

        // The arguments are positional and must keep the order of BidRequest's constructor.
        return BidRequest(id, imp, app, device, user, regulations, ext)
    }
}
