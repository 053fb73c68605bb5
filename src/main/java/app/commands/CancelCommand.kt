/*
 * Defines a command that, when executed, asks the token provider to re-authenticate. The outcome
 * is routed through one callback built from the caller's listener and the target callback held in
 * the params.
 */
package app.commands

import app.connection.ActionBase.CommandCallback
import app.connection.session.AuthenticationRequest
import app.connection.session.AuthenticationRequest.ReAuthenticateParams
import app.client.result.CallbackFactory
import app.client.result.CommandResult

/**
 * Passes no service or logger, so execute can rely only on tokenProvider.
 */
class CancelCommand(
    tokenProvider: AuthenticationRequest?,
    params: CancelParams,
) : ApiCommand<CancelCommand.CancelParams>(params, null, null, tokenProvider) {

    override fun execute(listener: CommandListener) {
        // A null tokenProvider makes execute do nothing, so the listener is never called in that
        // case.
        this.tokenProvider?.reAuthenticate(
            ReAuthenticateParams(
                CallbackFactory().create(
                    CommandResult.CommandWithListener(listener, params.targetCallback),
                    null,
                ),
            ),
        )
    }

    data class CancelParams(
        val targetCallback: CommandCallback? = null,
    ) : CommandParams()
}
