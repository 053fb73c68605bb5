/*
 * Adapts a Mintegral MBBannerView to the SDK's Banner contract for non-bid loads, with this class
 * acting as the view's own BannerAdListener. The view is built and configured once at
 * construction. load() asks the SDK for an ad, and the SDK callbacks are forwarded to the
 * BannerListener. The view is handed to the BannerContainer when a load succeeds and taken back in
 * destroy(). Every method logs its own name when MintegralInitializer.ENABLE_LOGS is set.
 */
package mobi.renreria.adapter.mintegral.banner

import android.app.Activity
import android.util.Log
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import mobi.renreria.adapter.mintegral.core.MintegralInitializer
import mobi.renreria.sdk.internal.adapter.Banner
import mobi.renreria.sdk.internal.adapter.BannerContainer
import mobi.renreria.sdk.internal.adapter.BannerListener

internal class MintegralBanner(
    activity: Activity,
    private val container: BannerContainer,
    placementId: String,
    unitId: String,
    private val listener: BannerListener
) : Banner, BannerAdListener {

    val TAG = MintegralBanner::class.simpleName

    /**
     * Built eagerly, so the view exists and this object is registered as its listener before
     * load() can run; the view is not attached to the container until a load succeeds.
     */
    private val banner: MBBannerView = MBBannerView(activity).apply {
        init(
            BannerSize(4, 320, 50),
            placementId,
            unitId
        )
        setAllowShowCloseBtn(false)
        setBannerAdListener(this@MintegralBanner)
        setRefreshTime(0)
    }

    override fun destroy() {
        // The name of the method enclosing an anonymous object is read by reflection, so each log
        // line names the method it came from.
        if (MintegralInitializer.ENABLE_LOGS) Log.i(
            TAG,
            object {}.javaClass.enclosingMethod.name
        )
        // The listener is detached before release() so no callbacks reach this adapter during or
        // after teardown, and only then is the view taken out of the container.
        banner.setBannerAdListener(null)
        banner.release()
        container.onRemove(banner)
    }

    override fun load() {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(
            TAG,
            object {}.javaClass.enclosingMethod.name
        )
        banner.load()
    }

    override fun onClick(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(
            TAG,
            object {}.javaClass.enclosingMethod.name
        )
        listener.onClick()
    }

    override fun onLoadFailed(id: MBridgeIds, errorMessage: String?) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(
            TAG,
            object {}.javaClass.enclosingMethod.name
        )
        // The SDK's error message is dropped, so the listener only learns that loading failed.
        listener.onError()
    }

    override fun onLoadSuccessed(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(
            TAG,
            object {}.javaClass.enclosingMethod.name
        )
        // The view is attached as part of a successful load rather than by a separate show call,
        // so onShow fires right after onAdd.
        listener.onLoad()
        container.onAdd(banner)
        listener.onShow()
    }

    override fun onLogImpression(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(
            TAG,
            object {}.javaClass.enclosingMethod.name
        )
        listener.onImpression()
    }

    /**
     * The full-screen, close and leave-app callbacks are only logged, not forwarded.
     */
    override fun closeFullScreen(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(
            TAG,
            object {}.javaClass.enclosingMethod.name
        )
    }

    override fun onCloseBanner(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(
            TAG,
            object {}.javaClass.enclosingMethod.name
        )
    }

    override fun onLeaveApp(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(
            TAG,
            object {}.javaClass.enclosingMethod.name
        )
    }

    override fun showFullScreen(id: MBridgeIds) {
        if (MintegralInitializer.ENABLE_LOGS) Log.i(
            TAG,
            object {}.javaClass.enclosingMethod.name
        )
    }

}
