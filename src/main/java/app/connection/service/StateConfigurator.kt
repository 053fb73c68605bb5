/*
 * Fills a StatusModel with a fixed kind, the code of the first failed status and the shared
 * settings.
 */
package app.connection.service

import app.connection.setup.ConnectionSetup
import app.update.status.Status
import ignite.service.impl.ActionConfig

class StateConfigurator(
    val parent: ActionHost,
    val items: List<Status>?,
    val settings: ActionConfig,
) : (ConnectionSetup.ActionModel.StatusModel) -> Unit {

    override fun invoke(
        target: ConnectionSetup.ActionModel.StatusModel,
    ) = target.run {
        kind = 1
        // code of the first failed status, or 0 when there is none
        code = items?.firstOrNull {
            it is Status.Failed
        }?.code ?: 0
        // The labelled this reads the configurator's settings, since a plain settings here means
        // the model's own property.
        this.settings = this@StateConfigurator.settings
    }
}
