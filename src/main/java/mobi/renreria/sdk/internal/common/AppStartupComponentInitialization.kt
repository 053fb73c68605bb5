/*
 * Jetpack App Startup entry point: stores the application context in the service locator, then
 * returns its activity lifecycle service; no other initializer runs first.
 */
package mobi.renreria.sdk.internal.common

import android.content.Context
import androidx.startup.Initializer
import mobi.renreria.sdk.internal.common.service.ActivityLifecycleService

@Suppress("unused")
internal class AppStartupComponentInitialization : Initializer<ActivityLifecycleService> {
 override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
 override fun create(context: Context): ActivityLifecycleService {
  AppServiceLocator.appContext = context.applicationContext
  return AppServiceLocator.activityLifecycleService
 }
}
