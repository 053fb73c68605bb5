/*
 * Runs a blocking OkHttp GET on the IO dispatcher, so a caller can suspend while the download runs
 * instead of blocking.
 */
package com.evtavio.sdk.data.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads a banner image; null when it can't be had.
 */
class ImageDownloadService(private val client: OkHttpClient = OkHttpClient()) {
    suspend fun downloadImage(url: String): ByteArray? = withContext(Dispatchers.IO) {
        try {
            // use closes the response; a non-2xx status or a missing body gives null.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) response.body?.bytes() else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
