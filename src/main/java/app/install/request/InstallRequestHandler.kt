/*
 * Handles install requests: execute records whether the authentication request reports itself
 * authenticated and whether the metadata has more than five entries, then passes both flags to an
 * InstallAction through runAction. sendAll turns each request string into an Application,
 * validates it, and reports each failure through the callback. Each valid request is queued as its
 * own three-step CommandSequence, and the queue is started once after every request has been
 * handled. ErrorResponseAdapter is the callback handed to the CancelCommand step; it turns a raw
 * error body into an InstallationError and delivers it through the dispatcher.
 */
package app.install.request

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.welsavel.ignite.aidl.sdk.R
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.service.impl.ActionConfig
import app.commands.CancelCommand
import app.commands.CommandQueue
import app.commands.CommandSequence
import app.commands.InstallCommand
import app.connection.ActionBase
import app.connection.RequestDataHelper
import app.connection.session.AuthenticationRequest
import ignite.logging.Logger
import app.connection.service.CommandDispatcher
import app.connection.service.CommandDispatcher.toJson
import org.json.JSONException

/**
 * Install operation
 *
 * This takes the user request, validates it and queues the install request together with a
 * re-auth request.
 */
open class InstallRequestHandler(
    config: ActionConfig? = null,
    logger: Logger? = null,
    val authRequest: AuthenticationRequest? = null,
    val requestDataHelper: RequestDataHelper = RequestDataHelper(),
    val apiCommandProcessor: CommandQueue = CommandQueue()
) : InstallOperation(config, logger) {

    /**
     * Holds the original request data and that request's own metadata copy, so the error it builds
     * names the same application as the request that failed.
     */
    class ErrorResponseAdapter(
        val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val applicationRequestData: String,
        val metadata: Bundle
    ) :
        ActionBase.CommandCallback {
        /**
         * The application id and package name come from the original request data, while
         * initialFileUri is read from metadata. An error body that does not parse is reported as
         * error 14, as the session callback reports it.
         */
        override fun handleResponse(value: String) {
            // If the stored request data does not parse as an Application, the JSONException
            // leaves handleResponse and the callback is not called.
            val requestApp =
                Data.fromJson(applicationRequestData)
                    .jsonData
                    .toJson<Application>()
                    ?: throw JSONException("Unable to parse json")
            val requestResponse = Data.fromJson(value)
            val response =
                requestResponse
                    .jsonData
                    .toJson<InstallationError>()
                    ?: InstallationError(14, "Authorisation failed", null, requestResponse.partnerMetadata)

            // Any application parsed from the error body is replaced, so the reported application
            // always comes from the request and the metadata.
            response.taskId = requestResponse.taskId
            response.application = Application(
                requestApp.applicationId,
                metadata.getString("initialFileUri"),
                requestApp.packageName)
            // The onError call goes through CommandDispatcher.dispatch, not the current thread.
            // With a null callback nothing is reported.
            CommandDispatcher.dispatch { callback?.onError(response) }
        }
    }

    /**
     * Starts from metadata.withDefaults(). Only when a context with resources is present are the
     * attribution and flow-type flags added from the resource values.
     */
    open fun withResourceFlags(context: Context?, metadata: Bundle): Bundle {
        val data = metadata.withDefaults()
        context?.resources?.let {
            data.putBoolean(
                "attributionRequired",
                it.getBoolean(R.bool.ATTRIBUTION_REQUIRED)
            )
            data.putInt(
                "sdkFlowTypeKey",
                it.getInteger(R.integer.SDK_FLOW_TYPE)
            )
        }

        return data
    }

    /**
     * Builds the Application from the request first and falls back to the metadata. The error
     * carries no application only when the id, the file URI and the package name are all null.
     */
    open fun createError(
        errorCode: Int,
        message: String,
        metadata: Bundle,
        application: Application?,
        data: InstallationError.ErrorData? = null
    ): InstallationError {
        val applicationId = application?.applicationId
        val initialFileUri = metadata.getString("initialFileUri")
        // For example, with a null application and metadata holding only a package name "p", the
        // error carries Application(null, null, "p").
        val packageName = application?.packageName
            ?: metadata.getString("application_to_install_package_name")
        val app = when {
            applicationId != null || initialFileUri != null || packageName != null -> {
                Application(applicationId, initialFileUri, packageName)
            }
            else -> null
        }

        return InstallationError(
            errorCode,
            message,
            null,
            metadata.getString("partnerMetadata"),
            app,
            data)
    }

    /**
     * Validate the request and report this result
     *
     * @param metadata Parameters from the bundle
     * @param appIdentifier Request id
     * @param callback Reporting
     *
     * @return true when the request is valid, false after the error has been reported
     */
    fun validateAndReport(
        isValid: Boolean,
        isMetadataInvalid: Boolean,
        application: Application?,
        metadata: Bundle,
        appIdentifier: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?
    ): Boolean {
        // The checks run in a fixed order and the first match wins: missing application (24), then
        // too much metadata (23), then not authenticated (25). A request with a null application
        // and no authentication is therefore reported as 24.
        val error =
            when {
                application == null -> {
                    val text = "Input Data is not valid: $appIdentifier"
                    text to
                        createError(
                            24,
                            text,
                            metadata,
                            application,
                            InstallationError.ErrorData(appIdentifier)
                        )
                }
                isMetadataInvalid -> {
                    "Metadata is not valid" to
                        createError(
                            23,
                            "Metadata is not valid",
                            metadata,
                            application
                        )
                }
                isValid.not() -> {
                    "Ignite Service is not connected" to
                        createError(
                            25,
                            "Ignite Service is not connected",
                            metadata,
                            application
                        )
                }
                else -> null to null
            }
        // Both parts are non-null only in the three error branches; the else branch yields null to
        // null, so the method returns true.
        if (error.first != null && error.second != null) {
            Log.e("[Ignite Services SDK]", error.first!!)
            // Unlike ErrorResponseAdapter, this calls onError directly on the current thread.
            callback?.onError(error.second!!)
            logger?.log("install(): ${error.first!!}")
            return false
        }

        return true
    }

    /**
     * @see InstallOperation.execute
     */
    override fun execute(params: Params) {
        // With no authRequest, the request is treated as not authenticated and is reported with code
        // 25.
        val isValid = authRequest?.isAuthenticated() ?: false
        // More than five entries counts as invalid. Six entries make every request in the batch
        // fail with code 23.
        val isMetadataInvalid = params.metadata.size() > 5

        runAction(Unit, InstallAction(this, params, isValid, isMetadataInvalid))
    }

    /**
     * Validate each request and send the valid ones as command sequences
     */
    open fun sendAll(
        data: List<String>,
        metadata: Bundle,
        params: Params,
        isValid: Boolean,
        isMetadataInvalid: Boolean
    ) {
        // mapNotNull drops the rejected requests. Every request is validated and reported before
        // any command is queued.
        data.mapNotNull { data ->
            val metaBundle =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Each request gets its own Bundle: a deep copy on API 26 and later, a shallow
                    // copy before that. Values that createApplication or a request's commands put
                    // into it stay out of the shared metadata.
                    metadata.deepCopy()
                } else {
                    Bundle(metadata)
                }
            val application = requestDataHelper.createApplication(data, metaBundle, params.context)
            if (validateAndReport(isValid, isMetadataInvalid, application, metaBundle, data, params.callback)) {
                // Here the application cannot be null, because validateAndReport returns true only
                // when it is non-null.
                requestDataHelper.toRequestData(application!!) to metaBundle
            } else {
                null
            }
        }.forEach { pairs ->
            val data = pairs.first
            val meta = pairs.second

            // The adapter gets the same request string and metadata copy that are queued, so a
            // later error reports this request's application.
            dispatchRequest(
                data,
                params.callback,
                meta,
                params.action,
                ErrorResponseAdapter(params.callback, data, meta)
            )
        }

        // start is called once, after all sequences are added. It is called even when every
        // request was rejected and nothing was queued.
        apiCommandProcessor.start()
    }

    /**
     * Create the command sequence for the request and queue it
     */
    fun dispatchRequest(
        applicationRequestData: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        action: Bundle,
        reAuthErrorAdapter: ActionBase.CommandCallback
    ) {
        // The sequence runs in this order: an InstallCommand with the flag true, then a
        // CancelCommand that reports through the error adapter, then an InstallCommand with the
        // flag false. All three share the same request data, metadata, action and authRequest.
        apiCommandProcessor.add(
            CommandSequence(config, logger)
                .addCommand(
                    InstallCommand(
                        config,
                        logger,
                        authRequest,
                        InstallCommand.InstallParams(
                            applicationRequestData,
                            callback,
                            metadata,
                            action,
                            true
                        )
                    )
                )
                .addCommand(
                    CancelCommand(
                        authRequest,
                        CancelCommand.CancelParams(reAuthErrorAdapter)
                    )
                )
                .addCommand(
                    InstallCommand(
                        config,
                        logger,
                        authRequest,
                        InstallCommand.InstallParams(
                            applicationRequestData,
                            callback,
                            metadata,
                            action,
                            false
                        )
                    )
                )
        )
    }
}
