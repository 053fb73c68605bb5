/*
 * Wraps an InMobi banner of fixed 320 by 50 size, loads it on request and forwards the SDK's load,
 * failure and click events to a BannerListener. After a successful load the view is added to the
 * container and reported as shown. A main-thread coroutine then waits until RenreriaViewability
 * judges the view viewable before it reports an impression. destroy cancels that coroutine scope,
 * destroys the SDK banner and removes it from the container.
 */
package mobi.renreria.adapter.inmobi.banner

import android.app.Activity
import android.util.Log

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.listeners.BannerAdEventListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import mobi.renreria.adapter.inmobi.core.InMobiInitializer
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerListener
import mobi.renreria.sdk.internal.common.RenreriaViewability

internal class InMobiBanner(
  private val activity: Activity,
  private val container: BannerContainer,
  adId: Long,
  private val listener: BannerListener,
  private val enableVerificationProcess: Boolean,
) : BannerAdEventListener(), Banner {

  val TAG = InMobiBanner::class.simpleName

  private val scope = CoroutineScope(Dispatchers.Main)

  private val banner = com.inmobi.ads.InMobiBanner(activity, adId).apply {
    setListener(this@InMobiBanner)
    setBannerSize(320, 50)
  }

  override fun destroy() {
    // Log lines name the current method by reading the enclosing method of an anonymous object,
    // and they appear only when InMobiInitializer.ENABLE_LOGS is set.
    if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
    // Cancelling first stops any pending viewability wait, so no impression is reported after the
    // banner is destroyed.
    scope.cancel()
    banner.destroy()
    container.onRemove(banner)
  }

  override fun load() {
    if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
    banner.load()
  }

  override fun onAdDisplayed(ad: com.inmobi.ads.InMobiBanner) {
    super.onAdDisplayed(ad)
    if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
  }

  override fun onAdClicked(ad: com.inmobi.ads.InMobiBanner, info: Map<Any, Any>?) {
    super.onAdClicked(ad, info)
    if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
    listener.onClick()
  }

  override fun onAdLoadFailed(ad: com.inmobi.ads.InMobiBanner, status: InMobiAdRequestStatus) {
    if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name + ", ${status.statusCode} ${status.message} " )
    super.onAdLoadFailed(ad, status)
    listener.onError()
  }

  override fun onAdLoadSucceeded(ad: com.inmobi.ads.InMobiBanner, metaInfo: AdMetaInfo) {
    if (InMobiInitializer.ENABLE_LOGS) Log.i(TAG, object {}.javaClass.enclosingMethod.name)
    super.onAdLoadSucceeded(ad, metaInfo)
    listener.onLoad()

    // The view goes into the container only after onLoad, and onShow is sent as soon as it is
    // added, before any impression.
    container.onAdd(banner)
    listener.onShow()

    scope.launch {
      val viewability = RenreriaViewability(banner, activity, scope, enableVerificationProcess)
      viewability.waitTillViewable()
      listener.onImpression()
    }
  }
}
