/*
 * Reads the bundled OM SDK JavaScript asset and decodes the bytes read as UTF-8, for
 * AdSessionFactory to put into each native session context.
 */
package com.evtavio.sdk.services.openmeasurement.util

import android.content.Context

import java.nio.charset.StandardCharsets

object JsSdkFactory {
    private const val FILE_NAME = "omsdk/omsdk-v1.js"

    fun getJsSdk(context: Context): String {
        return context.assets.open(FILE_NAME).use { inputStream ->
            val buffer = ByteArray(inputStream.available())
            val offset = inputStream.read(buffer)
            String(buffer, 0, offset, StandardCharsets.UTF_8)
        }
    }
}
