/*
 * Base for inventory actions: it passes config and logger to ActionBase and requires an execute
 * taking Params.
 */
package app.inventory

import app.connection.ActionBase
import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.logging.Logger
import ignite.service.impl.ActionConfig

abstract class InventoryRequestBase(
    config: ActionConfig?,
    logger: Logger?
) : ActionBase(config, logger) {

    abstract fun execute(params: Params)

    /**
     * Params bundles the possibly null response callback with metadata and action Bundles.
     */
    data class Params(
        val callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        val metadata: Bundle,
        val action: Bundle
    )
}
