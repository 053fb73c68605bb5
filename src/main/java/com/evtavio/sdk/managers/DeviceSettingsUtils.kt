/*
 * Reads the device's Settings.Secure ANDROID_ID, logging through the debug logger and returning
 * null if the lookup throws.
 */
package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

import com.evtavio.sdk.interfaces.utility.IAMDebug

class DeviceSettingsUtils {

    /**
     * The lint suppression covers reading this hardware identifier; the platform lookup may also
     * return null.
     */
    @SuppressLint("HardwareIds")
    internal fun getDeviceId(
        context: Context,
        amDebug: IAMDebug
    ): String? {
        return try {
            Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        } catch (e: Exception) {
            amDebug.log("An error occurred while fetching device id: ${e.message}")
            null
        }
    }
}
