package mobi.renreria.sdk.publisher

/** The impression data of the ad that show() would display next, and its changes. */
interface RenreriaAdToDisplayILRD {
    val adToDisplayILRD: RenreriaImpressionData?
    fun setAdToDisplayILRDChangedListener(listener: Listener?)

    fun interface Listener {
        fun onAdToDisplayILRDChanged(impressionData: RenreriaImpressionData?)
    }
}

/** What show() would display next. */
interface RenreriaAdToDisplayInfoApi {
    fun getAdToDisplayInfo(): Info?

    data class Info(val networkName: String, val adUnitId: String, val priceMicroDollars: Long?)
}

interface RenreriaFullscreenAd : RenreriaAdToDisplayInfoApi {
    fun load()
    fun show()
    fun isAdLoaded(): Boolean
    fun destroy()
    fun getAdToDisplayILRD(): RenreriaImpressionData?
    fun setAdToDisplayILRDChangedListener(listener: RenreriaAdToDisplayILRD.Listener?)
}

interface RenreriaInterstitialAd : RenreriaFullscreenAd

interface RenreriaRewardedAd : RenreriaFullscreenAd
