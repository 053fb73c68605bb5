/*
 * Fills a ListModel when invoked: step becomes 2 and the service is stored. Installed takes the
 * version of the first Installed status, or 0 if statuses is null or has none.
 */
package app.connection.service

import ignite.service.impl.ActionConfig
import app.connection.setup.ConnectionSetup.ActionModel.ListModel
import app.update.status.Status

internal class InstallMapper(
    val parent: ActionHost,
    val statuses: List<Status>?,
    val service: ActionConfig,
) : (ListModel) -> Unit {
    override fun invoke(state: ListModel) {
        state.step = 2
        state.installed = statuses?.firstOrNull { it is Status.Installed }?.version ?: 0
        state.service = service
    }
}
