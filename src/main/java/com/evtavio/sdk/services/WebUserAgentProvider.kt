/*
 * Returns the platform WebView default user agent. It is looked up once and kept in a companion
 * field shared by the whole process.
 */
package com.evtavio.sdk.services

import android.content.Context
import android.webkit.WebSettings

import com.evtavio.sdk.interfaces.utility.IAMDebug

internal class WebUserAgentProvider {
    companion object {
        private var cachedUserAgent: String? = null

        fun getWebUserAgent(context: Context, amDebug: IAMDebug): String {
            if (cachedUserAgent != null) {
                return cachedUserAgent!!
            }
            val ua: String
            try {
                ua = WebSettings.getDefaultUserAgent(context)
            } catch (e: Exception) {
                amDebug.log("Failed to get default user agent: ${e.message}")
                // Caching the empty string makes the check above succeed on later calls, so a
                // failed lookup is not retried.
                cachedUserAgent = ""
                return ""
            }
            cachedUserAgent = ua
            return ua
        }
    }
}
