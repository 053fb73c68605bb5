package com.welsavel.ignite.cl.aidl.client.callbacks

import com.welsavel.ignite.cl.aidl.client.models.TaskInfo

/** Result of one request to the Ignite platform service: R on success, E on error, P as progress. */
interface IResponseCallback<R, E, P> {
    fun onSuccess(response: R)

    fun onError(error: E)

    fun onProgress(progress: P)

    fun onStart(taskInfo: TaskInfo)

    fun onScheduled(taskInfo: TaskInfo)
}
