package app.commands

import android.os.Bundle
import ignite.service.impl.ActionConfig
import ignite.logging.Logger
import app.connection.session.AuthenticationRequest
import app.client.result.CallbackFactory
import app.client.result.CommandResult

/**
 * Represents a command used to start a task.
 */
class TaskCommand(
    service: ActionConfig?,
    logger: Logger?,
    tokenProvider: AuthenticationRequest?,
    params: TaskParams,
) : ApiCommand<TaskCommand.TaskParams>(params, service, logger, tokenProvider) {

    /**
     * Executes this command with the given parameters.
     */
    override fun execute(listener: CommandListener) {
        // With a null service no task is started and the listener is not called from here.
        // addClientToken writes the token into params.metadata itself, so this Params Bundle keeps
        // it afterwards.
        service?.run {
            this.startTask(
                params.taskId,
                addClientToken(params.metadata),
                CallbackFactory().create(
                    CommandResult.ListenerFlagCommand(
                        listener,
                        params.shouldHandleExpiration
                    ),
                    logger
                )
            )
        }
    }

    /**
     * Parameters for this command.
     */
    data class TaskParams(
        /**
         * ID of the task that will be started.
         */
        val taskId: String,

        /**
         * Metadata Bundle that will be attached into the task.
         */
        val metadata: Bundle,

        /**
         * Flag that determines if this command should handle expiration.
         */
        val shouldHandleExpiration: Boolean,
    ) : CommandParams()
}
