/*
 * Forwards activity start and stop events to Tapjoy once it is registered on the application, and
 * ignores every other lifecycle callback.
 */
package mobi.renreria.adapter.tapjoy.core

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.tapjoy.Tapjoy

/*
 Tapjoy SDK requires information about foreground and background activities
 */

internal object ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {

    /**
     * Keeps registration to one time, because registering the same callbacks twice would forward
     * each start and stop twice.
     */
    private var isListening = false

    override fun onActivityStarted(activity: Activity) = Tapjoy.onActivityStart(activity)

    override fun onActivityStopped(activity: Activity) = Tapjoy.onActivityStop(activity)

    /**
     * Any activity will do, since only its application is used for the registration.
     */
    fun tryStartListening(activity: Activity) {
        if (!isListening) {
            activity.application.registerActivityLifecycleCallbacks(this)
            isListening = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
