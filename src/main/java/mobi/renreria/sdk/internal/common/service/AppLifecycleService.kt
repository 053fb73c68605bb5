package mobi.renreria.sdk.internal.common.service

/**
 * The session heartbeat waits on this before every save.
 */
internal interface AppLifecycleService {

    /**
     * Suspends until app's lifecycle resumes.
     */
    suspend fun awaitAppResume()
}
