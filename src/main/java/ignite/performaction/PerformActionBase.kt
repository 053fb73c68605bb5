/*
 * Defines the contract for perform-action operations. A subclass implements performAction, which
 * takes a Params naming the target package, the action type, a metadata Bundle and an optional
 * response callback, and it inherits config and logger from ActionBase.
 */
package ignite.performaction

import android.os.Bundle
import ignite.service.impl.ActionConfig
import app.connection.ActionBase
import ignite.logging.Logger
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error

abstract class PerformActionBase(config: ActionConfig?, logger: Logger?) : ActionBase(config, logger) {

    data class Params(
        val packageName: String,
        val actionType: String,
        val metadata: Bundle,
        val callback: IResponseCallback<PerformActionResponse, Error, Progress>?,
    )

    /**
     * The callback in params may be null, so implementations must allow for a request with no one
     * to report to.
     */
    abstract fun performAction(params: Params)
}
