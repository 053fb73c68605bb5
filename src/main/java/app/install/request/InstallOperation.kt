/*
 * Declares the abstract install action on top of ActionBase. A subclass receives a Params value
 * holding a nullable response callback, the metadata and action bundles, an optional context and
 * the list of app ids, and carries out the request in execute.
 */
package app.install.request

import android.content.Context
import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import app.connection.ActionBase
import ignite.logging.Logger
import ignite.service.impl.ActionConfig

abstract class InstallOperation(config: ActionConfig?, logger: Logger?) : ActionBase(
    config, logger
) {
    data class Params(
        val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val metadata: Bundle,
        val action: Bundle,
        val context: Context?,
        val data: List<String>
    )

    abstract fun execute(params: Params)
}
