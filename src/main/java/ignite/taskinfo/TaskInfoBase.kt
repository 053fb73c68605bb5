/*
 * Defines the contract for task-info operations. Subclasses implement getTaskInfo on top of
 * ActionBase's config and logger.
 */
package ignite.taskinfo

import android.os.Bundle
import ignite.service.impl.ActionConfig
import app.connection.ActionBase
import ignite.logging.Logger
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error

abstract class TaskInfoBase(config: ActionConfig?, logger: Logger?) : ActionBase(config, logger) {
    /**
     * taskId and callback are nullable while metadata is required, and GetTaskInfoOperation queues
     * nothing when taskId is null.
     */
    data class Params(
        val taskId: String?,
        val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        val metadata: Bundle
    )

    abstract fun getTaskInfo(params: Params)
}
