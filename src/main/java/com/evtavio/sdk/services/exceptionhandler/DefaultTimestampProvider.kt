/*
 * Returns the current time as an ISO-8601 style string for error reports, using java.time on API
 * 26 and above and SimpleDateFormat in the system default zone on older devices.
 */
package com.evtavio.sdk.services.exceptionhandler

import android.os.Build
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class DefaultTimestampProvider : TimestampProvider {
    override fun getIsoFormattedTimestamp(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // ISO_OFFSET_DATE_TIME adds the zone offset and any fractional seconds.
            ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        } else {
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).apply {
                timeZone = TimeZone.getDefault()
            }
            format.format(Date())
        }
    }
}
