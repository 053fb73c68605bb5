/*
 * Builds a DeviceInfo snapshot from Build, the default locale and the telephony service. It builds
 * the snapshot once per instance and returns it on every call.
 */
package mobi.renreria.sdk.internal.common.service

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import mobi.renreria.sdk.R
import mobi.renreria.sdk.internal.common.AppServiceLocator
import java.util.Locale

internal class AndroidDeviceInfoService(
    private val context: Context = AppServiceLocator.appContext
) : DeviceInfoService {

    private val isTablet by lazy {
        // Read from a resource value, so the answer depends on the resource qualifiers that match
        // the device.
        context.resources.getBoolean(R.bool.isTablet)
    }

    private val deviceInfo by lazy {
        val telephonyManager = ContextCompat.getSystemService(context, TelephonyManager::class.java)
        // A device without a telephony service reports an empty carrier name.
        val networkOperatorName = telephonyManager?.networkOperatorName ?: ""
        val language = Locale.getDefault().language
        DeviceInfo(
            manufacturer = Build.MANUFACTURER ?: "",
            model = Build.MODEL ?: "",
            hardware = Build.HARDWARE ?: "",
            isTablet = isTablet,
            os = "android",
            osVersion = Build.VERSION.RELEASE,
            osApiLevel = Build.VERSION.SDK_INT,
            language = language,
            carrierName = networkOperatorName,
        )
    }

    override suspend fun invoke(): DeviceInfo {
        // The lazy value is built on the first call, so later changes to locale or carrier are not
        // picked up.
        return deviceInfo
    }
}
