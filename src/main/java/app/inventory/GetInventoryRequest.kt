/*
 * Runs the getInventory action once validation passes. It queues three commands that share the
 * caller's callback and one prepared copy of the metadata: an AppsPackagesCommand with its flag
 * set to true, a CancelCommand, and a second AppsPackagesCommand with the flag set to false. The
 * queue is then started. All collaborators are optional constructor arguments.
 */
package app.inventory

import app.commands.AppsPackagesCommand
import app.commands.AppsPackagesCommand.AppsPackagesParams
import app.commands.CancelCommand
import app.commands.CancelCommand.CancelParams
import app.commands.CommandQueue
import app.connection.session.AuthenticationRequest
import ignite.logging.Logger
import ignite.service.impl.ActionConfig

class GetInventoryRequest(
    config: ActionConfig? = null,
    logger: Logger? = null,
    private val authRequest: AuthenticationRequest? = null
) : InventoryRequestBase(config, logger) {

    override fun execute(params: Params) {
        // With no authRequest, the request counts as unauthenticated.
        if (validate(authRequest?.isAuthenticated() ?: false, params.metadata, params.callback, action = "getInventory():")) {
            runAction(Unit) {
                logger?.log("[Ignite Svc Cxn API] getInventory(${params.callback})")
                // The prepared metadata is computed once, and the same object is handed to both
                // AppsPackagesCommands.
                val appendableData = prepareMetadata(params.metadata)
                // The commands are added in the listed order, and the only difference between the
                // two AppsPackagesCommands is the final boolean flag.
                val queue = CommandQueue()
                    .add(
                        AppsPackagesCommand(
                            config,
                            logger,
                            authRequest,
                            AppsPackagesParams(
                                params.callback,
                                appendableData,
                                params.action,
                                true
                            )
                        )
                    )
                    .add(
                        CancelCommand(
                            authRequest,
                            CancelParams(
                                CallbackWrapper(
                                    params.callback
                                )
                            )
                        )
                    )
                    .add(
                        AppsPackagesCommand(
                            config,
                            logger,
                            authRequest,
                            AppsPackagesParams(
                                params.callback,
                                appendableData,
                                params.action,
                                false
                            )
                        )
                    )
                // Building the queue sends nothing; the commands are handed off only when start
                // runs.
                queue.start()
            }
        }
    }
}
