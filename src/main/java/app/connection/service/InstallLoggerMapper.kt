/*
 * Fills a StateModel when invoked: step becomes 1 and the service is stored. Error takes the
 * version of the first Error status, or 0 if statuses is null or has none.
 */
package app.connection.service

import ignite.service.impl.ActionConfig
import app.connection.setup.ConnectionSetup.ActionModel.StateModel
import app.update.status.Status

internal class InstallLoggerMapper(
    val parent: ActionHost,
    val statuses: List<Status>?,
    val service: ActionConfig,
) : (StateModel) -> Unit {
    override fun invoke(state: StateModel) {
        state.step = 1
        state.error = statuses?.firstOrNull { it is Status.Error }?.version ?: 0
        state.service = service
    }
}
