/*
 * Keeps a per-user history of ad impressions, clicks, ad-unit request/load/failure counts, puzzle
 * clears, crashes, purchases and sessions by delegating storage and queries to a
 * HistoricClientModel. initialize must run first: it binds Settings and the database, runs the
 * one-time migration from data read by HistoricClientMigration, prepares the current day's
 * records, replays any full-screen impression left pending in Settings, and then sends all-time
 * revenue lists to the native side. Until isInitialized is true, most methods return a fixed
 * fallback such as 0, -1, false, null or an empty list instead of touching the model. Event
 * methods push their work onto background coroutines through CoroutineManager, suspend queries run
 * in the caller's coroutine, and the Blocking variants wrap those queries in runBlocking for
 * callers that cannot suspend. Failures are mostly passed to admonConfig.logException and replaced
 * with the same fallback values.
 */
package `in`.mellavo.admon.features.historicClient

import com.russhwolf.settings.Settings

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdsSdkConstants
import `in`.mellavo.admon.MainAppDatabase
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

/**
 * Has no constructor arguments; settings and historicClientModel stay null until initialize
 * assigns them, which is why the model is reached through !! everywhere below.
 */
class HistoricClient() {
    // Set to true only after all initialization is complete.
    var isInitialized: Boolean = false
    /**
     * Holds the migration flags and the pending full-screen impression record under its string
     * keys.
     */
    internal var settings: Settings? = null
    internal var fullScreenImpressionData: ImpressionData? = null
    /**
     * Performs every read and write of historic data; it is created in initialize from the
     * database and the same Settings instance.
     */
    internal var historicClientModel: HistoricClientModel? = null

    /**
     * Maps a game placement to its impression count for the life of this object only; it starts
     * empty and is not persisted, so a new instance reports 0 for every placement.
     */
    internal var placementImpsCurrSession: MutableMap<Int, Int> = mutableMapOf()

    /**
     * Migration runs when FLUTTER_MIGRATION_STATUS_v2 is not "1". It also runs a second time when
     * that flag is "1", the gid is JAM_GID or TOUR_GID, and the temp flag is not yet "1". Example:
     * flag "1", gid equal to TOUR_GID, temp flag absent, so the migration runs once more and then
     * sets the temp flag.
     */
    private suspend fun checkAndMigrateFlutterData() {
        try {
            val migrationStatusV2 = settings!!.getStringOrNull("FLUTTER_MIGRATION_STATUS_v2")
            val migrationStatusV2Temp = settings!!.getStringOrNull("FLUTTER_MIGRATION_STATUS_v2_temp")
            if (migrationStatusV2 != null && migrationStatusV2 == "1") {
                // Already migrated; only games 11 and 31 migrate once more, guarded by the temp flag
                val gid = AdmonMediation.getInstance().admonConfig.gid
                if (gid != AdsSdkConstants.JAM_GID && gid != AdsSdkConstants.TOUR_GID) {
                    return
                }
                if (migrationStatusV2Temp != null && migrationStatusV2Temp == "1") {
                    return
                }
            }

            Logger.d("mediation log: adsSdk: historic client: Starting Migration.")
            // The reset happens before any migrated rows are written, so a repeated migration does
            // not stack on top of earlier data.
            historicClientModel!!.resetHistoricData()
            // Both flags are written before the copy starts. If a step below throws, the catch
            // only logs the exception, the flags stay "1", and later starts skip the migration.
            settings!!.putString("FLUTTER_MIGRATION_STATUS_v2", "1")
            settings!!.putString("FLUTTER_MIGRATION_STATUS_v2_temp", "1")

            // Perform actual migration work using HistoricClientMigration
            val migration = HistoricClientMigration()
            // Loads the source data into the migration object's fields, which every migrate call
            // below reads.
            migration.readFlutterJson()

            // Migrate aggregated impression data
            historicClientModel!!.migrateAggregatedImpressionData(migration.timeToCPMnImpsBN, 2L)
            historicClientModel!!.migrateAggregatedImpressionData(migration.timeToCPMnImpsIT, 1L)
            historicClientModel!!.migrateAggregatedImpressionData(migration.timeToCPMnImpsRV, 3L)
            historicClientModel!!.migrateAggregatedImpressionData(migration.timeToCPMnImpsAO, 4L)

            // Migrate impressions
            historicClientModel!!.migrateImpsData(migration.bannerCPMs, 2L)
            historicClientModel!!.migrateImpsData(migration.interstitialCPMs, 1L)
            historicClientModel!!.migrateImpsData(migration.rewardedVideoCPMs, 3L)
            historicClientModel!!.migrateImpsData(migration.appOpenCPMs, 4L)
            historicClientModel!!.migrateImpsData(migration.audioCPMs, 6L)

            // Migrate puzzle data
            historicClientModel!!.migrateAggregatedPuzzleData(migration)
            historicClientModel!!.migratePuzzleData(migration)

            // Migrate crashes per DAU data
            historicClientModel!!.migrateCrashesData(migration.crashesPerDauData)

            // Persists all migrated data in one save at the end, after every table has been
            // filled.
            historicClientModel!!.saveData()
            Logger.d("mediation log: adsSdk: historic client: Historic Data migration complete")
        } catch (e: Exception) {
            // Exceptions are only logged, so a failed migration never stops initialize from
            // continuing.
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    // Java-friendly wrapper: checks for a pending impression and reports the result through the callback.
    fun checkAndUpdatePendingImpressionJava(callback: AdmonMediation.InitializationCallback? = null): Job? {
        // When the client is not initialized, the error callback fires on the caller's thread and
        // no coroutine is started, so callers get null instead of a Job.
        if (!isInitialized) {
            Logger.d("mediation log: adsSdk: HistoricClient not initialized, cannot check pending impressions")
            callback?.onError(Exception("HistoricClient not initialized"))
            return null
        }
        return CoroutineManager.launchIO {
            try {
                // checkAndUpdatePendingImpression catches and logs its own exceptions, so this
                // catch mostly sees errors from elsewhere. onSuccess is therefore also reported
                // when a stored record could not be decoded.
                checkAndUpdatePendingImpression()
                Logger.d("mediation log: adsSdk: Pending impression check completed")
                callback?.onSuccess()
            } catch (e: Exception) {
                Logger.d("mediation log: adsSdk: Error checking pending impressions: ${e.message}")
                callback?.onError(e)
            }
        }
    }

    /**
     * Returns two lists, latest revenues for ad type 1 and then for ad type 3, in that order. The
     * adTypes argument is used as the count of impressions to read.
     */
    private suspend fun getRevenueFullScreenAdTypes(adTypes: Int ): List<List<Double>> {
        if (!isInitialized) return emptyList()
        val fullScreenRevenueTypeList = ArrayList<List<Double>>()
        // With two Int arguments, Kotlin chooses the getRevenueLatestNImps overload that needs no
        // default values, which is the (adType, count) version further down.
        fullScreenRevenueTypeList.add(this.getRevenueLatestNImps(1, adTypes))
        fullScreenRevenueTypeList.add(this.getRevenueLatestNImps(3, adTypes))
        return fullScreenRevenueTypeList
    }

    /**
     * Returns an impression count and revenue sum. Passing -1 for gamePlacement or mediationSource
     * is the same value the defaults use when no placement or source is given. Exceptions are
     * logged and turned into (0, 0.0).
     */
    suspend fun getImpsRevenueSumForAdType(adType: Int, days: Int, gamePlacement: Int = -1, mediationSource: Int = -1): Pair<Int, Double> {
        if (!isInitialized) return Pair(0, 0.0)
        return try {
            historicClientModel!!.getLastNImpsRevenueSum(adType.toLong(), gamePlacement.toLong(), mediationSource.toLong(), days)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            Pair(0, 0.0)
        }
    }

    /**
     * Here the days value is handed to the model as the count argument of getRevenueLatestNImps.
     */
    suspend fun getRevenueLatestNImps( adType: Int, days: Int, gamePlacement: Int = -1, mediationSource: Int = -1): List<Double> {
        if (!isInitialized) return emptyList()
        return try {
            historicClientModel!!.getRevenueLatestNImps(adType.toLong(), gamePlacement.toLong(), mediationSource.toLong(), days.toLong())
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            emptyList()
        }
    }

    /**
     * Sends one tracking event for each of four weekly windows for mediation source 1. If
     * subtractNDays moves back by whole days, the windows are D-7..D-1, D-14..D-8, D-21..D-15 and
     * D-28..D-22, with idx running from 1 to 4.
     */
    internal suspend fun sendHistoricClientTracking() {
        for (mediationSource in intArrayOf(1)) {
            var weekEndTimestamp = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(1)
            var weekStartTimestamp = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(7)
            val dMinus28Timestamp = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(28)

            var idx = 1
            // The loop stops once the window start falls before the D-28 midnight. The window that
            // starts exactly at D-28 is still included.
            while (weekStartTimestamp >= dMinus28Timestamp) {
                // Now we can get the values
                val dauCount7DayPeriod = getDauDaysLastNDays(weekStartTimestamp, weekEndTimestamp)
                val puzzleDetails = getPuzzleClearDetailsLastNDays(weekStartTimestamp, weekEndTimestamp, "-1")
                // The average clear time is the summed duration divided by the clear count.
                // Example: 4 clears totalling 200 gives "50". A count of 0 yields "0" instead of
                // dividing by zero.
                val puzzleAvgTime = if (puzzleDetails.first.toInt() == 0) "0" else MediationUtil.toNonScientificString(puzzleDetails.second / puzzleDetails.first.toDouble())
                // Now get impressions for placements
                val pl1 = getPlacementImpsLastNDays(2, mediationSource, weekStartTimestamp, weekEndTimestamp)
                val pl2 = getPlacementImpsLastNDays(1, mediationSource, weekStartTimestamp, weekEndTimestamp)
                val pl3 = getPlacementImpsLastNDays(3, mediationSource, weekStartTimestamp, weekEndTimestamp)
                val pl4 = getPlacementImpsLastNDays(4, mediationSource, weekStartTimestamp, weekEndTimestamp)
                val pl5 = getPlacementImpsLastNDays(5, mediationSource, weekStartTimestamp, weekEndTimestamp)

                var impCount1 = pl1.first.toString()
                var impCount2 = pl2.first.toString()
                var impCount3 = pl3.first.toString()
                var impCount4 = pl4.first.toString()
                var impCount5 = pl5.first.toString()

                // The rate is revenue per impression. Example: 4 impressions with revenue 0.02
                // give 0.005. Zero impressions give "0" so that no NaN is sent.
                var impRate1 = if (pl1.first == 0) "0" else MediationUtil.toNonScientificString(pl1.second/pl1.first.toDouble())
                var impRate2 = if (pl2.first == 0) "0" else MediationUtil.toNonScientificString(pl2.second/pl2.first.toDouble())
                var impRate3 = if (pl3.first == 0) "0" else MediationUtil.toNonScientificString(pl3.second/pl3.first.toDouble())
                var impRate4 = if (pl4.first == 0) "0" else MediationUtil.toNonScientificString(pl4.second/pl4.first.toDouble())
                var impRate5 = if (pl5.first == 0) "0" else MediationUtil.toNonScientificString(pl5.second/pl5.first.toDouble())

                // impCount1 and impRate1 are reused to hold all five placements joined with "@",
                // for example "3@0@5@1@0".
                impCount1 = "$impCount1@$impCount2@$impCount3@$impCount4@$impCount5"
                impRate1 = "$impRate1@$impRate2@$impRate3@$impRate4@$impRate5"

                // Prefixes the DAU count with the window index, for example "2@5" for the second
                // window with 5 active days.
                val dauCount = "$idx@$dauCount7DayPeriod"
                val admonConfig = AdmonMediation.getInstance().admonConfig
                val argsTrackerCode = MediationUtil.getTrackerForMediationSource(mediationSource)
                admonConfig.trackCounter(argsTrackerCode, "historic_placement_tracking", dauCount, puzzleDetails.first.toString(), puzzleAvgTime, impCount1, impRate1)

                // The next window ends the day before the current start and begins 7 days earlier,
                // so the windows never overlap.
                weekEndTimestamp = MediationUtil.subtractNDays(weekStartTimestamp, 1)
                weekStartTimestamp = MediationUtil.subtractNDays(weekStartTimestamp, 7)

                idx += 1
            }
        }
    }

    /**
     * Fire-and-forget. The revenue lists are read on an IO coroutine and forwarded, and initialize
     * does not wait for this to finish.
     */
    private fun sendHistoricalClientDataToNative() {
        // Send historic client data to native
        CoroutineManager.launchIO {
            // Int.MAX_VALUE is used as the impression count, so the lists cover as many stored
            // impressions as the model returns.
            val allTimeData = getRevenueFullScreenAdTypes(Int.MAX_VALUE)

            // Send to native system
            AdmonMediation.getInstance().admonConfig.sendHistoricalClientDataToNative(allTimeData)
        }
    }

    /**
     * Applies a full-screen impression that was saved as JSON under
     * FULL_SCREEN_IMPRESSION_DATA_STORE and not yet recorded.
     */
    suspend fun checkAndUpdatePendingImpression() {
        if( !isInitialized) return
        try {

            val tempImpsData = settings!!.getStringOrNull("FULL_SCREEN_IMPRESSION_DATA_STORE")
            if (tempImpsData != null) {
                // The key is removed before decoding, so a stored record is applied at most once.
                // A record that fails to decode is logged and dropped, not retried.
                settings!!.remove("FULL_SCREEN_IMPRESSION_DATA_STORE")
                val impsData = Json.decodeFromString(ImpressionData.serializer(), tempImpsData)
                historicClientModel!!.updateForAdImpression(impsData)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /// Returns ad revenue between the given start and end timestamps.
    suspend fun getAdRevenueLastNDays(startTimeStamp: Long, endTimeStamp: Long): Double {
        if (!isInitialized) return 0.0
        try {
            // Passing -1 for ad type, placement and source asks for the whole-user aggregate. A
            // missing revenue_sum entry counts as 0.0.
            val aggrData = historicClientModel!!.getAggregatedDataLastNDays(-1, -1, -1, startTimeStamp, endTimeStamp)
            val adRevenueTotal = aggrData["revenue_sum"]?.toDouble() ?: 0.0
            return adRevenueTotal
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return 0.0
        }
    }

    /// Get Ad Type Day Data
    fun getAdTypeDayData(adType: Int): AdInfo? {
        if (!isInitialized) return null
        // Unlike the suspend queries, this runs synchronously on the caller's thread and passes
        // exceptions through.
        return historicClientModel!!.getAdTypeDayData(adType)
    }

    /// Get all day ad_unit specific request, response and failure counts
    fun getAdUnitDayData(adUnitName: String): AdInfo? {
        if (!isInitialized) return null
        return historicClientModel!!.getAdUnitDayData(adUnitName)
    }

    /// Returns the average revenue of last 'days' impressions of a particular ad type 'adType'
    suspend fun getAverageRevenueOfLastNImpressions( adType: Int, days:Int, gamePlacement: Int, mediationSource: Int): Double {
        // Returns -1.0 when not initialized. Exceptions from the model are not caught here.
        if (!isInitialized) return -1.0
        return historicClientModel!!.getAverageRevenueNImps(adType.toLong(), days.toLong(), gamePlacement.toLong(), mediationSource.toLong())
    }

    // getting ad avg Revenue
    // we basically return average revenue per impression
    suspend fun getAvgRevenue(adType: Int, gamePlacement: Int, mediationSource: Int, minImps: Int, maxImps: Int, useMultiplier: Int ): Double {
        // Returns -1.0 when not initialized but 0.0 when the model throws, so callers can tell the
        // two cases apart.
        return if( isInitialized) {
            try {
                historicClientModel!!.getAvgRevenue(adType.toLong(), gamePlacement.toLong(), mediationSource.toLong(), minImps.toLong(), maxImps.toLong(), useMultiplier.toLong() )
            } catch (e: Exception ) {
                AdmonMediation.getInstance().admonConfig.logException(e)
                0.0
            }
        } else -1.0
    }

    /**
     * runBlocking blocks the calling thread until the suspend query finishes, so this fits only
     * callers that can afford to wait.
     */
    fun getAvgRevenueBlocking( adType: Int, gamePlacement: Int, mediationSource: Int, minImps: Int, maxImps: Int, useMultiplier: Int ): Double {
        if (!isInitialized) return -1.0
        return try {
            runBlocking {
                getAvgRevenue(adType, gamePlacement, mediationSource, minImps, maxImps, useMultiplier)
            }
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: Error getting avg revenue: ${e.message}")
            -1.0
        }
    }

    // get calendar day for user
    fun getCalenderDayForUser(): Int {
        return if( isInitialized) {
            // Narrows the model's value to Int; -1 signals that the client is not initialized.
            historicClientModel!!.getCalenderDayForUser().toInt()
        } else -1
    }
    /**
     * The getter is renamed on the JVM because its default name would clash with the
     * getCalenderDayForUser() method's signature.
     */
    @get:JvmName("calenderDayForUserValue")
    val calenderDayForUser: Int get() = getCalenderDayForUser()

    /// Returns the number of DAU days between the given start and end timestamps.
    fun getDauDaysLastNDays(startTimeStamp: Long, endTimeStamp: Long): Int {
        if (!isInitialized) return 0
        // getDauDaysLastNDays is not suspend, so sendHistoricClientTracking calls it directly
        // inside its loop.
        return historicClientModel!!.getDauDaysLastNDays(startTimeStamp, endTimeStamp)
    }

    /// Returns request count for a particular placement 'gamePlacement'
    fun getGameRequestCountForPlacement(gamePlacement: Int): Int {
        if (!isInitialized) return -1
        // The model can return no record for a placement. That case, like an uninitialized client,
        // gives -1.
        val reqCount = historicClientModel!!.getGameRequestCountForPlacement(gamePlacement)
        return reqCount?.requestCount ?: -1
    }

    /// Returns IAP revenue between the given start and end timestamps
    fun getIapRevLastNDays(startTimeStamp: Long, endTimeStamp: Long): Double {
        if (!isInitialized) return 0.0
        return historicClientModel!!.getIapSumLastNDays(startTimeStamp, endTimeStamp)
    }

    /// Get impression count for a specific placement in current session
    /// We maintain a map which basically increases the count of impressions(in current session)
    /// in a given placement.
    fun getImpsCountForPlacement(gamePlacement: Int): Int {
        if (!isInitialized) return 0
        // A placement that has never been counted reads as 0, the same as an uninitialized client.
        return placementImpsCurrSession[gamePlacement] ?: 0
    }

    // Get impression count for the given ad type between the given timestamps
    suspend fun getImpsCountLastNDays(adType: Int, startTimeStamp: Long, endTimeStamp: Long): Int {
        if (!isInitialized) return 0
        // Implementation: Sum imps for last N days
        val aggrData = historicClientModel!!.getAggregatedDataLastNDays(adType.toLong(), -1, -1, startTimeStamp, endTimeStamp)
        val impCount = aggrData["imps"]?.toInt() ?: 0
        return impCount
    }

    /// Returns impression count for the given ad type 'adType' between the given timestamps.
    fun getImpsCountLastNDaysBlocking( adType: Int, startTimeStamp: Long, endTimeStamp: Long): Int {
        if( !isInitialized ) return 0
        return try {
            runBlocking {
                getImpsCountLastNDays(adType, startTimeStamp, endTimeStamp)
            }
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: Error getting wallet balance sum: ${e.message}")
            0
        }
    }

    // Get impressions since given timestamp
    suspend fun getImpsSinceTimeStampForAdType( adType: Int, timeStamp: Long): Int {
        if (!isInitialized) return -1
        // Implementation: Count impressions since timestamp
        return historicClientModel!!.getImpsSinceTimeStamp(adType.toLong(), -1, -1, MediationUtil.convertToMilliSeconds(timeStamp))
    }

    // Get lifetime impression count for ad type 'adType' and click count
    suspend fun getLifetimeImpsClickForAdType( adType: Int): Pair<Int, Int>? {
        // Returns null when not initialized, when there is no lifetime record, or when either imps
        // or clicks is missing, so a non-null pair always has both values.
        if (!isInitialized) return null
        // Implementation: Get lifetime impression and click count for ad type
        // Get lifetime data using getLifetimeData
        val lifetimeData = historicClientModel!!.getLifetimeData(adType.toLong(), -1, -1)
        if( lifetimeData == null) return null

        // Extract imps and clicks from the data
        val impsCount = lifetimeData["imps"]?.toInt()
        if( impsCount == null ) return null
        val clickCount = lifetimeData["clicks"]?.toInt()
        if( clickCount == null ) return null

        return Pair(impsCount, clickCount)
    }

    suspend fun getLifetimeImpsCountForPlacement(gamePlacement: Int): Int {
        if (!isInitialized) return 0
        // Filters only by placement. A missing record or missing imps entry gives 0, not null.
        val lifetimeData = historicClientModel!!.getLifetimeData(-1, gamePlacement.toLong(), -1)
        if (lifetimeData == null) return 0
        val impsCount = lifetimeData["imps"]?.toInt() ?: return 0
        return impsCount
    }

    /// Returns impression count and revenue sum for the given placement between the given timestamps.
    suspend fun getPlacementImpsLastNDays( gamePlacement: Int, mediationSource: Int, startTimeStamp: Long, endTimeStamp: Long): Pair<Int, Double> {
        if (!isInitialized) return Pair(0, 0.0)
        return try {
            // The placement and source filters are set and the ad type is left at -1, so all ad
            // types in that placement are summed.
            val listInfoData = historicClientModel!!.getAggregatedDataLastNDays(-1, gamePlacement.toLong(), mediationSource.toLong(), startTimeStamp, endTimeStamp)
            val impressionsCount = listInfoData["imps"]?.toInt() ?: 0
            val revenueImps = listInfoData["revenue_sum"]?.toDouble() ?: 0.0
            Pair(impressionsCount, revenueImps)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            Pair(0, 0.0)
        }
    }

    fun getPlacementImpsLastNDaysBlocking( gamePlacement: Int, mediationSource: Int, startTimeStamp: Long, endTimeStamp: Long): Pair<Int, Double> {
        if (!isInitialized) return Pair(0, 0.0)
        return try {
            runBlocking {
                getPlacementImpsLastNDays(gamePlacement, mediationSource, startTimeStamp, endTimeStamp)
            }
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: Error getting wallet balance sum: ${e.message}")
            Pair(0, 0.0)
        }
    }

    // Return a pair, where first denotes the number of times puzzleType puzzles were cleared,
    // second denotes sum of durations when this puzzle was cleared.
    suspend fun getPuzzleClearCount(puzzleType: String, startTimeStamp: Long, endTimeStamp: Long): Pair<Long, Long> {
        if (!isInitialized) return Pair(0L, 0L)
        // Returns (0, 0) when not initialized. Otherwise the pair comes straight from the model
        // with no exception handling.
        return historicClientModel!!.getPuzzleClearCount(puzzleType, startTimeStamp, endTimeStamp)
    }

    // Puzzle Details from last N days.
    suspend fun getPuzzleClearDetailsLastNDays( startTimeStamp: Long, endTimeStamp: Long, puzzleType: String ): Pair<Long, Long> {
        if (!isInitialized) return Pair(0L, 0L)
        // Implementation: Get puzzle clear details for last N days
        return historicClientModel!!.getPuzzleClearDetailsLastNDays(startTimeStamp, endTimeStamp, puzzleType )
    }

    // get puzzle number
    fun getPuzzleNumber(): Int {
        // This has no isInitialized guard, so it must only be called after initialize has created
        // the model; otherwise the !! throws.
        return historicClientModel!!.getPuzzleNumber()
    }
    @get:JvmName("puzzleNumberValue")
    val puzzleNumber: Int get() = getPuzzleNumber()

    // historic client data for adType = adType
    suspend fun getRecordCountForAdType(adType: Int): Int {
        return if( isInitialized) {
            // -1 signals an uninitialized client, which cannot be confused with a real count of 0.
            historicClientModel!!.getImpressionCount(adType.toLong(), -1, -1)
        } else -1
    }

    suspend fun getRevenueLatestNImps(adType: Int, count: Int): List<Double> {
        if (!isInitialized) return ArrayList()
        // Placement and source are fixed at -1. This overload does not catch model exceptions
        // itself, unlike the four-argument one above.
        return historicClientModel!!.getRevenueLatestNImps(adType.toLong(), -1, -1, count.toLong())
    }

    fun getRevenueLatestNImpsBlocking( adType: Int, count: Int): List<Double> {
        if (!isInitialized) return emptyList()
        return try {
            runBlocking {
                getRevenueLatestNImps(adType, count)
            }
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: Error getting revenue of latest N impressions: ${e.message}")
            emptyList()
        }
    }

    // Get total iap revenue for user
    fun getTotalIapRevForUser(): Double {
        return if (isInitialized) {
            // Reads the lifetime IAP sum held in the model's user data. 0.0 stands for "not
            // initialized".
            historicClientModel!!.getUserData().lifetimeIapRevenueSum
        } else 0.0
    }

    /**
     * Adds lifetime IAP revenue to lifetime ad revenue. Example: 1.5 IAP plus 0.3 ad revenue gives
     * 1.8. Missing ad data counts as 0.0.
     */
    suspend fun getTotalRevForUser(): Double {
        if (!isInitialized) return 0.0
        val iapRev = historicClientModel!!.getUserData().lifetimeIapRevenueSum
        val aggrData = historicClientModel!!.getLifetimeData(-1, -1, -1)
        val adRevLifetime = aggrData?.get("revenue_sum")?.toDouble() ?: 0.0
        return iapRev + adRevLifetime
    }

    suspend fun getTotalRevLastNDays(startTimeStamp: Long, endTimeStamp: Long): Double {
        if (!isInitialized) return 0.0
        // Both parts return 0.0 on their own when not initialized. The ad part also turns
        // exceptions into 0.0.
        val adRev = getAdRevenueLastNDays(startTimeStamp, endTimeStamp)
        val iapRev = getIapRevLastNDays(startTimeStamp, endTimeStamp)
        return adRev + iapRev
    }

    // **Get user's current day session count
    /// Session is the time between app is opened and the time between it is paused.
    fun getUserCurrDaySessionCount(): Int {
        return if (isInitialized) {
            // -1 signals an uninitialized client, not a session count.
            historicClientModel!!.getUserData().currentDaySessionCount
        } else -1
    }
    /**
     * This getter and the ones below are renamed for the JVM so that they do not clash with the
     * getX() methods of the same name.
     */
    @get:JvmName("userCurrDaySessionCountValue")
    val userCurrDaySessionCount: Int get() = getUserCurrDaySessionCount()

    // Get user no-ads payer status
    fun getUserNoAdsPayerStatus(): Boolean {
        return if( isInitialized) {
            historicClientModel!!.getUserNoAdsPayerStatus()
        } else false
    }
    @get:JvmName("userNoAdsPayerStatusValue")
    val userNoAdsPayerStatus: Boolean get() = getUserNoAdsPayerStatus()

    // check if current user is paying user.
    fun getUserPayerStatus(): Boolean {
        return if (isInitialized) {
            historicClientModel!!.getUserData().isUserPayer
        } else false
    }
    @get:JvmName("userPayerStatusValue")
    val userPayerStatus: Boolean get() = getUserPayerStatus()

    // Whether the current user has a subscription
    fun getUserSubscriptionStatus(): Boolean {
        return if (isInitialized) {
            // Returns false both for non-subscribers and for an uninitialized client.
            historicClientModel!!.getUserData().isUserSubscriber
        } else false
    }

    // Get wallet balance sum for last N days
    suspend fun getWalletBalanceSumLastNDays(startTimeStamp: Long, endTimeStamp: Long): Long {
        if (!isInitialized) return 0L
        // Returns 0 when not initialized. Otherwise the model's sum is returned with no exception
        // handling.
        return historicClientModel!!.getWalletBalanceSumLastNDays(startTimeStamp, endTimeStamp)
    }

    // Save game request counts for a particular placement!
    fun incGameRequestCountForPlacement(gamePlacement: Int) {
        if (!isInitialized) return
        // Runs synchronously. Any exception from the model reaches the caller.
        historicClientModel!!.incGameRequestCountForPlacement(gamePlacement)
    }

    // Increment the request count for the given ad unit.
    fun incRequestCount(adUnitName: String, requestCount: Int) {
        if (!isInitialized) return
        // requestCount is passed through unchanged as the amount to add for this ad unit.
        historicClientModel!!.incRequestCount(adUnitName, requestCount)
    }

    suspend fun initialize(database: MainAppDatabase, settings: Settings) {
        try {
            Logger.d("mediation log: adsSdk: historicClient: Starting initialization")
            // Settings and the model must be assigned before the migration, because
            // checkAndMigrateFlutterData reads both through !!.
            this.settings = settings
            this.historicClientModel = HistoricClientModel(database, settings)
            checkAndMigrateFlutterData()
            // Clearing old data and creating today's DAU record happen after the migration, so
            // migrated data also goes through them.
            historicClientModel!!.clearPreviousData()
            historicClientModel!!.createNewDauData()
            // This is set before the pending-impression check because that method returns at once
            // while isInitialized is false. If anything above throws, the flag stays false and the
            // guarded methods keep returning fallbacks.
            isInitialized = true

            // check for any pending impressions and update that.
            this.checkAndUpdatePendingImpression()

            // Need to send all the previous days,
            // historic client data to native android
            this.sendHistoricalClientDataToNative()

            Logger.d("mediation log: adsSdk: historicClient:initialization complete")
        } catch (e: Exception) {
            // Any failure ends initialization early and is only logged. Callers learn of it
            // through isInitialized.
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Records the click on an IO coroutine, so the call returns before the data is stored.
     */
    fun onAdClick(adType: Int, gamePlacement: Int, mediationSource: Int, adUnitName: String) {
        if (!isInitialized) return
        CoroutineManager.launchIO {
            try {
                adClickTracking(adType, gamePlacement, mediationSource, adUnitName)
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }
    }

    /**
     * Each ad-unit event sets exactly one of the three counters passed to upsertAdUnitData to 1:
     * requests first, loads second, failures third. A failure uses the third.
     */
    fun onAdLoadFailed(adUnitName: String) {
        if (!isInitialized) return

        // Run failed ad load in background thread.
        // This way, we can keep track for historic client data.
        CoroutineManager.launchIO {
            try {
                historicClientModel!!.upsertAdUnitData(adUnitName, 0, 0, 1)
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }
    }

    // Log load success.
    fun onAdLoaded(adUnitName: String) {
        if (!isInitialized) return
        // Run success ad load in background thread.
        // This way, we can keep track for historic client data.
        // Log successful ad load to model.
        CoroutineManager.launchIO {
            try {
                // A successful load increments only the second counter.
                historicClientModel!!.upsertAdUnitData(adUnitName, 0, 1, 0)
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }
    }

    // Log a new ad-request event
    fun onAdRequest(adUnitName: String) {
        if (!isInitialized) return
        // Run ad request in background thread.
        // This way, we can keep track for historic client data.
        // Log ad request to model.
        CoroutineManager.launchIO {
            try {
                // A request increments only the first counter.
                historicClientModel!!.upsertAdUnitData(adUnitName, 1, 0, 0)
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }
    }

    /**
     * Saves the model's data on a Default-dispatcher coroutine, so the pause callback does not
     * wait for the write to finish.
     */
    fun onAppPause() {
        if( !isInitialized ) return
        // Save data
        try {
            CoroutineManager.launchDefault {
                historicClientModel!!.saveData()
            }
        } catch (e: Exception ) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * The ad-unit name, revenue and eCPM are passed to impressionReceivedTracking on an IO
     * coroutine, so the caller is not held up by storage.
     */
    fun onImpressionReceived( adUnitName: String, adType: Int, gamePlacement: Int, mediationSource: Int, revenue: Double, ecpm: Double ) {
        if (!isInitialized) return

        CoroutineManager.launchIO {
            try {
                impressionReceivedTracking(adType, gamePlacement, mediationSource, revenue, adUnitName, ecpm)
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }
    }

    // On puzzle cleared.
    fun onPuzzleClear( puzzleType: String, clearTime: String, startTime: Int) {
        if( !isInitialized ) return
        // clearTime stays a String and startTime an Int while they are handed to
        // puzzleClearTracking.
        CoroutineManager.launchIO {
            try {
                puzzleClearTracking(puzzleType, clearTime, startTime)
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }
    }

    // Show all impressions.
    suspend fun showAllImpressionData() {
        // Like getPuzzleNumber, this has no initialization guard and relies on the model already
        // existing.
        historicClientModel!!.showAllImpressionData()
    }

    /// Update crash data
    fun updateCrashesData( crashCount: Int, crashType: Int ) {
        // Unlike most event methods, this runs synchronously on the caller's thread, with
        // exceptions logged.
        if (!isInitialized) return
        try {
            historicClientModel!!.updateCrashesData(crashCount, crashType)
        } catch (e: Exception ) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    // Update user data on each session start
    fun updateUserDataAtSessionStart( isSubscriber: Boolean, isPayer: Boolean, lifetimeIapRev: Double, iapAsOn: Long ,
                                      startWalletBalance: Int, isAdFree: Boolean, isNoAdsPayer: Boolean,
                                      currGpUpdatedTs: Int ) {
        // The arguments reach sessionStartUserDataUpdate in a different order from this signature,
        // so changes to either list must keep the positions matched.
        if( !isInitialized ) return
        CoroutineManager.launchIO {
            try {
                sessionStartUserDataUpdate(iapAsOn, isPayer, lifetimeIapRev, isSubscriber, isNoAdsPayer, currGpUpdatedTs, isAdFree, startWalletBalance)
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }
    }

    // Update user data on new iap purchase
    fun updateUserPurchase( iapRevenue: Double, isSubscription: Boolean, isNoAds: Boolean ) {
        // The purchase is written synchronously on the caller's thread. Exceptions are logged, not
        // rethrown.
        if (!isInitialized) return
        try {
            historicClientModel!!.updateUserPurchase( iapRevenue, isSubscription, isNoAds )
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

}
