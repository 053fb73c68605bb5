/*
 * Fills a FooterModel when invoked: step becomes 1 and the service is stored. Paused takes the
 * version of the first Paused status, or 0 if statuses is null or has none.
 */
package app.connection.service

import ignite.service.impl.ActionConfig
import app.connection.setup.ConnectionSetup.ActionModel.FooterModel
import app.update.status.Status

internal class InventoryMapper(
    val parent: ActionHost,
    val statuses: List<Status>?,
    val service: ActionConfig,
) : (FooterModel) -> Unit {
    override fun invoke(state: FooterModel) {
        state.step = 1
        state.paused = statuses?.firstOrNull { it is Status.Paused }?.version ?: 0
        state.service = service
    }
}
