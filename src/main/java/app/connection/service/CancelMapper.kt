/*
 * Fills a ToolbarModel when invoked: step becomes 1 and the service is stored. Cancelled takes the
 * version of the first Unknown status, or 0 if statuses is null or has none.
 */
package app.connection.service

import ignite.service.impl.ActionConfig
import app.connection.setup.ConnectionSetup.ActionModel.ToolbarModel
import app.update.status.Status

internal class CancelMapper(
    val parent: ActionHost,
    val statuses: List<Status>?,
    val service: ActionConfig,
) : (ToolbarModel) -> Unit {
    override fun invoke(state: ToolbarModel) {
        state.step = 1
        state.cancelled = statuses?.firstOrNull { it is Status.Unknown }?.version ?: 0
        state.service = service
    }
}
