/*
 * Handles a task-info request. After validate checks authentication, metadata, callback and task
 * id, it starts a CommandQueue inside runAction. The queue holds two TaskInfoCommands with a
 * CancelCommand wrapping the callback between them. The two task-info commands share the task id,
 * callback and token-added metadata, and differ only in the last boolean: true for the first,
 * false for the last. The class is open, so getTaskInfo may be overridden.
 */
package ignite.taskinfo

import ignite.service.impl.ActionConfig
import ignite.logging.Logger
import app.connection.session.AuthenticationRequest
import app.commands.CancelCommand
import app.commands.CommandQueue
import app.commands.TaskInfoCommand

open class GetTaskInfoOperation(
    config: ActionConfig? = null,
    logger: Logger? = null,
    val authRequest: AuthenticationRequest? = null
) : TaskInfoBase(config, logger) {

    override fun getTaskInfo(params: Params) {
        // A missing authRequest is passed to validate as unauthenticated.
        if (!validate(
                authRequest?.isAuthenticated() ?: false,
                metadata = params.metadata,
                callback = params.callback,
                taskId = params.taskId,
                action = "getTaskInfo():"
            )
        ) {
            return
        }
        val taskId = params.taskId
        // If validate lets a null taskId through, this method then runs nothing and calls no
        // callback. Inside the block, taskId is smart-cast to String.
        if (taskId != null) {
            runAction(Unit) {
                logger?.info("[Ignite Svc Cxn API] getTaskInfo($taskId)")
                // Built once, so both task-info commands carry the same token-bearing bundle.
                val data = addClientToken(params.metadata)

                // Queue: early task info command, cancel step, then the regular task info command
                CommandQueue()
                    .add(
                        TaskInfoCommand(
                            config,
                            logger,
                            authRequest,
                            TaskInfoCommand.TaskInfoParams(
                                taskId,
                                params.callback,
                                data,
                                true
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
                        TaskInfoCommand(
                            config,
                            logger,
                            authRequest,
                            TaskInfoCommand.TaskInfoParams(
                                taskId,
                                params.callback,
                                data,
                                false
                            )
                        )
                    )
                    .start()
            }
        }
    }
}
