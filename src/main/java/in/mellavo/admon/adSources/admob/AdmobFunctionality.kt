/*
 * Wraps the Google Mobile Ads SDK. It starts the SDK on an IO coroutine guarded by sdkInitStarted,
 * builds ad requests that carry a floor value and consent extras, turns a ResponseInfo into
 * AdData, and keeps one tagged FrameLayout under the activity's content view for all banners to
 * share. Each request reads the companion consent flag when it is built, so setConsentStatus has
 * to run first. The init flag lives on both the instance and the companion, and the SDK completion
 * callback sets both before it notifies the init callback.
 */
package `in`.mellavo.admon.adSources.admob

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.ResponseInfo
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger

open class AdmobFunctionality() {
    var isAdmobInitialized = false
    val initializationStatus: Boolean
        get() = isAdmobInitialized

    /**
     * Set inside the IO coroutine before MobileAds.initialize, so later initializeGoogleSdk calls
     * on this object leave their coroutine early.
     */
    var sdkInitStarted = false

    companion object {
        var isAdmobInitialized = false
        /**
         * The JVM name keeps this function apart from the getter that the companion property
         * isAdmobInitialized generates.
         */
        @JvmName("isAdmobInitializedNow")
        fun isAdmobInitialized(): Boolean = isAdmobInitialized
        /**
         * Defaults to true, so requests built before setConsentStatus carry no npa or rdp extras.
         */
        var userConsentStatus = true
        
        // Shared banner container for all AdmobBannerController instances
        private val containerLock = Any()
        private const val ADMOB_BANNER_CONTAINER_TAG = "admob_banner_container"

        fun createAdRequestWithConsentParams(cpmFloor: String, adUnitName: String): AdRequest.Builder {
            val adRequestBuilder = AdRequest.Builder()
            val extras = Bundle()
            // multiplying the cpmFloor by 100
            val floorValue = (cpmFloor.toDouble()*100).toInt()
            Logger.d("mediation log: adsSdk: multiMediation: assigning floorValue $floorValue to adUnit: $adUnitName")
            extras.putString("rusd", floorValue.toString())

            // When consent is withheld, both npa and rdp are added; with consent, only rusd is
            // sent.
            if (!userConsentStatus) {
                // non-personalized ads
                extras.putString("npa", "1")
            }

            if(!userConsentStatus) {
                // restricted data processing
                extras.putInt("rdp", 1)
            }

            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

            return adRequestBuilder
        }

        fun getAdInfoFromAdObj(info: ResponseInfo?): AdData {
            if(info != null){
                // A missing adapter response leaves the source name and instance id null, and a
                // null info yields a default AdData.
                return AdData(info.loadedAdapterResponseInfo?.adSourceName, info.responseId, info.loadedAdapterResponseInfo?.adSourceInstanceId)
            }
            return AdData()
        }

        fun setConsentStatus(consentGiven: Boolean) {
            userConsentStatus = consentGiven
        }

        // Creates a single shared banner container for all banners.
        private fun createSharedBannerContainer(
            activity: Activity,
            rootView: ViewGroup
        ): FrameLayout {
            // The container spans the full width, wraps its content in height and is pinned top or
            // bottom by config. It is added as GONE, so it takes no space until something makes it
            // visible, and it must be built on the UI thread.
            val container = FrameLayout(activity)
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = if (AdmonMediation.getInstance().admonConfig.isBannerAtTop) Gravity.TOP else Gravity.BOTTOM
            container.layoutParams = layoutParams
            container.visibility = View.GONE
            // Set tag to identify the shared container
            container.tag = ADMOB_BANNER_CONTAINER_TAG
            rootView.addView(container)
            Logger.d("mediation log: adsSdk: multiMediation: banner: AdmobFunctionality: shared banner container created with tag")
            return container
        }

        // Gets the shared banner container for all banners.
        // Creates it on UIThread if it doesn't exist.
        // Thread-safe with synchronized access.
        fun getSharedBannerContainer(): FrameLayout? {
            // Returns null when no Activity is available; a missing android.R.id.content view
            // throws at the !!.
            val context = AndroidData.getContext() ?: return null

            // Use synchronized to ensure thread-safe access to shared container
            synchronized(containerLock) {
                // Get root view - check if container already exists at root level
                val rootView = context.findViewById<ViewGroup>(android.R.id.content)!!

                // Try to find existing shared container by tag
                var container = rootView.findViewWithTag<FrameLayout>(ADMOB_BANNER_CONTAINER_TAG)

                // If container doesn't exist, create it
                if (container == null) {
                    // On the UI thread runOnUiThread runs the block at once and the new container
                    // is returned. From another thread the block is queued, so this call can
                    // return null and a later call finds the container by tag. The second lookup
                    // stops queued blocks from adding a second container.
                    context.runOnUiThread {
                        container = rootView.findViewWithTag<FrameLayout>(ADMOB_BANNER_CONTAINER_TAG)
                            ?: createSharedBannerContainer(context, rootView)
                    }
                    return container
                }

                // Container exists, return it
                return container
            }
        }
        /**
         * Renamed because the default getter name would clash with getSharedBannerContainer; each
         * read repeats the lookup.
         */
        @get:JvmName("sharedBannerContainerValue")
        val sharedBannerContainer: FrameLayout? get() = getSharedBannerContainer()
    }

    fun initializeGoogleSdk(admobInitCallback: MediationInitCallback): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: Initializing admobSdk")
        // Returns false only without an Activity; otherwise it returns true before the SDK has
        // started.
        val activity = AndroidData.getContext() ?: return false
        CoroutineManager.launchIO {
            // Check sdkInitStarted inside coroutine too for safety (handles race conditions)
            if (sdkInitStarted){
               return@launchIO
            } else {
                sdkInitStarted = true
            }
            Logger.d("mediation log: adsSdk: multiMediation: Initializing admobSdk 2")

            // Initialize AdMob SDK
            MobileAds.initialize(activity) { initStatus ->
                Logger.d("mediation log: adsSdk: multiMediation: admobSdk Init complete, sending Init complete callback")
                // Both flags are set before onInitialized, so the decision maker already sees
                // sdkInitStatus as true.
                isAdmobInitialized = true
                AdmobFunctionality.isAdmobInitialized = true
                val statusMap = initStatus.adapterStatusMap
                for ((adapterClass, status) in statusMap) {
                    Logger.d("mediation log: adsSdk: multiMediation: Adapter: $adapterClass, Status: ${status.initializationState}")
                }
                admobInitCallback.onInitialized()
            }
        }

        return true
    }

    fun showMediationDebugger() {
        // Throws at the !! without an Activity; the listener only logs, printing null when no
        // error is given.
        val activity = AndroidData.getContext()!!
            MobileAds.openAdInspector(activity) {error ->
                Logger.d("mediation log: adsSdk: multiMediation: error in opening mediation debugger: ${error?.message}")
            }
    }
}
