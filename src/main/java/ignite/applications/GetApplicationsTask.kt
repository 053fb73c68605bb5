/*
 * Carries out a get-applications request. execute first asks validate to check the authentication
 * state, metadata and callback, and stops if the check fails. Otherwise, inside runAction, it
 * builds a CommandQueue of three commands on one client-token bundle and starts it. The queue
 * order is fixed: an AppListCommand flagged true, a CancelCommand, then an AppListCommand flagged
 * false.
 */
package ignite.applications

import app.commands.AppListCommand
import app.commands.AppListCommand.AppListParams
import app.commands.CancelCommand
import app.commands.CancelCommand.CancelParams
import app.commands.CommandQueue
import app.connection.session.AuthenticationRequest
import ignite.logging.Logger
import ignite.service.impl.ActionConfig

class GetApplicationsTask(
    config: ActionConfig? = null,
    logger: Logger? = null,
    val authRequest: AuthenticationRequest? = null
) :
    GetApplicationsOperation(config, logger) {
    override fun execute(params: Params) {
        // A null authRequest is treated as unauthenticated.
        if (!validate(
                isConnected = authRequest?.isAuthenticated() ?: false,
                metadata = params.metadata,
                callback = params.callback,
                action = "getApplications():"
            )
        )
            return

        runAction(Unit) {
            logger?.log("[Ignite Svc Cxn API] getApplications(${params.callback})")
            val commands = params.run {
                // addClientToken runs once, so both AppListCommands receive the same bundle value.
                val bundle = addClientToken(metadata)
                // This uses the same ordering as CancelTask: AppListCommand(true), the cancel,
                // then AppListCommand(false), all sharing one bundle. Here CancelCommand gets the
                // callback wrapped in CallbackWrapper, whereas CancelTask passes null.
                CommandQueue().add(
                    AppListCommand(
                        config, logger, authRequest, AppListParams(callback, bundle, action, true))
                ).add(CancelCommand(authRequest, CancelParams(CallbackWrapper(callback))))
                    .add(
                        AppListCommand(
                            config, logger, authRequest, AppListParams(callback, bundle, action, false)
                        )
                    )
            }
            commands.start()
        }
    }
}
