/*
 * Shows banner ads side by side in a "left" and a "right" slot for eligible tablet users, using
 * banner units held in DoubleBannersModel. initialize decides eligibility, and nothing after it
 * runs unless featureEnabled was set. updateAdUnit or init then creates the units and their views.
 * The game calls show and hide, and the network calls back through onAdLoaded and onAdLoadFailed.
 * When multiple banners are enabled, each successful show schedules a delayed reload and a delayed
 * refresh through ExecutorUtil, so the slots rotate through the best loaded units. The shouldShow,
 * placementNameInView and timing maps are shared by these paths, and each unit change is written
 * back with updateNameToAdUnitMap. Call setMultipleBannersCachingData before updateAdUnit, or only
 * banner_0 and banner_1 are handled.
 */
package `in`.mellavo.admon.features.doubleBanners

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdsSdkConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.Locale
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

class DoubleBanners {

    private var featureEnabled = false
    private var isMultipleBannersEnabled = false
    private var isPriceCeilBannerEnabled = false
    /**
     * Whether each slot is wanted. The timers read this flag and drop a pending refresh once it is
     * false. Pausing clears it, and show sets it again.
     */
    private var shouldShow: MutableMap<String, Boolean> = mutableMapOf("left" to false, "right" to false)
    /**
     * Copy of shouldShow taken in onAppPause, so onAppResume knows whether either slot was wanted
     * before the pause.
     */
    private var shouldShowBeforePause: MutableMap<String, Boolean> = mutableMapOf("left" to false, "right" to false)
    /**
     * Name of the unit shown in each slot, or an empty string once checkAndHide clears the slot.
     * getAdUnitIdWithBestLoadedCpm skips every name held here, so one unit is never picked for
     * both slots.
     */
    private var placementNameInView: MutableMap<String, String> = mutableMapOf()
    /**
     * Time of the last show in each slot, in MediationUtil.currentTimestamp units. Refresh
     * intervals in seconds are added to it.
     */
    private var bannerShownAt: MutableMap<String, Long> = mutableMapOf()
    /**
     * Due time of the next rotation for each slot, set by refreshCall as bannerShownAt plus the
     * refresh interval.
     */
    private var nextBannerAt: MutableMap<String, Long> = mutableMapOf()
    /**
     * Refresh interval of the unit last shown in each slot. checkAndShowPlacement uses it to tell
     * whether that unit's slot time is used up.
     */
    private var lastShownBannerRefreshInterval: MutableMap<String, Int> = mutableMapOf()
    /**
     * Set once updateAdUnit has a usable config. After that, init skips creating views.
     */
    private var updateAdUnitsCalled = false
    private var doubleBannersModelObj = DoubleBannersModel()
    private var cpmCeilToSet = ""
    private var cpmFloorToSet = ""
    private var cpmCeilPostImpression = ""

    /**
     * Memory level the background initializer needs before it sets up another unit; -1 turns the
     * check off.
     */
    private var minMemoryAvailable = 0
    /**
     * Upper bound on banner names walked by updateAdUnit. The default of 2 limits it to banner_0
     * and banner_1.
     */
    private var maxBannerUnits = 2
    private var bannerRefreshInterval = 0
    private var bannerReloadInterval = 0
    private var bannerThreshold = 0
    private var initRetryCount = 0
    /**
     * Extra units beyond the first two that the background initializer may still create; it is
     * derived as maxBannerUnits - 2.
     */
    private var totalAdUnitsAllowedInSession = 0
    private var sendTrackingFlag = 0
    private var sequentialLoading = 0

    /**
     * Maps a network abbreviation to [refresh, reload] seconds, parsed in
     * setMultipleBannersCachingData.
     */
    private var networkReloadAndRefreshData: MutableMap<String, List<Int>> = mutableMapOf()
    /**
     * mutex1 serialises checkAndShowPlacement. mutex2 serialises refreshCall, which
     * checkAndShowPlacement calls while holding mutex1, so the locks are always taken in that
     * order.
     */
    private val mutex1 = Mutex()
    private val mutex2 = Mutex()

    /**
     * Sets featureEnabled only when all three checks pass: the device is a tablet, the runtime
     * variant id is not negative, and the user's calendar-day count reaches minDiff. A minDiff of
     * -1 always rejects. Example: minDiff 3 with days 2 stays disabled.
     */
    private fun checkFeatureEligibility() {

        val days = AdmonMediation.instance.featureController.historicClient.calenderDayForUser

        if (!AdmonMediation.instance.admonConfig.isTabletOrIPad()) {
            Logger.d("mediation log: max: double banners: user is not tablet or iPad user")
            return
        }

        if (doubleBannersModelObj.runtimeId < 0) {
            Logger.d("mediation log: max: double banners: user not eligible because of variants")
            return
        }

        if (doubleBannersModelObj.minDiff == -1 || days < doubleBannersModelObj.minDiff) {
            Logger.d("mediation log: max: double banners: user not eligible because of min diff")
            return
        }

        Logger.d("mediation log: max: double banners: user eligible for feature")
        featureEnabled = true
    }

    /**
     * The name must contain the lowercase "banner", and the match is case-sensitive. So "banner_2"
     * passes and "BANNER_2" returns null. An invalid id also returns null.
     */
    private fun createBannerAdUnit(name: String, adUnitId: String): AdUnitBanner? {

        Logger.d("mediation log: max: double banners: createBannerAdUnit: name - $name adUnitId - $adUnitId")

        if (!MediationUtil.isStringValid(name) || !name.contains("BANNER".lowercase(Locale.ROOT))) {
            return null
        }

        if (!MediationUtil.isStringValid(adUnitId)) {
            return null
        }

        return doubleBannersModelObj.createBannerAdUnit(name, adUnitId)
    }

    private fun createBannerAdView(adUnit: AdUnitBanner?) {

        Logger.d("mediation log: max: double banners: createBannerAdView: adUnit - $adUnit")
        if (adUnit == null) {
            return
        }
        doubleBannersModelObj.bannerCreateAdView(adUnit)
    }

    /**
     * Picks the loaded unit with the highest cpm among those not in either slot. Because the
     * comparison is <=, a unit at 0 cpm can still win, and ties go to the later unit in allAdUnits
     * order. Returns an empty id when no unit qualifies.
     */
    private fun getAdUnitIdWithBestLoadedCpm(): String {
        var maxCpm = 0.0
        var maxCpmAdUnitId = ""

        val bannerAdUnits = doubleBannersModelObj.allAdUnits
        for (adUnit in bannerAdUnits) {

            // allAdUnits entries are cast directly, so every entry must be an AdUnitBanner.
            val bannerUnit = adUnit as AdUnitBanner
            if (!bannerUnit.loaded) {
                continue
            }

            if (placementNameInView.containsValue(bannerUnit.name)) {
                continue
            }

            if (maxCpm <= bannerUnit.cpm) {
                maxCpm = bannerUnit.cpm
                maxCpmAdUnitId = bannerUnit.adUnitId
            }

            Logger.d("mediation log: max: double banners: getAdUnitIdWithBestLoadedCpm: ${bannerUnit.name} ${bannerUnit.cpm}")
        }

        return maxCpmAdUnitId
    }

    private fun getFirstBannerName(): String {
        val bannerName = "BANNER".lowercase(Locale.ROOT)
        return "${bannerName}_0"
    }

    /**
     * Returns whichever of banner_0 and banner_1 exist, so the list holds zero, one or two units.
     */
    private fun getFirst2BannerAdUnits(): List<AdUnitBanner> {
        val bannerUnitFirst = doubleBannersModelObj.getAdUnitForName("${"BANNER".lowercase(Locale.ROOT)}_0")
        val bannerUnitSecond = doubleBannersModelObj.getAdUnitForName("${"BANNER".lowercase(Locale.ROOT)}_1")
        val adUnits = mutableListOf<AdUnitBanner>()
        if (bannerUnitFirst != null) {
            adUnits.add(bannerUnitFirst)
        }
        if (bannerUnitSecond != null) {
            adUnits.add(bannerUnitSecond)
        }
        return adUnits
    }

    /**
     * Reuses the unit already registered under bannerName. Otherwise it creates one and registers
     * it in both name→unit and id→name maps, so later lookups by either key find it. The view flag
     * decides whether an ad view is created now.
     */
    private fun initialiseAdUnit(bannerName: String, bannerAdUnitId: String, view: Boolean) {

        Logger.d("mediation log: max: double banners: initialiseAdUnit: bannerName - $bannerName bannerAdUnitId - $bannerAdUnitId view - $view")

        var adUnit = doubleBannersModelObj.getAdUnitForName(bannerName)
        if (adUnit == null) {
            adUnit = createBannerAdUnit(bannerName, bannerAdUnitId)
            if (adUnit == null) {
                Logger.d("mediation log: max: double banners: Banner could not assign ad unit Id")
                return
            }
            doubleBannersModelObj.updateNameToAdUnitMap(bannerName, adUnit)
            doubleBannersModelObj.updateAdUnitIdToNameMap(bannerAdUnitId, bannerName)
        }

        Logger.d("mediation log: max: double banners: init logic: initialiseAdUnit adUnit - ${adUnit.jSONObject} createView - $view")

        if (view) {
            createBannerAdView(adUnit)
        }
    }

    fun initialize() {

        // A missing or false flag leaves featureEnabled false, which makes every public entry
        // point a no-op.
        val featureFlagValue = AdmonMediation.instance.admonConfig.featureFlags["dbft"]
        if (featureFlagValue == null || !featureFlagValue) {
            Logger.d("mediation log: max: doubleBanners: Feature not enabled in game")
            return
        }

        val runtimeVar1 = AdmonMediation.instance.admonConfig.getRuntime("admon_2_banner_on_tablets_set1")
        val runtimeVar2 = AdmonMediation.instance.admonConfig.getRuntime("admon_2_banner_on_tablets_set2")

        // Runtimes are parsed only when both values are valid, joined with "##". If either is
        // invalid, parsing is skipped and eligibility is still checked against the model's
        // existing values.
        if (MediationUtil.isStringValid(runtimeVar1) && MediationUtil.isStringValid(runtimeVar2)) {
            val res = doubleBannersModelObj.loadRuntimes(runtimeVar1 + "##" + runtimeVar2)
            if (!res) {
                Logger.w("mediation log: max: doubleBanners: Runtimes not parsed correctly")
                return
            }
        }

        checkFeatureEligibility()
    }

    /**
     * Creates, one at a time, the units that still have no ad view, waiting between attempts. The
     * wait is 0 on the first try, then 10·2^(retry-1) seconds capped at 160: retries 1,2,3,4,5,6
     * wait 10,20,40,80,160,160 s. The chain stops, reporting "complete", once the allowance runs
     * out or the model has no unit without a view.
     */
    private fun scheduleBannerAdUnitInitializer() {
        if (!isMultipleBannersEnabled) {
            return
        }

        Logger.d("mediation log: max: double banners: scheduleBannerAdUnitInitializer")
        val baseDelay = 10.0
        val maxDelay = 160.0
        var delay = 0.0
        if (initRetryCount != 0) {
            delay = min(maxDelay, baseDelay * 2.0.pow(initRetryCount - 1.0))
        }

        val delayMillis = (delay * 1000).toLong()
        Logger.d("mediation log: max: double banners: init logic: maxBannerAdUnitsAllowed: $totalAdUnitsAllowedInSession delayMillis: $delayMillis")

        val adUnitObj = doubleBannersModelObj.adUnitWithNullAdView
        // Tracking labels: configured maximum @ units initialised so far, and retry count @ delay,
        // with memory appended later.
        val trackO = "${maxBannerUnits}@${doubleBannersModelObj.numberOfAdUnitsInitialised}"
        var trackG = "$initRetryCount@$delayMillis@"
        if (totalAdUnitsAllowedInSession <= 0 || adUnitObj == null) {
            Logger.d("mediation log: max: double banners: init logic: init completed for all adUnits")
            trackG += AdmonMediation.instance.admonConfig.availableMemory
            AdmonMediation.instance.admonConfig.trackCounter(
                className = "ad_tracking_max", methodName = "multiple_banners",
                apiName = "ad_unit_init", apiOutcome = "complete",
                otherPrams = trackG, levelName = trackO
            )
            return
        }

        // Incremented before the task runs, so a failed memory check lengthens the next wait. A
        // success resets it to 0.
        initRetryCount += 1

        ExecutorUtil.scheduleTask({
            val availableMemory: Double = AdmonMediation.instance.admonConfig.availableMemory.toDouble()
            val retainedData = "${adUnitObj.adUnitId}@${adUnitObj.name}"
            trackG += availableMemory
            Logger.d("mediation log: max: double banners: init logic: availableMemory: $availableMemory ${minMemoryAvailable}")

            // Example: minMemoryAvailable 500 with availableMemory 420 takes the fail path and
            // retries after the next, longer delay.
            if (minMemoryAvailable == -1 || availableMemory > minMemoryAvailable) {

                Logger.d("mediation log: max: double banners: init logic")
                initialiseAdUnit(adUnitObj.name, adUnitObj.adUnitId, true)
                AdmonMediation.instance.admonConfig.trackCounter(
                    className = "ad_tracking_max", methodName = "multiple_banners",
                    apiName = "ad_unit_init", apiOutcome = "success",
                    otherPrams = trackG, levelName = trackO, retainedData = retainedData
                )
                // Each success uses up one unit of the session allowance. The recursive call then
                // either stops or moves to the next unit without a view, with no delay.
                totalAdUnitsAllowedInSession -= 1
                initRetryCount = 0
                scheduleBannerAdUnitInitializer()

            } else {

                AdmonMediation.instance.admonConfig.trackCounter(
                    className = "ad_tracking_max", methodName = "multiple_banners",
                    apiName = "ad_unit_init", apiOutcome = "fail",
                    otherPrams = trackG, levelName = trackO, retainedData = retainedData
                )
                // A failed memory check reschedules with a longer delay. A success moves on to
                // the next unit.
                scheduleBannerAdUnitInitializer()
            }
        }, delayMillis, { e ->
            Logger.d("mediation log: max: double banners: exception while scheduling banner init retry $e")
        })
    }

    /**
     * Stores the ceiling and floor on the unit only when the model accepts them. A rejected bid
     * leaves the unit's previous values in place.
     */
    private fun setDynamicBidForAdView(adUnit: AdUnitBanner, cpmCeil: String, cpmFloor: String) {

        val res = doubleBannersModelObj.setDynamicBids(adUnit, cpmCeil, cpmFloor, (sequentialLoading == 1))

        if (res) {
            adUnit.cpmCeil = cpmCeil
            adUnit.cpmFloor = cpmFloor
            doubleBannersModelObj.updateNameToAdUnitMap(adUnit.name, adUnit)
        }
    }

    /**
     * Records when this slot is next due, then after the refresh interval re-enters
     * checkAndShowPlacement with the same unit. A slot hidden or paused in between is skipped.
     * Example: shown at 1000 with a 30 s interval, nextBannerAt is 1030 and the task fires 30000
     * ms later.
     */
    private suspend fun refreshCall(adUnit: AdUnitBanner, position: String) {

        mutex2.withLock {
            nextBannerAt[position] = (bannerShownAt[position] ?: 0) + getRefreshInterval(adUnit.networkServed)

            val adUnitToShow = adUnit
            val secondDelayMillis = (getRefreshInterval(adUnit.networkServed) * 1000).toLong()
            // Captured when scheduling, so the due-time check in the task uses this scheduling's
            // value and not a later overwrite.
            val nextBannerAtCurrentPos = nextBannerAt[position] ?: 0

            ExecutorUtil.scheduleTask({

                // When the right timer fires while the left slot is due and still wanted, a new
                // refresh is scheduled for whatever unit is now in view on the left.
                if (position == "right") {
                    val leftBannerNextShowTime = nextBannerAt["left"] ?: 0
                    if (leftBannerNextShowTime <= MediationUtil.currentTimestamp && shouldShow["left"] == true) {
                        val placementToCheck = placementNameInView["left"]
                        val leftBannerUnit = doubleBannersModelObj.getAdUnitForName(placementToCheck ?: "")
                        if (leftBannerUnit != null) {
                            refreshCall(leftBannerUnit, "left")
                        }
                    }

                }

                // Cleared before the early return, so this unit can schedule another refresh on
                // its next successful show.
                adUnitToShow.showScheduled = false
                doubleBannersModelObj.updateNameToAdUnitMap(adUnitToShow.name, adUnitToShow)

                if (nextBannerAtCurrentPos > MediationUtil.currentTimestamp || shouldShow[position] == false) {
                    return@scheduleTask
                }

                Logger.d("mediation log: max: double banners: refresh call for $position position ${adUnitToShow.name}")
                // Passing a non-null unit takes the scheduled path, which either keeps this unit
                // in view or rotates to a better loaded one.
                checkAndShowPlacement(adUnitToShow, position)

            }, secondDelayMillis, { e ->
                Logger.e("mediation log: max: double banners: exception while performing refresh call", e)
            })
        }

    }

    /**
     * Marks the slot unwanted and hides its unit. Returns true when the slot was already empty.
     * Returns false when the feature is off or the named unit is no longer in the model; in that
     * case the slot name is kept.
     */
    private fun checkAndHide(position: String): Boolean {
        Logger.d("mediation log: max: double banners: hide")
        if (!featureEnabled) {
            return false
        }

        shouldShow[position] = false

        Logger.d("mediation log: max: double banners: Coming here to hide banner ad $placementNameInView")
        if (!MediationUtil.isStringValid(placementNameInView[position])) {
            return true
        }

        val bannerUnit = doubleBannersModelObj.getAdUnitForName(placementNameInView[position] ?: "")
        if (bannerUnit == null) {
            Logger.w("mediation log: max: double banners: adUnit not present for banner in hide $placementNameInView")
            return false
        }
        placementNameInView[position] = ""
        doubleBannersModelObj.bannerHide(bannerUnit)
        return true
    }

    /**
     * Shows the unit directly, with no timers. An unloaded unit starts a load and returns false,
     * so the slot fills later through onAdLoaded. The slot name is recorded before bannerShow is
     * called.
     */
    private fun showPlacement(adUnitId: String, position: String): Boolean {

        Logger.d("mediation log: max: double banners: showPlacement: adUnitId - $adUnitId")
        if (!featureEnabled) {
            return false
        }

        Logger.d("mediation log: max: double banners: Coming here to show banner ad for $adUnitId")
        val bannerUnit = doubleBannersModelObj.getAdUnitForAdUnitId(adUnitId)
        if (bannerUnit == null) {
            Logger.d("mediation log: max: double banners: adUnit not present for banner in show $adUnitId")
            return false
        }

        if (bannerUnit.loadInProgress) {
            Logger.d("mediation log: max: double banners: Load already in progress $adUnitId")
            return false
        }

        if (!bannerUnit.loaded) {
            Logger.d("mediation log: max: double banners: adUnit not loaded $adUnitId")
            checkAndLoad(adUnitId, false)
            return false
        }

        placementNameInView[position] = bannerUnit.name
        doubleBannersModelObj.bannerShow(bannerUnit, isMultipleBannersEnabled, position)
        return true
    }

    /**
     * Chooses what goes into a slot and, with multiple banners on, schedules its reload and
     * refresh. A null unit means a game call. When the slot is already wanted, that call does
     * nothing and returns true, so repeated show calls do not reshuffle banners.
     */
    private suspend fun checkAndShowPlacement(adUnitToShow: AdUnitBanner?, position: String): Boolean {

        mutex1.withLock {
            Logger.d("mediation log: max: double banners: checkAndShowPlacement: adUnitToShow - $adUnitToShow $position")

            if (!featureEnabled) {
                return false
            }

            if (adUnitToShow == null && shouldShow[position] == true) {
                return true
            }

            // Set before a unit is chosen, so a slot with no loaded unit stays wanted and can be
            // filled by onAdLoaded.
            shouldShow[position] = true

            val bestAdUnit = getAdUnitIdWithBestLoadedCpm()
            Logger.d("mediation log: max: double banners: show: $adUnitToShow $bestAdUnit $placementNameInView")

            var selectedAdUnit = doubleBannersModelObj.getAdUnitForAdUnitId(bestAdUnit)
            if (selectedAdUnit == null) {
                return false
            }
            Logger.d("mediation log: max: double banners: show: ${selectedAdUnit.jSONObject}")

            val now = MediationUtil.currentTimestamp
            val res = if (!MediationUtil.isStringValid(placementNameInView[position])) {
                // Show scheduleed or not, it will be updated accordinly if not scheduled
                // No banner is showing on the screen
                if (shouldShow[position] == true) {
                    bannerShownAt[position] = now
                    showPlacement(selectedAdUnit.adUnitId, position)
                } else {
                    false
                }
            } else {

                val currentlyShowingBannerShownAt = bannerShownAt[position] ?: 0
                val lastShowRefreshInterval = lastShownBannerRefreshInterval[position] ?: 0

                // Example: shown at 1000 with a 30 s interval. A scheduled call at 1020 keeps the
                // current unit, and its show flag is reset. A call at 1031, or any game call,
                // hides it and shows the best loaded unit.
                if (adUnitToShow != null && (!isMultipleBannersEnabled || now < currentlyShowingBannerShownAt + lastShowRefreshInterval)) {
                    // Show scheduled while the currently showing placement has not exhausted its refresh time
                    // or while rolling is disabled: only the placement already in view is shown again
                    if (placementNameInView[position] != adUnitToShow.name) {
                        // A scheduled call for a unit that is no longer in this slot is dropped.
                        return false
                    }
                    val adUnitName = placementNameInView[position] ?: ""
                    val placementNameInViewAdUnit = doubleBannersModelObj.getAdUnitForName(adUnitName) ?: return false

                    placementNameInViewAdUnit.showScheduled = false
                    doubleBannersModelObj.updateNameToAdUnitMap(placementNameInViewAdUnit.name, placementNameInViewAdUnit)
                    selectedAdUnit = placementNameInViewAdUnit
                } else {
                    // Fallback call, or show scheduled after the refresh time is exhausted
                    // Always tries to show the best loaded banner after hiding the currently showing banner
                    val adUnitName = placementNameInView[position] ?: ""
                    val placementNameInViewAdUnit = doubleBannersModelObj.getAdUnitForName(adUnitName)
                    if (placementNameInViewAdUnit != null) {
                        doubleBannersModelObj.bannerHide(placementNameInViewAdUnit)
                    }
                }
                bannerShownAt[position] = now
                showPlacement(selectedAdUnit.adUnitId, position)
            }

            if (!res) {
                return false
            }

            if (!isMultipleBannersEnabled) {
                return true
            }

            // Stored even when the unit is unchanged, so the next scheduled call measures its time
            // against this unit's network interval.
            lastShownBannerRefreshInterval[position] = getRefreshInterval(selectedAdUnit.networkServed)

            // Scheduling of reload call
            // Reload should be called after getting reload interval time from the time of placement show
            // Also, it should be ensured, that 2 reload calls are not scheduled at the same time.
            if (!selectedAdUnit.loadScheduled) {
                selectedAdUnit.loadScheduled = true
                doubleBannersModelObj.updateNameToAdUnitMap(selectedAdUnit.name, selectedAdUnit)

                val adUnitToShow = selectedAdUnit
                // The reload waits for the network's reload interval from the show time.
                // checkAndLoad then skips the load if the unit is still loaded or already loading.
                val firstDelayMillis = (getReloadInterval(selectedAdUnit.networkServed) * 1000).toLong()

                ExecutorUtil.scheduleTask({
                    adUnitToShow.loadScheduled = false
                    doubleBannersModelObj.updateNameToAdUnitMap(adUnitToShow.name, adUnitToShow)
                    Logger.d("mediation log: max: double banners: reload call for $position position ${adUnitToShow.name}")
                    checkAndLoad(adUnitToShow.adUnitId, false)
                }, firstDelayMillis, { e ->
                    Logger.e("mediation log: max: double banners: exception while performing reload call", e)
                })

            }

            // Scheduling of refresh show call
            // Multiple placment should be shown after getting refresh interval time from the time of placement show
            // Also, enforcing that only either position can schedule a shwo call at a given time

            if (!selectedAdUnit.showScheduled) {
                selectedAdUnit.showScheduled = true
                doubleBannersModelObj.updateNameToAdUnitMap(selectedAdUnit.name, selectedAdUnit)
                refreshCall(selectedAdUnit, position)
            }
            return true
        }
    }

    /**
     * Requests a load for the unit with this id, or for banner_0 when the id is invalid. It is
     * skipped when the unit is missing, already loading or already loaded. Returns the model's
     * load result.
     */
    fun checkAndLoad(adUnitId: String?, forceSetCeil: Boolean): Boolean {

        Logger.d("mediation log: max: double banners: checkAndLoad: adUnitId - $adUnitId forceSetCeil - $forceSetCeil")
        if (!featureEnabled) {
            return false
        }

        Logger.d("mediation log: max: double banners: Calling to load banner $adUnitId")
        var bannerUnit: AdUnitBanner? = null

        if (!MediationUtil.isStringValid(adUnitId)) {
            bannerUnit = doubleBannersModelObj.getAdUnitForName(getFirstBannerName())
        } else {
            bannerUnit = doubleBannersModelObj.getAdUnitForAdUnitId(adUnitId!!)
        }

        if (bannerUnit == null) {
            Logger.d("mediation log: max: double banners: adUnit not present for multiple banner in load $adUnitId")
            return false
        }

        if (bannerUnit.loadInProgress) {
            Logger.d("mediation log: max: double banners: Load is already scheduled $adUnitId")
            return false
        }

        if (bannerUnit.loaded) {
            Logger.d("mediation log: max: double banners: Banner load already in progress")
            return false
        }

        bannerUnit.updateDataBeforeRequest("")
        bannerUnit.setAdRequestTime()
        // Set before the load call, so calls made while the request is outstanding are rejected.
        bannerUnit.loadInProgress = true

        doubleBannersModelObj.updateNameToAdUnitMap(bannerUnit.name, bannerUnit)
        Logger.d("mediation log: max: double banners: Load call for $adUnitId")

        if (isPriceCeilBannerEnabled) {
            val cpmCeilToSetLocal = cpmCeilToSet
            val cpmFloorToSetLocal = cpmFloorToSet
            val adUnitsLoaded = doubleBannersModelObj.numberOfAdUnitsLoaded
            val bannerT = bannerThreshold

            if (isMultipleBannersEnabled) {
                Logger.d("mediation log: max: double banners: Call to set price data for multiple banners: $adUnitsLoaded $bannerT $forceSetCeil $cpmCeilToSetLocal $cpmFloorToSetLocal")

                // Example: threshold 2 with 2 units loaded sets only the floor. With 1 unit
                // loaded, or when forced after a failure, only the ceiling is set. Single-banner
                // mode sends the ceiling with floor "-1".
                if (adUnitsLoaded >= bannerT && !forceSetCeil) {

                    if (MediationUtil.isStringValid(cpmFloorToSetLocal)) {
                        setDynamicBidForAdView(bannerUnit, "", cpmFloorToSetLocal)
                    }
                } else {
                    if (MediationUtil.isStringValid(cpmCeilToSetLocal)) {
                        setDynamicBidForAdView(bannerUnit, cpmCeilToSetLocal, "")
                    }
                }
            } else {
                Logger.d("mediation log: max: double banners: Call to set price data for normal banners: $cpmCeilToSetLocal")

                if (MediationUtil.isStringValid(cpmCeilToSetLocal)) {
                    setDynamicBidForAdView(bannerUnit, cpmCeilToSetLocal, "-1")
                }
            }
        }

        AdmonMediation.instance.admonConfig.sendDataBeforeAdLoad()
        Logger.d("mediation log: max: double banners: Request banner placement")

        val res = doubleBannersModelObj.load(bannerUnit)
        // checkAndHide marks both slots unwanted, so a load made while either slot is unwanted
        // clears both slots.
        if (shouldShow["left"] == false || shouldShow["right"] == false) {
            checkAndHide("left")
            checkAndHide("right")
        }

        return res
    }

    fun setDoubleBannerNative(doubleBannersNative: DoubleBannersInterface) {
        doubleBannersModelObj.setDoubleBannerNative(doubleBannersNative)
    }

    /**
     * Blocks the calling thread until both slots have been tried on Dispatchers.Default. Returns
     * true if either slot reports success. In single-banner mode, a failed slot also requests
     * loads for banner_0 and banner_1.
     */
    fun show(): Boolean {
        return runBlocking(Dispatchers.Default) {
            Logger.d("mediation log: max: double banners: show: placement from game")
            val left = checkAndShowPlacement(null, "left")
            val right = checkAndShowPlacement(null, "right")
            if ((!left || !right) && !isMultipleBannersEnabled) {
                val bannerUnitFirst = doubleBannersModelObj.getAdUnitForName("banner_0")
                val bannerUnitSecond = doubleBannersModelObj.getAdUnitForName("banner_1")
                if (bannerUnitFirst != null) {
                    checkAndLoad(bannerUnitFirst.adUnitId, false)
                }
                if (bannerUnitSecond != null) {
                    checkAndLoad(bannerUnitSecond.adUnitId, false)
                }
            }

            left || right
        }
    }

    fun hide(): Boolean {
        Logger.d("mediation log: max: double banners: hide from game")
        // Because && short-circuits, the right slot is hidden only when hiding the left slot
        // returns true.
        return checkAndHide("left") && checkAndHide("right")
    }

    /**
     * Reads a JSON object of banner name → ad unit id from the "BANNER_TABLET" entry and needs at
     * least two entries. It walks banner_0, banner_1, … until a name is missing or maxBannerUnits
     * is reached. Each unit is set up with a view only for the first two names, and the remaining
     * units are left to the background initializer, which starts 30 s later.
     */
    fun updateAdUnit(adUnitsObj: MutableMap<String, String>) {

        val bannerTabletObj: String = adUnitsObj["BANNER_TABLET"] ?: return
        if (bannerTabletObj == "null" || bannerTabletObj == "") {
            return
        }

        val mapData = Json.decodeFromString<Map<String, String>>(bannerTabletObj)
        Logger.d("mediation log: max: double banners: updateAdUnit $mapData")
        if (mapData.size < 2) {
            Logger.w("mediation log: max: double banners: less than 2 adUnits in config")
            return
        }

        updateAdUnitsCalled = true

        var i = 0
        while (true) {
            val bName = "${"BANNER".lowercase(Locale.ROOT)}_${i}"
            val element = doubleBannersModelObj.getAdUnitForName(bName)
            // The loop ends at the first name missing from the map, so a gap such as banner_0,
            // banner_2 stops after banner_0.
            val tempBannerOnTablet: String = mapData[bName] ?: break
            val adUnitId = tempBannerOnTablet
            if (MediationUtil.isStringValid(adUnitId)) {
                // A unit already known by name gets the new id and is mapped under it in both
                // directions before its view is created.
                if (element != null) {
                    element.adUnitId = adUnitId
                    doubleBannersModelObj.updateNameToAdUnitMap(bName, element)
                    doubleBannersModelObj.updateAdUnitIdToNameMap(adUnitId, bName)

                    initialiseAdUnit(element.name, element.adUnitId, true)
                } else {
                    val view = bName == "${"BANNER".lowercase(Locale.ROOT)}_0" || bName == "${"BANNER".lowercase(Locale.ROOT)}_1"
                    // New units are created only when the model's selective-init check accepts the
                    // id.
                    if (doubleBannersModelObj.checkAndVerifyAdUnitBasedOnSelectiveInit(adUnitId)) {
                        initialiseAdUnit(bName, adUnitId, view)
                    }
                }
            }
            i++
            if (i >= maxBannerUnits) {
                break
            }
        }

        Logger.d("mediation log: max: double banners: init logic: scheduleBannerAdUnitInitializer")
        ExecutorUtil.scheduleTask({
            scheduleBannerAdUnitInitializer()
        }, 30_000, { e ->
            Logger.e("mediation log: max: double banners: exception while scheduling banner init", e)
        })

    }

    /**
     * Fallback when updateAdUnit found no usable config. It creates views for whichever of
     * banner_0 and banner_1 already exist.
     */
    fun init() {
        if (updateAdUnitsCalled) {
            return
        }

        val bannerUnits = getFirst2BannerAdUnits()
        for (ad in bannerUnits) {
            createBannerAdView(ad)
        }
    }

    fun getIsFeatureEnabled(): Boolean {
        return featureEnabled
    }

    fun onAppPause() {

        if (!getIsFeatureEnabled()) {
            return
        }

        // The snapshot is taken before the flags are cleared, so resume can restore the choice.
        // Pending refresh tasks see false and exit.
        shouldShowBeforePause = shouldShow.toMutableMap()
        shouldShow["left"] = false
        shouldShow["right"] = false
    }

    fun onAppResume() {
        if (!getIsFeatureEnabled()) {
            return
        }

        val showLeft = shouldShowBeforePause["left"]
        val showRight = shouldShowBeforePause["right"]
        // show sets both slots wanted again, even if only one of them was wanted before the pause.
        if (showLeft == true || showRight == true) {
            show()
        }
    }

    /**
     * Reload seconds for a network. A positive global override wins. Otherwise the name is
     * lowercased, sanitised and matched by substring against the abbreviation keys; index 1 of
     * that network's data plus the model's extra reload seconds is used. Example: data [20,40]
     * with 5 extra gives 45. With no match or no data, bannerReloadInterval plus the extra is
     * used.
     */
    fun getReloadInterval(networkName: String): Int {

        if (AdmonMediation.instance.admonConfig.limitedAdTypesInitBannerRefreshInterval != -1 && AdmonMediation.instance.admonConfig.limitedAdTypesInitBannerRefreshInterval > 0) {
            return AdmonMediation.instance.admonConfig.limitedAdTypesInitBannerRefreshInterval
        }

        val networkAbbreviation = if (MediationUtil.isStringValid(networkName)) {
            val sanitizeNetworkName = MediationUtil.sanitizeData(networkName.lowercase())
            (AdsSdkConstants.NETWORK_NAMES_ABBREVIATIONS.keys.firstOrNull { key ->
                key.contains(sanitizeNetworkName) || sanitizeNetworkName.contains(key)
            }.let { AdsSdkConstants.NETWORK_NAMES_ABBREVIATIONS[it] ?: "" }).ifEmpty { return bannerReloadInterval + doubleBannersModelObj.additionalReloadInterval }
        } else {
            return bannerReloadInterval + doubleBannersModelObj.additionalReloadInterval
        }

        return if (MediationUtil.isStringValid(networkAbbreviation) && networkReloadAndRefreshData.containsKey(networkAbbreviation)) {
            networkReloadAndRefreshData[networkAbbreviation]?.get(1)?.plus(doubleBannersModelObj.additionalReloadInterval) ?: bannerReloadInterval
        } else {
            bannerReloadInterval + doubleBannersModelObj.additionalReloadInterval
        }
    }

    /**
     * Refresh seconds for a network, chosen in the same way as getReloadInterval but from index 0
     * and the model's extra refresh seconds. Example: bannerRefreshInterval 30 with 5 extra gives
     * 35 for an unmatched network.
     */
    fun getRefreshInterval(networkName: String): Int {

        if (AdmonMediation.instance.admonConfig.limitedAdTypesInitBannerRefreshInterval != -1 && AdmonMediation.instance.admonConfig.limitedAdTypesInitBannerRefreshInterval > 0) {
            return AdmonMediation.instance.admonConfig.limitedAdTypesInitBannerRefreshInterval
        }

        val networkAbbreviation = if (MediationUtil.isStringValid(networkName)) {
            val sanitizeNetworkName = MediationUtil.sanitizeData(networkName.lowercase())
            (AdsSdkConstants.NETWORK_NAMES_ABBREVIATIONS.keys.firstOrNull { key ->
                key.contains(sanitizeNetworkName) || sanitizeNetworkName.contains(key)
            }.let { AdsSdkConstants.NETWORK_NAMES_ABBREVIATIONS[it] ?: "" }).ifEmpty { return bannerRefreshInterval + doubleBannersModelObj.additionalRefreshInterval }
        } else {
            return bannerRefreshInterval + doubleBannersModelObj.additionalRefreshInterval
        }

        return if (MediationUtil.isStringValid(networkAbbreviation) && networkReloadAndRefreshData.containsKey(networkAbbreviation)) {
            networkReloadAndRefreshData[networkAbbreviation]?.get(0)?.plus(doubleBannersModelObj.additionalRefreshInterval) ?: bannerRefreshInterval
        } else {
            bannerRefreshInterval + doubleBannersModelObj.additionalRefreshInterval
        }
    }

    /**
     * Only clears the flag. Parsed data and the unit allowance stay in place, and the initializer
     * returns early on its next run.
     */
    fun resetMultipleBannersEligibility() {
        isMultipleBannersEnabled = false
    }

    /**
     * Stores the caching settings and turns multiple banners on. networkLevelRefreshReload holds
     * "^"-separated entries of abbreviation@refresh@reload. Example: "ab@20@40^cd@15@30" gives
     * {ab:[20,40], cd:[15,30]}. For a repeated abbreviation the first entry wins.
     */
    fun setMultipleBannersCachingData(
        minMemoryAvailable: Int, maxBannerUnits: Int, bannerRefreshInterval: Int, bannerReloadInterval: Int, bannerThreshold: Int,
        sendTrackingFlag: Int, sequentialLoading: Int, networkLevelRefreshReload: String,
    ) {

        this.minMemoryAvailable = minMemoryAvailable
        this.maxBannerUnits = maxBannerUnits
        this.bannerRefreshInterval = bannerRefreshInterval
        this.bannerReloadInterval = bannerReloadInterval
        this.bannerThreshold = bannerThreshold
        this.sendTrackingFlag = sendTrackingFlag
        this.sequentialLoading = sequentialLoading

        if (MediationUtil.isStringValid(networkLevelRefreshReload) && networkLevelRefreshReload != "-1") {
            val tempData: MutableMap<String, List<Int>> = mutableMapOf()
            val data: List<String> = networkLevelRefreshReload.split("^")
            // A malformed entry discards the whole custom data
            run parse@{
                for (ele in data) {
                    if (ele.isEmpty()) {
                        // Leaving the run block skips the assignment below, so the data parsed
                        // earlier stays as it was.
                        return@parse
                    }
                    val components: List<String> = ele.split("@")
                    if (components.size < 3) {
                        return@parse
                    }
                    if (!tempData.containsKey(components[0])) {
                        tempData[components[0]] = listOf(components[1].toInt(), components[2].toInt())
                    }
                }

                if (tempData.isNotEmpty()) {
                    networkReloadAndRefreshData = tempData
                    Logger.d("mediation log max: double banner: custom refresh & reload data $tempData")
                }
            }
        }

        // The first two units are created by updateAdUnit, so only the rest count here. Example:
        // maxBannerUnits 5 allows 3 more.
        totalAdUnitsAllowedInSession = this.maxBannerUnits - 2

        isMultipleBannersEnabled = true
    }

    fun setPriceCeilingFloorCPM(cpmCeilToSet: String, cpmFloorToSet: String) {
        this.cpmCeilToSet = cpmCeilToSet
        this.cpmFloorToSet = cpmFloorToSet
        isPriceCeilBannerEnabled = true
    }

    /**
     * Places a newly loaded unit only when both slots are wanted. It goes left when the left slot
     * is empty or already holds this unit. It goes right when the right slot is empty or holds it.
     * It is dropped when both slots hold other units. With multiple banners on, placement goes
     * through the scheduled path, and otherwise it is shown directly.
     */
    fun onAdLoaded(adUnitName: String) {

        if (!getIsFeatureEnabled()) {
            return
        }

        Logger.d("mediation log: max: double banners: adsSdk: onAdLoaded: $adUnitName")
        val adUnit = doubleBannersModelObj.getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.w("mediation log: max: double banners: adUnit not present for banner in onAdLoaded $adUnitName")
            return
        }

        Logger.d("mediation log: max: double banners: adsSdk: onAdLoaded: $shouldShow and $placementNameInView")
        val left = shouldShow["left"]
        val right = shouldShow["right"]
        if (left == false || right == false) {
            return
        }

        runBlocking(Dispatchers.Default) {

            val leftPlacement = placementNameInView["left"]
            if (adUnit.name != leftPlacement && MediationUtil.isStringValid(leftPlacement)) {

                val rightPlacement = placementNameInView["right"]
                if (adUnit.name != rightPlacement && MediationUtil.isStringValid(rightPlacement)) {
                    return@runBlocking
                }

                if (isMultipleBannersEnabled) {
                    checkAndShowPlacement(adUnit, "right")
                } else {
                    showPlacement(adUnit.adUnitId, "right")
                }
            } else {

                if (isMultipleBannersEnabled) {
                    checkAndShowPlacement(adUnit, "left")
                } else {
                    showPlacement(adUnit.adUnitId, "left")
                }
            }

        }

    }

    /**
     * Retries the load after 2^min(6, retryAttempt) seconds. Example: attempt 3 waits 8000 ms, and
     * attempt 6 or more waits 64000 ms. forceSetCeil is true on these retries, so a ceiling is set
     * even above the threshold.
     */
    fun onAdLoadFailed(adUnitName: String) {

        if (!getIsFeatureEnabled()) {
            return
        }

        Logger.d("mediation log: max: double banners: Banner load failed $adUnitName")
        val adUnit = doubleBannersModelObj.getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.w("mediation log: max: double banners: adUnit not present for banner in onAdLoadFailed $adUnitName")
            return
        }

        val firstDelayMillis = (2.0.pow(min(6.0, adUnit.retryAttempt.toDouble()))).toLong() * 1000
        ExecutorUtil.scheduleTask({
            checkAndLoad(adUnit.adUnitId, true)
        }, firstDelayMillis, { e ->
            Logger.e("mediation log: max: double banners: exception while scheduling load call after load fail", e)
        })
    }

    /**
     * With multiple banners on, rotation is driven by this class's own refresh and reload timers.
     */
    fun shouldDisableAutoRefresh(): Boolean {
        return isMultipleBannersEnabled
    }

    fun getSendingTrackingFlag(): Boolean {
        return sendTrackingFlag == 1
    }

    /**
     * Only stored and returned here, with no other use in this class.
     */
    fun getNewCPMCeilAfterBannerImpressionReceived(): String {
        return cpmCeilPostImpression
    }

    fun newCPMCeilAfterBannerImpressionReceived(value: String) {
        cpmCeilPostImpression = value
    }

}
