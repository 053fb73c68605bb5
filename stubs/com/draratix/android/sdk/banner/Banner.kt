// Stand-in for the DraraTix ad SDK (an ad network, not served): only the members the project calls.
package com.draratix.android.sdk.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.placement.DraraTixLoadAdListener

enum class DraraTixBannerSize(val width: Int, val height: Int) {
    DraraTixAdSizeBanner(320, 50),
    DraraTixAdSizeMediumRectangle(300, 250),
    DraraTixAdSizeLeaderboard(728, 90),
}

interface DraraTixBannerListener {
    fun onAdImpression(bannerView: DraraTixBannerView)
    fun onAdClicked(bannerView: DraraTixBannerView)
    fun onAdOpened(bannerView: DraraTixBannerView)
    fun onAdClosed(bannerView: DraraTixBannerView)
    fun onAdLeftApplication(bannerView: DraraTixBannerView)
}

/** A banner: loads when the SDK is initialized and the placement is named; shown (impression) once loaded. */
class DraraTixBannerView(context: Context, attrs: AttributeSet?, val placementName: String, val size: DraraTixBannerSize) :
    FrameLayout(context, attrs) {
    private var listener: DraraTixBannerListener? = null
    var isLoaded = false
        private set

    fun setListener(listener: DraraTixBannerListener?) {
        this.listener = listener
    }

    fun loadAd(loadListener: DraraTixLoadAdListener) {
        isLoaded = DraraTix.isInitialized() && placementName.isNotEmpty()
        loadListener.onAdLoaded(isLoaded)
        if (isLoaded) listener?.onAdImpression(this)
    }

    /** A tap on the banner. */
    fun click() {
        listener?.onAdClicked(this)
    }

    fun destroy() {
        isLoaded = false
    }
}
