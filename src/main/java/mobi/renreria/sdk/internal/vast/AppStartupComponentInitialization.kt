/*
 * Runs at app startup through androidx.startup: stores the application context in
 * AppServiceLocator, then initializes the shared VAST media repository and returns it as the
 * component.
 */
package mobi.renreria.sdk.internal.vast

import android.content.Context
import androidx.startup.Initializer
import mobi.renreria.sdk.internal.common.AppServiceLocator

internal class AppStartupComponentInitialization : Initializer<VastComponent> {

    override fun create(context: Context): VastComponent {
        AppServiceLocator.appContext = context.applicationContext
        return VastServiceLocator.vastMediaRepository
            .also { it.initialize() }
    }

    /**
     * An empty list means no other initializer has to run before this one.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
