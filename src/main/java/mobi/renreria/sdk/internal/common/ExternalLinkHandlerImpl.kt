/*
 * Opens external links in Custom Tabs from the given activity, returning whether launching
 * succeeded.
 */
package mobi.renreria.sdk.internal.common

import android.app.Activity

internal class ExternalLinkHandlerImpl(private val activity: Activity) : ExternalLinkHandler {

    override operator fun invoke(uri: String) = activity.tryStartCustomTabs(uri)
}
