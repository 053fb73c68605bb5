/*
 * Returns the measuring implementation when verification is enabled and AlwaysViewable otherwise.
 * The defaults require one second of viewing and use the shared lifecycle service from the
 * locator.
 */
@file:JvmName("RenreriaViewabilityKt")

package mobi.renreria.sdk.internal.common

import android.app.Activity
import android.view.View
import kotlinx.coroutines.CoroutineScope
import mobi.renreria.sdk.internal.common.service.ActivityLifecycleService

internal fun RenreriaViewability(
 view: View,
 viewActivity: Activity?,
 scope: CoroutineScope,
 enableVerificationProcess: Boolean,
 viewableAfterTotalSeconds: Int = 1,
 activityLifecycleService: ActivityLifecycleService = AppServiceLocator.activityLifecycleService,
): RenreriaViewability {
 return if (enableVerificationProcess) {
  RenreriaViewabilityImpl(
   view = view,
   viewActivity = viewActivity,
   scope = scope,
   viewableAfterTotalSeconds = viewableAfterTotalSeconds,
   activityLifecycleService = activityLifecycleService,
  )
 } else {
  AlwaysViewable
 }
}
