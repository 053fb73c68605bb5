/*
 * Fills a DialogModel when invoked: step becomes 1 and the service is stored. Pending takes the
 * version of the first Pending status, or 0 when statuses is null or holds none.
 */
package app.connection.service

import ignite.service.impl.ActionConfig
import app.connection.setup.ConnectionSetup.ActionModel.DialogModel
import app.update.status.Status

internal class ApplicationDetailsMapper(
    val parent: ActionHost,
    val statuses: List<Status>?,
    val service: ActionConfig,
) : (DialogModel) -> Unit {
    override fun invoke(state: DialogModel) {
        state.step = 1
        state.pending = statuses?.firstOrNull { it is Status.Pending }?.version ?: 0
        state.service = service
    }
}
