package `in`.mellavo.admon.multiMediation.placementController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.adSources.admob.AdmobAds
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.audio.evtaVioAds.EvtaVioAds
import `in`.mellavo.admon.audio.odeeo.OdeeoAds
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.model.adTypeModel.AppOpenAdModel
import `in`.mellavo.admon.model.adTypeModel.AudioAdRewardedModel
import `in`.mellavo.admon.model.adTypeModel.AudioAdSkippableModel
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.multiMediation.AbInfra.AbInfra
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.adTypeModels.BannerModel
import `in`.mellavo.admon.multiMediation.adTypeModels.InterstitialModel
import `in`.mellavo.admon.multiMediation.adTypeModels.RewardedModel
import `in`.mellavo.admon.multiMediation.placementController.appOpenController.AppOpenController
import `in`.mellavo.admon.multiMediation.placementController.bannerController.BannerController
import `in`.mellavo.admon.multiMediation.placementController.interstitialController.InterstitialController
import `in`.mellavo.admon.multiMediation.placementController.midPuzzleController.MidPuzzleController
import `in`.mellavo.admon.multiMediation.placementController.rewardedController.RewardedController
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import java.util.Locale

/**
 * MULTI MEDIATION DECISION MAKER CLASS
 * Work :  Decision maker for multi mediation: routes ad loads, shows and ad callbacks between the
 * placement controllers and the mediation sources (MAX, AdMob, post bid).
 *
 */
class MultiMediationDecisionMaker private constructor() : DecisionMakerInterFace {

    companion object {
        /**
         * lazy gives one shared instance, created on first access with the default synchronized
         * mode.
         */
        val instance : MultiMediationDecisionMaker by lazy {
            MultiMediationDecisionMaker()
        }

        @JvmName("instanceOf")
        fun getInstance(): MultiMediationDecisionMaker = instance
    }

    //flow
    @Volatile
    var controllerInitStarted = false
    //ad sources
    private val _maxAds by lazy {
        Logger.d("mediation log: adsSdk: multiMediation: maxAds: creating new instance now")
        MaxAds(this)
    }

    /**
     * Created on first use, with this class as the callback target.
     */
    private val _adMobAds : AdmobAds by lazy {
        AdmobAds(this)
    }
    //ad models
    private var _appOpenAdModel : AppOpenAdModel? = null
    private var _bannerAdModel : BannerModel? = null
    private var _interstitialAdModel : InterstitialModel? = null
    private var _rewardedAdModel : RewardedModel? = null

    //controllers
    private var _appOpenController: AppOpenController? = null
    private var _bannerController: BannerController? = null
    private var _rewardedController: RewardedController? = null
    private var _interstitialController: InterstitialController? = null
    private var _midPuzzleController : MidPuzzleController? = null

    private var fullScreenAdPlaying : Boolean = false
    private var isAppPaused : Boolean = false
    private var isInitialized : Boolean = false

    /**
     * admobEnabledForAdType(): function to check whether any eligible AdMob adUnit exists for this adType
     *
     * @param adType: adType
     */
    override fun admobEnabledForAdType(adType: Int): Boolean {
        // No AdMob unit counts as enabled unless "AM" is in the eligible mediation list.
        if (!MultiMediationEligibility.instance.eligibleMediationList.contains("AM")) return false

        // Only interstitial and rewarded units are gathered, so every other adType gives false.
        val eligibleAdUnits : MutableList<String> = ArrayList()
        eligibleAdUnits.addAll(interstitialController.getEligibleAdUnits())
        eligibleAdUnits.addAll(rewardedController.getEligibleAdUnits())

        return when(adType) {
            1 -> { // interstitial
                // A name qualifies if it starts with "AM" and contains the type tag, "IT" here and
                // "RV" for rewarded.
                eligibleAdUnits.any { it.contains("IT") && it.startsWith("AM") }
            }
            3 -> { // rewarded video
                eligibleAdUnits.any { it.contains("RV") && it.startsWith("AM") }
            }
            else -> {
                false
            }
        }
    }

    /**
     * checkAndReloadAdUnit(): function to reload a fullscreen adUnit after it has been used, skipped for AdMob preload adUnits
     *
     * @param adUnit: adUnit
     * @param reason: reload reason
     */
    private suspend fun checkAndReloadAdUnit(adUnit: AdUnit, reason: String) {
        // Preload AdMob units are skipped; only other interstitial and rewarded units are
        // reloaded, with a freshly computed floor.
        if (adMobAds.isPreloadAdUnit(adUnit.name)) return

        when(adUnit.mediationAdType) {
            1 -> { // interstitial
                interstitialModel.calculateFloorAndLoad(adUnit.name, reason)
            }
            3 -> { // rewarded video
                rewardedModel.calculateFloorAndLoad(adUnit.name, reason)
            }
        }
    }

    /**
     * checkAndShowAd(): function to show the ad of an adUnit on its mediation source
     *
     * @param adUnitName: adUnitName
     * @param placementType: placement the adUnit is shown as
     */
    fun checkAndShowAd(adUnitName: String, placementType: Int) : Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: DM: showAdUnitForAdUnitName: $adUnitName")
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return false
        val mediationSource = adUnit.mediationSource
        // currentlyUsedAs is set before the show call because display and hide callbacks route on
        // it. It is cleared again if the show fails.
        adUnit.resetCurrentlyUsedAs()
        adUnit.currentlyUsedAs = placementType
        Logger.d("mediation log: adsSdk: multiMediation: DM: sending show call: " + adUnit.name)

        val showStatus = when(mediationSource) {
            1 -> { // MAX
                maxAds.showAd(adUnit)
            }
            3 -> { // post bid
                AdmonMediation.instance.posBidAds.showAnyAdUnitAvailable(adUnitName)
            }
            5 -> { // AdMob
                adMobAds.showAd(adUnit)
            }
            else -> {
                false
            }
        }

        // A shown ad is consumed. cpm goes to 0.0 and loaded to false so the unit is not picked
        // again until it reloads.
        if (showStatus) {
            AdmonMediation.instance.featureController.unifiedTracking.viewRequest(adUnit)
            adUnit.cpm = 0.0
            adUnit.loaded = false
            adUnit.currentlyUsedAs = placementType
            return true
        }
        adUnit.resetCurrentlyUsedAs()
        return false
    }

    /**
     * getAdUnitForAdUnitId(): function for getting adUnit from adUnitId
     *
     * @param adUnitId adUnitId
     */
    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        if(!MediationUtil.isStringValid(adUnitId)) return null

        // Lookup order is banner, interstitial, rewarded, then app open. The first match wins if
        // an id is in more than one model.
        var adUnit : AdUnit? = this.bannerAdModel.getAdUnitForAdUnitId(adUnitId)
        if(adUnit == null) adUnit = this.interstitialModel.getAdUnitForAdUnitId(adUnitId)
        if(adUnit == null) adUnit = this.rewardedModel.getAdUnitForAdUnitId(adUnitId)
        if(adUnit == null) adUnit = this.appOpenAdModel.getAdUnitForAdUnitId(adUnitId)
        if(adUnit == null) adUnit = audioAdRewardedModel.getAdUnitForAdUnitId(adUnitId) ?: audioAdSkippableModel.getAdUnitForAdUnitId(adUnitId)

        return adUnit
    }

    /**
     * getAdUnitForAdUnitName(): function for getting adUnit from adUnitName
     *
     * @param adUnitName adUnitName
     */
    override fun getAdUnitForAdUnitName(adUnitName: String): AdUnit? {
        // Returns null for an invalid name before any model is searched.
        MediationUtil.isStringValid(adUnitName) || return null

        // Same search order as by id: banner, interstitial, rewarded, app open.
        var adUnit : AdUnit? = this.bannerAdModel.getAdUnitForName(adUnitName)
        if(adUnit == null) adUnit = this.interstitialModel.getAdUnitForName(adUnitName)
        if(adUnit == null) adUnit = this.rewardedModel.getAdUnitForName(adUnitName)
        if(adUnit == null) adUnit = this.appOpenAdModel.getAdUnitForName(adUnitName)
        // audio units last, as the Java decision maker looks them up
        if(adUnit == null) adUnit = getAudioAdUnitForName(adUnitName)

        return adUnit
    }

    /**
     * getAdUnitsForAdType(): function for getting the ':' separated adUnitNames of an AdType
     *
     * @param adType: adType
     */
    override fun getAdUnitsForAdType(adType: Int):  String {
        // Stays an empty list if the lookup throws, so an error yields an empty string.
        var adUnitList : List<String> = ArrayList()
        try {
            adUnitList = when(adType) {
                2 -> { // banner
                    bannerAdModel.getNameToAdUnitMap().keys.toMutableList()
                }
                1 -> { // interstitial
                    interstitialModel.getNameToAdUnitMap().keys.toMutableList()
                }
                3 -> { // rewarded video
                    rewardedModel.nameToAdUnitMap.keys.toMutableList()
                }
                else -> {
                    ArrayList()
                }
            }
        }
        catch (e : Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }

        // For example units "A" and "B" give "A:B". No units give an empty string.
        return adUnitList.joinToString(":")
    }

    /**
     * getAppOpenAdModel(): function for getting appOpenAdModel
     *
     */
    val appOpenAdModel : AppOpenAdModel
    get() {
        // Created on first access and cached; later calls return the same model.
        return this._appOpenAdModel
                ?: AppOpenAdModel().also {
                    this._appOpenAdModel = it
                }
    }

    /**
     * getAppOpenController(): function for getting appOpen controller
     *
     */
    val appOpenController : AppOpenController
    get() {
        return  this._appOpenController ?: AppOpenController().also {
            this._appOpenController = it
        }
    }

    /**
     * isAnyFullScreenAdPlaying(): function whether FullScreenAd Playing
     *
     */
    override fun isAnyFullScreenAdPlaying(): Boolean {
        return fullScreenAdPlaying
    }

    /**
     * getBannerHiddenCount(): function for getting banner Hidden Count
     *
     */
    override fun getBannerHiddenCount(): Int {
        return bannerAdModel.bannerHiddenCount
    }

    override fun getEligibleAdUnitNamesForPlacement(placementId: Int): String {
        val eligibleAdUnitNames : List<String> = when(placementId) {
            2 -> { // banner
                bannerController.getEligibleAdUnitNames()
            }
            1 -> { // interstitial
                interstitialController.getEligibleAdUnitNames()
            }
            3 -> { // rewarded video
                rewardedController.getEligibleAdUnitNames()
            }
            else -> {
                ArrayList()
            }
        }

        // Joined like getAdUnitsForAdType. An unknown placement gives an empty string.
        return eligibleAdUnitNames.joinToString(":")
    }

    /**
     * getInitStatusOfSource(): function to check whether the sdk of a mediation source has been initialized
     *
     */
    override fun getInitStatusOfSource(source: Int): Boolean {
        return when(source) {
            1 -> { // MAX
                maxAds.sdkInitStatus
            }
            3 -> { // post bid
                AdmonMediation.instance.posBidAds.getIsInitialized()
            }
            5 -> { // AdMob
                adMobAds.sdkInitStatus
            }
            else -> {
                false
            }
        }
    }

    /**
     * getBannerAdModel(): function for getting Banner Ad Model
     *
     */
    val bannerAdModel : BannerModel
    get() {
        return this._bannerAdModel ?: BannerModel(this).also {
            this._bannerAdModel = it
        }
    }

    /**
     * getBannerController(): function for getting Banner Controller
     *
     */
    val bannerController : BannerController
    get() {
        return  this._bannerController ?: BannerController(this).also {
            this._bannerController = it
        }
    }

    /**
     * getMaxAds(): function for getting MaxAds
     *
     */
    val maxAds : MaxAds
    get(){
        return _maxAds
    }

    /**
     * getAdMobAds(): function for getting AdmobAds
     *
     */
    val adMobAds : AdmobAds
        get(){
            return _adMobAds
        }

    /**
     * getInterstitialController(): function for getting Interstitial Controller
     *
     */
    val interstitialController : InterstitialController
        get() {
            return this._interstitialController ?: InterstitialController(this).also {
                this._interstitialController = it
            }
        }

    /**
     * getInterstitialModel(): function for getting Interstitial Model
     *
     */
    val interstitialModel : InterstitialModel
    get() {
        return this._interstitialAdModel ?: InterstitialModel(this).also {
            this._interstitialAdModel = it
        }
    }

    /**
     * getIsAdUnitLoadedOnNetwork(): function for getting getIsAdUnitLoadedOnNetwork
     *
     */
    override fun getIsAdUnitLoadedOnNetwork(adUnitName: String): Boolean {
        // Audio units only, as in the Java decision maker: Odeeo (2) and EvtaVio (7).
        val audioAdUnit: AdUnit = getAudioAdUnitForName(adUnitName) ?: return false
        return when (audioAdUnit.mediationSource) {
            2 -> OdeeoAds.getIsAdAvailable(audioAdUnit)
            7 -> EvtaVioAds.getIsAdAvailable(audioAdUnit)
            else -> false
        }
    }

    private fun getAudioAdUnitForName(adUnitName: String): AdUnit? =
        audioAdRewardedModel.getAdUnitForName(adUnitName) ?: audioAdSkippableModel.getAdUnitForName(adUnitName)

    /**
     * getIsAppPaused(): returns whether the app is paused
     *
     */
    fun getIsAppPaused(): Boolean {
        return isAppPaused
    }

    /**
     * getLastBannerLoadTime(): function for getting last Banner Load Time
     *
     */
    override fun getLastBannerLoadTime(): Long {
        return bannerAdModel.lastBannerLoadTime
    }

    /**
     * getMaxLoadedRevenueForGamePlacement(): function for getting last Max Loaded Revenue.
     *
     * @param placementType : Placement Type
     */
    override fun getMaxLoadedRevenueForGamePlacement(placementType: Int): Double {
        val maxEcpmInCents: Double = when(placementType) {
            1 -> { // interstitial
                interstitialController.getMaxItPlacementCpm()
            }
            3 -> { // rewarded video
                rewardedController.maxRvPlacementCpm
            }
            else -> {
                // This return leaves the function with 0.0 and skips the division below.
                return 0.0
            }
        }
        // The value is divided by 1000, for example 2500.0 becomes 2.5.
        return maxEcpmInCents / 1000
    }

    /**
     * getMidPuzzleController(): function for getting MidPuzzleController
     *
     */
    val midPuzzleController : MidPuzzleController
        get() {
            return  this._midPuzzleController ?: MidPuzzleController().also {
                this._midPuzzleController = it
            }
        }

    /**
     * getRewardedController(): function for getting Rewarded Controller
     *
     */
    val rewardedController : RewardedController
        get() {
            return this._rewardedController ?: RewardedController(this).also {
                this._rewardedController = it
            }
        }

    /**
     * getRewardedModel(): function for getting Rewarded Model
     *
     */
    val rewardedModel : RewardedModel
        get() {
            return this._rewardedAdModel ?: RewardedModel(this).also {
                this._rewardedAdModel = it
            }
        }

    /**
     * getUserId(): returns user id
     *
     */
    var userId: String? =  ""

    /**
     * getConsentStatus(): returns consent status
     *
     */
    var consentStatus: Boolean = true

    /**
     * getSortedCpmArray(): function for getting adUnitName-cpm list sorted according to cpm for every AdType
     *
     * @param adType: adType
     * @param isFlutter : flag whether called from flutter
     */
    override fun getSortedCpmArray(adType: Int, isFlutter : Boolean): Array<String> {
        val sortedList : List<String>? = when(adType) {
            2 -> { // banner
                bannerController.getSortedAdUnitNames()
            }
            1 -> { // interstitial
                interstitialController.getSortedAdUnitNames()
            }
            3 -> { // rewarded video
                rewardedController.sortedAdUnitNames
            }
            else -> {
                null
            }
        }

        // An unknown adType gives an empty array.
        if(sortedList == null) return arrayOf()

        val cpmList : MutableList<String> = ArrayList()
        for (adUnitName in sortedList) {
            // Names with no matching unit are skipped rather than failing the whole list.
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: continue
            // Each entry is "name:cpm" with the cpm in plain decimal form, for example "A:0.5".
            cpmList.add(adUnit.name + ":" + MediationUtil.toNonScientificString(adUnit.cpm))
        }

        return cpmList.toTypedArray()
    }

    /**
     * getTimeFromLastBannerHide(): function for getting last time from when Banner was hidden
     *
     */
    override fun getTimeFromLastBannerHide(): Long {
        return bannerAdModel.timeFromLastBannerHide
    }

    /**
     * getTimeFromLastBannerViewRequest(): function for getting Time From Last GameView Request
     *
     */
    override fun getTimeFromLastBannerViewRequest(): Long {
        return bannerAdModel.timeFromLastGameViewRequest
    }

    /**
     * getUserPhaseLimitedAdTypes(): function for getting the stored user phase for limited ad types, -1 if not set
     *
     */
    override fun getUserPhaseLimitedAdTypes(): Int {
        val userPhase = DataBaseHelper.getFromSettings("limited_ad_type_user_phase")
        // A missing or blank setting gives -1.
        if (!userPhase.isNullOrBlank()) {
            return userPhase.toInt()
        }
        return -1
    }
    /**
     * grantConsent(): function which is called when user grants consent
     *
     * @param status : consent flag from the caller (not used)
     */
    fun grantConsent(status: Boolean) {
        CoroutineManager.launchDefault(){
            Logger.d("mediation log: adsSdk: multiMediation: consent: got grant consent call")
            // Set before initialize(). A later consent call still updates the status after init
            // has run once.
            consentStatus = true
            initialize()
        }
    }

    /**
     * hideBanner(): function for hiding the banner
     *
     * @param adUnitName name of adUnit (for handling multi mediation)
     */
    fun hideBanner(adUnitName: String) : Boolean {
        var status = false
        val mediationSource = MediationUtil.getMediationSourceForAdUnitName(adUnitName)

        status = when(mediationSource) {
            1 -> { // MAX
                maxAds.hideBanner(adUnitName)
            }
            5 -> { // AdMob
                adMobAds.hideBanner(adUnitName)
            }
           else -> {
               false
           }
        }
        Logger.d("mediation log: adsSdk: multiMediation: bannerHideCall: status: $status")
        return status
    }

    /** initMediation: Initialize specific mediation network
     * @param source: MAX/ADMOB
     */
    override fun initMediation(source: Int) : Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: initializingMediation: sending initCall: $source")
        return when (source) {
            1 -> { // MAX
                maxAds.initialize()
            }
            5 -> { // AdMob
                adMobAds.initialize()
            }
            else -> {
                false
            }
        }
    }

    /**
     * initProvider(): function which is called during app initialization, the mediation is initialized from grant/revoke consent instead
     *
     */
    fun initProvider() {
        // Init is left to the grant or revoke consent calls so it starts after consent is known.
        Logger.d("mediation log: adsSdk: multiMediation: consent: got initProvider, not initilaizing here, will init from grant/revoke consent ")
    }

    /**
     * initialize(): function which loads the adUnit data and initializes the eligible mediation networks (only once)
     *
     */
     suspend fun initialize() {
        //mediation flow: 2: here is the mediation init call
        if(isInitialized) return

        // Set before the suspending steps below, so a later grant or revoke call returns here
        // instead of repeating the init.
        isInitialized = true
        Logger.d("mediation log: adsSdk: multiMediation: got initialize call on DM, initializing Mediation")
         // Order matters: ad unit data is loaded before the controllers pick their variant, and
         // both happen before any mediation SDK is started.
         AbInfra.instance.loadAdUnitData()
         bannerController.updateVariant()
         interstitialController.updateVariant()
         rewardedController.updateVariant()
         initializeEligibleMediation()
    }

    /**
     * initializeEligibleMediation(): function to initialize mediation networks which are eligible for placements
     *
     */
    fun initializeEligibleMediation() {
        val eligibleMediationList = MultiMediationEligibility.instance.eligibleMediationList
        Logger.d("mediation log: adsSdk: multiMediation: eligible mediation list: $eligibleMediationList")
        for (mediationCode in eligibleMediationList) {
            val source = MediationUtil.getMediationSourceForMediationCode(mediationCode)
            val status = initMediation(source)
            // Stops after the first source whose init call returns true. The order of
            // eligibleMediationList sets which source is tried first, and later sources are not
            // started here.
            if(status) break
        }
        // fallback: init the controllers after 30 seconds even if no sdk init callback came
        CoroutineManager.launchDefault() {
            // Fallback: after 30 seconds the controllers are started even if no SDK init callback
            // has come.
            delay(30000L)
            this@MultiMediationDecisionMaker.checkAndInitAdTypeControllers()
        }
    }

    /**
     * isAdmobPreloadingAdUnit(): function to check if adUnit is in admobPreloadAdUnitNames
     *
     * @param adUnit current AdUnit
     */
    fun isAdmobPreloadingAdUnit(adUnit : AdUnit) : Boolean {
        // True only for AdMob units (source 5) that are also preload units.
        return adUnit.mediationSource == 5 && adMobAds.isPreloadAdUnit(adUnit.name)
    }

    /**
     * isAnyAdAvailable(): function for checking if any ad for this adType has been loaded
     *
     * @param placementType: adType
     * @param justCheckWithoutAppOpen: boolean for whether to just check ad availability without calling App Open ad
     */
    fun isAnyAdAvailable(placementType: Int, justCheckWithoutAppOpen: Boolean) : Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: isAnyAdAvailable: $placementType")

       // Banner always reports available; unknown types report false.
       return when(placementType) {
            1 -> { // interstitial
                interstitialController.isAnyAdAvailable(justCheckWithoutAppOpen)
            }
            3 -> { // rewarded video
                rewardedController.isAnyAdAvailable(justCheckWithoutAppOpen)
            }
            2 -> { // banner
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * isCachingMultipleItEnabledForUser(): function for whether caching for multiple Intertitial is enabled for this user.
     *
     */
    override fun isCachingMultipleItEnabledForUser(): Boolean {
        return interstitialController.isInterstitialCachingEnabled()
    }

    /**
     * onAdClicked(): function for calling onAdClicked for this adUnitName
     *
     * @param mediationSource : mediationSource
     * @param adUnitName: adUnitName
     */
    override fun onAdClicked(mediationSource: Int, adUnitName: String) {
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        adUnit.setLastClickTime()
        // A banner click marks the app as paused by an ad and stops an app open ad on the next
        // resume. Fullscreen clicks update the force-close state instead.
        if(adUnit.mediationAdType == 2) {
            AdmonMediation.instance.admonConfig.setAdAppPauseStatus(true, "BANNER")
            AdmonMediation.instance.admonConfig.setFlagNotShowAppOpenAdOnResume(MediationUtil.getNameForGamePlacement(2))
        }else{
            AdmonMediation.instance.admonConfig.updateForceCloseAdClick()
        }
        AdmonMediation.instance.featureController.historicClient.onAdClick(adUnit.psAdType, adUnit.currentlyUsedAs, mediationSource, adUnit.name)
        AdmonMediation.instance.featureController.unifiedTracking.clickTracking(adUnit)
    }

    /**
     * onAdDisplayFailed(): function for performing everything (for specific adType func is used again) once a ad displayFailed
     *
     * @param mediationSource : mediationSource
     * @param adUnitName: adUnitName
     * @param error: error code
     */
    override fun onAdDisplayFailed(
        mediationSource: Int,
        adUnitName: String?,
        error: String
    ) {
        if (adUnitName == null) return
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.instance.featureController.unifiedTracking.viewFailTracking(adUnit, error)
        // A banner display failure leaves fullScreenAdPlaying and the app pause status as they
        // are.
        if (adUnit.mediationAdType != 2) {
            fullScreenAdPlaying = false
            AdmonMediation.instance.admonConfig.setAdAppPauseStatus(false, "-1")
        }

        if(adUnit.currentlyUsedAs == 4) {
            appOpenController.onAdDisplayed()
        }
        AdmonMediation.instance.featureController.onAdDisplayFailed(
            adUnit.currentlyUsedAs
        )
    }

    /**
     * onAdDisplayed(): function for performing everything (for specific adType func is used again) once a ad is displayed
     *
     * @param mediationSource : mediationSource
     * @param adUnitName: adUnitName
     * @param revenue: revenue on impression
     */
    override fun onAdDisplayed(mediationSource: Int, adUnitName: String, revenue: Double) {
        Logger.d("mediation log: adsSdk: multiMediation: decisionMaker: onAdDisplayed received for source:$mediationSource name:$adUnitName, revenue:$revenue")
        var forceCloseTime = -1L
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return

        // Only fullscreen ads (non-banner) set the playing flag and use force-close and volume
        // tracking.
        if (adUnit.mediationAdType != 2) {
            fullScreenAdPlaying = true
            forceCloseTime = AdmonMediation.instance.admonConfig.forceCloseTime
            AdmonMediation.instance.featureController.unifiedTracking.creativeTracking(adUnit, revenue)

            // Units shown in placement 5 are tracked as MID_INTERSTITIAL rather than by unit name.
            val placementName = if(adUnit.currentlyUsedAs == 5) "MID_INTERSTITIAL" else adUnit.name
            AdmonMediation.instance.featureController.unifiedTracking.trackDeviceVolumePercentage(placementName, "start")
            AdmonMediation.instance.admonConfig.updateForceCloseAdDisplayed(adUnit)
            AdmonMediation.instance.admonConfig.setFlagNotShowAppOpenAdOnResume(MediationUtil.getNameForGamePlacement(adUnit.currentlyUsedAs))
        }
        // Revenue is scaled by 1000 for tracking, for example 0.0025 becomes 2.5. Banners pass a
        // forceCloseTime of -1.
        AdmonMediation.instance.featureController.unifiedTracking.viewTracking(adUnit, revenue * 1000, forceCloseTime)
        adUnit.setLastViewTime()
        adUnit.incViewCount()

        AdmonMediation.instance.admonConfig.updateForAdView(adUnit)

        // Placement 5 has no controller branch here. It reaches only the feature controller call
        // below.
        when(adUnit.currentlyUsedAs) {
            1 -> { // interstitial
                interstitialController.onAdDisplayed(adUnitName)
            }
            2 -> { // banner
                bannerController.onAdDisplayed(adUnitName)
            }
            3 -> { // rewarded video
                rewardedController.onAdDisplayed(adUnitName)
            }
            4 -> { // app open
                appOpenController.onAdDisplayed()
            }
        }

        AdmonMediation.instance.featureController.onAdDisplayed(adUnit.currentlyUsedAs,
            AdmonMediation.instance.admonConfig.screen
        )
    }

    /**
     * onAdHidden(): function for performing everything (for specific adType func is used again) once a ad is hidden
     *
     * @param mediationSource : mediationSource
     * @param adUnitName: adUnitName
     */
    override fun onAdHidden(mediationSource: Int, adUnitName: String) {
        // Hide handling runs on a coroutine because the reload at the end suspends.
        CoroutineManager.launchDefault() {
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return@launchDefault

            if(adUnit.mediationAdType != 2) {
                fullScreenAdPlaying = false
                adUnit.setLastCloseTime()
                AdmonMediation.instance.admonConfig.setAdAppPauseStatus(false, "-1")
                val didForceCloseAd = AdmonMediation.instance.admonConfig.didForceCloseAd()
                AdmonMediation.instance.featureController.unifiedTracking.closeTracking(adUnit, didForceCloseAd)
                val placementName = if(adUnit.currentlyUsedAs == 5) "MID_INTERSTITIAL" else adUnit.name
                AdmonMediation.instance.featureController.unifiedTracking.trackDeviceVolumePercentage(placementName, "end")
                AdmonMediation.instance.admonConfig.updateForceCloseAdHidden()
                AdmonMediation.instance.featureController.historicClient.checkAndUpdatePendingImpression()

            }

            when(adUnit.currentlyUsedAs) {
                1 -> { // interstitial
                    interstitialController.onAdHidden(adUnitName)
                }
                3 -> { // rewarded video
                    // an interstitial adUnit shown as rewarded gets no reward callback
                    if(adUnit.mediationAdType == 1) {
                        onUserRewarded(adUnitName)
                    }
                    rewardedController.checkAndGrantReward(adUnit)
                    rewardedController.onAdHidden(adUnitName)
                }
                4 -> { // app open
                    appOpenController.onAdHidden()
                }
            }
            // Usage is cleared before the reload so the reloaded ad is not linked to the placement
            // that just closed.
            adUnit.resetCurrentlyUsedAs()
            // Preload AdMob units return early inside checkAndReloadAdUnit and are not reloaded
            // from here.
            checkAndReloadAdUnit(adUnit, "view")
        }
    }

    /**onAdLoadFailed(): function for performing everything (for specific adType func is used again) once a ad loading has failed
     *
     * @param mediationSource : mediationSource
     * @param adUnitName: adUnitName
     * @param error: error code
     */
    override fun onAdLoadFailed(
        mediationSource: Int,
        adUnitName: String,
        error: String
    ) {
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.instance.featureController.unifiedTracking.loadFail(adUnit, error)

        AdmonMediation.instance.admonConfig.updateAdUnitLoadStatus(false, adUnit)
        adUnit.loadInProgress = false
        adUnit.loaded = false
        adUnit.incRetryAttempt()
        // Post bid units (source 3) are left out of the historic load-failure record.
        if(adUnit.mediationSource != 3) {
            AdmonMediation.instance.featureController.historicClient.onAdLoadFailed(adUnit.name)
        }

        // Preload units stop here, after failure tracking. They are not passed to the controllers
        // and get no custom adapter request tracking.
        if(adMobAds.isPreloadAdUnit(adUnit.name)) {
            Logger.d("mediation log: adsSdk: multiMediation: onAdLoadFailed: current adUnit is PRELOAD adUnit, not forwarding request to controllers to reload")
            return
        }

        Logger.d("mediation log: adsSdk: multiMediation: onAdLoadFailed: mediationSource:$mediationSource adUnitName:$adUnitName")
        AdmonMediation.instance.admonConfig.fireRequestTrackingForCustomAdapter(adUnit.adUnitId, adUnit.mediationAdType, false)

        when(adUnit.mediationAdType) {
            1 -> { // interstitial
                interstitialController.onAdLoadFailed(adUnitName)
            }
            3 -> { // rewarded video
                rewardedController.onAdLoadFailed(adUnitName)
            }
            2 -> { // banner
                bannerController.onAdLoadFailed(adUnitName)
            }
        }
    }

    /**
     * onAdLoaded(): function for performing everything (for specific adType func is used again) once a ad has been loaded
     *
     * @param mediationSource : mediationSource
     * @param adUnitName: adUnitName
     * @param loadTime: loadTime
     */
    override fun onAdLoaded(mediationSource: Int, adUnitName: String, loadTime: Double) {
        // Returns at once; the load handling runs later on a default coroutine.
        CoroutineManager.launchDefault(onAdLoadedBlock(mediationSource, adUnitName, loadTime, this))
    }

    /**
     * onMediationSdkInitialized(): function for actions to be performed once mediation sdk has been initialized.
     *
     * @param mediationSource : mediationSource
     */
    override fun onMediationSdkInitialized(mediationSource: Int) {
        //mediation flow: 4: here we get mediation initialized callback
        Logger.d("mediation log: adsSdk: multiMediation: initializingMediation: gotInitCallback: $mediationSource")
        AdmonMediation.instance.featureController.unifiedTracking.initCallback()
        // The first SDK callback only starts the controllers and returns. The models'
        // onSdkInitialized runs only for callbacks that arrive after controller init has started.
        if(!controllerInitStarted) {
            checkAndInitAdTypeControllers()
            return
        }
        CoroutineManager.launchDefault() {
            bannerAdModel.onSdkInitialized(mediationSource)
            interstitialModel.onSdkInitialized(mediationSource)
            rewardedModel.onSdkInitialized(mediationSource)
        }
    }

    fun checkAndInitAdTypeControllers() {
        // Guard shared by the SDK init callback and the 30 second fallback, so the controllers are
        // initialized once whichever comes first.
        if(controllerInitStarted) return
        // Set before launching the coroutine so a second caller returns at the guard, not after
        // the async init finishes.
        controllerInitStarted = true
        CoroutineManager.launchDefault(){
            bannerController.initialize()
            interstitialController.initialize()
            rewardedController.initialize()
            AdmonMediation.instance.admonConfig.checkAndLoadCustomAdapter(
                bannerController.variant,
                interstitialController.variant,
                rewardedController.variant
            )
            val audioAdsStatus = AdmonMediation.instance.admonConfig.audioAdsStatus

            AdmonMediation.instance.featureController.unifiedTracking.multiMedPlacementTypeInfo(
                false,
                false,
                audioAdsStatus
            )
        }
    }

    /**
     * onPause(): function for actions tobe performed once on app pause
     *
     */
    fun onPause() {
        isAppPaused = true
        // Pausing hides the banner and resuming shows any available banner. The false argument is
        // passed through to the banner controller.
        bannerController.hideBanner(false)
    }

    /**
     * onResume(): function for actions tobe performed once on app resume
     *
     */
    fun onResume() {
        isAppPaused = false
        bannerController.showAnyAdAvailable(false)
        bannerAdModel.onResume()
    }

    /**
     * onRevenuePaid(): function for performing everything (for specific adType func is used again) once a user has performed a action to generate revenue on a ad
     *
     * @param mediationSource : mediationSource
     * @param adUnitName: adUnitName
     * @param revenue: revenue on impression
     * @param shouldRevenueBeNonZero: whether the impression is passed on to historic data
     * @param revenueData: raw revenue data to be sent to server
     * @param dummy: unused
     * @param adLabel: ad label sent with the client revenue data
     * @param networkName: ad network name
     */
    override fun onRevenuePaid(
        mediationSource: Int,
        adUnitName: String,
        revenue: Double,
        shouldRevenueBeNonZero: Boolean,
        revenueData: String,
        dummy: String,
        adLabel: String,
        networkName: String
    ) {
        var revenueTemp = revenue
        var revenueDataTemp = revenueData
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        val screen = AdmonMediation.instance.admonConfig.screen
        AdmonMediation.instance.admonConfig.sendAdShownDataToCustomAdapter(adUnitName, adUnit.networkServed)
        val networkFromMax = adUnit.networkServed
        var revenueSource = ""
        var backFillString = ""
        // Custom event networks are matched case-insensitively. Locale.ROOT keeps lowercase() from
        // depending on the device locale.
        val isCustomEventApplicable = networkFromMax.lowercase(Locale.ROOT).contains("custom event")

        if(isCustomEventApplicable) {
            val pair = AdmonMediation.instance.admonConfig.getNetworkRevenueForCustomAdapter(adUnitName, adUnit.mediationAdType)
            revenueSource = "@" + pair.first
            // For custom events the revenue and its string come from the custom adapter, not from
            // the callback arguments.
            revenueTemp = pair.second
            revenueDataTemp = MediationUtil.toNonScientificString(revenueTemp)
            AdmonMediation.instance.admonConfig.resetNetworkShownForCustomAdapter(adUnit.mediationAdType)
        }

        adUnit.setLastRevenueReceivedTime()

        val revenueFetchNetwork = networkFromMax + revenueSource + "." + screen
        // First match wins: app open usage is checked before rewarded-as-interstitial and
        // interstitial-as-rewarded.
        if (adUnit.isInterstitialShownAsAppOpen() || adUnit.isRvBackfillShownAsAppOpen()) {
            backFillString = "app_open"
        } else if (adUnit.isInterstitialShownAsRewardedVideo()) {
            backFillString = "w2e"
        } else if (adUnit.isRewardedVideoShownAsInterstitial() || adUnit.isRvBackfillShownAsInterstitial()) {
            backFillString = "inter"
        }

        val revenueFetchNetworkFinal : String = if(backFillString.isNotEmpty()) { (revenueFetchNetwork + "." + backFillString) } else revenueFetchNetwork
        val ilrdEvent = MediationUtil.getIlrdTrackK(mediationSource)

        val networkPlacement: String = adUnit.networkPlacement
        val adType: String = MediationUtil.getAdTypeTrackingNameForAdUnit(adUnit)
        val adUnitId: String = adUnit.adUnitId
        val creativeId: String = adUnit.creativeId
        val unitName = adUnit.name
        val creative = creativeId + "@" + unitName
        
        AdmonMediation.instance.admonConfig.trackCounter(ilrdEvent, networkPlacement, adType, adUnitId, revenueFetchNetworkFinal, creative, revenueDataTemp)

        val revenueDataNonScientific: String = MediationUtil.toNonScientificString(revenueTemp)

        // Audio sources (2 and 7) are left out of the client revenue calculation.
        if(!getIsAdMediationSourceIsAudio(adUnit.mediationSource)) {
            AdmonMediation.instance.admonConfig.calculateAndStoreAdRevenueOnClientForMax(adUnit.networkPlacement, adUnit.name,
                adUnit.adUnitId, adUnit.networkServed + "." + screen, revenueDataNonScientific,
                adLabel, adUnit.mediationSource.toString())
        }

        if(shouldRevenueBeNonZero) {
            // Historic data gets the callback's revenue argument, not the custom adapter value
            // used above.
            AdmonMediation.instance.featureController.historicClient.onImpressionReceived(adUnitName, adUnit.psAdType,
                adUnit.currentlyUsedAs, mediationSource, revenue, adUnit.showMultiplier)
            // Banner revenue is passed to the banner model only for impressions that go to
            // historic data.
            if (adUnit.mediationAdType == 2) {
                bannerAdModel.onBannerRevenuePaid()
            }
        }

        sendImpressionInfoToFirebase(adUnit, revenueTemp)
    }


    /**
     * onUserRewarded(): function for call when user is rewarded. just the call, this class is not handling rewards
     *
     * @param adUnitName: adUnitName
     */
    override fun onUserRewarded(adUnitName: String) {
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        // A rewarded unit shown as an interstitial grants no reward and sets no video-seen flag.
        if (adUnit.isRewardedVideoShownAsInterstitial()) {
            return
        }
        // checkAndGrantReward in onAdHidden reads this flag when the ad closes.
        rewardedController.setVideoSeenCompletely(true)
        AdmonMediation.instance.featureController.unifiedTracking.grantApprovedTracking(adUnit)
        AdmonMediation.instance.admonConfig.updateForceCloseGrantApproved()
    }

    /**
     * postBidInitComplete(): function for call once post bid initialization is done to initialize post bid placements
     *
     */
    override fun postBidInitComplete() {
        // Post bid units are set up only for interstitial and rewarded, after post bid init
        // completes.
        interstitialModel.initPostBidAdUnits()
        rewardedModel.initPostBidAdUnits()
    }

    /**
     * revokeConsent(): function which is called when use revokes consent
     *
     * @param status : consent flag from the caller (not used)
     */
    fun revokeConsent(status: Boolean) {
        CoroutineManager.launchDefault(){
            Logger.d("mediation log: adsSdk: multiMediation: consent: got revoke  consent call")
            // Both consent calls lead to the same one-time initialize(); only consentStatus
            // differs.
            consentStatus = false
            initialize()
        }
    }

    /**
     * sendDataBeforeAdLoad(): function for sending data to be collected before loading a ad
     *
     */
    override fun sendDataBeforeAdLoad() {
        AdmonMediation.instance.admonConfig.sendDataBeforeAdLoad()
    }

    /**
     * sendRequestForAdUnit(): function for sending request for a ad corresponding to a adUnit Name
     *
     * @param adUnitName: adUnitName
     * @param requestReason: requestReason
     */
    override fun sendRequestForAdUnit(
        adUnitName: String,
        requestReason: String
    ): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: sending load call to adUnit $adUnitName")
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return false

        // An already loaded unit counts as a successful request, and no new load is sent.
        if(adUnit.loaded) {
            Logger.d("mediation log: adsSdk: multiMediation: $adUnitName adUnit already loaded, returning ")
            return true
        }

        sendDataBeforeAdLoad()

        val mediationSource = adUnit.mediationSource
        var requestSuccess = false
        requestSuccess = when (mediationSource) {
            1 -> { // MAX
                maxAds.requestAdUnit(adUnit)
            }
            5 -> { // AdMob
                adMobAds.requestAdUnit(adUnit,requestReason) //Here we are making the request for ad as mediation source is admob
            }
            else -> {
                false
            }
        }

        if(requestSuccess) {
            //requested successfully

            AdmonMediation.instance.admonConfig.processAdRequestForCustomAdapter(adUnit.adUnitId, adUnit.mediationAdType)

            // Preload units skip the per-request data update and request tracking.
            if(!adMobAds.isPreloadAdUnit(adUnitName)) {
                adUnit.updateDataBeforeRequest(requestReason)
                AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, requestReason)
            }
            adUnit.loaded = false //because we came here only if we thought it was not
            adUnit.cpm = 0.0
            // A retry keeps the first request time, so the time is measured from the original
            // request.
            if (requestReason != "retry_request")
                adUnit.setAdRequestTime()
        }
        return requestSuccess
    }

    /**
     * setMediationUid(): function to set MediationUid
     *
     * @param uId: UserId
     */
    fun setMediationUid(uId: String?) {
        this.userId = uId
    }

    /**
     * setUserPhaseForLimitedAdTypes(): function to set User Phase For Limited AdTypes
     *
     * @param userPhase: UserPhase
     */
    fun setUserPhaseForLimitedAdTypes(userPhase: Long) {
        // Long.toInt() keeps only the low 32 bits of the value.
        val UI = userPhase.toInt()
        DataBaseHelper.saveToSettings("limited_ad_type_user_phase", UI.toString())
    }

    /**
     * showAnyAdAvailable(): function for showing any available ad for this adType
     *
     * @param adType: adType
     */
    fun showAnyAdAvailable (adType: Int) : Boolean {
        var showsuccessStatus = false
        val outcome = CompletableDeferred<Boolean>()
        // The job gets the same CompletableDeferred that runBlocking waits on; it must complete
        // it, or the caller stays blocked.
        val job = CoroutineManager.launchDefault(showAnyAdAvailableCoroutineJob(adType, this, outcome))

        try {
            // Blocks the calling thread until the launched job completes outcome, so this public
            // call stays synchronous while the selection runs on the default dispatcher.
            showsuccessStatus  = runBlocking(block = showAnyAdAvailableBlock(outcome))
        }
        catch (e : Exception) {
            AdmonMediation.instance.admonConfig.logException(e)

            // On any exception the launched job is cancelled so it cannot go on to show an ad
            // after false has been returned.
            job.cancel()
            showsuccessStatus = false
        }
        return showsuccessStatus
    }

    override fun showAnyAdUnitAvailable(adUnitNames: Array<String?>, adType: Int): Boolean {
        // The audio units are tried in the given order; the first one shown is spent until it loads again.
        for (adUnitName in adUnitNames) {
            val adUnit = getAudioAdUnitForName(adUnitName ?: continue) ?: continue
            adUnit.resetCurrentlyUsedAs()
            adUnit.currentlyUsedAs = adType
            val success = when (adUnit.mediationSource) {
                2 -> OdeeoAds.showAnyAdUnitAvailable(adUnit)
                7 -> EvtaVioAds.showAnyAdUnitAvailable(adUnit)
                else -> false
            }
            if (success) {
                adUnit.cpm = 0.0
                adUnit.loaded = false
                return true
            }
            adUnit.resetCurrentlyUsedAs()
        }
        return false
    }

    /**
     * showMediationDebugger(): function for showing mediation debugger
     *
     * @param mediationSource: mediationSource
     */
    fun showMediationDebugger(mediationSource: Int) {
        when (mediationSource) {
            1 -> { // MAX
                maxAds.showMediationDebugger()
            }
            5 -> { // AdMob
                adMobAds.showMediationDebugger()
            }
        }
    }

    /**
     * updateAdInfo(): function for updating adinfo for a adUnitName
     *
     * @param adUnitName: adUnitName
     * @param networkName: network name
     * @param networkPlacement: network placement
     * @param creativeId : cretiveId
     * @param adReviewCreativeId : adReviewCreativeId for reporting
     * @param waterFallName : waterFallName in case of backfill
     */
    override fun updateAdInfo(
        adUnitName: String?,
        networkName: String?,
        networkPlacement: String?,
        creativeId: String?,
        adReviewCreativeId : String?,
        waterFallName : String?
    ) {
        if (adUnitName == null) {
            return
        }
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        Logger.d("mediation log: adsSdk:  updating ad data for adUnit: " + adUnit.name + " network: " + networkName + " networkPlacement: " + networkPlacement + " creativeId: " + creativeId)
        if (networkName != null) adUnit.networkServed = networkName
        if (networkPlacement != null) adUnit.networkPlacement = networkPlacement
        if (creativeId != null) adUnit.creativeId = creativeId
        if(adReviewCreativeId != null) adUnit.adReviewCreativeId = adReviewCreativeId
        if(waterFallName != null) adUnit.waterFallName = waterFallName
    }

    /**
     * updateNameToAdUnitMap(): function for updating nameToAdUnitMap for a AdType
     *
     * @param adType: adType
     * @param adUnitName: adUnitName
     * @param adUnit: adUnit
     */
    override fun updateNameToAdUnitMap(adType: Int, adUnitName: String, adUnit: AdUnit?) {
        // A null unit is ignored. A unit of the wrong subclass fails the cast, and the exception
        // is logged.
        if (adUnit == null) return
        try {
            when(adType) {
                1 -> { // interstitial
                    interstitialModel.updateNameToAdUnitMap(adUnitName, adUnit as AdUnitIt)
                }
                3 -> { // rewarded video
                    rewardedModel.updateNameToAdUnitMap(adUnitName, adUnit as AdUnitRv)
                }
                2 -> { // banner
                    bannerAdModel.updateNameToAdUnitMap(adUnitName, adUnit as AdUnitBanner)
                }
            }
        }
        catch (e : Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * getIsAdMediationSourceIsAudio(): function to check whether the mediation source is an audio ad source
     *
     * @param mediationSource: mediationSource
     */
    fun getIsAdMediationSourceIsAudio(mediationSource: Int): Boolean {
        // Sources 2 and 7 are the audio sources.
        return mediationSource == 2 || mediationSource == 7
    }

    fun addBannerToFlutterView() { }
    fun showOrHideFlutterBanner(status: Boolean) { }
    fun handleOnLowMemoryWarning() { }
    fun onDestroy() { }
    fun onRestart() { }
    fun onStart() { }
    fun onStop() { }
    fun onCreate() { }
    fun onBackPressed() { }
    override fun checkAndInitAppOpenAds() { }
    /**
     * A multiplier of 1.0 leaves cpm values unscaled when compared.
     */
    override fun getCpmComparisonMultiplier(adUnit: AdUnit): Double {
        return 1.0
    }
    override fun forceCloseAudioAd() {
        // Odeeo is checked first, and only one audio ad is closed per call.
        if (OdeeoAds.getIsAdPlaying()) {
            OdeeoAds.forceCloseAd()
        } else if (EvtaVioAds.getIsAdPlaying()) {
            EvtaVioAds.forceCloseAd()
        }
    }

    private val audioAdRewardedModel = AudioAdRewardedModel()
    private val audioAdSkippableModel = AudioAdSkippableModel()

    override fun getAudioAdRewardedModel(): AudioAdRewardedModel {
        return audioAdRewardedModel
    }

    override fun getAudioAdSkippableModel(): AudioAdSkippableModel {
        return audioAdSkippableModel
    }
    fun initMediationDefault() {  }
}
