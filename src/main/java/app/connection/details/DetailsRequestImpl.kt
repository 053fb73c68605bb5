/*
 * Carries out an application-details request. The raw data string is turned into an Application
 * using metadata that carries the client token, then checked, serialized to JSON and handed to a
 * command queue. Authentication state is read from the optional AuthenticationRequest, and
 * failures reach the caller through the response callback.
 */
package app.connection.details

import android.os.Bundle
import android.util.Log
import app.commands.CancelCommand
import app.commands.CancelCommand.CancelParams
import app.commands.CommandQueue
import app.commands.DataCommand
import app.commands.DataCommand.DataParams
import app.connection.ActionBase.CallbackWrapper
import app.connection.RequestDataHelper
import app.connection.session.AuthenticationRequest
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.logging.Logger
import ignite.service.impl.ActionConfig

class DetailsRequestImpl(config: ActionConfig? = null,
                         logger: Logger? = null,
                         private val authRequest: AuthenticationRequest? = null,
                         private val requestDataHelper: RequestDataHelper = RequestDataHelper()) :
    AppDetailsRequest(config, logger) {

    companion object {
        /**
         * Returns false and sends an error with code 24 to the callback when application is null;
         * otherwise the result is whatever validate returns for the authentication flag, metadata
         * and callback.
         */
        private fun DetailsRequestImpl.validateApplication(application: Application?,
                                          data: String,
                                          bundle: Bundle,
                                          isValid: Boolean,
                                          callback: IResponseCallback<AppDetailsResponse, Error, Progress>?):
                Boolean {
            if (application == null) {
                val labelError = "Input Data is not valid: $data"
                val error = Error(24,
                    labelError,
                    null,
                    bundle.getString("partnerMetadata"))
                Log.e("[Ignite Services SDK]", labelError)

                callback?.onError(error)
                logger?.logError("getApplicationDetails() $labelError")
                return false
            } else {
                if (validate(isValid, bundle, callback, action = "getApplicationDetails():")) {
                    return true
                }
            }

            return false
        }
    }

    override fun performRequest(params: Params) {
        // Read once, before the action runs; with no AuthenticationRequest the request counts as
        // unauthenticated.
        val authenticated = authRequest?.isAuthenticated() ?: false

        runAction(Unit) {
            logger?.logInfo("[Ignite Svc Cxn API] getApplicationDetails(${params.data}, ${params.callback})")

            // This token-bearing metadata is used for parsing, for the error's partnerMetadata and
            // for every queued command.
            val metadata = params.metadata.addClientToken()
            val application = requestDataHelper.getApplication(params.data, metadata, params.context)

            if (validateApplication(application, params.data, metadata, authenticated, params.callback)) {
                // application is non-null here because validateApplication returns false for null.
                val dataStr = requestDataHelper.toJson(application!!)
                // Adds, in order, a DataCommand with flag true, a CancelCommand wrapping the same
                // callback, and a DataCommand with flag false, all sharing one JSON payload and
                // metadata, then starts the queue.
                CommandQueue()
                    .add(DataCommand(config, logger, authRequest,
                        DataParams(dataStr, params.callback, metadata, params.action, true)))
                    .add(CancelCommand(authRequest,
                        CancelParams(CallbackWrapper(params.callback))))
                    .add(DataCommand(config, logger, authRequest,
                        DataParams(dataStr, params.callback, metadata, params.action, false)))
                    .start()
            }
        }
    }
}
