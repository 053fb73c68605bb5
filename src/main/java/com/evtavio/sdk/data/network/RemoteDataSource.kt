package com.evtavio.sdk.data.network

import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds Retrofit services against one base URL, with the given timeout in seconds. All of them
 * share one OkHttp connection pool and dispatcher.
 */
class RemoteDataSource(private val baseUrl: String) {
    fun <Api> buildApi(api: Class<Api>, timeout: Long): Api {
        val client = sharedClient.newBuilder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(api)
    }

    private companion object {
        val sharedClient = OkHttpClient()
    }
}
