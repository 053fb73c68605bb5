/*
 * Carries out a perform-action request. It first checks authentication, metadata and callback
 * through the inherited validate. If that passes, it builds a three-step CommandQueue inside
 * runAction and starts it at once. Both PerformActionCommand steps get identical parameters, and a
 * CancelCommand wrapping the same callback sits between them. A new queue is built for each call.
 */
package ignite.performaction

import android.os.Bundle
import ignite.service.impl.ActionConfig
import ignite.logging.Logger
import app.connection.session.AuthenticationRequest
import app.commands.CancelCommand
import app.commands.CommandQueue
import app.commands.PerformActionCommand

/**
 * authRequest goes to all three queued commands, while config and logger go only to the two action
 * commands.
 */
class PerformActionOperation(
    config: ActionConfig? = null,
    logger: Logger? = null,
    val authRequest: AuthenticationRequest? = null
) : PerformActionBase(config, logger) {

    override fun performAction(params: Params) {
        // This check only writes a log line; the method carries on even when both are null.
        if (config == null && authRequest == null) {
            logger?.info("[Ignite Svc Cxn API] performAction() IgniteSDK is outdated")
        }
        // A null authRequest counts as not authenticated.
        val authenticated = authRequest?.isAuthenticated() ?: false
        // When validate returns false, nothing is queued and no command runs.
        if (!validate(authenticated, params.metadata, params.callback, action = "performAction():")) {
            return
        }
        runAction(Unit) {
            // The token-added bundle is built once, so both action commands receive the same
            // metadata.
            val metadata = addClientToken(params.metadata)
            logger?.info("[Ignite Svc Cxn API] performAction(${params.callback})")

            // Queue: action command, cancel step, then the action command again
            CommandQueue()
                .add(
                    PerformActionCommand(
                        config,
                        logger,
                        authRequest,
                        PerformActionCommand.PerformActionParams(
                            params.packageName,
                            params.actionType,
                            params.callback,
                            metadata
                        )
                    )
                )
                .add(
                    CancelCommand(
                        authRequest,
                        CancelCommand.CancelParams(
                            CallbackWrapper(params.callback)
                        )
                    )
                )
                .add(
                    PerformActionCommand(
                        config,
                        logger,
                        authRequest,
                        PerformActionCommand.PerformActionParams(
                            params.packageName,
                            params.actionType,
                            params.callback,
                            metadata
                        )
                    )
                )
                .start()
        }
    }
}
