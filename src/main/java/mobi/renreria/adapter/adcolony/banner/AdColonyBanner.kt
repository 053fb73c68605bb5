/*
 * Wraps an AdColony banner view behind the Banner interface, with this object also serving as
 * AdColony's listener for the request. load asks for a BANNER-sized view for the zone and adds the
 * bid markup as an "adm" option when there is one. A filled request puts the view into the
 * container, reports load and show, then waits for viewability before reporting an impression.
 * destroy cancels that wait, marks the banner so later callbacks are dropped, and removes the
 * current view.
 */
package mobi.renreria.adapter.adcolony.banner

import android.app.Activity
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.common.RenreriaViewability

internal class AdColonyBanner(
  private val activity: Activity,
  private val container: BannerContainer,
  private val zoneId: String,
  private val listener: BannerListener,
  private val adm: String? = null,
  private val enableVerificationProcess: Boolean,
) : AdColonyAdViewListener(), Banner {

  private var ad: AdColonyAdView? = null
  private val scope = CoroutineScope(Dispatchers.Main)
  /**
   * Checked by the fill and no-fill callbacks, because AdColony can answer a request after destroy
   * has run.
   */
  private var isDestroyed = false

  override fun destroy() {
    scope.cancel()
    isDestroyed = true
    ad?.apply {
      destroy()
      container.onRemove(this)
    }
  }

  override fun load() {
    AdColony.requestAdView(
      zoneId,
      this,
      AdColonyAdSize.BANNER,
      adm?.let {
        // Only bid banners carry markup; for zone-only banners adm is null and no options object
        // is built.
        AdColonyAdOptions().setOption("adm", it)
      }
    )
  }

  override fun onRequestFilled(ad: AdColonyAdView?) {
    if (isDestroyed) return
    ad?.let {
      // A view from an earlier load is released before this one takes its place.
      this.ad?.apply {
        destroy()
        container.onRemove(this)
      }
      this.ad = it
      listener.onLoad()
      container.onAdd(it)
      listener.onShow()
      scope.launch {
        // Runs on the main dispatcher in the scope that destroy cancels, and onImpression follows
        // only once the wait returns.
        RenreriaViewability(it, activity, scope, enableVerificationProcess).waitTillViewable()
        listener.onImpression()
      }
    }
  }

  override fun onClicked(ad: AdColonyAdView?) {
    super.onClicked(ad)
    listener.onClick()
  }

  override fun onRequestNotFilled(zone: AdColonyZone?) {
    if (isDestroyed) return
    super.onRequestNotFilled(zone)
    listener.onError()
  }
}
