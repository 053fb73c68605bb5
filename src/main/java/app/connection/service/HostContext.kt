/*
 * Connects the app to a remote service found by an intent action and routes client requests to it.
 * connect registers an IConnectionCallback and asks to bind. onServiceConnected builds the API
 * proxy, swaps in the request handlers from the connection setup and starts authentication.
 * disconnect unbinds only once the last callback has been removed. The callbacks list is shared
 * with the broadcaster classes, which read it when CommandDispatcher runs them, while the request
 * methods just pack their arguments into Params for whichever handler is current.
 */
package app.connection.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import client.sdk.internal.common.errors.ClientConfigException
import ignite.service.impl.ActionConfig
import app.analytics.broadcast.AnalyticsBroadcaster
import app.sdk.client.service.remote.connection.ServiceApiWrapper
import client.sdk.internal.remote.api.service.impl.ApiListener
import ignite.applications.GetApplicationsOperation
import ignite.applications.GetApplicationsTask as GetApplicationsOperationImpl
import ignite.cancel.CancelOperation
import ignite.cancel.CancelTask as CancelOperationImpl
import app.connection.details.AppDetailsRequest
import app.connection.details.DetailsRequestImpl
import app.install.request.InstallOperation
import app.install.request.InstallRequestHandler
import app.inventory.InventoryRequestBase
import app.inventory.GetInventoryRequest as InventoryRequestImpl
import ignite.logging.Logger
import ignite.performaction.PerformActionBase
import ignite.performaction.PerformActionOperation as PerformActionImpl
import app.connection.session.AuthenticationRequest
import ignite.taskinfo.TaskInfoBase
import ignite.taskinfo.GetTaskInfoOperation as TaskInfoImpl
import com.welsavel.ignite.aidl.sdk.R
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
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Construction requires a CLIENT_ID meta-data entry in the app manifest; clientSecret is only
 * passed on once the service connects.
 */
internal class HostContext(
    private val context: Context,
    private val clientSecret: String,
) : IgniteConnection, AuthenticationRequest.ConnectionCallback, ApiListener {

    /**
     * Set in onServiceConnected and cleared when setup fails or the service disconnects, so
     * version() gets null from its block while no service is attached.
     */
    private var serviceProxy: ActionConfig? = null
    /**
     * Comes from the connection setup, so every null-safe log call before the first successful
     * onServiceConnected is skipped.
     */
    private var logger: Logger? = null
    private var authRequest: AuthenticationRequest? = null
    /**
     * True from an accepted bindService call until unbindService, so disconnect only unbinds when
     * a binding was recorded.
     */
    private var isBound = false

    /**
     * Iterators of CopyOnWriteArrayList read a snapshot, so the dispatched loops over this list
     * are not disturbed when connect or disconnect change it meanwhile.
     */
    internal val callbacks = CopyOnWriteArrayList<IConnectionCallback>()

    private val actionHost = ActionHost()

    /**
     * These default handlers serve requests until onServiceConnected replaces them with the ones
     * from the connection setup; they are not reset when the service disconnects.
     */
    private var appRequests: CancelOperation = CancelOperationImpl()
    private var installRequests: InstallOperation = InstallRequestHandler()
    private var actionRequests: PerformActionBase = PerformActionImpl()
    private var taskRequests: TaskInfoBase = TaskInfoImpl()
    private var inventoryRequests: InventoryRequestBase = InventoryRequestImpl()
    private var appDetailsRequests: AppDetailsRequest = DetailsRequestImpl()
    private var appListRequests: GetApplicationsOperation = GetApplicationsOperationImpl()

    private var clientId: String? = null

    /**
     * Throws ClientConfigException when the manifest lacks CLIENT_ID: a null metaData bundle and a
     * missing key both end up as an empty string through orEmpty.
     */
    init {
        val packageName = context.packageName
        val metaData =
            context
                .packageManager
                .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData

        // Stored in the companion object, so the last instance constructed decides the value.
        HostContext.packageName = packageName

        clientId = metaData?.getString("com.welsavel.ignite.aidl.CLIENT_ID").orEmpty()

        if (clientId.isNullOrEmpty()) {
            throw ClientConfigException(context.getString(R.string.no_client_id_in_manifest))
        }
    }

    /**
     * Depends only on authentication state, not on isBound, so a bound service that is not yet
     * authenticated still counts as not connected.
     */
    override fun isConnected(): Boolean {
        return authRequest?.isAuthenticated() ?: false
    }

    /**
     * Registering the same callback twice keeps a single entry. When already connected, only this
     * callback is told; after an accepted bind, notice for all callbacks is left to onConnected.
     */
    override fun connect(callback: IConnectionCallback) {
        logger?.log("[Ignite Svc Cxn API] connect($callback)")

        if (callback !in callbacks) {
            logger?.log("[Ignite Svc Cxn API] $callback is a new one. Adding to the list of callbacks.")
            callbacks.add(callback)
        }

        if (!isConnected()) {
            // The action resolves to the first package that offers a matching service, and the
            // bind then uses an explicit component in that package.
            val intent = Intent("com.welsavel.ignite.cl.IgniteRemoteService")
            val packageName =
                context
                    .packageManager
                    .queryIntentServices(intent, 0)
                    .firstOrNull()
                    ?.serviceInfo
                    ?.packageName

            // With no matching service installed, every registered callback gets a failure notice,
            // not just the new one, and all of them stay registered.
            if (packageName.isNullOrEmpty()) {
                for (it in callbacks) {
                    CommandDispatcher.dispatch(FailedConnectNotifier(it))
                }
                AnalyticsBroadcaster.sendAnalyticsEvent(
                    context,
                    110001,
                    "Connection failed to unknown reason.",
                )

                return
            }

            val bindIntent =
                Intent().apply {
                    setClassName(packageName, "com.welsavel.ignite.cl.IgniteRemoteService")
                }

            // BIND_AUTO_CREATE starts the service if it is not running; acceptance only means the
            // system is bringing the service up, and the outcome arrives in onServiceConnected.
            val bindingRequestAccepted = context.bindService(bindIntent, this, Context.BIND_AUTO_CREATE)

            if (bindingRequestAccepted) {
                isBound = true
                return
            } else {
                // A refused bind notifies every callback through ConnectFailureBroadcaster, then
                // falls through to the analytics event below.
                CommandDispatcher.dispatch(ConnectFailureBroadcaster(this))
            }

            AnalyticsBroadcaster.sendAnalyticsEvent(
                context,
                110001,
                "Connection failed to unknown reason.",
            )
        } else {
            CommandDispatcher.dispatch(ConnectedNotifier(callback))
        }
    }

    /**
     * A null callback removes nothing, and its DisconnectedNotifier then does nothing. For
     * example, with two clients connected and one disconnecting, one callback remains, so the
     * binding is kept.
     */
    override fun disconnect(callback: IConnectionCallback?) {
        logger?.log("[Ignite Svc Cxn API] disconnect($callback)")

        if (callback != null) {
            logger?.log("[Ignite Svc Cxn API] removing callback $callback")
            callbacks.remove(callback)
        }

        // Do not disconnect if there are other connected clients.
        if (callbacks.isEmpty() && isBound) {
            AnalyticsBroadcaster.sendAnalyticsEvent(
                context,
                110005,
                null,
            )

            authRequest?.clearSession()
            context.unbindService(this)
            isBound = false

            logger?.log("[Ignite Svc Cxn API] is disconnected")
        }

        // Runs whether or not the binding was dropped, so a non-null caller is told even when
        // other clients keep the service bound.
        CommandDispatcher.dispatch(DisconnectedNotifier(callback))
    }

    /**
     * Notifies every registered callback in a single dispatched block, then records the analytics
     * event.
     */
    override fun onConnected() {
        CommandDispatcher.dispatch {
            for (it in callbacks) {
                it.onConnected()
            }
        }

        AnalyticsBroadcaster.sendAnalyticsEvent(
            context,
            110000,
            null,
        )
    }

    /**
     * The error message, possibly null, reaches every callback as the disconnect reason, and the
     * callbacks stay registered.
     */
    override fun onError(error: Error) {
        CommandDispatcher.dispatch {
            val errorMessage = error.message
            CommandDispatcher.dispatch(ConnectionLostBroadcaster(this, errorMessage))
        }
    }

    /**
     * Uses the binder's local interface when the service lives in this process and otherwise wraps
     * the binder in a remote proxy; either result is then wrapped in ServiceApiWrapper.
     */
    override fun onServiceConnected(
        className: ComponentName,
        service: IBinder,
    ) {
        val localService =
            service.queryLocalInterface(
                "com.welsavel.ignite.cl.aidl.IIgniteServiceAPI",
            ) as? ActionConfig

        val serviceApi =
            localService ?: ActionConfig.BaseServiceProxy.RemoteApiProxy(service)

        val serviceApiImpl = ServiceApiWrapper(serviceApi)

        serviceProxy = serviceApiImpl

        // Any exception while building the setup or starting authentication undoes the binding,
        // fails every callback and empties the list, so a later connect starts from scratch.
        try {
            val connectionSetup =
                actionHost.createConnectionSetup(
                    serviceApiImpl,
                    serviceApiImpl.version(),
                    context,
                    this,
                    clientId,
                    clientSecret,
                )
            AnalyticsBroadcaster.sendAnalyticsEvent(
                context,
                110002,
                null,
            )

            // Fields are assigned only after createConnectionSetup returns, so a throw there
            // leaves the previous handlers in place.
            logger = connectionSetup.logger

            authRequest = connectionSetup.authRequest

            taskRequests = connectionSetup.taskRequests
            inventoryRequests = connectionSetup.inventoryRequests
            appRequests = connectionSetup.appRequests
            appListRequests = connectionSetup.appListRequests
            appDetailsRequests = connectionSetup.appDetailsRequests
            installRequests = connectionSetup.installRequests
            actionRequests = connectionSetup.actionRequests

            logger?.log("onServiceConnected()")
            // Authentication starts last, once every handler has been replaced.
            authRequest?.authenticate(AuthenticationRequest.EmptyParams.empty)
        } catch (e: Exception) {
            // Falls back to Android Log when the failure came before the setup's logger was
            // assigned.
            if (logger == null) {
                Log.e("[Ignite Svc Cxn API]", "failed to connect service", e)
            } else {
                logger?.logError(e)
            }

            serviceProxy = null
            context.unbindService(this)
            isBound = false
            for (it in callbacks) {
                CommandDispatcher.dispatch(FailedConnectNotifier(it))
            }
            callbacks.clear()
        }
    }

    /**
     * Called when the bound service stops unexpectedly. isBound stays true, so a later disconnect
     * of the last callback still unbinds, and each callback stays registered and gets a disconnect
     * with a null message.
     */
    override fun onServiceDisconnected(className: ComponentName) {
        logger?.log("onServiceDisconnected()")

        authRequest?.clearSession()

        logger = null
        serviceProxy = null

        CommandDispatcher.dispatch(
            ConnectionLostBroadcaster(this, null),
        )
    }

    override fun version(): String? {
        // While serviceProxy is null, the block yields null instead of calling the service.
        return CommandDispatcher.callService(this, null, null) {
            logger?.log("[Ignite Svc Cxn API] version()")
            serviceProxy?.version()
        }
    }

    override fun cancelTask(
        taskId: String?,
        metadata: Bundle,
    ) {
        // Like the other request methods, this only packs its arguments into Params for the
        // current handler, which is the default handler until the service connects.
        appRequests.execute(
            CancelOperation.Params(
                taskId,
                metadata,
            ),
        )
    }

    override fun getTaskInfo(
        taskId: String?,
        metadata: Bundle,
        callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
    ) {
        val params =
            TaskInfoBase.Params(taskId, callback, metadata)
        taskRequests.getTaskInfo(params)
    }

    override fun install(
        data: List<String>,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        action: Bundle,
    ) {
        val params =
            InstallOperation.Params(callback, metadata, action, context, data)

        // The install handler also receives the Context, as does the app details request below;
        // the other handlers do not.
        installRequests.execute(params)
    }

    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle,
    ) {
        appDetailsRequests.performRequest(
            AppDetailsRequest.Params(
                data,
                callback,
                metadata,
                action,
                context,
            ),
        )
    }

    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle,
    ) {
        val params =
            GetApplicationsOperation.Params(callback, metadata, action)

        appListRequests.execute(params)
    }

    override fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle,
    ) {
        val params = InventoryRequestBase.Params(callback, metadata, action)
        inventoryRequests.execute(params)
    }

    override fun performAction(
        packageName: String,
        actionType: String,
        metadata: Bundle,
        callback: IResponseCallback<PerformActionResponse, Error, Progress>?,
    ) {
        val params =
            PerformActionBase.Params(packageName, actionType, metadata, callback)
        actionRequests.performAction(params)
    }

    companion object {
        /**
         * Stays empty until the first HostContext is constructed.
         */
        var packageName: String = ""
    }
}
