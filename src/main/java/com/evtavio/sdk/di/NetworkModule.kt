/*
 * Builds the EvtavioApi implementation by passing its interface class to
 * RemoteDataSource.buildApi.
 */
package com.evtavio.sdk.di

import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.apis.EvtavioApi

object NetworkModule {
    fun provideAdsApi(remoteDataSource: RemoteDataSource): EvtavioApi = remoteDataSource.run {
        buildApi(EvtavioApi::class.java)
    }
}
