/*
 * Hilt module that builds EvtavioAdRepository around an injected EvtavioApi.
 */
package com.evtavio.sdk.di

import com.evtavio.sdk.data.network.apis.EvtavioApi
import com.evtavio.sdk.data.repository.EvtavioAdRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.scopes.ViewModelScoped

@Module
@InstallIn(ViewModelComponent::class)
object RepositoryModule {
    /**
     * ViewModelScoped means every injection inside one ViewModel shares a single repository.
     */
    @Provides
    @ViewModelScoped
    fun provideAdsRepository(adsApi: EvtavioApi): EvtavioAdRepository =
        EvtavioAdRepository(adsApi)
}
