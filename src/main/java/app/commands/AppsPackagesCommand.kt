/*
 * Sends a requestAppsPackages call to the ActionConfig service as one queueable command. Its
 * callback comes from CallbackFactory wrapping a CommandResult.AppsPackagesCommand built from the
 * command listener, the optional caller callback and the expiration flag.
 */
package app.commands

import android.os.Bundle
import ignite.service.impl.ActionConfig
import ignite.logging.Logger
import app.connection.session.AuthenticationRequest
import app.client.result.CallbackFactory
import app.client.result.CommandResult
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error

class AppsPackagesCommand(
    service: ActionConfig?,
    logger: Logger?,
    tokenProvider: AuthenticationRequest?,
    params: AppsPackagesParams,
) : ApiCommand<AppsPackagesCommand.AppsPackagesParams>(
    params,
    service,
    logger,
    tokenProvider
) {
    override fun execute(listener: CommandListener) {
        // A null service, as after CommandQueue has removed or cleared this command, means no
        // request and no status from this method.
        service?.run {
            this.requestAppsPackages(
                addClientToken(params.metadata),
                params.action,
                CallbackFactory().create(
                    CommandResult.AppsPackagesCommand(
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
     * A null token provider still writes the clientToken key, with a null value, into this
     * metadata Bundle in place.
     */
    data class AppsPackagesParams(
        val callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        val metadata: Bundle,
        val action: Bundle,
        val shouldHandleExpiration: Boolean,
    ) : CommandParams()
}
