package com.welsavel.ignite.cl.aidl

import android.os.Bundle
import app.connection.service.AppConnection
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.Version
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import org.json.JSONException

/**
 * Interface representing the APIs for interacting with the Ignite platform service
 *
 */
interface IIgniteService : AppConnection {
	/** Connects to the Ignite platform service
	 * Specify a connection callback to get notified of the connection state
	 * Make sure to disconnect when the service is no longer needed
	 *
	 *  @param connectionCallback notified of the connection state
	 */
	override fun connect(connectionCallback: IConnectionCallback)

	/**
	 * Disconnects from the Ignite platform service
	 *
	 * You must disconnect from the service when you no longer need it
	 *
	 */
	override fun disconnect(connectionCallback: IConnectionCallback?)

	/**
	 * IgniteServiceSdk.init builds a new service instance whenever this returns false, even when
	 * invalidate is not set.
	 */
	fun isConnected(): Boolean

	/**
	 *  Returns the version of the Ignite platform service
	 *
	 *  @return Version A version number wrapped in an object
	 */
	@Throws(IgniteServiceSdkException::class, JSONException::class)
	fun version(): Version?

	/**
	 * Fetches the Ignite app inventory
	 *
	 * @param callback Response callback
	 */
	fun getInventory(
		callback: IResponseCallback<AppsPackagesResponse, Error, Progress>? = null,
		metadata: Bundle = Bundle(),
		action: Bundle = Bundle()
	)

	/**
	 * Fetch applications from the Ignite app inventory that match the filters
	 *
	 * @param metadata filter criteria
	 */
	fun getApplications(
		callback: IResponseCallback<AppListResponse, Error, Progress>? = null,
		metadata: Bundle = Bundle()
	)

	/**
	 * This overload sends no filter criteria. Results arrive only through the callback, so passing
	 * null discards them.
	 */
	fun getApplications(
		callback: IResponseCallback<AppListResponse, Error, Progress>? = null
	)

	/**
	 * This form adds an action bundle to the metadata filter. Both are empty by default.
	 */
	fun getApplications(
		callback: IResponseCallback<AppListResponse, Error, Progress>? = null,
		metadata: Bundle = Bundle(),
		action: Bundle = Bundle()
	)

	/**
	 * Fetches details of a specific list of app
	 *
	 * @param data app IDs to fetch details of
	 * @param callback Response callback
	 */
	fun getApplicationDetails(
		data: String,
		callback: IResponseCallback<AppDetailsResponse, Error, Progress>? = null,
		metadata: Bundle = Bundle(),
		action: Bundle = Bundle()
	)

	/**
	 * This is the same details request without an action bundle.
	 */
	fun getApplicationDetails(
		data: String,
		callback: IResponseCallback<AppDetailsResponse, Error, Progress>? = null,
		metadata: Bundle = Bundle()
	)

	/**
	 * This is the same details request with no metadata or action bundle.
	 */
	fun getApplicationDetails(
		data: String,
		callback: IResponseCallback<AppDetailsResponse, Error, Progress>? = null
	)

	/**
	 * Installs app on the device
	 *
	 * @param callback Response callback
	 */
	@Throws(JSONException::class)
	fun install(
		callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
		metadata: Bundle = Bundle(),
		action: Bundle = Bundle(),
		vararg data: String,
		config: RequestConfig = RequestConfig(),
	)

	/**
	 * This overload has no callback, so installation progress and errors are not reported to the
	 * caller through this call.
	 */
	@Throws(JSONException::class)
	fun install(data: String, config: RequestConfig = RequestConfig(), )

	/**
	 * The array form requests several apps at once. Like the single-string overload, it reports
	 * nothing back.
	 */
	@Throws(JSONException::class)
	fun install(data: Array<String>, config: RequestConfig = RequestConfig(), )

	@Throws(JSONException::class)
	fun install(
		data: String,
		callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
		config: RequestConfig = RequestConfig(),
	)

	/**
	 * The callback comes first but data has no default, so data must be named when the callback is
	 * left out.
	 */
	@Throws(JSONException::class)
	fun install(
		callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
		data: Array<String>,
		config: RequestConfig = RequestConfig(),
	)

	/**
	 * A positional call must give callback and metadata before data. Name data to rely on their
	 * defaults.
	 */
	@Throws(JSONException::class)
	fun install(
		callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
		metadata: Bundle = Bundle(),
		data: Array<String>,
		config: RequestConfig = RequestConfig(),
	)

	/**
	 * This is a single-app variant with metadata. It may throw JSONException like every install
	 * form.
	 */
	@Throws(JSONException::class)
	fun install(
		data: String,
		callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
		metadata: Bundle = Bundle(),
		config: RequestConfig = RequestConfig(),
	)

	/**
	 * This is a single-app variant with both metadata and action bundles.
	 */
	@Throws(JSONException::class)
	fun install(
		data: String,
		callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
		metadata: Bundle = Bundle(),
		action: Bundle = Bundle(),
		config: RequestConfig = RequestConfig(),
	)

	/**
	 * The task state arrives only through the callback, so a null callback leaves the result
	 * unobservable.
	 */
	fun getTaskInfo(
		taskId: String,
		callback: IResponseCallback<TaskInfoResponse, Error, Progress>? = null,
		metadata: Bundle = Bundle()
	)

	/**
	 * There is no callback, so the caller gets no confirmation that the task was cancelled.
	 */
	fun cancelTask(
		taskId: String,
		metadata: Bundle = Bundle()
	)

	/**
	 * Unlike the other requests, callback is the last parameter, so a positional call supplies
	 * metadata first.
	 */
	fun performAction(
		packageName: String,
		actionType: String,
		metadata: Bundle = Bundle(),
		callback: IResponseCallback<PerformActionResponse, Error, Progress>? = null
	)
}
