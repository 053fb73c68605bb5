/*
 * Defines the session contract that authenticated actions rely on: start or repeat authorization,
 * ask whether a session exists, read its token, and drop it.
 */
package app.connection.session

import app.connection.ActionBase
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.logging.Logger
import ignite.service.impl.ActionConfig
import ignite.service.impl.ResultCallback

abstract class AuthenticationRequest(logger: Logger?,
                                     config: ActionConfig?) :
    ActionBase(config, logger) {

    /**
     * Placeholder argument type; the shared empty instance avoids allocating new ones.
     */
    class EmptyParams {
        companion object {
            val empty = EmptyParams()
        }
    }

    data class ReAuthenticateParams(val callback: ResultCallback?)

    interface ConnectionCallback {
        fun onConnected()
        fun onError(error: Error)
    }

    abstract fun authenticate(params: EmptyParams)
    abstract fun reAuthenticate(params: ReAuthenticateParams)
    abstract fun isAuthenticated(): Boolean
    abstract fun getToken(): String?
    abstract fun clearSession()
}
