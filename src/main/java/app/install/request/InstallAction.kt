/*
 * Runs one install request when invoked. It logs the call and builds a bundle through
 * withResourceFlags. If more than one app id is given, it sends them all together through sendAll.
 * Otherwise it builds a single application, and only if validateAndReport returns true does it
 * dispatch the request with an error adapter and start the command processor.
 */
package app.install.request

internal class InstallAction(
    private val operation: InstallRequestHandler,
    private val params: InstallOperation.Params,
    private val isValid: Boolean,
    private val isMetadataInvalid: Boolean
) : () -> Unit {
    override fun invoke() {
        operation.logger?.log("install(${params.data}, ${params.callback})")
        val bundle = operation.withResourceFlags(params.context, params.metadata)
        if (params.data.size > 1) {
            operation.sendAll(params.data, bundle, params, isValid, isMetadataInvalid)
        } else {
            // An empty data list also reaches this branch, and first() then throws
            // NoSuchElementException.
            val appId = params.data.first()
            val application = operation.requestDataHelper.createApplication(appId, bundle, params.context)
            if (operation.validateAndReport(isValid, isMetadataInvalid, application, bundle, appId, params.callback)) {
                // The !! throws if validateAndReport returned true while application is null.
                val requestData = operation.requestDataHelper.toRequestData(application!!)
                val callback = params.callback
                operation.dispatchRequest(
                    requestData,
                    callback,
                    bundle,
                    params.action,
                    InstallRequestHandler.ErrorResponseAdapter(callback, requestData, bundle)
                )
                operation.apiCommandProcessor.start()
            }
        }
    }
}
