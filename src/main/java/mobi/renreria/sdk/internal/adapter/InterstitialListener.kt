/*
 * Events an interstitial adapter reports; a bare onError or onClick passes a default error or
 * ClickType.Unknown.
 */
package mobi.renreria.sdk.internal.adapter

interface InterstitialListener {
    fun onLoad()
    fun onError(error: RenreriaAdError = RenreriaAdError())
    fun onShow()
    fun onImpression()
    fun onClick(clickType: ClickType = ClickType.Unknown)
    fun onComplete()
    fun onSkip()
    fun onHide()
}
