package com.welsavel.ignite.cl.aidl

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import app.connection.service.HostContext as RemoteServiceClient
import app.update.zip.UpdatePreferences
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import ignite.service.impl.IgniteServiceImpl

/**
 * Singleton object provide access to the [IIgniteService].
 *
 */
object IgniteServiceSdk {

    const val TAG = "[IgniteServiceSdk]"
    const val ACTION_APP_UPDATE_JOB_SCHEDULED = "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_SCHEDULED"
    const val ACTION_APP_UPDATE_JOB_CANCELLED = "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_CANCELLED"
    const val ACTION_APP_UPDATE_SUCCESS = "com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS"
    const val ACTION_APP_UPDATE_FAILED = "com.welsavel.ignite.ACTION_APP_UPDATE_FAILED"
    /**
     * init assigns service only after the lateinit fields below. A non-null service therefore
     * means they are set, and the null checks on service in the other methods rely on this.
     */
    private var service: IIgniteService? = null
    private lateinit var appContext: Context
    private lateinit var clientSecret: String
    private lateinit var sdkPreference: UpdatePreferences

    /** Schedules the app updater job when auto-update is enabled, cancels it otherwise. */
    private fun checkAndScheduleAppUpdateJob(autoUpdateEnabled: Boolean) {
        // This uses appContext and clientSecret, so it must only run after init has set them.
        if(autoUpdateEnabled) {
            AppUpdaterJobUtils.scheduleAppUpdaterJob(context = appContext, clientSecret = clientSecret)
        } else {
            AppUpdaterJobUtils.cancelAppUpdatesJob(context = appContext)
        }
    }

    /**
     * Initializes the Ignite Service SDK. This method must be called before any other operations.
     *
     * @param context The application context.
     * @param clientSecret The client secret for authentication.
     * @param mmpUrl The URL for the Mobile Measurement Partner (MMP).
     * @param invalidate Whether to re-initialize the service, even if already initialized and connected.
     * @return The initialized [IIgniteService] instance.
     */
    fun init(
        context: Context,
        clientSecret: String,
        mmpUrl: String? = null,
        invalidate: Boolean = false,
    ): IIgniteService {
        // instance() is evaluated only when service is non-null, so it cannot throw here. A
        // connected service is reused as is, and the new context, secret and MMP URL are ignored.
        if (service == null || invalidate || !instance().isConnected()) {
            appContext = context.applicationContext
            this.clientSecret = clientSecret
            sdkPreference = UpdatePreferences(appContext)
            sdkPreference.prefs.edit {
                // A null mmpUrl passed to putString removes any previously saved URL.
                this.putString("KEY_MMP_URL", mmpUrl)
            }
            Log.d(TAG, "MMP URL Saved $mmpUrl")

            val autoUpdateOptIn = sdkPreference.getAutoUpdateOptIn()
            // Null means no choice was ever stored. The job is then neither scheduled nor
            // cancelled.
            if(autoUpdateOptIn != null) {
                checkAndScheduleAppUpdateJob(autoUpdateEnabled = autoUpdateOptIn)
            }

            service = IgniteServiceImpl(getServiceConnection(context, clientSecret))

        }
        // service is non-null here, because it was either just assigned or the condition found it
        // non-null.
        return service!!
    }

    @Throws(IgniteServiceSdkException::class)
    fun setAutoUpdateEnabled(enabled: Boolean) {
        service?.let {
            // The choice is stored before the job changes, so a later init re-applies the same
            // setting.
            sdkPreference.prefs.edit {
                putBoolean("KEY_AUTO_UPDATE_OPT_IN", enabled)
            }
            Log.d(TAG, "User Opted In = ${sdkPreference.getAutoUpdateOptIn()}")
            checkAndScheduleAppUpdateJob(autoUpdateEnabled = enabled)
        } ?: throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")
    }

    private fun getServiceConnection(
        context: Context,
        clientSecret: String,
    ) = RemoteServiceClient(context, clientSecret)

    /**
     * Retrieves the current auto-update opt-in status.
     *
     * @return True if auto-update is enabled, false if disabled, null if not set.
     * @throws IgniteServiceSdkException If the service SDK is not initialized.
     */
    @Throws(IgniteServiceSdkException::class)
    fun getIsAutoUpdateEnabled(): Boolean? {
        if (service == null) {
            throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")
        }
        return sdkPreference.getAutoUpdateOptIn()
    }

    /**
     * Returns the instance of the [IIgniteService].
     *
     * @throws IgniteServiceSdkException If the service is not initialized.
     */
    fun instance(): IIgniteService = service
        ?: throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")
}
