/*
 * Adapts an AppLovin banner view to the SDK's Banner contract by registering this class as the
 * view's load, click and event listener, so AppLovin callbacks are forwarded to the
 * BannerListener. Calling load() asks the view for an ad. adReceived then reports load, attaches
 * the view to the container and reports show. On the main-thread scope it waits until
 * RenreriaViewability judges the view viewable, and only then reports an impression. Load and
 * display failures both report onError, and destroy() cancels that scope and tears the view down.
 */
package mobi.renreria.adapter.applovin.banner

import android.app.Activity
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.common.RenreriaViewability

internal class AppLovinBanner(
    private val activity: Activity,
    private val container: BannerContainer,
    zoneId: String,
    private val listener: BannerListener,
    applovinSdk: AppLovinSdk,
    private val enableVerificationProcess: Boolean,
) : Banner,
    AppLovinAdLoadListener,
    AppLovinAdClickListener,
    AppLovinAdViewEventListener {

    /**
     * Runs the viewability wait on the main thread; destroy cancels it, which stops any impression
     * wait still in progress.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val banner: AppLovinAdView = AppLovinAdView(applovinSdk, AppLovinAdSize.BANNER, zoneId, activity).apply {
        this.setAdLoadListener(this@AppLovinBanner)
        this.setAdClickListener(this@AppLovinBanner)
        this.setAdViewEventListener(this@AppLovinBanner)
    }

    override fun adReceived(ad: AppLovinAd?) {
        listener.onLoad()
        container.onAdd(banner)
        listener.onShow()

        // The impression is reported only after the wait returns, so onShow can be followed by no
        // onImpression if the view never becomes viewable or the scope is cancelled.
        scope.launch {
            val viewability = RenreriaViewability(
                view = banner,
                viewActivity = activity,
                scope = scope,
                enableVerificationProcess,
            )

            viewability.waitTillViewable()

            listener.onImpression()
        }
    }

    override fun adClicked(ad: AppLovinAd?) {
        listener.onClick()
    }

    override fun adFailedToDisplay(
        ad: AppLovinAd?,
        adView: AppLovinAdView?,
        code: AppLovinAdViewDisplayErrorCode?,
    ) {
        listener.onError()
    }

    override fun adOpenedFullscreen(ad: AppLovinAd?, adView: AppLovinAdView?) {
        /** nothing **/
    }

    override fun adClosedFullscreen(ad: AppLovinAd?, adView: AppLovinAdView?) {
        /** nothing **/
    }

    override fun adLeftApplication(ad: AppLovinAd?, adView: AppLovinAdView?) {
        /** nothing **/
    }

    override fun destroy() {
        scope.cancel()
        // Clearing the load listener before destroying keeps a late load result from reaching
        // adReceived, which would add the view to the container again.
        banner.setAdLoadListener(null)
        banner.destroy()
        container.onRemove(banner)
    }

    override fun failedToReceiveAd(errorCode: Int) {
        listener.onError()
    }

    override fun load() {
        banner.loadNextAd()
    }
}
