/*
 * Fills a MenuModel when invoked: step becomes 1 and the service is stored. Applications takes the
 * version of the first Cancelled status, or 0 for a null list or no match.
 */
package app.connection.service

import ignite.service.impl.ActionConfig
import app.connection.setup.ConnectionSetup.ActionModel.MenuModel
import app.update.status.Status

internal class ApplicationsMapper(
    val parent: ActionHost,
    val statuses: List<Status>?,
    val service: ActionConfig,
) : (MenuModel) -> Unit {
    override fun invoke(state: MenuModel) {
        state.step = 1
        state.applications = statuses?.firstOrNull { it is Status.Cancelled }?.version ?: 0
        state.service = service
    }
}
