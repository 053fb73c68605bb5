/*
 * Supplies the device info service as a function object, reading it from AppServiceLocator on
 * every call rather than caching it.
 */
package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.service.DeviceInfoService

internal object DeviceInfoServiceProvider : () -> DeviceInfoService {
    override fun invoke(): DeviceInfoService = AppServiceLocator.deviceInfoService
}
