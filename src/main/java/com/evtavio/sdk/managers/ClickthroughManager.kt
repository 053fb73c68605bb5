/*
 * Opens an ad's clickthrough URL and notifies registered listeners of the click. clickThrough is
 * the entry point: it delegates to openBannerUrl and turns any exception into a log line and a
 * recorded error, so callers never see it.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.interfaces.managers.IClickthroughManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.URLUtils

class ClickthroughManager(
    private val amDebug: IAMDebug,
    private val errorHandler: ErrorHandler,
) : ISafeCall, IClickthroughManager {
    override var onClickthroughPerformed: MutableList<(String?) -> Unit> = mutableListOf()

    private fun openBannerUrl(context: Context, clickThroughUrl: String?, adUnitId: String?) {
        // A null or empty URL throws here, which clickThrough catches, and no listener is
        // notified.
        if (clickThroughUrl.isNullOrEmpty()) {
            throw UnknownError(message = "Clickthrough URL is null or empty.")
        }
        // Listeners are told before the URL opens, so they are notified even if opening it then
        // fails.
        onClickthroughPerformed.forEach { it(adUnitId) }
        URLUtils.openURL(context, clickThroughUrl)
    }

    internal fun clickThrough(context: Context, clickThroughUrl: String?, adUnitId: String?) {
        try {
            openBannerUrl(context, clickThroughUrl, adUnitId)
        } catch (e: Exception) {
            amDebug.log("Clickthrough request failed: ${e.message}")
            errorHandler.recordError(UnknownError(600, "Clickthrough request failed: ${e.message}"))
        }
    }
}
