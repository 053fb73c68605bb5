package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IEvtavioApi

/**
 * Gives the ad server's API on a base URL; the session base URL can be set with the system
 * property "evtavio.sessionBaseUrl".
 */
class NetworkModule(private val context: Context, private val amDebug: IAMDebug) {
    val sessionBaseUrl: String = System.getProperty("evtavio.sessionBaseUrl") ?: "https://ads.tracking-host.example/"

    internal fun provideAdsApi(remoteDataSource: RemoteDataSource, timeout: Long): IEvtavioApi =
        remoteDataSource.buildApi(IEvtavioApi::class.java, timeout)
}
