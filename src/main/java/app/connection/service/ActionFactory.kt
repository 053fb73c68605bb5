package app.connection.service

import android.content.Context
import app.connection.session.AuthenticationRequest
import app.connection.setup.ConnectionSetup
import app.update.status.Status
import ignite.service.impl.ActionConfig

/**
 * Builds every sub-model of an ActionModel afresh. All mappers share parent, items and settings;
 * only AuthMapper also receives context, callback, url and profile.
 */
class ActionFactory(
    val parent: ActionHost,
    val items: List<Status>?,
    val settings: ActionConfig,
    val context: Context,
    val callback: AuthenticationRequest.ConnectionCallback,
    val url: String,
    val profile: String,
) : (ConnectionSetup.ActionModel) -> Unit {

    /**
     * Each call replaces all nine sub-models with new instances, so anything already set on them
     * in the target is discarded.
     */
    override fun invoke(
        target: ConnectionSetup.ActionModel,
    ) = target.run {
        // also runs the mapper on the new model before it is assigned, so the property is never
        // set to an unconfigured instance.
        state = ConnectionSetup.ActionModel.StateModel().also(
            InstallLoggerMapper(
                parent = parent,
                items = items,
                settings = settings,
            )
        )
        view = ConnectionSetup.ActionModel.ViewModel().also(
            AuthMapper(
                parent = parent,
                items = items,
                settings = settings,
                context = context,
                callback = callback,
                url = url,
                profile = profile
            )
        )
        header = ConnectionSetup.ActionModel.HeaderModel().also(
            TaskInfoMapper(
                parent = parent,
                items = items,
                settings = settings,
            )
        )
        footer = ConnectionSetup.ActionModel.FooterModel().also(
            InventoryMapper(
                parent = parent,
                items = items,
                settings = settings
            )
        )
        toolbar = ConnectionSetup.ActionModel.ToolbarModel().also(
            CancelMapper(
                parent = parent,
                items = items,
                settings = settings,
            )
        )
        menu = ConnectionSetup.ActionModel.MenuModel().also(
            ApplicationsMapper(
                parent = parent,
                items = items,
                settings = settings,
            )
        )
        dialog = ConnectionSetup.ActionModel.DialogModel().also(
            ApplicationDetailsMapper(
                parent = parent,
                items = items,
                settings = settings,
            )
        )
        list = ConnectionSetup.ActionModel.ListModel().also(
            InstallMapper(
                parent = parent,
                items = items,
                settings = settings,
            )
        )
        // A null items list reaches StateConfigurator unchanged and yields status code 0.
        status = ConnectionSetup.ActionModel.StatusModel().also(
            StateConfigurator(
                parent = parent,
                items = items,
                settings = settings,
            )
        )
    }
}
