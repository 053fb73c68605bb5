/*
 * Shows a Mintegral banner from a bid response. The view is configured the same way as in
 * MintegralBanner, but load() hands the ad markup (adm) to loadFromBid instead of requesting an
 * ad. SDK callbacks map to the BannerListener as in the non-bid class, with no logging.
 */
package mobi.renreria.adapter.mintegral.banner

import android.app.Activity
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerListener

internal class MintegralBidBanner(
    activity: Activity,
    private val container: BannerContainer,
    refreshSeconds: Int?,
    private val adm: String,
    unitId: String,
    placementId: String,
    private val listener: BannerListener
) : Banner, BannerAdListener {

    /**
     * The constructor takes unitId before placementId, the reverse of MintegralBanner, but init
     * still receives placementId first.
     */
    private val banner: MBBannerView = MBBannerView(activity).apply {
        init(
            BannerSize(4, 320, 50),
            placementId,
            unitId
        )
        setAllowShowCloseBtn(false)
        setBannerAdListener(this@MintegralBidBanner)
        setRefreshTime(0)
    }

    /**
     * The listener is detached first so release() cannot trigger callbacks into a destroyed
     * adapter, and then the view is removed from the container.
     */
    override fun destroy() {
        banner.setBannerAdListener(null)
        banner.release()
        container.onRemove(banner)
    }

    override fun load() {
        banner.loadFromBid(adm)
    }

    override fun onClick(id: MBridgeIds) {
        listener.onClick()
    }

    override fun onLoadFailed(id: MBridgeIds, errorMessage: String?) {
        listener.onError()
    }

    /**
     * On success the view is added to the container at once, so onLoad, onAdd and onShow run back
     * to back.
     */
    override fun onLoadSuccessed(id: MBridgeIds) {
        listener.onLoad()
        container.onAdd(banner)
        listener.onShow()
    }

    override fun onLogImpression(id: MBridgeIds) {
        listener.onImpression()
    }

    override fun closeFullScreen(id: MBridgeIds) = Unit

    override fun onCloseBanner(id: MBridgeIds) = Unit

    override fun onLeaveApp(id: MBridgeIds) = Unit

    override fun showFullScreen(id: MBridgeIds) = Unit

}
