/*
 * Bridges an AdMob custom-event banner request to the shared event manager held in AndroidData.
 * loadAd reads the label and parameter server values, makes sure a manager exists, and asks it to
 * load a view through a listener. When the listener supplies the view, this object stores it,
 * reports success to AdMob and keeps the callback AdMob returns. getView only succeeds after that
 * step, and any exception during loading becomes an internal-error load failure.
 */
package `in`.mellavo.admon.multiMediation.AdmobCustomAdapter

import android.view.View

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData

public class AdmobBannerAd(
    private val adConfiguration: MediationBannerAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
) : MediationBannerAd {

    /**
     * Set from the value returned by callback.onSuccess; stays null until a view has loaded.
     */
    private var bannerAdCallback: MediationBannerAdCallback? = null
    private var bannerView: View? = null

    private fun setView(bannerView: View) {
        this.bannerView = bannerView
        println("mediation log: adsSdk: multiMediation: ECA: AdMob Banner setView called")
    }

    /**
     * Throws until setView has stored a view, which happens just before onSuccess inside loadAd's
     * listener.
     */
    override fun getView(): View {
        println("mediation log: adsSdk: multiMediation: ECA: AdMob Banner getView called")
        if (bannerView != null) {
            return bannerView!!
        }
        throw IllegalStateException("Banner view not available")
    }

    fun loadAd() {
        try {
            println("mediation log: adsSdk: multiMediation: ECA: AdMob Banner loadAd started")

            // Missing keys fall back to the empty string through Bundle's default argument.
            val label = adConfiguration.serverParameters.getString("label", "")
            val parameter = adConfiguration.serverParameters.getString("parameter", "")
            println("mediation log: adsSdk: multiMediation: ECA: AdMob Banner server parameter: $parameter, label: $label")

            if (AndroidData.ecaEventManager == null) {
                AdmobCustomAdapter.initializeEventManager()
            }

            // Invoked with the loaded view; reports success to AdMob and hands AdMob's callback
            // back to the listener, which reports the banner's events through it
            val listener = EcaBannerAdListener.getBannerAdListener(callback) {
                setView(it)
                this.bannerAdCallback = callback.onSuccess(this)
                bannerAdCallback
            }

            AndroidData.ecaEventManager?.loadAdView(listener, label, parameter)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            callback.onFailure(AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, e.message ?: e.toString(), AdmobBannerAd::class.java.name))
        }
    }

}
