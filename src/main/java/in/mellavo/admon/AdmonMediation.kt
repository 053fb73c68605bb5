/*
 * Acts as the process-wide entry point of the ad SDK, reached through a lazily created singleton.
 * Startup has two phases. initialize stores the host AdmonConfig and, in a background coroutine,
 * sets up the platform and historic client, marks the SDK initialized and records multi-mediation
 * eligibility in settings. initFeatures then wires the decision maker into the feature controller,
 * audio caching and post-bid ads, and starts memory tracking. The feature controller and post-bid
 * ads are created on first access and shared by all callers, and the pause and resume hooks do
 * nothing until initialize has finished.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.audio.audioAdsCaching.AudioAdsCaching
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.features.FeatureController
import `in`.mellavo.admon.multiMediation.AbInfra.AbJsonDownloader
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * The private constructor means the only instance is the one held by instanceHolder.
 */
class AdmonMediation private constructor() {

    private val platform: Platform = getPlatform()
    private var _featureController: FeatureController? = null
    private val featureControllerHolder: Lazy<FeatureController> = lazy { FeatureController() }

    /**
     * These flags are plain vars that the background initialization coroutines write.
     */
    private var initInProgress: Boolean = false
    private var isInitialized: Boolean = false
    private var initialFeaturesInitStarted: Boolean = false

    private var _postBidAds: PostBidAds? = null
    /**
     * Reading admonConfig before initialize has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var admonConfig: AdmonConfig

    private var decisionMaker: DecisionMakerInterFace? = null

    /**
     * A value of -1 means no interval has been chosen, which makes checkAndRunMemoryTracking
     * return at once; calculateMemoryTrackingInterval sets it to 30 or 60 seconds.
     */
    private var memoryTrackingInterval: Int = -1
    private var memoryTrackingJob: kotlinx.coroutines.Job? = null

    private var isMultiMediationEnabled: Boolean = false

    companion object {
        // Lazy singleton instantiation (like a lazy 'instance' getter)
        fun getInstance(): AdmonMediation {
            return instanceHolder.value
        }

        // Implementation of the singleton pattern using lazy delegate
        private val instanceHolder: Lazy<AdmonMediation> = lazy { AdmonMediation() }

        @get:JvmName("instance")
        val instance: AdmonMediation get() = getInstance()
    }



    val decisionMakerInstance: DecisionMakerInterFace?
        get() = decisionMaker

    @JvmName("decisionMakerInstance")
    fun getDecisionMakerInstance(): DecisionMakerInterFace? = decisionMaker

    @JvmName("admonConfig")
    fun getAdmonConfig(): AdmonConfig = admonConfig

    val currentPlatform: String
        get() = platform.getPlatformName()


    /**
     * Caches the lazily built controller in _featureController; both hold the same object, so
     * every caller shares its state.
     */
    val featureController: FeatureController
        get() {
            if (_featureController == null) {
                _featureController = featureControllerHolder.value
            }
            return _featureController!!
        }

    @JvmName("featureController")
    fun getFeatureController(): FeatureController = featureController

    fun getIsMultiMediationEnabled(): Boolean {
        return isMultiMediationEnabled
    }

    interface InitializationCallback {
        fun onSuccess()
        fun onError(exception: Exception)
    }

    /**
     * Pause events that arrive before initialize completes are dropped. The memory job is
     * cancelled and cleared so that onAppResume starts a fresh one.
     */
    fun onAppPause() {
        if(!isInitialized) return
        featureController?.onAppPause()
        postBidAds.onAppPause()
        // Cancel memory tracking job when app is paused
        try {
            memoryTrackingJob?.cancel()
            memoryTrackingJob = null
        } catch (_: Exception) {}
    }

    /**
     * Calculates the memory tracking interval based on experiment variant
     * Variant 0: Don't track
     * Variant 1: Every 30 seconds
     * Other variants: Every 60 seconds
     * Only updates the interval if the job is not currently active
     */
    private fun calculateMemoryTrackingInterval() {
        // If job is active, don't update the interval
        val memoryVariant = admonConfig.getExperimentVariant("admon_regular_memory_tracking")

        // Variant 0 leaves the interval unchanged, so it stays -1 unless it was set earlier.
        if(memoryVariant == 0){
            return
        }

        // While a job is running the interval is kept, because the loop rereads
        // memoryTrackingInterval before every delay.
        if (memoryTrackingJob?.isActive == true) {
            return
        }

        // For example, variant 1 gives 30, so the loop waits 30 * 1000L = 30000 ms between
        // samples, while variant 2 gives 60000 ms.
        if(memoryVariant == 1) {
            memoryTrackingInterval = 30
        } else {
            memoryTrackingInterval = 60
        }
    }

    /**
     * Sets up or restarts the memory tracking job with the current interval
     */
    private fun checkAndRunMemoryTracking() {
        // If interval is not set (-1), don't track memory
        if (memoryTrackingInterval == -1) {
            return
        }
        // Cancel any existing job first
        try {
            // Cancelling first keeps a single loop running even when resume fires repeatedly.
            memoryTrackingJob?.cancel()
        } catch(_ : Exception){}

        // The session count is read once when the job is created, so every sample from this job
        // reports that same count until a resume restarts it.
        val sessionCount = featureController?.historicClient?.userCurrDaySessionCount ?: 0

        // Create a new job with the current interval
        memoryTrackingJob = CoroutineManager.launchDefault() {
            try {
                // The first sample is taken only after one full interval, not immediately.
                delay(memoryTrackingInterval * 1000L)

                while (true) {
                    // A failed sample is logged and the loop carries on, so one bad read does not
                    // end tracking.
                    try {
                        val availableMemory = admonConfig.availableMemory
                        admonConfig.trackCounter(
                            "ad_tracking_debug",
                            "admon_regular_memory_tracking",
                            availableMemory.toString(),
                            sessionCount.toString(),
                            "",
                            "",
                            ""
                        )
                    } catch (e: Exception) {
                        Logger.d("mediation log: adsSdk: Error tracking memory: ${e.message}")
                    }
                    delay(memoryTrackingInterval * 1000L)
                }
            } catch (e: Exception) {
                // Cancelling the job makes delay throw CancellationException, which is an
                // Exception, so pause and restart also pass through logException.
                admonConfig.logException(e)
            }
        }
    }

    /**
     * Restarts memory tracking with the interval already chosen; if initFeatures never set one, it
     * stays -1 and nothing runs.
     */
    fun onAppResume() {
        if(!isInitialized) return
        featureController.onAppResume()
        postBidAds.onAppResume()
        checkAndRunMemoryTracking()
    }

    /**
     * Created on first access and then reused, so pause, resume and initFeatures all act on the
     * same PostBidAds.
     */
    private val postBidAds: PostBidAds
        get() {
            if (_postBidAds == null) {
                _postBidAds = PostBidAds()
            }
            return _postBidAds!!
        }

    fun getPosBidAds(): PostBidAds {
        return postBidAds
    }

    @get:JvmName("posBidAds")
    val posBidAds: PostBidAds get() = postBidAds

    /**
     * @param config The configuration object
     * @param callback Optional callback to handle initialization success/failure
     * @return true
     */
    fun initialize(
        config: AdmonConfig,
        callback: InitializationCallback? = null
    ): Boolean {
        // Return early if already initialized
        if (isInitialized) {
            // A repeat call after success still invokes callback.onSuccess.
            Logger.d("mediation log: adsSdk: already Initialized, returning.")
            callback?.onSuccess()
            return true
        }

        if (initInProgress) {
            // A call made while setup is running returns true and never invokes its own callback.
            Logger.d("mediation log: adsSdk: Initialization in progress, returning.")
            return true
        }
        initInProgress = true

        admonConfig = config
        val deferred = CompletableDeferred<Boolean>()

        CoroutineManager.launchDefault() {
            try {
                initInProgress = true
                Logger.d("mediation log: adsSdk: Starting Initialization.")

                platform.initialize()
                featureController.initHistoricClient()

                // Success is reported before eligibility is loaded, so if that later step throws,
                // the catch block also calls onError after onSuccess has already fired.
                isInitialized = true
                initInProgress = false
                Logger.d("mediation log: adsSdk: Initialization complete.")
                deferred.complete(true)
                callback?.onSuccess()

                // Load runtime configurations and check eligibility for multi-mediation
                val eligibilityManager = MultiMediationEligibility.getInstance()
                val isEligible = eligibilityManager.loadRuntimesAndCheckEligible()

                // Stores "1" or "0" under multi_mediation_flag; isMultiMediationEnabled in this
                // class is set separately, from initFeatures' argument.
                DataBaseHelper.saveToSettings("multi_mediation_flag", if (isEligible) "1" else "0")

            } catch (e: Exception) {
                initInProgress = false
                Logger.d("mediation log: adsSdk: Initialization failed: ${e.message}")
                deferred.complete(false)
                callback?.onError(e)
            }
        }
        // Returns true in every case; the outcome is reported only through the callback.
        return true
    }



    /**
     * Initializes the feature controller
     */
    fun initFeatures(decisionMakerUsed: DecisionMakerInterFace, isMultiMediationEnabled: Boolean) {
        // Runs at most once per process; later calls return at once even if the first attempt
        // failed.
        if(initialFeaturesInitStarted) return
        initialFeaturesInitStarted = true
        this.isMultiMediationEnabled = isMultiMediationEnabled
        decisionMaker = decisionMakerUsed
        CoroutineManager.launchDefault() {
            try {
                Logger.d("mediation log: adsSdk: Starting Initialization.")
                // platform.initialize runs here as well as in initialize.
                platform.initialize()
                featureController.initialize(decisionMakerUsed)
                AudioAdsCaching.initialize()
                postBidAds.initialize(decisionMakerUsed, featureController.historicClient)
                // If initialize has not yet assigned admonConfig, this read throws and the catch
                // block below logs it.
                if (admonConfig.isAndroid())
                    AbJsonDownloader.downloadAndSaveAdUnitJson()

                // The interval is chosen before the job is started, so memory tracking first
                // begins here rather than on resume.
                calculateMemoryTrackingInterval()
                checkAndRunMemoryTracking()

                Logger.d("mediation log: adsSdk: Initialization complete.")
            } catch (e: Exception) {
                initInProgress = false
                Logger.d("mediation log: adsSdk: Initialization failed: ${e.message}")
            }
        }
        // This log line runs as soon as the coroutine is launched, before the work above has
        // finished.
        Logger.d("mediation log: adsSdk: Initialization complete.")
    }

    fun setUserPhaseForLimitedAdTypes(phase: Long) {
        // The phase is stored as text after toInt(), which keeps the low 32 bits: 5 becomes "5",
        // and 4294967301 also becomes "5".
        DataBaseHelper.saveToSettings("limited_ad_type_user_phase", phase.toInt().toString())
    }

    fun initVariantDependentFeatures() {
        if (!isInitialized) return
        featureController?.initVariantDependentFeatures()
    }

    fun initBridgeDependentFeatures() {
        // This is gated on the feature controller's own initialized flag, not on this class's
        // isInitialized.
        if(!featureController.getIsInitialized()) return
        featureController.initBridgeDependentFeatures()
    }

    fun getPayerStatus(): Boolean {
        // Returns false until initialize completes, then reads the payer status from the historic
        // client.
        if(!isInitialized) {
            return false
        }
        return featureController.historicClient.userPayerStatus
    }
}
