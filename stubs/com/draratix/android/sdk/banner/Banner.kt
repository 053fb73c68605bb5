// Stand-in for the DraraTix ad SDK (an ad network, not served): only the members the project calls.
package com.draratix.android.sdk.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.placement.DraraTixLoadAdListener

enum class DraraTixBannerSize { DraraTixAdSizeBanner, DraraTixAdSizeMediumRectangle, DraraTixAdSizeLeaderboard }

interface DraraTixBannerListener {
    fun onAdImpression(bannerView: DraraTixBannerView)
    fun onAdClicked(bannerView: DraraTixBannerView)
    fun onAdOpened(bannerView: DraraTixBannerView)
    fun onAdClosed(bannerView: DraraTixBannerView)
    fun onAdLeftApplication(bannerView: DraraTixBannerView)
}

/** A banner: loads when the SDK is initialized and the placement is named; shown (impression) once loaded. */
class DraraTixBannerView(context: Context, attrs: AttributeSet?, val placementName: String, size: DraraTixBannerSize) :
    FrameLayout(context, attrs) {
    private var listener: DraraTixBannerListener? = null

    fun setListener(listener: DraraTixBannerListener?) {
        this.listener = listener
    }

    fun loadAd(loadListener: DraraTixLoadAdListener) {
        val loaded = DraraTix.isInitialized() && placementName.isNotEmpty()
        loadListener.onAdLoaded(loaded)
        if (loaded) listener?.onAdImpression(this)
    }

    fun destroy() {}
}
