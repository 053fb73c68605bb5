/*
 * Exercises the install service client under Robolectric against IgniteRemoteService, whose Api
 * handle lets each test inspect what was sent (requests, installed, logs) and change how the
 * service behaves (clientIds, features, alive, async, expired sessions). Every connection and
 * request callback appends a short line to events, and idle() drains the main looper so queued
 * replies are delivered before the assertions. Results are compared as ordered lists, so the order
 * in which callbacks arrive is part of each check.
 */
package com.welsavel.ignite.cl.aidl

import android.app.Application
import app.client.result.CallbackFactory
import app.client.result.CommandResult
import app.commands.ApiCommand
import app.connection.ActionBase
import app.connection.RequestDataHelper
import app.install.request.InstallRequestHandler
import app.install.request.InstallRequestHandler2
import android.os.Bundle
import android.os.Looper
import com.welsavel.ignite.cl.IgniteRemoteService
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.Application as App
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.Version
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IgniteServiceSdkTest {
    private lateinit var app: Application
    private lateinit var api: IgniteRemoteService.Api
    /**
     * Shared by every Recorder and the connection callback, so one list shows the order of all
     * callbacks.
     */
    private val events = mutableListOf<String>()

    /** Records every event of a request as text. */
    inner class Recorder<R, E : Error, P : Progress>(private val show: (R) -> String) : IResponseCallback<R, E, P> {
        // show renders successes only; errors log just their code and progress just its value.
        override fun onSuccess(response: R) { events.add("success ${show(response)}") }
        override fun onError(error: E) { events.add("error ${error.code}") }
        override fun onProgress(progress: P) { events.add("progress ${progress.progress}") }
        override fun onStart(taskInfo: TaskInfo) { events.add("start ${taskInfo.taskId}") }
        override fun onScheduled(taskInfo: TaskInfo) { events.add("scheduled ${taskInfo.taskId}") }
    }

    private val connection = object : IConnectionCallback {
        override fun onConnected() { events.add("connected") }
        override fun onDisconnected(message: String?) { events.add("disconnected $message") }
    }

    /**
     * Runs every task already queued on the main looper before the test checks anything.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * idle() lets queued binding and authorization work run before the caller asserts.
     */
    private fun connect(): IIgniteService {
        val service = IgniteServiceSdk.init(app, "secret", null, true)
        service.connect(connection)
        idle()
        return service
    }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // A fresh Api before each test; tests that need the cross-process form replace it.
        api = IgniteRemoteService.makeBindable(app)
    }

    /**
     * A connect must send one authorize request for the client id and broadcast three analytics
     * events whose eventType values arrive in the listed order.
     */
    @Test
    fun connectAuthenticatesAndBroadcastsAnalytics() {
        val service = connect()
        assertEquals(listOf("connected"), events)
        assertTrue(service.isConnected())
        assertEquals(Version("1.0", 1), service.version())
        assertEquals(listOf("authorize wordbliss-android"), api.requests)
        assertTrue(api.logs.contains("0 onServiceConnected()"))
        val codes = shadowOf(app).broadcastIntents
            .filter { it.action == "com.welsavel.ignite.service.action.CLIENT_DATA" }
            .map { JSONObject(it.getStringExtra("com.dt.ignite.service.extras.ANALYTICS_EVENT")!!).getInt("eventType") }
        assertEquals(listOf(110002, 110003, 110000), codes)
    }

    /**
     * Each analytics broadcast must name the service's package explicitly.
     */
    @Test
    fun analyticsEventsAreAddressedToTheInstallServiceApp() {
        connect()
        val targets = shadowOf(app).broadcastIntents
            .filter { it.action == "com.welsavel.ignite.service.action.CLIENT_DATA" }
            .map { it.`package` }
        assertEquals(List(3) { IgniteRemoteService.PACKAGE }, targets)
    }

    /**
     * Here the service is reached across a process boundary; once alive is false a request must
     * fail with code 25, the same code as a request made while disconnected.
     */
    @Test
    fun aServiceInAnotherProcessIsReachedThroughParcels() {
        api = IgniteRemoteService.makeBindable(app, true)
        val service = connect()
        service.getInventory(Recorder<AppsPackagesResponse, Error, Progress> { it.packages.first()!! }, Bundle(), Bundle())
        idle()
        assertEquals(listOf("connected", "success com.example.puzzle"), events)
        assertEquals(Version("1.0", 1), service.version())

        api.alive = false
        service.getInventory(Recorder<AppsPackagesResponse, Error, Progress> { "" }, Bundle(), Bundle())
        idle()
        assertEquals("error 25", events.last())
    }

    /**
     * With no accepted client ids the authorization is refused, so only the disconnect message is
     * logged and no connected event.
     */
    @Test
    fun aRefusedAuthorisationDisconnects() {
        api.clientIds.clear()
        val service = connect()
        assertEquals(listOf("disconnected Unknown client wordbliss-android"), events)
        assertTrue(!service.isConnected())
    }

    /**
     * The same recorder runs twice; after expireSessions the second call must authorize again on
     * its own and still succeed, giving two authorize requests in total.
     */
    @Test
    fun inventoryListsThePackagesAndReAuthenticatesOnAnExpiredSession() {
        val service = connect()
        val inventory = Recorder<AppsPackagesResponse, Error, Progress> { it.packages.joinToString() }
        service.getInventory(inventory, Bundle(), Bundle())
        idle()
        api.expireSessions()
        service.getInventory(inventory, Bundle(), Bundle())
        idle()
        val packages = "success com.example.puzzle, com.example.solitaire, com.example.mahjong"
        assertEquals(listOf("connected", packages, packages), events)
        assertEquals(2, api.requests.count { it.startsWith("authorize") })
    }

    /**
     * When the fresh authorization is also refused, its 401 becomes the request's error, and the
     * inventory request is not retried, so it reaches the service once.
     */
    @Test
    fun aFailedReAuthenticationIsTheRequestsError() {
        val service = connect()
        api.expireSessions()
        api.clientIds.clear()
        service.getInventory(Recorder<AppsPackagesResponse, Error, Progress> { "" }, Bundle(), Bundle())
        idle()
        assertEquals(listOf("connected", "error 401"), events)
        assertEquals(1, api.requests.count { it == "inventory" })
    }

    /**
     * Each of the three failure callbacks gets a body with no error code to read; each must set
     * its command's listener to ERROR and hand the recorder code 14.
     */
    @Test
    fun aReAuthenticationFailureWhoseErrorDoesNotParseStillFailsTheRequestAndEndsItsQueue() {
        val request = RequestDataHelper().toRequestData(App("com.example.puzzle", null, "com.example.puzzle"))
        val install = Recorder<InstallationResponse, InstallationError, InstallationProgress> { "" }
        val statuses = mutableListOf<ApiCommand.Status>()
        listOf(
            ActionBase.CallbackWrapper(Recorder<AppsPackagesResponse, Error, Progress> { "" }),
            InstallRequestHandler.ErrorResponseAdapter(install, request, Bundle()),
            InstallRequestHandler2.InstallErrorCallback(install, "[$request]", Bundle()),
        ).forEach { failed ->
            val listener = object : ApiCommand.CommandListener {
                override fun onStatus(status: ApiCommand.Status) { statuses.add(status) }
            }
            CallbackFactory().create(CommandResult.CommandWithListener(listener, failed), null)
                .onFailure("""{"data":{"reason":"blocked"}}""")
        }
        idle()
        assertEquals(List(3) { ApiCommand.Status.ERROR }, statuses)
        assertEquals(List(3) { "error 14" }, events)
    }

    /**
     * With alive false before connecting, the cross-process service cannot be set up, which must
     * end in a disconnect with the stated message.
     */
    @Test
    fun aServiceThatCannotBeSetUpFailsTheConnect() {
        api = IgniteRemoteService.makeBindable(app, true)
        api.alive = false
        connect()
        assertEquals(listOf("disconnected Connection failed to unknown reason."), events)
    }

    /**
     * No connect is made, so the request fails locally with 25 and nothing reaches the service.
     */
    @Test
    fun requestWhileDisconnectedFailsWithCode25() {
        val service = IgniteServiceSdk.init(app, "secret", null, true)
        service.getInventory(Recorder<AppsPackagesResponse, Error, Progress> { "" }, Bundle(), Bundle())
        idle()
        assertEquals(listOf("error 25"), events)
        assertTrue(api.requests.isEmpty())
    }

    /**
     * Events are cleared so only the install's own sequence is compared: start, progress 50 and
     * 100, success with task id task-2, and the package recorded as installed.
     */
    @Test
    fun installReportsStartProgressAndSuccess() {
        val service = connect()
        events.clear()
        val metadata = Bundle().apply { putString("application_to_install_package_name", "com.example.puzzle") }
        service.install("com.example.puzzle", Recorder<InstallationResponse, InstallationError, InstallationProgress> { it.taskId }, metadata, RequestConfig())
        idle()
        assertEquals(listOf("start task-2", "progress 50", "progress 100", "success task-2"), events)
        assertEquals(listOf("com.example.puzzle"), api.installed)
    }

    /**
     * Feature INSTALL at 2 sends both packages in one install request marked with
     * sdkFeatureVersionCode 2; the known app succeeds by its applicationId and the unknown one
     * then fails with 30.
     */
    @Test
    fun installOfSeveralAppsUsesTheV2FlowWhenTheServiceHasIt() {
        api.features["INSTALL"] = 2
        val service = connect()
        events.clear()
        service.install(
            Recorder<InstallationResponse, InstallationError, InstallationProgress> { it.result.applicationId!! },
            Bundle(), arrayOf("com.example.puzzle", "com.example.unknown"), RequestConfig(),
        )
        idle()
        assertEquals(listOf("start task-2", "progress 50", "progress 100", "success com.example.puzzle", "error 30"), events)
        assertEquals(2, api.lastInstallMetadata!!.getInt("sdkFeatureVersionCode"))
        assertEquals(1, api.requests.count { it == "install" })
    }

    /**
     * An unknown package fails with 30 first, and the next install still runs in full with its own
     * task id.
     */
    @Test
    fun aFailedInstallDoesNotHoldUpTheNextOne() {
        val service = connect()
        events.clear()
        val recorder = Recorder<InstallationResponse, InstallationError, InstallationProgress> { it.taskId }
        service.install("com.example.unknown", recorder, Bundle(), RequestConfig())
        service.install("com.example.mahjong", recorder, Bundle(), RequestConfig())
        idle()
        assertEquals(listOf("error 30", "start task-3", "progress 50", "progress 100", "success task-3"), events)
    }

    /**
     * async is set so the second install is asked for while the first is still running; each must
     * be sent once and installed in call order.
     */
    @Test
    fun installsRequestedWhileOneIsRunningAreSentOnceEach() {
        val service = connect()
        api.async = true
        val recorder = Recorder<InstallationResponse, InstallationError, InstallationProgress> { it.taskId }
        service.install("com.example.puzzle", recorder, Bundle(), RequestConfig())
        service.install("com.example.mahjong", recorder, Bundle(), RequestConfig())
        idle()
        assertEquals(2, api.requests.count { it == "install" })
        assertEquals(listOf("com.example.puzzle", "com.example.mahjong"), api.installed)
    }

    /**
     * Six metadata entries are over the limit and give 23, and an empty package id gives 24; both
     * are refused before any install reaches the service.
     */
    @Test
    fun installRejectsTooMuchMetadataAndAnEmptyId() {
        val service = connect()
        events.clear()
        val metadata = Bundle().apply { (1..6).forEach { putString("k$it", "v") } }
        val recorder = Recorder<InstallationResponse, InstallationError, InstallationProgress> { it.taskId }
        service.install("com.example.puzzle", recorder, metadata, RequestConfig())
        service.install("", recorder, Bundle(), RequestConfig())
        idle()
        assertEquals(listOf("error 23", "error 24"), events)
        assertTrue(api.requests.none { it == "install" })
    }

    /**
     * Lists every application in inventory order, then the details of one package.
     */
    @Test
    fun applicationListAndDetails() {
        val service = connect()
        events.clear()
        service.getApplications(Recorder<AppListResponse, Error, Progress> { r -> r.applications.joinToString { it.packageName!! } })
        service.getApplicationDetails("com.example.mahjong", Recorder<AppDetailsResponse, Error, Progress> { r -> r.applications.joinToString { it.packageName!! } })
        idle()
        assertEquals(listOf("success com.example.puzzle, com.example.solitaire, com.example.mahjong", "success com.example.mahjong"), events)
    }

    /**
     * After puzzle is installed, task-2 reads INSTALLED, then CANCELLED after cancelTask; an
     * unknown task id and an action on a package never installed both give 24.
     */
    @Test
    fun cancelTaskInfoAndPerformAction() {
        val service = connect()
        val install = Recorder<InstallationResponse, InstallationError, InstallationProgress> { it.taskId }
        service.install("com.example.puzzle", install, Bundle().apply { putString("application_to_install_package_name", "com.example.puzzle") }, RequestConfig())
        idle()
        events.clear()
        val info = Recorder<TaskInfoResponse, Error, Progress> { "${it.taskId} ${it.status}" }
        service.getTaskInfo("task-2", info, Bundle())
        service.cancelTask("task-2", Bundle())
        service.getTaskInfo("task-2", info, Bundle())
        service.getTaskInfo("task-9", info, Bundle())
        val action = Recorder<PerformActionResponse, Error, Progress> { "${it.packageName} ${it.actionType}" }
        service.performAction("com.example.puzzle", "OPEN", Bundle(), action)
        service.performAction("com.example.solitaire", "OPEN", Bundle(), action)
        idle()
        assertEquals(
            listOf("success task-2 INSTALLED", "success task-2 CANCELLED", "error 24", "success com.example.puzzle OPEN", "error 24"),
            events,
        )
    }
}
