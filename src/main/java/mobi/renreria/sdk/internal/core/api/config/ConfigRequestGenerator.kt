/*
 * Builds a ConfigRequest describing the host app, device, network and ad-privacy state by querying
 * four services, which default to AppServiceLocator instances and can be replaced through the
 * constructor. Invoking the generator suspends while app, device and privacy data are read, then
 * adds the current connection type.
 */
package mobi.renreria.sdk.internal.core.api.config

import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.service.AdPrivacyService
import mobi.renreria.sdk.internal.common.service.AppInfoService
import mobi.renreria.sdk.internal.common.service.ConnectionStatusService
import mobi.renreria.sdk.internal.common.service.DeviceInfoService
import mobi.renreria.sdk.internal.core.api.bid.mapConnectionType

internal class ConfigRequestGenerator(
    private val appInfoService: AppInfoService = AppServiceLocator.appInfoService,
    private val deviceInfoService: DeviceInfoService = AppServiceLocator.deviceInfoService,
    private val connectionStatusService: ConnectionStatusService = AppServiceLocator.connectionStatusService,
    private val privacyService: AdPrivacyService = AppServiceLocator.adPrivacyService,
    private val sdkVersion: String = "1.5.3"
) {
    /**
     * Awaits the app, device and privacy services one after another before building the request.
     * The connection is read without suspending, and a missing connection info or type reaches
     * mapConnectionType as null.
     */
    suspend operator fun invoke(): ConfigRequest {
        val appInfo = appInfoService()
        val deviceInfo = deviceInfoService()
        val privacyData = privacyService()

        return ConfigRequest(
            bundle = appInfo.name,
            os = deviceInfo.os,
            osVersion = deviceInfo.osVersion,
            model = deviceInfo.model,
            vendor = deviceInfo.manufacturer,
            connection = connectionStatusService.currentConnectionInfo()?.type.mapConnectionType(),
            ifa = privacyData.id,
            lmt = privacyData.isLimitAdTrackingEnabled,
            sdkVersion = sdkVersion
        )
    }
}
