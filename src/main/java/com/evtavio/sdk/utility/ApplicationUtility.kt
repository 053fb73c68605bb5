/*
 * Stateless helpers for building timestamps, hashing strings and splitting URLs, kept in a
 * companion object so callers need no instance.
 */
package com.evtavio.sdk.utility

import android.annotation.SuppressLint
import android.net.Uri

import com.evtavio.sdk.interfaces.utility.IAMDebug

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class ApplicationUtility {
    companion object {
        /**
         * get ISO 8601 Timestamp
         */
        @SuppressLint("SimpleDateFormat")
        fun getCurrentIso8601Timestamp(): String {
            // Local time without milliseconds or zone; the offset is appended separately below.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            simpleDateFormat.timeZone = TimeZone.getDefault()
            val gmtTime = simpleDateFormat.format(Date())
            val simpleDateTimezoneFormat = SimpleDateFormat("Z")
            simpleDateTimezoneFormat.timeZone = TimeZone.getDefault()
            val gmtZone = StringBuilder(simpleDateTimezoneFormat.format(Date()))
            // Pattern Z yields a sign and four digits, such as +0530. Inserting a colon at index 3
            // gives +05:30, the ISO 8601 offset form.
            gmtZone.insert(3, ":")
            return "$gmtTime$gmtZone"
        }

        /**
         * hash String function
         */
        fun hashString(type: String, input: String, amDebug: IAMDebug): String {
            return try {
                // Each digest byte becomes two lowercase hex digits, so MD5 yields 32 characters.
                // An unknown algorithm name lands in the catch block.
                MessageDigest.getInstance(type)
                    .digest(input.toByteArray())
                    .joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                amDebug.log("An error occurred while hashing the input: ${e.message}")
                ""
            }
        }

        /**
         * Splits a URL into its base (scheme and authority) and the remaining path.
         */
        fun splitURL(url: String): Pair<String, String> {
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            val host = uri.authority
            val baseUrl = "$scheme://$host"
            val path = url.substring(baseUrl.length)
            return Pair(baseUrl, path)
        }
    }
}
