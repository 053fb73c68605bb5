/*
 * Requests the app list from the ActionConfig service as one queueable command. The listener
 * passed to execute is wrapped, with the optional caller callback and the expiration flag, in a
 * CommandResult.AppListCommand, which CallbackFactory turns into the service callback.
 */
package app.commands

import android.os.Bundle
import ignite.service.impl.ActionConfig
import ignite.logging.Logger
import app.connection.session.AuthenticationRequest
import app.client.result.CallbackFactory
import app.client.result.CommandResult
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error

class AppListCommand(
    service: ActionConfig?,
    logger: Logger?,
    tokenProvider: AuthenticationRequest?,
    params: AppListParams,
) : ApiCommand<AppListCommand.AppListParams>(params, service, logger, tokenProvider) {

    override fun execute(listener: CommandListener) {
        // With a null service, as after CommandQueue clears it, nothing is sent and this method
        // reports no status.
        service?.run {
            this.requestAppList(
                addClientToken(params.metadata),
                params.action,
                CallbackFactory().create(
                    CommandResult.AppListCommand(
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
     * addClientToken writes clientToken into this same metadata Bundle, so the caller's Bundle is
     * changed.
     */
    data class AppListParams(
        val callback: IResponseCallback<AppListResponse, Error, Progress>?,
        val metadata: Bundle,
        val action: Bundle,
        val shouldHandleExpiration: Boolean,
    ) : CommandParams()
}
