/*
 * Builds an AppSessionInfo on each call from the current session id and start time held in
 * AdEventReporterImpl's app session repository.
 */
package mobi.renreria.sdk.internal.core.reporting

internal object CurrentSessionProvider : () -> AppSessionInfo {
    override fun invoke(): AppSessionInfo =
        AdEventReporterImpl.appSessionRepository.run {
            AppSessionInfo(
                appSessionId = currentAppSessionId,
                appSessionStartUtcMs = currentAppSessionStartUtcMillis,
            )
        }
}
