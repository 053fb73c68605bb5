/*
 * Declares the abstract get-applications action on top of ActionBase. Its execute receives a
 * Params value holding a nullable app-list callback plus the metadata and action bundles.
 */
package ignite.applications

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import app.connection.ActionBase
import ignite.logging.Logger
import ignite.service.impl.ActionConfig

abstract class GetApplicationsOperation(config: ActionConfig?, logger: Logger?) :
    ActionBase(config, logger) {
    data class Params(
        val callback: IResponseCallback<AppListResponse, Error, Progress>?,
        val metadata: Bundle,
        val action: Bundle,
    )

    abstract fun execute(params: Params)
}
