/*
 * Checks that the update job asks the install service to install this app and broadcasts how it
 * went. parameters() builds the JobParameters the job needs, and runJob starts the service, runs
 * one job with a clientSecret extra, drains the main looper and returns the app-update broadcasts
 * seen so far. The test runs the job before and after adding the app to the service's inventory.
 */
package com.welsavel.ignite.cl.aidl

import android.app.Application
import android.app.job.JobParameters
import android.os.Bundle
import android.os.Looper
import android.os.PersistableBundle
import app.update.job.AppUpdaterJobService
import com.welsavel.ignite.cl.IgniteRemoteService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUpdaterJobTest {
    /** The parameters the system hands a job (its constructor is hidden). */
    private fun parameters(extras: PersistableBundle): JobParameters {
        // Takes the constructor with the most parameters and fills each one by type: ints get
        // JOB_ID, booleans false, the PersistableBundle the extras, a Bundle an empty one,
        // anything else null.
        val ctor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        ctor.isAccessible = true
        val args = ctor.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> AppUpdaterJobUtils.JOB_ID
                Boolean::class.javaPrimitiveType -> false
                PersistableBundle::class.java -> extras
                Bundle::class.java -> Bundle()
                else -> null
            }
        }
        return ctor.newInstance(*args.toTypedArray()) as JobParameters
    }

    private fun runJob(app: Application): List<String?> {
        val job = Robolectric.setupService(AppUpdaterJobService::class.java)
        job.onStartJob(parameters(PersistableBundle().apply { putString("clientSecret", "secret") }))
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric keeps every broadcast sent since the test began, so a second run's list
        // still starts with the first run's result.
        return shadowOf(app).broadcastIntents.map { it.action }.filter { it!!.startsWith("com.welsavel.ignite.ACTION_APP_UPDATE") }
    }

    @Test
    fun theUpdateJobInstallsThisAppThroughTheServiceAndReportsTheOutcome() {
        val app = RuntimeEnvironment.getApplication()
        val api = IgniteRemoteService.makeBindable(app)
        assertEquals(listOf(IgniteServiceSdk.ACTION_APP_UPDATE_FAILED), runJob(app))
        api.inventory.add(app.packageName)
        assertEquals(listOf(IgniteServiceSdk.ACTION_APP_UPDATE_FAILED, IgniteServiceSdk.ACTION_APP_UPDATE_SUCCESS), runJob(app))
        assertEquals(listOf(app.packageName), api.installed)
    }
}
