/*
 * Cancels a task by its id. Once validate accepts the authentication state, metadata and task id,
 * execute queues three commands inside runAction and starts the queue. The commands are a
 * TaskCommand flagged true, a CancelCommand with no callback and a TaskCommand flagged false, all
 * sharing one client-token bundle.
 */
package ignite.cancel

import app.commands.CancelCommand
import app.commands.CancelCommand.CancelParams
import app.commands.CommandQueue
import app.commands.TaskCommand
import app.commands.TaskCommand.TaskParams
import app.connection.session.AuthenticationRequest
import ignite.logging.Logger
import ignite.service.impl.ActionConfig

class CancelTask(
    config: ActionConfig? = null,
    logger: Logger? = null,
    val authRequest: AuthenticationRequest? = null
) :
    CancelOperation(config, logger) {
    override fun execute(params: Params) {
        // A missing authRequest counts as not authenticated. A failed validation returns before
        // anything is queued.
        if (!validate(
                isConnected = authRequest?.isAuthenticated() ?: false,
                metadata = params.metadata,
                taskId = params.taskId,
                action = "cancelTask():"
            )
        )
            return

        // Nothing to cancel without a task id
        val taskId = params.taskId ?: return
        // Inside this block, taskId is the non-null value captured by the elvis return above.
        runAction(Unit) {
            logger?.log("cancel($taskId, ${params.metadata})")
            val commands = params.run {
                // The token is added once, and both TaskCommands receive this same bundle value.
                val bundle = addClientToken(metadata)
                CommandQueue().add(TaskCommand(config, logger, authRequest, TaskParams(taskId, bundle, true)))
                    .add(CancelCommand(authRequest, CancelParams(null)))
                    .add(TaskCommand(config, logger, authRequest, TaskParams(taskId, bundle, false)))
            }
            commands.start()
        }
    }
}
