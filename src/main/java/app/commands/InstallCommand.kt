/*
 * Defines a command that forwards an install request to the action service. It wraps the caller's
 * listener, the typed response callback and the expiration flag into one callback built by
 * CallbackFactory with the shared logger. The params are fixed at construction and read each time
 * execute runs.
 */
package app.commands

import android.os.Bundle

import ignite.service.impl.ActionConfig
import ignite.logging.Logger
import app.connection.session.AuthenticationRequest
import app.client.result.CallbackFactory
import app.client.result.CommandResult
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

class InstallCommand(
    service: ActionConfig?,
    logger: Logger?,
    tokenProvider: AuthenticationRequest?,
    params: InstallParams,
) : ApiCommand<InstallCommand.InstallParams>(params, service, logger, tokenProvider) {

    override fun execute(listener: CommandListener) {
        // When service is null the whole call is skipped and the listener is never called.
        // Metadata passes through addClientToken before reaching install, while data and action go
        // through unchanged.
        service?.install(
            params.data,
            addClientToken(params.metadata),
            params.action,
            CallbackFactory().create(
                CommandResult.InstallationCommand(
                    listener,
                    params.callback,
                    params.shouldHandleExpiration,
                ),
                logger,
            ),
        )
    }

    data class InstallParams(
        val data: String,
        val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val metadata: Bundle,
        val action: Bundle,
        val shouldHandleExpiration: Boolean,
    ) : CommandParams()
}
