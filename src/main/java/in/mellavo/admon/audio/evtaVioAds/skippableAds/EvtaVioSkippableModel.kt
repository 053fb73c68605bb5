/*
 * Wraps the EvtavioPlugin singleton for one skippable placement. Availability, status and stop go
 * straight to the plugin under the fixed placement id "skippable_320x50", so adUnitName and the
 * AdUnit argument don't change them. showAudioAd adds a full-screen overlay on the UI thread,
 * wires the overlay's skip text, timer and ad container into a SkippableBannerAdConfiguration and
 * asks the plugin to play. bannerOverlay keeps the last overlay so the next show can detach it.
 * loadAudioAd only logs and reports success.
 */
package `in`.mellavo.admon.audio.evtaVioAds.skippableAds

import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.view.View
import android.view.ViewGroup

import com.evtavio.sdk.EvtavioPlugin
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.enums.BannerSize
import com.evtavio.sdk.data.models.BannerConfiguration
import com.evtavio.sdk.data.models.CountdownConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.models.ReportAdConfiguration
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.audio.evtaVioAds.EvtaVioAds
import `in`.mellavo.admon.audio.evtaVioAds.EvtaVioGamePosition
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class EvtaVioSkippableModel(
    private val evtaVioSkippableController: EvtaVioSkippableController,
    evtaVio: EvtaVioAds,
    private val adUnitName: String
) {
    /**
     * Holds the overlay added by the most recent show. Only showAudioAd replaces it, and nothing
     * here clears it after the ad ends.
     */
    private var bannerOverlay: View? = null

    fun forceCloseAd() {
        EvtavioPlugin.getInstance().stopAd()
    }

    fun isAudioAdAvailable(): Boolean {
        // Uses the same placement id that playAd receives, so availability and playback refer to
        // the same slot.
        return EvtavioPlugin.getInstance().isAdAvailable("skippable_320x50")
    }

    fun isAudioPlaying(): Boolean {
        // Only PLAYING counts, so any other status makes the controller's forceCloseAd skip the
        // stop call.
        return EvtavioPlugin.getInstance().getAdStatus() == AdStatus.PLAYING
    }

    fun loadAudioAd(adUnit: AdUnit): Boolean {
        // no need to create an ad unit so returning true
        Logger.d("mediation log: adsSdk: audioads:  EvtaVioSkippableModel.andoroid: no need to create adunit so returning true ${adUnit.name}")
        return true
    }

    fun showAudioAd(screenNumber: Int): Boolean {
        // The context is used as an activity for runOnUiThread, layoutInflater and addContentView.
        // A null context throws here, outside the try below, and ends up in the controller's
        // catch.
        val activity = AndroidData.context!!
        // Built on the calling thread and never added to a layout here; it is only handed to the
        // countdown configuration.
        val progressBar = ProgressBar(activity)
        val bannerSize = BannerSize.MOBILE_LEADERBOARD
        // runOnUiThread runs the block at once when already on the UI thread, and otherwise queues
        // it, so the return below does not wait for it.
        activity.runOnUiThread {
            try {
                // The UI config for screenNumber is applied before the layout and view ids are
                // read from EvtaVioGamePosition.
                AdmonMediation.instance.admonConfig.setEvtaVioUiConfig(screenNumber)
                val inflater = activity.layoutInflater
                val overlay = inflater.inflate(EvtaVioGamePosition.INSTANCE.evtaVioBannerUi, null)
                (bannerOverlay?.parent as? ViewGroup)?.removeView(bannerOverlay)
                bannerOverlay = overlay
                activity.addContentView(overlay, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ))
                // Each !! throws if the inflated layout lacks the id. The exception is logged
                // below, but the overlay already added stays on screen.
                val skipText: TextView = overlay.findViewById<TextView>(EvtaVioGamePosition.INSTANCE.adSkip)!!
                val timerView: TextView = overlay.findViewById<TextView>(EvtaVioGamePosition.INSTANCE.adTimerRectangle)!!
                val adContainer: ViewGroup = overlay.findViewById<ViewGroup>(EvtaVioGamePosition.INSTANCE.adRectangle)!!
                // These are fresh views that are never attached; they are only passed to
                // ReportAdConfiguration.
                val imageView = ImageView(activity)
                val button = Button(activity)
                val bannerConfiguration = BannerConfiguration(bannerSize, adContainer)
                val countdownConfiguration = CountdownConfiguration(timerView, progressBar)
                val reportAdConfiguration = ReportAdConfiguration(imageView, button)
                val bannerConfig = SkippableBannerAdConfiguration(bannerConfiguration, countdownConfiguration, reportAdConfiguration, skipText)
                EvtavioPlugin.getInstance().playAd(bannerConfig, "skippable_320x50", Moment("0-1-0", null))
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }
        // Reports true whether or not playAd was reached, because failures inside the UI block are
        // only logged.
        return true
    }
}
