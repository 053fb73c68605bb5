/*
 * Runs the app update as a background job. onStartJob returns at once; meanwhile a WebView may
 * load the saved URL, and the SDK connects and then installs this app's own package. Either
 * install outcome goes through finish, which broadcasts the matching action, disconnects and ends
 * the job without a retry.
 */
package app.update.job

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import app.update.webview.AppUpdaterWebViewClient
import app.update.zip.UpdatePreferences
import com.welsavel.ignite.cl.aidl.AppUpdaterJobUtils
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

/**
 * The app-update job: opens the saved MMP URL, then asks the Ignite service to install this app's
 * latest version, and broadcasts ACTION_APP_UPDATE_SUCCESS or ACTION_APP_UPDATE_FAILED.
 */
class AppUpdaterJobService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        val mmpUrl = UpdatePreferences(this).prefs.getString("KEY_MMP_URL", null)
        if (!mmpUrl.isNullOrEmpty()) {
            // The WebView is built and loaded in a block posted to the main looper, so it runs
            // after onStartJob returns.
            Handler(Looper.getMainLooper()).post {
                WebView(this).apply { webViewClient = AppUpdaterWebViewClient() }.loadUrl(mmpUrl)
            }
        }
        // A missing extra gives an empty secret rather than null.
        val secret = params.extras.getString("clientSecret").orEmpty()
        val service = IgniteServiceSdk.init(this, secret, mmpUrl)
        val connection = object : IConnectionCallback {
            override fun onConnected() {
                // Keeps this connection callback so that finish disconnects the same one.
                val connection = this
                service.install(packageName, object : IResponseCallback<InstallationResponse, InstallationError, InstallationProgress> {
                    override fun onSuccess(response: InstallationResponse) = finish(params, connection, IgniteServiceSdk.ACTION_APP_UPDATE_SUCCESS)
                    override fun onError(error: InstallationError) = finish(params, connection, IgniteServiceSdk.ACTION_APP_UPDATE_FAILED)
                    override fun onProgress(progress: InstallationProgress) = Unit
                    override fun onStart(taskInfo: TaskInfo) = Unit
                    override fun onScheduled(taskInfo: TaskInfo) = Unit
                })
            }

            // A disconnect is only logged.
            override fun onDisconnected(message: String?) {
                Log.d("[AppUpdaterJobUtils]", "App update: service disconnected $message")
            }
        }
        service.connect(connection)
        // true keeps the job running after return, until jobFinished is called.
        return true
    }

    private fun finish(params: JobParameters, callback: IConnectionCallback, action: String) {
        AppUpdaterJobUtils.notify(this, action)
        IgniteServiceSdk.instance().disconnect(callback)
        // false: the job is not rescheduled, even after a failed install.
        jobFinished(params, false)
    }

    /**
     * true asks the system to reschedule the job if it is stopped before finish runs.
     */
    override fun onStopJob(params: JobParameters) = true
}
