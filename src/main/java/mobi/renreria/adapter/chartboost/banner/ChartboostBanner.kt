/*
 * Adapts a Chartboost banner to the host SDK's Banner interface and passes Chartboost callbacks on
 * to the BannerListener. load() asks Chartboost to cache an ad, and the result arrives in
 * onAdCached. On success the listener hears onLoad, the view is added to the container and shown.
 * onAdShown then reports onShow and starts a main-thread coroutine that waits for viewability
 * before reporting the impression. destroy() cancels that coroutine scope, removes the view and
 * unhooks the listener.
 */
package mobi.renreria.adapter.chartboost.banner

import android.app.Activity
import android.util.Log
import com.chartboost.sdk.Banner.BannerSize
import com.chartboost.sdk.ChartboostBannerListener
import com.chartboost.sdk.Events.ChartboostCacheError
import com.chartboost.sdk.Events.ChartboostCacheEvent
import com.chartboost.sdk.Events.ChartboostClickError
import com.chartboost.sdk.Events.ChartboostClickEvent
import com.chartboost.sdk.Events.ChartboostShowError
import com.chartboost.sdk.Events.ChartboostShowEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import mobi.renreria.adapter.chartboost.core.ChartboostInitializer
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.common.RenreriaViewability

internal class ChartboostBanner(
    private val activity: Activity,
    private val container: BannerContainer,
    location: String,
    private val listener: BannerListener,
    private val enableVerificationProcess: Boolean
) : Banner, ChartboostBannerListener {

    val ENABLE_LOGS = ChartboostInitializer.ENABLE_LOGS

    val TAG = ChartboostBanner::class.simpleName

    /**
     * Main-thread scope that owns the viewability wait; destroy() cancels it, so an impression
     * still pending at teardown is never reported.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private val banner = com.chartboost.sdk.ChartboostBanner(
        activity,
        location,
        BannerSize.STANDARD,
        this
    ).apply {
        // Chartboost's own refresh is off, so each new cache-and-show cycle starts from load().
        automaticallyRefreshesContent = false
    }

    override fun destroy() {
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        // Cancelled first, so a running viewability check stops before its view is removed and
        // detached.
        scope.cancel()
        container.onRemove(banner)
        // Cleared before detaching, so Chartboost callbacks that come after teardown no longer
        // reach this adapter.
        banner.setListener(null)
        banner.detachBanner()
    }

    override fun load() {
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        // Asynchronous; the outcome comes back through onAdCached.
        banner.cache()
    }

    override fun onAdCached(cacheEvent: ChartboostCacheEvent?, cacheError: ChartboostCacheError?) {
        if (ENABLE_LOGS) Log.i(
            TAG, "${object {}.javaClass.enclosingMethod.name} ${cacheError?.code}"
        )
        // A non-null cacheError reports only onError. Otherwise the banner is reported loaded,
        // added to the container and shown, which leads to onAdShown.
        cacheError?.run { listener.onError() } ?: run {
            listener.onLoad()
            container.onAdd(banner)
            banner.show()
        }

    }

    override fun onAdClicked(
        clickEvent: ChartboostClickEvent?, clickError: ChartboostClickError?
    ) {
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
        // A click error is passed on as a general error rather than as a click.
        clickError?.run { listener.onError() } ?: run { listener.onClick() }

    }

    override fun onAdShown(
        showEvent: ChartboostShowEvent?, showError: ChartboostShowError?
    ) {
        if (ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)

        showError?.run { listener.onError() } ?: run {
            listener.onShow()
            // onImpression fires only once waitTillViewable returns, after onShow.
            scope.launch {
                RenreriaViewability(
                    view = banner,
                    viewActivity = activity,
                    scope = scope,
                    enableVerificationProcess = enableVerificationProcess
                ).waitTillViewable()
                listener.onImpression()
            }
        }

    }

}
