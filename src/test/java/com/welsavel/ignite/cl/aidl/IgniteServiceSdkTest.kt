package com.welsavel.ignite.cl.aidl

import android.app.Application
import android.os.Bundle
import android.os.Looper
import com.welsavel.ignite.cl.IgniteRemoteService
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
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
    private val events = mutableListOf<String>()

    /** Records every event of a request as text. */
    inner class Recorder<R, E : Error, P : Progress>(private val show: (R) -> String) : IResponseCallback<R, E, P> {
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

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun connect(): IIgniteService {
        val service = IgniteServiceSdk.init(app, "secret", null, true)
        service.connect(connection)
        idle()
        return service
    }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        api = IgniteRemoteService.makeBindable(app)
    }

    @Test
    fun connectAuthenticatesAndBroadcastsAnalytics() {
        val service = connect()
        assertEquals(listOf("connected"), events)
        assertTrue(service.isConnected())
        assertEquals(listOf("authorize wordbliss-android"), api.requests)
        val codes = shadowOf(app).broadcastIntents
            .filter { it.action == "com.welsavel.ignite.service.action.CLIENT_DATA" }
            .map { JSONObject(it.getStringExtra("com.dt.ignite.service.extras.ANALYTICS_EVENT")!!).getInt("eventType") }
        assertEquals(listOf(110002, 110003, 110000), codes)
    }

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

    @Test
    fun requestWhileDisconnectedFailsWithCode25() {
        val service = IgniteServiceSdk.init(app, "secret", null, true)
        service.getInventory(Recorder<AppsPackagesResponse, Error, Progress> { "" }, Bundle(), Bundle())
        idle()
        assertEquals(listOf("error 25"), events)
        assertTrue(api.requests.isEmpty())
    }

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
}
