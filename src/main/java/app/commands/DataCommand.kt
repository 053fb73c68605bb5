/*
 * Sends a data string with token-stamped metadata and an action Bundle to the ActionConfig service
 * as one queueable command. The service callback comes from CallbackFactory wrapping a
 * CommandResult.AppDetailsCommand that holds the command listener, the optional AppDetailsResponse
 * callback and the expiration flag.
 */
package app.commands

import android.os.Bundle
import ignite.service.impl.ActionConfig
import ignite.logging.Logger
import app.connection.session.AuthenticationRequest
import app.client.result.CallbackFactory
import app.client.result.CommandResult
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error

class DataCommand(
    service: ActionConfig?,
    logger: Logger?,
    tokenProvider: AuthenticationRequest?,
    params: DataParams,
) : ApiCommand<DataCommand.DataParams>(params, service, logger, tokenProvider) {

    override fun execute(listener: CommandListener) {
        // Nothing is sent and no status is reported when service is null, as after CommandQueue
        // clears it.
        service?.run {
            this.sendData(
                params.data,
                addClientToken(params.metadata),
                params.action,
                CallbackFactory().create(
                    CommandResult.AppDetailsCommand(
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
     * data goes first in sendData; metadata gets clientToken added in place.
     */
    data class DataParams(
        val data: String,
        val callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        val metadata: Bundle,
        val action: Bundle,
        val shouldHandleExpiration: Boolean,
    ) : CommandParams()
}
