/*
 * Declares a service that suspends until an activity resumes and exposes the currently resumed
 * activity.
 */
package mobi.renreria.sdk.internal.common.service

import android.app.Activity
import kotlinx.coroutines.flow.StateFlow

internal interface ActivityLifecycleService {
    suspend fun awaitActivityResume(activity: Activity)

    val currentResumedActivity: StateFlow<Activity?>
}
