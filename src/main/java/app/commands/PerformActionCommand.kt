/*
 * Defines a command that asks the action service to perform a named action on a package. It joins
 * the listener, the typed response callback and the expiration flag into one callback made by
 * CallbackFactory with the shared logger.
 */
package app.commands

import android.os.Bundle

import ignite.service.impl.ActionConfig
import ignite.logging.Logger
import app.connection.session.AuthenticationRequest
import app.client.result.CallbackFactory
import app.client.result.CommandResult
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error

class PerformActionCommand(
    service: ActionConfig?,
    logger: Logger?,
    tokenProvider: AuthenticationRequest?,
    params: PerformActionParams,
) : ApiCommand<PerformActionCommand.PerformActionParams>(params, service, logger, tokenProvider) {

    override fun execute(listener: CommandListener) {
        // Does nothing when service is null. Options reach the service exactly as given, with no
        // client token added.
        service?.performAction(
            params.packageName,
            params.actionType,
            params.options,
            CallbackFactory().create(
                CommandResult.PerformActionCommand(
                    listener,
                    params.callback,
                    params.shouldHandleExpiration,
                ),
                logger,
            ),
        )
    }

    /**
     * Only packageName, actionType and callback must be supplied. Options default to a new empty
     * Bundle for each instance, and expiration handling defaults to on.
     */
    data class PerformActionParams(
        val packageName: String,
        val actionType: String,
        val callback: IResponseCallback<PerformActionResponse, Error, Progress>?,
        val options: Bundle = Bundle(),
        val shouldHandleExpiration: Boolean = true,
    ) : CommandParams()
}
