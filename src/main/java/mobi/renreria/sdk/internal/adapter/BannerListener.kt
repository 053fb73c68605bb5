/*
 * Events a banner adapter reports; a bare onError passes a default-constructed RenreriaAdError.
 */
package mobi.renreria.sdk.internal.adapter

interface BannerListener {
    fun onLoad()
    fun onError(error: RenreriaAdError = RenreriaAdError())
    fun onShow()
    fun onImpression()
    fun onClick()
}
