package mobi.renreria.sdk.internal.adapter

import android.view.View
import android.view.ViewGroup

/** The place a banner view goes: add/remove a view, or borrow the container itself. */
interface BannerContainer {
    fun onAdd(adView: View)
    fun onRemove(adView: View)
    fun acquireBannerContainer(): ViewGroup
    fun releaseBannerContainer(viewGroup: ViewGroup)
}
