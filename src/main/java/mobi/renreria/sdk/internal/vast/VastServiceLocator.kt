/*
 * Lazily creates one shared VAST tracker, parser and media repository for the process, then builds
 * a VastAdapter from them plus connectivity and HTTP services taken from AppServiceLocator.
 */
package mobi.renreria.sdk.internal.vast

import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.service.ScreenService

object VastServiceLocator {

    val vastTracker: VastTracker by lazy {
        VastTrackerImpl()
    }
    private val vastParser: VastParser by lazy { createVastParser() }
    /**
     * The context and HTTP client are read from AppServiceLocator on first access, not when this
     * object loads.
     */
    val vastMediaRepository: VastComponent by lazy {
        VastMediaRepositoryFactory.create(
            context = AppServiceLocator.appContext,
            httpClient = AppServiceLocator.httpClient,
        )
    }

    /**
     * Each call returns a new adapter, but every adapter shares the same parser, media repository
     * and tracker; only the screen service differs per call.
     */
    fun createVastManager(screenService: ScreenService): VastAdapter {
        return VastAdapterFactory.create(
            vastParser = vastParser,
            component = vastMediaRepository,
            vastTracker = vastTracker,
            connectionStatusService = AppServiceLocator.connectionStatusService,
            httpClient = AppServiceLocator.httpClient,
            screenService = screenService,
        )
    }
}
