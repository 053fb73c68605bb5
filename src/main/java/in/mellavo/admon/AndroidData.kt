/*
 * Keeps app-wide references to the platform Activity and an event-manager instance, so other code
 * can fetch them without passing them around. getContext returns nothing until setPlatformActivity
 * has been called.
 */
package `in`.mellavo.admon

import android.app.Activity
import `in`.mellavo.admon.multiMediation.AdmobCustomAdapter.EcaEventManagerInterface
import java.lang.ref.WeakReference

object AndroidData {
    /**
     * The Activity is held weakly so it can still be garbage collected. Once it is collected, or
     * before it is ever set, getContext returns null.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var ecaEventManagerRef:EcaEventManagerInterface ?=null
    /**
     * JvmName keeps this getter from clashing on the JVM with the explicit getEcaEventManager
     * function, which has the same signature.
     */
    @get:JvmName("ecaEventManager")
    val ecaEventManager: EcaEventManagerInterface? get() = ecaEventManagerRef
    @get:JvmName("context")
    val context: Activity? get() = getContext()
    fun setPlatformActivity(act:Activity){
        activityRef = WeakReference(act)
    }
    fun getContext(): Activity? {
        return activityRef?.get()
    }
    fun getEcaEventManager(): EcaEventManagerInterface? {
        return ecaEventManagerRef
    }
    fun setEcaEventManager(eventManager: EcaEventManagerInterface) {
        ecaEventManagerRef = eventManager
    }
}
