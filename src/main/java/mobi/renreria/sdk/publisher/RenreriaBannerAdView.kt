package mobi.renreria.sdk.publisher

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import mobi.renreria.sdk.internal.AdBanner
import mobi.renreria.sdk.internal.adapter.BannerContainer

/**
 * The view a placement's banners show in: the publisher adds it to its layout and sets a listener;
 * the network adapters put their banner views into it.
 */
class RenreriaBannerAdView internal constructor(activity: Activity) : FrameLayout(activity), BannerContainer {
    private var banner: AdBanner? = null
    private var listener: BannerListener? = null
    private val visible = MutableStateFlow(false)

    /** Whether the view is on screen now; refresh and preload pause while it is not. */
    internal val visibility: StateFlow<Boolean> = visible

    internal fun attach(banner: AdBanner) {
        this.banner = banner
        banner.listener = listener
    }

    fun setListener(listener: BannerListener?) {
        this.listener = listener
        banner?.listener = listener
    }

    fun destroy() {
        banner?.destroy()
        banner = null
        removeAllViews()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        visible.value = isShown
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        visible.value = isShown
    }

    override fun onAdd(adView: View) {
        (adView.parent as? ViewGroup)?.removeView(adView)
        removeAllViews()
        addView(adView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    override fun onRemove(adView: View) {
        removeView(adView)
    }

    override fun acquireBannerContainer(): ViewGroup {
        removeAllViews()
        return this
    }

    override fun releaseBannerContainer(viewGroup: ViewGroup) {
        viewGroup.removeAllViews()
    }
}
