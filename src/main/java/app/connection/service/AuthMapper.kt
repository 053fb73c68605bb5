/*
 * Fills a ViewModel for authentication when invoked with it, setting step to 1 and filling its
 * fields from the values captured at construction.
 */
package app.connection.service

import android.content.Context
import ignite.service.impl.ActionConfig
import app.connection.session.AuthenticationRequest
import app.connection.setup.ConnectionSetup.ActionModel.ViewModel
import app.update.status.Status

internal class AuthMapper(
    val parent: ActionHost,
    val statuses: List<Status>?,
    val service: ActionConfig,
    val context: Context,
    val callback: AuthenticationRequest.ConnectionCallback,
    val apiKey: String?,
    val clientSecret: String,
) : (ViewModel) -> Unit {
    /**
     * Copies the context, callback, api key and client secret as given. Only available is
     * derived from statuses.
     */
    override fun invoke(state: ViewModel) {
        state.step = 1
        // With two Available entries carrying versions 2 then 5, available becomes 2. A null list
        // or no Available entry leaves it at 0.
        state.available = statuses?.firstOrNull { it is Status.Available }?.version ?: 0
        state.service = service
        state.context = context
        state.callback = callback
        state.apiKey = apiKey
        state.clientSecret = clientSecret
    }
}
