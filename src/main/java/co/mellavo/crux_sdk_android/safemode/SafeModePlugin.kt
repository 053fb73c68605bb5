/*
 * Asks Google Play whether an app update exists and can relaunch the app, reporting outcomes
 * through a SafeModeCallback. Call initialiseCallbacks first; while callbacks is null every report
 * is skipped. Exceptions in both flows are caught and logged.
 */
package co.mellavo.crux_sdk_android.safemode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import co.mellavo.crux_sdk_android.utils.UtilLogger

import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability

class SafeModePlugin {
    private var callbacks: SafeModeCallback? = null

    companion object{
        private var Log = UtilLogger()
    }
    fun checkForUpdates(context: Context) {
        try {
            val appUpdateManager = AppUpdateManagerFactory.create(context)
            val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo
            // Runs asynchronously; only UPDATE_AVAILABLE reports an update, and every other
            // availability state reports none.
            appUpdateInfoTask.addOnSuccessListener {
                if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    callbacks?.onUpdateAvailable()
                } else {
                    callbacks?.onNoUpdateAvailable()
                }
            }
            // A failed lookup is reported as no update.
            appUpdateInfoTask.addOnFailureListener {
                callbacks?.onNoUpdateAvailable()
            }
        } catch (e: Exception) {
            // Creating the manager or task threw, so no update is reported.
            callbacks?.onNoUpdateAvailable()
            Log.debug("crux", "Crux Update check flow in catch: $e")
        }
    }

    fun initialiseCallbacks(cbs: SafeModeCallback) {
        callbacks = cbs
    }

    fun restartApp(context: Context, act: Activity) {
        try {
            val intent = context.packageManager
                .getLaunchIntentForPackage(context.packageName)
            // Without a launch intent, nothing happens and no callback fires.
            if (intent != null) {
                callbacks?.onTriggerPause()
                // onTriggerPause has already run; after 2000 ms on the main thread, the launcher
                // task restarts and the process exits with status 2.
                Handler(Looper.getMainLooper()).postDelayed({
                    context.startActivity(Intent.makeRestartActivityTask(intent.component))
                    Runtime.getRuntime().exit(2)
                }, 2000)
            }
        } catch (e: Exception) {
            Log.debug("crux", "Crux RestartApp flow in catch:$e")
            e.printStackTrace()
        }
    }
}
