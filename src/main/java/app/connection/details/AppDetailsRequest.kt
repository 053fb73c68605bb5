/*
 * Declares the contract for application-details requests: an ActionBase subclass takes one Params
 * value in performRequest and reports through the response callback that Params carries.
 */
package app.connection.details

import android.content.Context
import android.os.Bundle
import app.connection.ActionBase
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.logging.Logger
import ignite.service.impl.ActionConfig

abstract class AppDetailsRequest(config: ActionConfig?,
                                 logger: Logger?) :
    ActionBase(config, logger) {

    abstract fun performRequest(params: Params)

    /**
     * Inputs for one request; callback and context may be null, while both bundles are required.
     */
    data class Params(val data: String,
                      val callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
                      val metadata: Bundle,
                      val action: Bundle,
                      val context: Context?)
}
