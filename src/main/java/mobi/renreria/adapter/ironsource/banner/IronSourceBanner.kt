/*
 * Wraps an IronSource banner layout so the app's banner system can load, show and destroy it. The
 * layout is created once, when the object is built, with this object as its listener. load() asks
 * IronSource to fill the layout. Each IronSource callback that matters is passed on to the app
 * listener on the main thread. On a successful load, the layout is added to the container, load
 * and show are reported, and then an impression is reported once the layout is viewable. destroy()
 * undoes this setup and cancels the main scope, so work still queued in it does not run.
 */
package mobi.renreria.adapter.ironsource.banner

import android.app.Activity
import androidx.lifecycle.LifecycleObserver
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.common.RenreriaViewability

class IronSourceBanner(
    private val activity: Activity,
    private val container: BannerContainer,
    private val placementName: String,
    private val listener: mobi.renreria.sdk.internal.adapter.BannerListener,
    private val enableVerificationProcess: Boolean
) : Banner, BannerListener, LifecycleObserver {

    /**
     * Every forwarded callback and the viewability wait run in this scope, so cancelling it in
     * destroy() stops all of them at once.
     */
    private val coroutineScopeMain = CoroutineScope(Dispatchers.Main)
    private val banner: IronSourceBannerLayout =
        IronSource.createBanner(activity, ISBannerSize.BANNER).also { it.bannerListener = this@IronSourceBanner }

    /**
     * Moves f onto the main dispatcher, so listener and container calls happen on the UI thread
     * whatever thread IronSource calls back on.
     */
    private fun toMainThread(f: () -> Unit) {
        coroutineScopeMain.launch { f.invoke() }
    }

    override fun destroy() {
        // The listener is cleared first, so this object gets no more callbacks while the layout is
        // being torn down.
        banner.setBannerListener(null)
        IronSource.destroyBanner(banner)
        container.onRemove(banner)
        coroutineScopeMain.cancel()
    }

    override fun load() {
        IronSource.loadBanner(banner, placementName)
    }

    override fun onBannerAdClicked() {
        toMainThread {
            listener.onClick()
        }
  }

  override fun onBannerAdScreenDismissed() {
  }

  override fun onBannerAdLeftApplication() {
  }

  /**
   * The error object is not passed on; the app listener only learns that loading failed.
   */
  override fun onBannerAdLoadFailed(error: IronSourceError?) {
    toMainThread {
      listener.onError()
    }
  }

  override fun onBannerAdScreenPresented() {
  }


  override fun onBannerAdLoaded() {
    toMainThread {
      listener.onLoad()
      container.onAdd(banner)
      listener.onShow()
      // This runs as a separate coroutine so the suspending wait does not hold up the calls above.
      // The impression is reported only after the wait returns, and never if destroy() cancels the
      // scope first.
      coroutineScopeMain.launch {
        val viewability = RenreriaViewability(banner, activity, coroutineScopeMain, enableVerificationProcess)
        viewability.waitTillViewable()
        listener.onImpression()
      }
    }
  }
}
