/*
 * Declares, without behaviour, the calls a live service connection offers. AppConnection opens and
 * closes it through an IConnectionCallback, and IgniteConnection adds a status check, the service
 * version and one method per request kind. Each request answers through an IResponseCallback typed
 * by its success, error and progress models, and installation has its own error and progress
 * types. Where defaults are given, metadata and action are new empty Bundles, and callbacks may be
 * null.
 */
package app.connection.service

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

/** Connects and disconnects the Ignite service. */
interface AppConnection {
    fun connect(connectionCallback: IConnectionCallback)

    /**
     * Here the callback may be null, unlike in connect.
     */
    fun disconnect(connectionCallback: IConnectionCallback?)
}

/** The connection to the Ignite service that IgniteServiceImpl forwards to (HostContext). */
internal interface IgniteConnection : AppConnection {
    fun isConnected(): Boolean

    fun version(): String?

    fun cancelTask(taskId: String?, metadata: Bundle)

    fun getTaskInfo(taskId: String?, metadata: Bundle, callback: IResponseCallback<TaskInfoResponse, Error, Progress>?)

    /**
     * Several data strings go in one call, unlike the single string of getApplicationDetails.
     */
    fun install(
        data: List<String>,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle(),
    )

    fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle(),
    )

    fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle(),
    )

    /**
     * Unlike the other list calls, metadata and action have no defaults here.
     */
    fun getInventory(callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?, metadata: Bundle, action: Bundle)

    fun performAction(
        packageName: String,
        actionType: String,
        metadata: Bundle,
        callback: IResponseCallback<PerformActionResponse, Error, Progress>?,
    )
}
