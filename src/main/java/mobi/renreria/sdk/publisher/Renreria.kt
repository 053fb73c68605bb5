/*
 * Is the SDK's public entry point and holds its global state once initialized. initialize fetches
 * the config in a main-thread scope and publishes the result through the initialized flow, and
 * tryGetPlacement suspends until that flow settles. The ad creators return lazy wrappers whose
 * builder lambdas receive a placement and build the real ad from the config, the keys and the
 * current adapter factories. The factory fields start with no networks and are replaced only by
 * resolveAdapters, so any factories read before that give empty maps.
 */
package mobi.renreria.sdk.publisher

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.AdBanner
import mobi.renreria.sdk.internal.BannerImpl
import mobi.renreria.sdk.internal.RenreriaLogger
import mobi.renreria.sdk.internal.adapter.BannerFactoryMiscParams
import mobi.renreria.sdk.internal.core.ad.lazyinit.LazyRenreriaBanner
import mobi.renreria.sdk.internal.core.ad.source.bid.EmptyBidSource
import mobi.renreria.sdk.internal.core.ad.source.bid.createBidBannerSource
import mobi.renreria.sdk.internal.core.ad.source.bid.createExternalBidBannerSource
import mobi.renreria.sdk.internal.core.ad.source.waterfall.createBannerSource
import mobi.renreria.sdk.internal.core.api.bid.BidAdType
import mobi.renreria.sdk.internal.core.api.bid.BidRequestFactory
import mobi.renreria.sdk.internal.core.api.bid.BidRequestGenerator
import mobi.renreria.sdk.internal.adapter.Privacy
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.Result
import mobi.renreria.sdk.internal.core.ad.AdCap
import mobi.renreria.sdk.internal.core.ad.lazyinit.LazyRenreriaInterstitialAd
import mobi.renreria.sdk.internal.core.ad.lazyinit.LazyRenreriaRewardedInterstitialAd
import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.api.config.ConfigApi
import mobi.renreria.sdk.internal.core.api.config.ConfigRequestGenerator
import mobi.renreria.sdk.internal.core.api.config.ConfigResponse
import mobi.renreria.sdk.internal.core.api.config.Placement
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.contextualsignaling.AppSessionContextualSignals
import mobi.renreria.sdk.internal.core.ilrd.ILRDImpl
import mobi.renreria.sdk.internal.core.ortb.model.FrameworkName
import mobi.renreria.sdk.internal.core.reporting.AdEventReporterImpl
import mobi.renreria.sdk.internal.common.UnityEnvironment

/**
 * The SDK's entry point: initialize with the app's keys, then create ads by placement name.
 * Ads created before initialization finishes wait for it.
 */
object Renreria {
    /**
     * Coroutines launched here start on the main thread, so the listener calls that are made
     * directly inside them run there.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    internal var apiKey: String = ""
        private set
    internal var accessKey: String = ""
        private set
    /**
     * Set only when the config request succeeds; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var config: ConfigResponse
        private set

    /** null while initializing, then whether it succeeded. */
    private val initialized = MutableStateFlow<Boolean?>(null)
    /**
     * Set on the first initialize and never cleared here; the guard in initialize reads it.
     */
    private var initJob: Job? = null

    /**
     * These read AppServiceLocator on each access, so they always reflect its current values.
     */
    internal val privacy: StateFlow<Privacy> get() = AppServiceLocator.privacy
    internal val publisherUserId: StateFlow<String> get() = AppServiceLocator.publisherUserId
    internal val publisherId: String get() = AppServiceLocator.publisherId.value
    internal val externalBidder: RenreriaExternalBidder.ExternalBidder? get() = RenreriaExternalBidder.externalBidder

    /**
     * The three factory holders can be replaced only by resolveAdapters, because their setters are
     * private.
     */
    internal var adNetworkFactories = AdNetworkFactories(emptyList())
        private set
    internal var bidAdNetworkFactories = BidAdNetworkFactories(emptyList())
        private set
    internal var externalBidAdNetworkFactories = ExternalBidAdNetworkFactories(emptyList())
        private set

    /**
     * Keyed by placement name and filled only by parseConfig, so lookups find nothing until that
     * has run.
     */
    private var placements: Map<String, Placement> = emptyMap()
    /**
     * Total waterfall ad units per placement type, filled by calculateNumOfAdUnitsPlacementWise
     * and read by signalsOf.
     */
    private val adUnitsPerPlacementType = mutableMapOf<PlacementType, Int>()
    /**
     * Cache for signalsOf; once a type has been cached, later changes to the counts do not reach
     * it.
     */
    private val placementTypeSignals = mutableMapOf<PlacementType, AdPlacementTypeContextualSignals>()
    /**
     * Built on first use; after that, every ad shares the same instance.
     */
    private val appSessionContextualSignals by lazy { AppSessionContextualSignals(AppServiceLocator.appSessionRepository) }
    private var ilrdJob: Job? = null

    /**
     * Fetches the config of the app's keys, then initializes the networks it names; the listener
     * hears the outcome once.
     */
    @JvmStatic
    fun initialize(activity: Activity, apiKey: String, accessKey: String, listener: RenreriaInitializationListener?) {
        // A second call is ignored while a run is still in progress (null) or after a success
        // (true); only after a failure (false) does a new call start again.
        if (initJob != null && initialized.value != false) return
        // Reset to null so that callers of tryGetPlacement wait for this run rather than seeing
        // the earlier failure.
        initialized.value = null
        this.apiKey = apiKey
        this.accessKey = accessKey
        // Only the application context is stored globally; the activity itself is handed to the
        // network setup below.
        AppServiceLocator.appContext = activity.applicationContext
        initJob = scope.launch {
            val request = ConfigRequestGenerator()()
            // ConfigRequestGenerator and ConfigApi are both invoked as functions; the API call
            // returns a Result that is either a Failure or a Success.
            when (val result = ConfigApi(apiKey, accessKey)(request)) {
                is Result.Failure -> {
                    RenreriaLogger.error(msg = "Initialization failed: ${result.value}", forceLogging = true)
                    // Set to false before the listener is called, so waiting callers of
                    // tryGetPlacement get null from here on; result.value, the error text, is
                    // passed on as initLog.
                    initialized.value = false
                    listener?.onRenreriaInitializationStatus(false, result.value)
                }
                is Result.Success -> {
                    // config must be assigned first, because everything after this in the success
                    // branch may read it.
                    config = result.value
                    AppServiceLocator.country.value = config.country
                    AppServiceLocator.publisherId.value = config.publisherId.toString()
                    renreriaInitializeAdapters()
                    // coroutineScope returns only after every coroutine started inside it has
                    // finished, so the session report and the success flag come after both kinds
                    // of network setup.
                    coroutineScope {
                        initializeWfNetworks(activity)
                        initializeBidNetworks(activity)
                    }
                    AdEventReporterImpl.reportSessionStart(config.placements)
                    // Set after the session report, so callers of tryGetPlacement resume only once
                    // all the steps above have finished.
                    initialized.value = true
                    listener?.onRenreriaInitializationStatus(true, "Config ${config.loggingId}: ${placements.size} placements")
                }
            }
        }
    }

    /** Picks the adapters of the config's networks, less those an outside bidder replaces. */
    internal fun resolveAdapters(
        ignoredAdNetworks: List<AdNetwork>,
        ignoredBidAdNetworks: List<BidAdNetwork>,
        dynamicBidAdNetworks: Set<BidAdNetwork.Dynamic>,
    ) {
        // Subtracting a set from the list removes every occurrence of each ignored network.
        adNetworkFactories = AdNetworkFactories(config.adNetworks.map { it.network } - ignoredAdNetworks.toSet())
        // Dynamic bidders from the config are dropped here and replaced by the
        // dynamicBidAdNetworks argument, which is added after the ignored filter and so is never
        // filtered by it.
        val bidders = config.bidAdNetworks.map { it.bidAdNetwork }.filter { it !is BidAdNetwork.Dynamic } - ignoredBidAdNetworks.toSet()
        bidAdNetworkFactories = BidAdNetworkFactories(bidders + dynamicBidAdNetworks)
        // listOfNotNull gives an empty list when there is no outside bidder, and the external
        // factory maps are then empty.
        externalBidAdNetworkFactories = ExternalBidAdNetworkFactories(listOfNotNull(externalBidder?.bidAdNetwork))
    }

    internal fun parseConfig() {
        // associateBy keeps the last placement when two placements share a name.
        placements = config.placements.associateBy { it.name }
    }

    internal fun calculateNumOfAdUnitsPlacementWise() {
        // Cleared first so that a repeated call recomputes the counts instead of adding to old
        // ones. Example: two Banner placements with 3 and 2 waterfall ad units give Banner a count
        // of 5.
        adUnitsPerPlacementType.clear()
        config.placements.forEach {
            adUnitsPerPlacementType[it.type] = (adUnitsPerPlacementType[it.type] ?: 0) + it.waterfall.waterfallAdUnits.size
        }
    }

    /** Waits for initialization; the placement of that name and type, or null. */
    internal suspend fun tryGetPlacement(placementName: String, type: PlacementType): Placement? {
        // first suspends until the flow holds a non-null value, so callers wait for a run in
        // progress; if that run failed, they get null.
        if (initialized.first { it != null } != true) return null
        // A placement with the right name but a different type also gives null and logs the same
        // error.
        return placements[placementName]?.takeIf { it.type == type }.also {
            if (it == null) RenreriaLogger.error(msg = "No $type placement named $placementName", forceLogging = true)
        }
    }

    @JvmStatic
    fun setPrivacy(renreriaPrivacy: RenreriaPrivacy) {
        // Replaces the whole Privacy value, so each call sets all three fields at once.
        AppServiceLocator.privacy.value = Privacy(
            gdprConsent = renreriaPrivacy.GDPRConsent,
            underAgeOfConsent = renreriaPrivacy.underAgeOfConsent,
            ccpaDoNotSell = renreriaPrivacy.CCPADoNotSell,
        )
    }

    /** Hears the impression data of every ad as it loads and shows (null: stop). */
    @JvmStatic
    fun setILRDListener(listener: RenreriaILRDListener?) {
        // Any earlier listener's collection is cancelled first, so at most one listener receives
        // events; passing null only cancels.
        ilrdJob?.cancel()
        if (listener == null) return
        ilrdJob = scope.launch {
            // launchIn(this) starts both collections as children of ilrdJob, so cancelling that
            // job stops both of them.
            ILRDImpl.loadFlow.onEach { listener.onRenreriaILRDImpressionLoad(it) }.launchIn(this)
            ILRDImpl.showFlow.onEach { listener.onRenreriaILRDImpressionShow(it) }.launchIn(this)
        }
    }

    /**
     * Returns at once. The config, the keys and the factories are read when the lambda runs, not
     * when this method is called, and bidding is on only when biddingEnabled is exactly true, with
     * null counting as false.
     */
    @JvmStatic
    fun createInterstitial(activity: Activity, placementName: String, listener: InterstitialListener?): RenreriaInterstitialAd =
        LazyRenreriaInterstitialAd(placementName, listener) { placement, l ->
            Interstitial(
                activity = activity,
                apiKey = apiKey,
                accessKey = accessKey,
                placementId = placement.id,
                placementName = placement.name,
                country = config.country,
                abTestInfo = AbTestInfo(placement.abTestId, placement.abTestGroup),
                publisherId = publisherId,
                devUserId = publisherUserId,
                frameworkName = frameworkName(),
                cacheSize = config.preCacheSize,
                waterfallFactories = adNetworkFactories.interstitialFactories(),
                isBiddingEnabled = placement.biddingEnabled == true,
                bidFactories = bidAdNetworkFactories.interstitialFactories(),
                bidTokenSources = bidAdNetworkFactories.tokenSources(),
                externalBidFactories = externalBidAdNetworkFactories.interstitialFactories(),
                externalBidder = externalBidder,
                minBidUpdateRateMillis = placement.minBidUpdateRateMillis,
                maxBidUpdateRateMillis = placement.maxBidUpdateRateMillis,
                bidRequestTimeoutMillis = placement.bidResponseTimeoutMillis,
                adPlacementTypeContextualSignals = signalsOf(PlacementType.Interstitial),
                appSessionContextualSignals = appSessionContextualSignals,
                adUnits = placement.waterfall.waterfallAdUnits,
                adCap = adCapOf(placement),
                adEventReporter = AdEventReporterImpl,
                listener = l.decorate(),
            )
        }

    /**
     * Built in the same way as createInterstitial, plus the placement's reward callback (passed
     * through orEmpty when it is null) and the config's ip.
     */
    @JvmStatic
    fun createRewardedInterstitial(activity: Activity, placementName: String, listener: RewardedInterstitialListener?): RenreriaRewardedAd =
        LazyRenreriaRewardedInterstitialAd(placementName, listener) { placement, l ->
            RewardedInterstitial(
                activity = activity,
                apiKey = apiKey,
                accessKey = accessKey,
                placementId = placement.id,
                placementName = placement.name,
                country = config.country,
                abTestInfo = AbTestInfo(placement.abTestId, placement.abTestGroup),
                publisherId = publisherId,
                devUserId = publisherUserId,
                rewardUrl = placement.rewardCallback.orEmpty(),
                frameworkName = frameworkName(),
                cacheSize = config.preCacheSize,
                waterfallFactories = adNetworkFactories.rewardedInterstitialFactories(),
                isBiddingEnabled = placement.biddingEnabled == true,
                bidFactories = bidAdNetworkFactories.rewardedInterstitialFactories(),
                bidTokenSources = bidAdNetworkFactories.tokenSources(),
                externalBidFactories = externalBidAdNetworkFactories.rewardedInterstitialFactories(),
                externalBidder = externalBidder,
                minBidUpdateRateMillis = placement.minBidUpdateRateMillis,
                maxBidUpdateRateMillis = placement.maxBidUpdateRateMillis,
                bidRequestTimeoutMillis = placement.bidResponseTimeoutMillis,
                adPlacementTypeContextualSignals = signalsOf(PlacementType.Rewarded),
                appSessionContextualSignals = appSessionContextualSignals,
                adUnits = placement.waterfall.waterfallAdUnits,
                adCap = adCapOf(placement),
                adEventReporter = AdEventReporterImpl,
                listener = l.decorate(),
                ip = config.ip,
            )
        }

    /** A banner view for the placement; its banners load and refresh once the SDK is initialized. */
    @JvmStatic
    fun createBanner(activity: Activity, placementName: String): RenreriaBannerAdView {
        // The view is created first because the lazy banner's builder needs it to build the banner
        // sources.
        val view = RenreriaBannerAdView(activity)
        view.attach(LazyRenreriaBanner(placementName) { placement -> createBannerImpl(activity, view, placement) })
        return view
    }

    /**
     * The waterfall source is always built. The bid source is built only when bidding is enabled,
     * and the external source only when an outside bidder is set; otherwise each is an
     * EmptyBidSource.
     */
    private fun createBannerImpl(activity: Activity, view: RenreriaBannerAdView, placement: Placement): AdBanner {
        val signals = signalsOf(PlacementType.Banner)
        val abTestInfo = AbTestInfo(placement.abTestId, placement.abTestGroup)
        // A null bannerEnableImpressionVerification counts as false.
        val miscParams = BannerFactoryMiscParams(placement.bannerEnableImpressionVerification == true)
        val isBiddingEnabled = placement.biddingEnabled == true
        // Copied into a local because externalBidder is a computed property: the local lets the
        // null check smart-cast and keeps the check and its uses on the same value.
        val bidder = externalBidder
        return BannerImpl(
            activity = activity,
            adPlacementTypeContextualSignals = signals,
            waterfallAdSource = createBannerSource(
                activity, view, placement.refreshBannerSeconds, adNetworkFactories.bannerFactories(), signals,
                placement.id, placement.name, config.country, abTestInfo, placement.waterfall.waterfallAdUnits, miscParams,
            ),
            isBiddingEnabled = isBiddingEnabled,
            renreriaBidAdSource = if (isBiddingEnabled) createBidBannerSource(
                activity, view, placement.refreshBannerSeconds, bidAdNetworkFactories.bannerFactories(), placement.id,
                placement.name, config.country, abTestInfo, signals,
                BidRequestFactory(apiKey, accessKey, placement.bidResponseTimeoutMillis),
                BidRequestGenerator(
                    placementName = placement.name,
                    bidAdType = BidAdType.Banner(BANNER_WIDTH_DP, BANNER_HEIGHT_DP),
                    publisherId = publisherId,
                    devUserId = publisherUserId,
                    frameworkName = frameworkName(),
                    contextualSignals = signals,
                    adUnitsPerPlacement = placement.waterfall.waterfallAdUnits.size,
                    appSessionContextualSignals = appSessionContextualSignals,
                    bidTokenSourceMap = bidAdNetworkFactories.tokenSources(),
                    screenService = AppServiceLocator.createScreenService(activity),
                    abTestInfo = abTestInfo,
                ),
                miscParams, 5000L,
            ) else EmptyBidSource(),
            externalBidAdSource = if (bidder != null) createExternalBidBannerSource(
                activity, view, externalBidAdNetworkFactories.bannerFactories(), bidder.bannerKey, bidder.bidAdNetwork,
                placement.id, placement.name, config.country, abTestInfo, signals,
            ) else EmptyBidSource(),
            bannerVisibility = view.visibility,
            refreshSeconds = placement.refreshBannerSeconds ?: DEFAULT_REFRESH_SECONDS,
            suspendPreloadWhenInvisible = true,
            preloadTimeMillis = placement.bannerPreloadTimeMillis,
            bidAdLoadTimeoutMillis = 5000L,
            connectionStatusService = AppServiceLocator.connectionStatusService,
            activityLifecycleService = AppServiceLocator.activityLifecycleService,
            appLifecycleService = AppServiceLocator.appLifecycleService,
            abTestInfo = abTestInfo,
            placementId = placement.id,
            adCap = adCapOf(placement),
            adEventReporter = AdEventReporterImpl,
        )
    }

    /**
     * Passed as the banner size of the bid request.
     */
    private const val BANNER_WIDTH_DP = 320
    private const val BANNER_HEIGHT_DP = 50
    /**
     * Used only for BannerImpl's refreshSeconds when the placement gives no refreshBannerSeconds;
     * the sources above receive the raw nullable value.
     */
    private const val DEFAULT_REFRESH_SECONDS = 30

    /**
     * Checked on each call, so every ad reports Unity or Native according to UnityEnvironment at
     * the time it is built.
     */
    private fun frameworkName() = if (UnityEnvironment.isUnityEnvironment) FrameworkName.Unity else FrameworkName.Native

    /**
     * getOrPut builds a type's signals once, using the ad-unit count at that moment, and later
     * calls get the cached object. A type that calculateNumOfAdUnitsPlacementWise has not filled
     * gets a count of 0.
     */
    private fun signalsOf(type: PlacementType) = placementTypeSignals.getOrPut(type) {
        AdPlacementTypeContextualSignals(adUnitsPerAdType = adUnitsPerPlacementType[type] ?: 0)
    }

    /**
     * A new AdCap is made on each call, from the placement's id and its hourly and daily caps, and
     * backed by the ad-cap DAO of the app database.
     */
    private fun adCapOf(placement: Placement) =
        AdCap(placement.id, placement.hourlyCap, placement.dailyCap, AppServiceLocator.renreriaDb.adCapDao())
}
