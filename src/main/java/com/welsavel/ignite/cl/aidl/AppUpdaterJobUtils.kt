/*
 * Schedules a daily AppUpdaterJobService run on any network, with clientSecret in the job extras,
 * and cancels it by the same JOB_ID; a successful schedule and every cancel broadcast an action
 * only to this app's package.
 */
package com.welsavel.ignite.cl.aidl

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.PersistableBundle
import android.util.Log
import app.update.job.AppUpdaterJobService

/** Schedules and cancels the daily app-update job, and tells the app through a broadcast. */
object AppUpdaterJobUtils {
    /**
     * One fixed id means scheduling again replaces the existing job instead of adding another.
     */
    const val JOB_ID = 0x16A17E
    private const val TAG = "[AppUpdaterJobUtils]"

    fun scheduleAppUpdaterJob(context: Context, clientSecret: String) {
        val job = JobInfo.Builder(JOB_ID, ComponentName(context, AppUpdaterJobService::class.java))
            .setPeriodic(24 * 60 * 60 * 1000L)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setExtras(PersistableBundle().apply { putString("clientSecret", clientSecret) })
            .build()
        val result = (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
        Log.d(TAG, "App update job scheduled: ${result == JobScheduler.RESULT_SUCCESS}")
        // A failed schedule is only logged as false; no broadcast is sent.
        if (result == JobScheduler.RESULT_SUCCESS) notify(context, IgniteServiceSdk.ACTION_APP_UPDATE_JOB_SCHEDULED)
    }

    fun cancelAppUpdatesJob(context: Context) {
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(JOB_ID)
        Log.d(TAG, "App update job cancelled")
        // Cancel broadcasts even when no job was scheduled, since cancel reports nothing back.
        notify(context, IgniteServiceSdk.ACTION_APP_UPDATE_JOB_CANCELLED)
    }

    fun notify(context: Context, action: String) {
        context.sendBroadcast(Intent(action).setPackage(context.packageName))
    }
}
