package com.welsavel.ignite.cl

// Stand-in for the remote Ignite install service, which on a device lives in another app and is bound
// under the action com.welsavel.ignite.cl.IgniteRemoteService. It answers the client's transactions
// from what it receives: sessions, an app inventory, installs with progress, tasks, actions, logs.
// makeBindable() registers it with Robolectric's package manager and binder shadows (launcher, tests).

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.IBinder
import ignite.service.impl.ActionConfig
import ignite.service.impl.ResultCallback
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

class IgniteRemoteService : Service() {
    override fun onBind(intent: Intent?): IBinder = api

    /** The service's binder: one instance, so a test can inspect and steer it. */
    class Api : ActionConfig.BaseServiceProxy() {
        /** Feature type to version, as version() reports them (INSTALL 2 gives the v2 install flow). */
        val features = linkedMapOf(
            "APP_DETAILS" to 1, "CANCEL_TASK" to 1, "TASK_INFO" to 1, "INSTALL" to 1, "INVENTORY" to 1,
            "APP_LIST" to 1, "PERFORM_ACTION" to 1, "AUTHENTICATION" to 1, "LOGGING" to 1,
        )
        val inventory = mutableListOf("com.example.puzzle", "com.example.solitaire", "com.example.mahjong")
        val clientIds = mutableSetOf("wordbliss-android")
        private val tokens = mutableSetOf<String>()
        private val tasks = linkedMapOf<String, String>()
        val installed = mutableListOf<String>()
        val logs = mutableListOf<String>()
        val requests = mutableListOf<String>()
        var lastInstallMetadata: Bundle? = null

        /** Answer installs later (on the main looper), as a service in another process does. */
        var async = false
        private var counter = 0

        /** False once the service's process has died (a remote binder's ping then fails). */
        var alive = true

        /** Ends every session: the next request with an old token gets error 14. */
        fun expireSessions() = tokens.clear()

        private fun envelope(data: Any, taskId: String? = null, meta: Bundle? = null) = JSONObject()
            .put("data", data).put("taskId", taskId).put("partnerMetadata", meta?.getString("partnerMetadata")).toString()

        private fun error(code: Int, message: String, meta: Bundle?, taskId: String? = null) =
            envelope(JSONObject().put("code", code).put("message", message), taskId, meta)

        /** False (and error 14 or 25 answered) when the request carries no live session. */
        private fun session(meta: Bundle?, cb: ResultCallback?): Boolean {
            val token = meta?.getString("clientToken")
            if (token != null && token in tokens) return true
            cb?.onFailure(if (token == null) error(25, "Not authorised", meta) else error(14, "Session expired", meta))
            return false
        }

        private fun app(pkg: String) = JSONObject().put("applicationId", pkg).put("packageName", pkg)

        override fun version(): String = envelope(
            JSONObject().put("versionName", "1.0").put("versionCode", 1).put(
                "features",
                JSONArray(features.map { (type, code) -> JSONObject().put("type", type).put("versionCode", code).put("description", type) }),
            ),
        )

        override fun dispatchIntString(code: Int, message: String?) {
            logs.add("$code $message")
        }

        // authorize(clientId, clientSecret, metadata)
        override fun sendStringPairBundle(action: String?, value: String?, bundle: Bundle?, callback: ResultCallback?) {
            requests.add("authorize $action")
            if (action in clientIds && !value.isNullOrEmpty()) {
                val token = "token-${++counter}"
                tokens.add(token)
                callback?.onSuccess(envelope(JSONObject().put("token", token)))
            } else callback?.onFailure(error(401, "Unknown client $action", bundle))
        }

        // requestAppsPackages(metadata, action)
        override fun sendBundlePair(bundle: Bundle?, extras: Bundle?, callback: ResultCallback?) {
            requests.add("inventory")
            if (!session(bundle, callback)) return
            val packages = JSONArray(inventory.filter { it !in installed }.map { JSONObject().put("packageName", it) })
            callback?.onSuccess(envelope(JSONObject().put("packages", packages), "inventory-${++counter}", bundle))
        }

        // requestAppList(metadata, action)
        override fun requestBundlePair(bundle: Bundle?, extras: Bundle?, callback: ResultCallback?) {
            requests.add("appList")
            if (!session(bundle, callback)) return
            callback?.onSuccess(envelope(JSONObject().put("applications", JSONArray(inventory.map { app(it) })), null, bundle))
        }

        // startTask(taskId, metadata): cancels the task
        override fun sendStringBundle(action: String?, bundle: Bundle?, callback: ResultCallback?) {
            requests.add("cancel $action")
            if (!session(bundle, callback)) return
            if (tasks.containsKey(action)) {
                tasks[action!!] = "CANCELLED"
                callback?.onSuccess(envelope(JSONObject().put("taskId", action), action, bundle))
            } else callback?.onFailure(error(24, "Unknown task $action", bundle, action))
        }

        // requestTaskInfo(taskId, metadata)
        override fun requestStringBundle(action: String?, bundle: Bundle?, callback: ResultCallback?) {
            requests.add("taskInfo $action")
            if (!session(bundle, callback)) return
            val status = tasks[action]
            if (status == null) callback?.onFailure(error(24, "Unknown task $action", bundle, action))
            else callback?.onSuccess(
                envelope(JSONObject().put("taskId", action).put("status", status).put("progress", if (status == "INSTALLED") 100 else 0), action, bundle),
            )
        }

        // sendData(data, metadata, action): application details
        override fun sendStringTwoBundles(action: String?, bundle: Bundle?, extras: Bundle?, callback: ResultCallback?) {
            requests.add("details")
            if (!session(bundle, callback)) return
            val id = JSONObject(action ?: "{}").optJSONObject("data")?.optString("applicationId")
            val known = inventory.filter { it == id }.map { app(it) }
            callback?.onSuccess(envelope(JSONObject().put("applications", JSONArray(known)), null, bundle))
        }

        // install(data, metadata, action): one {"data": app} (v1) or an array of them (v2)
        override fun requestStringTwoBundles(action: String?, bundle: Bundle?, extras: Bundle?, callback: ResultCallback?) {
            if (async) {
                async = false
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    requestStringTwoBundles(action, bundle, extras, callback)
                    async = true
                }
                return
            }
            requests.add("install")
            lastInstallMetadata = bundle
            if (!session(bundle, callback)) return
            val text = action ?: "{}"
            val apps = if (text.trimStart().startsWith("[")) JSONArray(text).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            else listOf(JSONObject(text))
            for (request in apps) {
                val application = request.getJSONObject("data")
                val pkg = application.optString("packageName").takeUnless { application.isNull("packageName") }
                    ?: application.optString("applicationId")
                val taskId = "task-${++counter}"
                if (pkg !in inventory) {
                    callback?.onFailure(error(30, "Not in inventory: $pkg", bundle, taskId))
                    continue
                }
                tasks[taskId] = "DOWNLOADING"
                callback?.onStart(JSONObject().put("taskId", taskId).put("packageName", pkg).toString())
                for ((value, step) in listOf(50 to "DOWNLOADING", 100 to "INSTALLING")) {
                    callback?.onProgress(
                        envelope(JSONObject().put("progress", JSONObject().put("value", value).put("action", step)).put("application", application), taskId, bundle),
                    )
                }
                tasks[taskId] = "INSTALLED"
                installed.add(pkg)
                callback?.onSuccess(envelope(application, taskId, bundle))
            }
        }

        // performAction(packageName, actionType, options)
        override fun requestActionWithData(action: String?, actionType: String, options: Bundle?, callback: ResultCallback?) {
            requests.add("action $action $actionType")
            if (!session(options, callback)) return
            if (action in installed) callback?.onSuccess(envelope(JSONObject().put("packageName", action).put("actionType", actionType), null, options))
            else callback?.onFailure(error(24, "Not installed: $action", options))
        }
    }

    companion object {
        const val ACTION = "com.welsavel.ignite.cl.IgniteRemoteService"
        const val PACKAGE = "com.welsavel.ignite"

        @JvmStatic
        var api = Api()

        /**
         * Makes the service findable and bindable under its action, as the installed service app would
         * be. With remote, the client gets a binder without the local interface, so every call goes
         * through parcels as it would to another process.
         */
        @JvmStatic
        @JvmOverloads
        fun makeBindable(app: Application, remote: Boolean = false): Api {
            api = Api()
            val binder: IBinder = if (!remote) api else object : android.os.Binder() {
                override fun onTransact(code: Int, data: android.os.Parcel, reply: android.os.Parcel?, flags: Int) =
                    api.transact(code, data, reply, flags)

                override fun pingBinder() = api.alive
            }
            val info = ResolveInfo().apply {
                serviceInfo = ServiceInfo().apply { packageName = PACKAGE; name = ACTION }
            }
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(ACTION), info)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent().setClassName(PACKAGE, ACTION), ComponentName(PACKAGE, ACTION), binder,
            )
            return api
        }
    }
}
