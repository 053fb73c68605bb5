/*
 * Requests information for one task id from the ActionConfig service as a queueable command, with
 * no action Bundle unlike the app list commands. A CommandResult.TaskInfoCommand holding the
 * command listener, the optional TaskInfoResponse callback and the expiration flag is turned into
 * the service callback by CallbackFactory.
 */
package app.commands

import android.os.Bundle
import ignite.service.impl.ActionConfig
import ignite.logging.Logger
import app.connection.session.AuthenticationRequest
import app.client.result.CallbackFactory
import app.client.result.CommandResult
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error

class TaskInfoCommand(
    service: ActionConfig?,
    logger: Logger?,
    tokenProvider: AuthenticationRequest?,
    params: TaskInfoParams,
) : ApiCommand<TaskInfoCommand.TaskInfoParams>(params, service, logger, tokenProvider) {

    override fun execute(listener: CommandListener) {
        // A null service means no request and no status from this method.
        service?.run {
            this.requestTaskInfo(
                params.taskId, addClientToken(params.metadata),
                CallbackFactory().create(
                    CommandResult.TaskInfoCommand(
                        listener,
                        params.callback,
                        params.shouldHandleExpiration
                    ),
                    logger
                )
            )
        }
    }

    /**
     * metadata receives the clientToken key in place before the call.
     */
    data class TaskInfoParams(
        val taskId: String,
        val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        val metadata: Bundle,
        val shouldHandleExpiration: Boolean,
    ) : CommandParams()
}
