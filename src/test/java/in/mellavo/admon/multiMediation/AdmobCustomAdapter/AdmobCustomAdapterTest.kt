package `in`.mellavo.admon.multiMediation.AdmobCustomAdapter

import android.app.Activity
import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import `in`.mellavo.admon.AndroidData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 7: the AdMob custom event relays an interstitial's load and show to the ECA event manager. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdmobCustomAdapterTest {

    @Test
    fun interstitialLoadAndShowAreRelayed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = mutableListOf<String>()
        // the event manager the Java layer hands in, answering as its ads do
        AndroidData.setEcaEventManager(object : EcaEventManagerInterface {
            override fun initialize(activity: Activity?) = true
            override fun loadRewardedAd(l: EcaRewardedAdListener?, adUnitId: String?, adData: String?) {}
            override fun loadAdView(l: EcaBannerAdListener?, adUnitId: String?, adData: String?) {}
            override fun showRewardedAd(l: EcaRewardedAdListener?, adUnitId: String?, adData: String?) {}
            override fun loadInterstitialAd(l: EcaInterstitialAdListener?, adUnitId: String?, adData: String?) {
                events += "eca load $adUnitId $adData"
                l?.onInterstitialAdLoaded(null)
            }
            override fun showInterstitialAd(l: EcaInterstitialAdListener?, adUnitId: String?, adData: String?) {
                events += "eca show $adUnitId"
                l?.onInterstitialAdDisplayed(null)
                l?.onInterstitialAdHidden(null)
            }
        })
        val admobCallback = object : MediationInterstitialAdCallback {
            override fun onAdFailedToShow(error: AdError) { events += "failed to show" }
            override fun onAdLeftApplication() {}
            override fun onAdOpened() { events += "opened" }
            override fun onAdClosed() { events += "closed" }
            override fun reportAdImpression() { events += "impression" }
            override fun reportAdClicked() {}
        }
        var loaded: MediationInterstitialAd? = null
        val server = Bundle().apply { putString("label", "ECA_IT"); putString("parameter", "floor=2") }
        AdmobCustomAdapter().loadInterstitialAd(
            MediationInterstitialAdConfiguration(activity, server, Bundle()),
            object : MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> {
                override fun onSuccess(ad: MediationInterstitialAd): MediationInterstitialAdCallback { loaded = ad; return admobCallback }
                override fun onFailure(error: AdError) { events += "load failed" }
            })
        loaded!!.showAd(activity)

        assertEquals(listOf("eca load ECA_IT floor=2", "eca show ECA_IT", "impression", "opened", "closed"), events)
    }
}
