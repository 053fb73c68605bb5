/*
 * Creates each ad feature object on first use, sets them up in stages and forwards ad and app
 * lifecycle events to them. The historic client must be set up first through initHistoricClient,
 * because initialize, initBridgeDependentFeatures and initVariantDependentFeatures check
 * historicClient.isInitialized and skip the features that need it. Event handlers do nothing until
 * initialize has set isInitialized. Some work runs later on background coroutines through
 * CoroutineManager.launchDefault. onAppPause saves itAdsPer session data as JSON under
 * ADMON_FEATURES_DATA_STORE, and loadData reads it back during initialize.
 */
package `in`.mellavo.admon.features

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.UnifiedTracking
import `in`.mellavo.admon.features.doubleBanners.DoubleBanners
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.features.inAppDataSharing.Iads
import `in`.mellavo.admon.features.itAdsPersonalisation.ItAdsPersonalisationController
import `in`.mellavo.admon.features.screenTransitionAds.ScreenTransitionAds
import `in`.mellavo.admon.features.w2eLetterRevealV2.W2eLetterRevealV2
import `in`.mellavo.admon.features.w2eVariableReward.W2eVariableReward
import `in`.mellavo.admon.util.CoroutineManager

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class FeatureController {
    // Features
    private var _historicClient: HistoricClient? = null
    private var _w2eLetterRevealV2: W2eLetterRevealV2? = null
    private var _w2eVariableReward: W2eVariableReward? = null
    private var _itAdsPersonalisationController: ItAdsPersonalisationController? = null
    private var _doubleBanners: DoubleBanners? = null
    private var _screenTransitionAds: ScreenTransitionAds? = null
    private var _iads: Iads? = null
    private var _unifiedTracking: UnifiedTracking? = null
    /**
     * Makes writes to the feature data store from overlapping onAppPause coroutines happen one at
     * a time.
     */
    private val saveDataLock = Mutex()

    /**
     * These flags make each init method run its body at most once, even when a feature inside it
     * was skipped.
     */
    private var isBridgeDependentFeaturesInitialized = false
    private var isVariantDependentFeaturesInitialized = false
    private var isInitialized = false

    /** Loads persisted data during initialization. Must be called after the historic client is initialized. */
    private fun loadData() {
        // If nothing is stored, or itAdsPer is missing or JSON null, nothing is loaded; for
        // example, stored {"itAdsPer":"abc"} passes "abc" to the controller.
        val primitiveSettings = DataBaseHelper.getInstance().primitiveSettings
        val settings = primitiveSettings.getStringOrNull("ADMON_FEATURES_DATA_STORE")
        if (settings != null) {
            val jsonObj = Json.parseToJsonElement(settings).jsonObject
            if (jsonObj["itAdsPer"]?.jsonPrimitive?.contentOrNull != null) {
                itAdsPersonalisationController.loadData(jsonObj["itAdsPer"]?.jsonPrimitive?.contentOrNull)
            }
        }
    }

    /** Properties */

    val doubleBanners: DoubleBanners get() {
        // Each getter builds its feature on the first read and returns that same instance
        // afterwards; the getters below work the same way.
        if(_doubleBanners == null) {
            _doubleBanners = DoubleBanners()
        }
        return _doubleBanners!!
    }

    val historicClient: HistoricClient get() {
        if (_historicClient == null) {
            _historicClient = HistoricClient()
        }
        return _historicClient!!
    }

    val iads: Iads get() {
        if (_iads == null) {
            _iads = Iads()
        }
        return _iads!!
    }

    val itAdsPersonalisationController: ItAdsPersonalisationController get() {
        if (_itAdsPersonalisationController == null) {
            _itAdsPersonalisationController = ItAdsPersonalisationController()
        }
        return _itAdsPersonalisationController!!
    }

    val screenTransitionAds: ScreenTransitionAds get() {
        if (_screenTransitionAds == null) {
            _screenTransitionAds = ScreenTransitionAds()
        }
        return _screenTransitionAds!!
    }

    val unifiedTracking: UnifiedTracking get() {
        if (_unifiedTracking == null) {
            _unifiedTracking = UnifiedTracking()
        }
        return _unifiedTracking!!
    }
    /**
     * Renaming the JVM name avoids a clash with getUnifiedTracking(), the getter generated for the
     * property above, and gives Java callers unifiedTracking().
     */
    @JvmName("unifiedTracking")
    fun getUnifiedTracking(): UnifiedTracking = unifiedTracking

    val w2eLetterRevealV2: W2eLetterRevealV2 get() {
        if (_w2eLetterRevealV2 == null) {
            _w2eLetterRevealV2 = W2eLetterRevealV2()
        }
        return _w2eLetterRevealV2!!
    }

    val w2eVariableReward: W2eVariableReward get() {
        if (_w2eVariableReward == null) {
            _w2eVariableReward = W2eVariableReward()
        }
        return _w2eVariableReward!!
    }

    /**
     * Turns true once the synchronous part of initialize finishes, which can happen before its
     * background coroutine completes.
     */
    fun getIsInitialized(): Boolean { return isInitialized }



    /** Public Functions */

    fun initBridgeDependentFeatures() {
        if(isBridgeDependentFeaturesInitialized) { return }
        // The flag is set before the coroutine runs, so if the historic client is not ready at
        // that point, these features are skipped and not tried again.
        isBridgeDependentFeaturesInitialized = true

        CoroutineManager.launchDefault {
            if(!historicClient.isInitialized) { return@launchDefault }
            w2eLetterRevealV2.initialize(historicClient)
            w2eVariableReward.initialize(historicClient)
            itAdsPersonalisationController.initialize()
        }
    }

    /**
     * When the database helper is not initialized, this does nothing, and later checks of
     * historicClient.isInitialized skip the dependent features.
     */
    suspend fun initHistoricClient() {
        val dbHelper = DataBaseHelper.getInstance()
        if(dbHelper.isInitialized) {
            historicClient.initialize(
                dbHelper.database,
                dbHelper.primitiveSettings
            )
        }
    }

    fun initVariantDependentFeatures() {
        if(isVariantDependentFeaturesInitialized) { return }

        // The flag below is set even when doubleBanners is skipped, so later calls will not
        // initialize it.
        if(historicClient.isInitialized) {
            doubleBanners.initialize()
        }
        isVariantDependentFeaturesInitialized = true
    }

    fun initialize(decisionMaker: DecisionMakerInterFace) {
        if(isInitialized) { return }

        if(historicClient.isInitialized) {
            CoroutineManager.launchDefault {
                // Runs before unifiedTracking and iads start, and only after the historic client
                // check, which is what loadData requires.
                loadData()

                // Unified tracking starts only when the mediation platform string is exactly
                // "Android".
                if(AdmonMediation.getInstance().currentPlatform == "Android") {
                    unifiedTracking.initialize(
                        decisionMaker,
                        historicClient
                    )
                }
                iads.initialize(
                    historicClient,
                    DataBaseHelper.getInstance().primitiveSettings
                )
            }
        }
        // Starts even when the historic client is not ready, because it needs only the decision
        // maker and primitive settings.
        screenTransitionAds.initialize(
            decisionMaker,
            DataBaseHelper.getInstance().primitiveSettings
        )

        isInitialized = true
    }

    fun onAdDisplayFailed(adType: Int) {
        if(!isInitialized) { return }
        // Ad types other than 1 are ignored.
        when(adType) {
            // Interstitial
            1 -> itAdsPersonalisationController.setItViewCallFromMainPuzzle(false)
        }
    }

    fun onAdDisplayed(adType: Int, screen: String) {
        if(!isInitialized) { return }

        // Only ad types 1, 3 and 7 have handlers; the rest are ignored.
        when(adType) {
            // Interstitial
            1 -> {
                itAdsPersonalisationController.resetParameters()
            }
            // Rewarded
            3 -> w2eVariableReward.sendUpdatedRewardToGameOnVideoStarted(screen)

            7 -> screenTransitionAds.onAdDisplayed()
        }
    }

    fun onAdLoadFailed(adUnitName: String) {
        if(!isInitialized) { return }

        // "BANNER".lowercase() is "banner", and contains is case-sensitive, so "home_banner"
        // matches but "HOME_BANNER" does not.
        if(adUnitName.contains("BANNER".lowercase())) {
            doubleBanners.onAdLoadFailed(adUnitName)
        }
    }

    /**
     * Declares the checked InterruptedException for Java callers, since it may come out of the
     * doubleBanners call.
     */
    @Throws(InterruptedException::class)
    fun onAdLoaded(adUnitName: String) {
        if(!isInitialized) { return }

        if(adUnitName.contains("BANNER".lowercase())) {
            doubleBanners.onAdLoaded(adUnitName)
        }
    }

    fun onAppPause() {
        if(!isInitialized) { return }

        // The synchronous pause handlers run first; the itAdsPer save below finishes later on a
        // coroutine.
        historicClient.onAppPause()
        iads.onAppPause()
        doubleBanners.onAppPause()
        screenTransitionAds.saveData()

        CoroutineManager.launchDefault {
            val primitiveSettings = DataBaseHelper.getInstance().primitiveSettings
            // sessionData is read when the coroutine runs, not when onAppPause is called.
            val data = mapOf<String, String>(
                "itAdsPer" to itAdsPersonalisationController.sessionData
            )
            // The result has the form {"itAdsPer":"..."}, which is the shape loadData parses.
            val dataObjAsString = buildJsonObject {
                data.forEach { put(it.key, JsonPrimitive(it.value)) }
            }.toString()
            this@FeatureController.saveDataLock.withLock {
                primitiveSettings.putString("ADMON_FEATURES_DATA_STORE", dataObjAsString)
            }
        }
    }

    fun onAppResume() {
        if(!isInitialized) { return }

        // Of all the features, only doubleBanners receives a resume event.
        doubleBanners.onAppResume()
    }
}
