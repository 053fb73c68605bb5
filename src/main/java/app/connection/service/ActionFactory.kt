/*
 * Populates a ConnectionSetup.ActionModel by giving each of its nine sub-models a new instance
 * that a matching mapper fills in before it is assigned. Every mapper is itself a function object
 * taking its sub-model, so also runs it on the fresh instance and hands back that same instance.
 */
package app.connection.service

import android.content.Context
import app.connection.session.AuthenticationRequest
import app.connection.setup.ConnectionSetup
import app.update.status.Status
import ignite.service.impl.ActionConfig

/**
 * Builds every sub-model of an ActionModel afresh. All mappers share parent, items and settings;
 * only AuthMapper also receives context, callback, apiKey and clientSecret.
 */
class ActionFactory(
    val parent: ActionHost,
    val items: List<Status>?,
    val settings: ActionConfig,
    val context: Context,
    val callback: AuthenticationRequest.ConnectionCallback,
    val apiKey: String?,
    val clientSecret: String,
) : (ConnectionSetup.ActionModel) -> Unit {

    /**
     * Runs with target as receiver, so each bare name on the left below is a property of the model
     * being filled; earlier sub-model values are replaced, not merged.
     */
    override fun invoke(
        target: ConnectionSetup.ActionModel,
    ) = target.run {
        state = ConnectionSetup.ActionModel.StateModel().also(
            InstallLoggerMapper(
                parent,
                items,
                settings,
            )
        )
        // Only the view mapper gets the Android context, the connection callback and both
        // credentials; apiKey may be null here and is passed on as is.
        view = ConnectionSetup.ActionModel.ViewModel().also(
            AuthMapper(
                parent,
                items,
                settings,
                context,
                callback,
                apiKey,
                clientSecret
            )
        )
        header = ConnectionSetup.ActionModel.HeaderModel().also(
            TaskInfoMapper(
                parent,
                items,
                settings,
            )
        )
        footer = ConnectionSetup.ActionModel.FooterModel().also(
            InventoryMapper(
                parent,
                items,
                settings
            )
        )
        toolbar = ConnectionSetup.ActionModel.ToolbarModel().also(
            CancelMapper(
                parent,
                items,
                settings,
            )
        )
        menu = ConnectionSetup.ActionModel.MenuModel().also(
            ApplicationsMapper(
                parent,
                items,
                settings,
            )
        )
        dialog = ConnectionSetup.ActionModel.DialogModel().also(
            ApplicationDetailsMapper(
                parent,
                items,
                settings,
            )
        )
        list = ConnectionSetup.ActionModel.ListModel().also(
            InstallMapper(
                parent,
                items,
                settings,
            )
        )
        // The status sub-model is filled by StateConfigurator, which reads items to pick a failure
        // code.
        status = ConnectionSetup.ActionModel.StatusModel().also(
            StateConfigurator(
                parent,
                items,
                settings,
            )
        )
    }
}
