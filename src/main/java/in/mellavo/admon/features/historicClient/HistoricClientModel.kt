/*
 * Keeps a player's ad and game history for the mediation layer. Per-impression rows and aggregated
 * day, lifetime, puzzle, wallet and ad-unit tables live in the SQL database. In-memory lists and
 * maps (puzzle clears, per-day crash counts, user purchase data, per-day request counters) are
 * stored as JSON in Settings. The init block loads that JSON, resets the day counters when the
 * stored local midnight is not today and bumps the session count; saveData must be called to write
 * in-memory changes back. Database work runs on Dispatchers.IO, and most methods log exceptions
 * through admonConfig and return a sentinel such as -1, 0 or an empty collection.
 */
package `in`.mellavo.admon.features.historicClient

import com.russhwolf.settings.Settings
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdsSdkConstants
import `in`.mellavo.admon.MainAppDatabase
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * One instance owns both stores. The Settings keys written in saveData are the same keys the init
 * block reads, so changing a key in only one of those places loses the stored history on the next
 * start.
 */
class HistoricClientModel(
    internal val database: MainAppDatabase,
    private val settings: Settings,
) {
    /**
     * Newest puzzle clear first: upsertPuzzleClearData inserts at index 0, and
     * updateInterstitialSeenOnPuzzleClear relies on that to mark the latest clear.
     */
    private var puzzleClearDetails = mutableListOf<PuzzleClearData>()
    /**
     * One entry per UTC midnight, newest first when built by createNewDauData.
     * getTotalCrashesForDauDays sums from index 0, so it reads the most recent days.
     */
    private var crashesData = mutableListOf<CrashesData>()
    /**
     * Has no initializer; the init block always assigns it, from stored JSON or from a default
     * UserData, before checkAndUpdateUserInstallTime reads it.
     */
    private var userData: UserData

    /**
     * The three day-level request maps start empty. The init block runs after these initializers
     * in declaration order, so it replaces them with stored JSON and clears them again when the
     * stored day is not today.
     */
    private var adUnitDayData = AdUnitDayData(LinkedHashMap())
    private var adTypeDayData = AdTypeDayRequest(LinkedHashMap())
    private var gameRequestDayData = GameRequestDayData(LinkedHashMap())

    /**
     * Each mutex covers one thing. adUnitDataLock guards upsertAdUnitData and dayLevelDataLock
     * guards upsertDayLevelData. saveDataLock guards edits to puzzleClearDetails together with
     * serialization in saveData.
     */
    private val adUnitDataLock = Mutex()
    private val dayLevelDataLock = Mutex()
    private val saveDataLock = Mutex()

    /**
     * The lock is held for the whole IO call, so two impressions never run the day-level
     * read-modify-write at the same time. A failure is logged with the impression data and not
     * rethrown.
     */
    private suspend fun upsertDayLevelData(data: ImpressionData) {
        dayLevelDataLock.withLock {
            try {
                withContext(Dispatchers.IO) {
                    upsertDayLevelDataWork(data)
                }
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(Exception("mediation log: adsSdk: historic client: upsertDayLevelData: $data ::Exception: $e", e))
            }
        }
    }

    /**
     * Inserts a lifetime row with count 1 when there is no row or its revenueSum is null.
     * Otherwise it calls updateLifetime with this impression's revenue, a count of 1 and clicks.
     * It runs without a lock.
     */
    private suspend fun upsertLifetimeData(data: ImpressionData) {
        try {
            withContext(Dispatchers.IO) {
                val lifetimeData = database.aggregatedImpressionDataQueries.getLifetime(data.adType, data.gamePlacement, data.mediationSource).executeAsOneOrNull()
                if (lifetimeData?.revenueSum == null) {
                    database.aggregatedImpressionDataQueries.insertLifetime(data.revenue, 1, data.clicks, data.adType, data.gamePlacement, data.mediationSource)
                } else {
                    database.aggregatedImpressionDataQueries.updateLifetime(data.revenue, 1, data.clicks, data.adType, data.gamePlacement, data.mediationSource)
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * delete previous data
     */
    suspend fun clearPreviousData() {
        withContext(Dispatchers.IO) {
            // Cutoff is the midnight 28 days back. Rows older than it are deleted from the three
            // aggregated tables; the impression-level table is not touched here.
            val eightWeeksTime = MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(28)
            database.aggregatedImpressionDataQueries.deletePreviousData(eightWeeksTime)
            database.aggregatedGameDataQueries.deletePreviousData(eightWeeksTime)
            database.aggregatedAdUnitDataQueries.deletePreviousData(eightWeeksTime)
        }
    }

    /**
     * Adds a zero-crash entry for today's UTC midnight at the front of crashesData, unless the
     * front entry already has that midnight. Calling it twice on one day therefore adds only one
     * entry.
     */
    fun createNewDauData() {
        if (crashesData.size != 0 && crashesData[0].midNightTimeStamp == MediationUtil.getMidNightTimeStampMsUsingUtc(MediationUtil.getCurrentTimestampMs(), true)) {
            return
        }

        val crashesData = CrashesData(MediationUtil.getMidNightTimeStampMsUsingUtc(MediationUtil.getCurrentTimestampMs(), true), 0)
        this.crashesData.add(0, crashesData)
        // Caps the list at 99 entries. When the add makes the size 100, the oldest entry at the
        // end is dropped, leaving 99.
        if (this.crashesData.size >= 100) {
            this.crashesData.removeLastOrNull()
        }
    }

    /**
     * Reads the in-memory counters filled by incRequestCount; returns null when nothing was
     * requested for this key since the last day reset.
     */
    fun getAdTypeDayData(adType: Int): AdInfo? {
        return adTypeDayData.dayDataMap[adType]
    }

    fun getAdUnitDayData(adUnitName: String): AdInfo? {
        return adUnitDayData.dayDataMap[adUnitName]
    }

    /**
     * Sums revenue, impression count and clicks over the aggregated day rows between startTime and
     * endTime. Rows with revenueSum 0.5 and 1.25 give "revenue_sum" "1.75". On any exception it
     * returns an empty map rather than zeros, so callers must handle missing keys.
     */
    suspend fun getAggregatedDataLastNDays(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        startTime: Long,
        endTime: Long,
    ): Map<String, String> {
        return try {
            withContext(Dispatchers.IO) {
                var totalRevenueFromTimeStamp = 0.0
                var clicks = 0
                var imps = 0
                val list = database.aggregatedImpressionDataQueries
                    .getLatestNDaysData(adType, gamePlacement, mediationSource, startTime, endTime)
                    .executeAsList()

                list.forEach {
                    totalRevenueFromTimeStamp += it.revenueSum
                    imps += it.countOfImpressions.toInt()
                    clicks += it.clicks.toInt()
                }
                return@withContext mutableMapOf<String, String>("revenue_sum" to totalRevenueFromTimeStamp.toString(), "clicks" to clicks.toString(), "imps" to imps.toString())
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: adsSdk: historicClient: getAdRevenueSumLastNDays: exception: $e", e))
            mutableMapOf()
        }
    }

    /**
     * Returns -1.0 when the query yields no row, when its average_revenue is null, or when it
     * throws; callers cannot tell these cases apart.
     */
    suspend fun getAverageRevenueNImps(adType: Long, gamePlacement: Long, mediationSource: Long, imps: Long): Double {
        return try {
            withContext(Dispatchers.IO) {
                val res = database.impressionLevelDataQueries.getNImpressionRevenueAverage(adType, gamePlacement, mediationSource, imps)
                    .executeAsOneOrNull()
                if (res == null) {
                    return@withContext -1.0
                }
                return@withContext res.average_revenue ?: -1.0
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            -1.0
        }
    }

    /**
     * Returns the query's value directly, or -1.0 when there is no row or an exception is caught.
     */
    suspend fun getAvgRevenue(adType: Long, gamePlacement: Long, mediationSource: Long, minImps: Long, maxImps: Long, multiple: Long): Double {
        return try {
            withContext(Dispatchers.IO) {
                val res = database.impressionLevelDataQueries.getParameterizedAverageRevenue(adType, gamePlacement, mediationSource, maxImps, minImps, multiple)
                    .executeAsOneOrNull() ?: return@withContext -1.0

                res
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            -1.0
        }
    }

    /**
     * Counts whole days since install by integer division. Midnights two days apart give 2, and
     * the same midnight gives 0. Returns -1 when the install time is still -1 or an exception is
     * caught.
     */
    fun getCalenderDayForUser(): Long {
        try {
            if (userData.gameInstallTimeStamp == -1L) return -1L

            val today = MediationUtil.getMidNightTimeStampMsUsingUtc(MediationUtil.getCurrentTimestampMs(), false)
            val installDay = MediationUtil.convertToMilliSeconds(userData.gameInstallTimeStamp)

            if (today == installDay) return 0L

            return (today - installDay) / AdsSdkConstants.MILLISECONDS_IN_DAY
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return -1L
    }

    /**
     * Moves both local-midnight bounds through localMidnightToUtcMidnight so they are compared on
     * the same basis as crashesData entries, which are stored with UTC midnights. The range is
     * inclusive, and every entry inside it counts as one day.
     */
    fun getDauDaysLastNDays(startTime: Long, endTime: Long): Int {
        var days = 0
        val utcStartTime = MediationUtil.localMidnightToUtcMidnight(startTime)
        val utcEndTime = MediationUtil.localMidnightToUtcMidnight(endTime)

        for (i in crashesData) {
            if (i.midNightTimeStamp in utcStartTime..utcEndTime) {
                days++
            }
        }
        return days
    }

    fun getGameRequestCountForPlacement(placement: Int): AdInfo? {
        return gameRequestDayData.dayDataMap[placement]
    }

    /**
     * Keys of dayLevelIapSum are local midnights written by updateUserPurchase. The bounds are
     * inclusive, so keys equal to startTime or endTime are included. On an exception the sum so
     * far is discarded and 0.0 is returned.
     */
    fun getIapSumLastNDays(startTime: Long, endTime: Long): Double {
        try {
            var sum = 0.0
            for (time in userData.dayLevelIapSum.keys) {
                if (time in startTime..endTime) {
                    sum += userData.dayLevelIapSum[time]!!
                }
            }
            return sum
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(
                Exception(
                    "mediation log: adsSdk: historicClient: getIapSumLastNDays: exception: $e",
                    e
                )
            )
        }
        return 0.0
    }

    /**
     * -1 means either no result or a caught exception, never a real count.
     */
    suspend fun getImpressionCount(adType: Long, gamePlacement: Long, mediationSource: Long): Int {
        return try {
            withContext(Dispatchers.IO) {
                return@withContext database.impressionLevelDataQueries.getRecordCount(adType, gamePlacement, mediationSource)
                    .executeAsOneOrNull()?.toInt() ?: -1
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            -1
        }
    }

    suspend fun getImpsSinceTimeStamp(adType: Long, gamePlacement: Long, mediationSource: Long, timeStamp: Long): Int {
        return try {
            withContext(Dispatchers.IO) {
                val res = database.impressionLevelDataQueries.getImpsCountSinceTimeStamp(adType, gamePlacement, mediationSource, timeStamp)
                    .executeAsOneOrNull() ?: return@withContext -1

                res.toInt()
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            -1
        }
    }

    /**
     * Asks for the latest DAU day before today's local midnight and returns its MAX column.
     * Returns 0 when there is no row, MAX is null, or an exception is caught.
     */
    suspend fun getLastDauMidNightTimeStamp(): Long {
        return try {
            withContext(Dispatchers.IO) {
                val dateTime = database.aggregatedGameDataQueries.getLastDauDayTimeStamp(MediationUtil.getTodayMidNightTimeStampLocalMs())
                    .executeAsOneOrNull() ?: return@withContext 0L
                dateTime.MAX ?: 0L
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            0L
        }
    }

    /**
     * The pair is (rows found, revenue sum). Rows found can be smaller than impressionCount:
     * asking for 10 when 4 are stored gives (4, sum of those 4). Errors give (0, 0.0).
     */
    suspend fun getLastNImpsRevenueSum(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        impressionCount: Int,
    ): Pair<Int, Double> {
        return try {
            withContext(Dispatchers.IO) {
                var impsCount = 0
                var totalRevenue = 0.0
                database.impressionLevelDataQueries
                    .getNImpressionsOfType(adType, gamePlacement, mediationSource, impressionCount.toLong())
                    .executeAsList().forEach {
                        totalRevenue += it.revenue
                        impsCount += 1
                    }
                return@withContext Pair(impsCount,totalRevenue)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            Pair(0,0.0)
        }
    }

    /**
     * Returns null when no lifetime row exists, the zero-filled map when an exception is caught,
     * and stored values as strings otherwise. A null column becomes "0".
     */
    suspend fun getLifetimeData(adType: Long, gamePlacement: Long, mediationSource: Long): Map<String, String>? {
        val map = mutableMapOf<String, String>()
        map["revenue_sum"] = "0"
        map["clicks"] = "0"
        map["imps"] = "0"
        return try {
            withContext(Dispatchers.IO) {
                val lifetimeData = database.aggregatedImpressionDataQueries.getLifetime(adType, gamePlacement, mediationSource)
                    .executeAsOneOrNull() ?: return@withContext null
                map["revenue_sum"] = lifetimeData.revenueSum?.toString() ?: "0"
                map["clicks"] = lifetimeData.clicks?.toString() ?: "0"
                map["imps"] = lifetimeData.countOfImpressions?.toString() ?: "0"
                map
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            map
        }
    }

    /**
     * return
     * 1st => no. of puzzle
     * 2nd => total time spent
     */
    suspend fun getPuzzleClearCount(type: String, startTime: Long, endTime: Long): Pair<Long, Long> {
        // Needs an exact match on puzzleType. getPuzzleClearDetailsLastNDays instead accepts any
        // type containing the given text.
        return try {
            withContext(Dispatchers.IO) {
                var puzzleCount = 0L
                var clearTime = 0L
                val latestNDaysData = database.aggregatedGameDataQueries.getLatestNDaysData(startTime, endTime).executeAsList()

                latestNDaysData.forEach {
                    if (it.puzzleType == type) {
                        clearTime += it.puzzleClearTime
                        puzzleCount += it.puzzleCount
                    }
                }
                return@withContext Pair(puzzleCount, clearTime)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            Pair(0L, 0L)
        }
    }

    /**
     * return
     * 1st => no. of puzzle
     * 2nd => total time spent
     */
    suspend fun getPuzzleClearDetailsLastNDays(startTime: Long, endTime: Long, puzzleType: String): Pair<Long, Long> {
        return try {
            withContext(Dispatchers.IO) {
                var puzzleCount = 0L
                var clearTime = 0L
                val latestNDaysData = database.aggregatedGameDataQueries.getLatestNDaysData(startTime, endTime).executeAsList()

                latestNDaysData.forEach {
                    // "-1" sums every type. Any other value keeps rows whose type contains it as a
                    // substring, so "main" also matches "main_daily".
                    if (puzzleType != "-1" && !it.puzzleType.contains(puzzleType)) return@forEach

                    clearTime += it.puzzleClearTime
                    puzzleCount += it.puzzleCount
                }
                return@withContext Pair(puzzleCount, clearTime)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            Pair(0L, 0L)
        }
    }

    /**
     * Both accessors act on userData in memory only; the change reaches Settings at the next
     * saveData.
     */
    fun getPuzzleNumber(): Int {
        return userData.puzzleNumber
    }

    fun setPuzzleNumber(puzzleNumber: Int) {
        userData.puzzleNumber = puzzleNumber
    }

    /**
     * Revenues come back in the order the query returns its rows. An empty list means either no
     * rows or a caught exception.
     */
    suspend fun getRevenueLatestNImps(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        impressionCount: Long,
    ): MutableList<Double> {
        return try {
            withContext(Dispatchers.IO) {
                val list = database.impressionLevelDataQueries
                    .getNImpressionsOfType(adType, gamePlacement, mediationSource, impressionCount)
                    .executeAsList()
                val impressions = mutableListOf<Double>()
                for (entry in list) {
                    impressions.add(entry.revenue)
                }
                return@withContext impressions
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            mutableListOf()
        }
    }

    /**
     * coerceAtMost keeps the loop inside the list. With dauDays 5 and three entries, only the
     * three are summed.
     */
    fun getTotalCrashesForDauDays(dauDays: Int): Int {
        var totalCrashes = 0

        for (i in 0 until dauDays.coerceAtMost(crashesData.size)) {
            totalCrashes += crashesData[i].crashesCount
        }
        return totalCrashes
    }

    fun getTotalImpressionsLastNDays(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        timeStamp: Long,
        timeStamp1: Long,
    ) {
        val latestNDaysData = database.aggregatedImpressionDataQueries.getLatestNDaysData(adType, gamePlacement, mediationSource, timeStamp, timeStamp1)
        latestNDaysData.executeAsList()
    }

    /**
     * Returns the live object rather than a copy, so changes made by the caller show up here and
     * in the next saveData.
     */
    fun getUserData(): UserData {
        return userData
    }

    fun getUserNoAdsPayerStatus() = userData.isNoAdsPackageBuyer

    /**
     * Only rows of type "main" count, because upsertUserWalletBalance writes wallet values under
     * that type.
     */
    suspend fun getWalletBalanceSumLastNDays(startTime: Long, endTime: Long): Long {
        return try {
            withContext(Dispatchers.IO) {
                var walletBalanceSum = 0L
                val list = database.aggregatedGameDataQueries.getLatestNDaysData(startTime, endTime).executeAsList()
                list.forEach {
                    if (it.puzzleType == "main") {
                        walletBalanceSum += it.walletBalance
                    }
                }
                return@withContext walletBalanceSum
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            0L
        }
    }

    /**
     * A first request creates AdInfo(1). Later ones increment requestCount in place. These
     * in-memory counts are cleared by the day rollover in init.
     */
    fun incGameRequestCountForPlacement(placement: Int) {
        if (gameRequestDayData.dayDataMap.containsKey(placement)) {
            gameRequestDayData.dayDataMap[placement]!!.requestCount++
        } else {
            gameRequestDayData.dayDataMap[placement] = AdInfo(1)
        }
    }

    /**
     * One call updates two maps, keyed by ad unit name and by ad type, so both counts rise
     * together.
     */
    fun incRequestCount(adUnitName: String, adType: Int) {
        if (adUnitDayData.dayDataMap.containsKey(adUnitName)) {
            adUnitDayData.dayDataMap[adUnitName]!!.requestCount++
        } else {
            adUnitDayData.dayDataMap[adUnitName] = AdInfo(1)
        }

        if (adTypeDayData.dayDataMap.containsKey(adType)) {
            adTypeDayData.dayDataMap[adType]!!.requestCount++
        } else {
            adTypeDayData.dayDataMap[adType] = AdInfo(1)
        }
    }

    /**
     * Hands a fresh mutable copy of the caller's map to the work function on the IO dispatcher.
     * Errors are logged and swallowed.
     */
    suspend fun migrateAggregatedImpressionData(dayLevelData: Map<Long, Pair<Double, Int>>, timeStamp: Long) {
        try {
            withContext(Dispatchers.IO) {
                migrateAggregatedImpressionDataWork(dayLevelData.toMutableMap(), timeStamp)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    suspend fun migrateAggregatedPuzzleData(migrationData: HistoricClientMigration) {
        try {
            withContext(Dispatchers.IO) {
                migrateAggregatedPuzzleDataWork(migrationData)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: adsSdk: historic client: migrateAggregatedPuzzleData:${migrationData.timeToPuzzleClearNCount} :: Exception: $e ", e))
        }
    }

    /**
     * Appends after any existing entries, turning each pair into a CrashesData with the first
     * value passed through convertToMilliSeconds.
     */
    fun migrateCrashesData(historicCrashesData: List<Pair<Int, Int>>) {
        try {
            for ((first, second) in historicCrashesData) {
                val data = CrashesData(MediationUtil.convertToMilliSeconds(first.toLong()), second)
                crashesData.add(data)

                // Once the list reaches 100 it drops the last entry and returns, leaving 99 and
                // ignoring the remaining input pairs.
                if (crashesData.size >= 100) {
                    crashesData.removeLastOrNull()
                    return
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    suspend fun migrateImpsData(revenues: List<Double>, timeStamp: Long) {
        try {
            withContext(Dispatchers.IO) {
                migrateImpsDataWork(revenues.toMutableList(), timeStamp)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Walks the three parallel lists by index and stops at the shortest. A relation value of 1
     * marks the interstitial as shown, and any other value does not.
     */
    fun migratePuzzleData(migrationData: HistoricClientMigration) {
        try {
            for (i in migrationData.last100PuzzleType.indices) {
                if (i >= migrationData.last100PuzzleType.size ||
                    i >= migrationData.last100PuzzleClearTime.size ||
                    i >= migrationData.last100PuzzleClearInterstitialRelation.size
                ) {
                    break
                }

                val puzzle = PuzzleClearData(migrationData.last100PuzzleType[i], migrationData.last100PuzzleClearTime[i], migrationData.last100PuzzleClearInterstitialRelation[i].toInt() == 1)
                puzzleClearDetails.add(puzzle)
                // Same 99-entry cap as crashesData: at size 100 the last entry is dropped and
                // migration stops.
                if (puzzleClearDetails.size >= 100) {
                    puzzleClearDetails.removeLastOrNull()
                    break
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    fun resetCrashesDataForUser() {
        crashesData.clear()
    }

    /**
     * Truncates the database and clears both lists, then persists. userData and the day-level
     * request maps are kept as they are.
     */
    suspend fun resetHistoricData() {
        DataBaseHelper.truncateDatabase()
        puzzleClearDetails.clear()
        crashesData.clear()
        saveData()
    }

    /**
     * Writes all six JSON entries under saveDataLock, so puzzle-list edits made under the same
     * lock cannot interleave with encoding. If one encode throws, later keys are not written in
     * that call.
     */
    suspend fun saveData() {
        try {
            saveDataLock.withLock {
                settings.putString("PUZZLE_CLEARS_DATA_STORE", Json.encodeToString(ListSerializer(PuzzleClearData.serializer()), puzzleClearDetails))
                settings.putString("USER_DATA_STORE", Json.encodeToString(UserData.serializer(), userData))
                settings.putString("CRASHES_DATA_STORE", Json.encodeToString(ListSerializer(CrashesData.serializer()), crashesData))
                settings.putString("AD_UNIT_DAY_DATA", Json.encodeToString(AdUnitDayData.serializer(), adUnitDayData))
                settings.putString("AD_TYPE_DAY_DATA", Json.encodeToString(AdTypeDayRequest.serializer(), adTypeDayData))
                settings.putString("GAME_REQUEST_DAY_DATA", Json.encodeToString(GameRequestDayData.serializer(), gameRequestDayData))
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: adsSdk: historicClient: saveData getting null in crashes: $crashesData", e))
        }
    }

    /**
     * Overwrites the flags, puzzle number and last purchase time. The lifetime IAP sum can only
     * grow: stored 10.0 with incoming 8.0 stays 10.0.
     */
    fun setUserData(
        isPayingUser: Boolean,
        iapRevenueSum: Double,
        userLastPurchaseTime: Long,
        isSubscriber: Boolean,
        isNoAdsPackageBuyer: Boolean,
        puzzleNumber: Int,
    ) {
        userData.isUserPayer = isPayingUser
        userData.isUserSubscriber = isSubscriber
        userData.isNoAdsPackageBuyer = isNoAdsPackageBuyer
        userData.puzzleNumber = puzzleNumber
        userData.lastPurchaseTimeStamp = userLastPurchaseTime
        if (iapRevenueSum > userData.lifetimeIapRevenueSum) {
            userData.lifetimeIapRevenueSum = iapRevenueSum
        }
        Logger.d("mediation log: adsSdk: purchase: sessionStart: LastUserPurchase time: ${userData.lastPurchaseTimeStamp} totalIapAmt: ${userData.lifetimeIapRevenueSum}")
    }

    /**
     * Debug dump of up to 100 rows from each table plus the in-memory user and puzzle data; it
     * changes nothing.
     */
    suspend fun showAllImpressionData() {
        try {
            withContext(Dispatchers.IO) {
                val latest100Data = database.impressionLevelDataQueries.get(100L).executeAsList()
                Logger.d("mediation log: adsSdk: impression Historical data: $latest100Data")
                val latest100Data2 = database.aggregatedImpressionDataQueries.get(100L).executeAsList()
                Logger.d("mediation log: adsSdk: aggregate Historical data: $latest100Data2")
                val latest100Data3 = database.aggregatedGameDataQueries.get(100L).executeAsList()
                Logger.d("mediation log: adsSdk: aggregate puzzle data: $latest100Data3")
                val latest100Data4 = database.aggregatedAdUnitDataQueries.get(100L).executeAsList()
                Logger.d("mediation log: adsSdk: aggregate adUnit data: $latest100Data4")
                Logger.d("mediation log: adsSdk: user data: $userData")
                Logger.d("mediation log: adsSdk: aggregate puzzleClearData: $puzzleClearDetails")
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Passes impressions before clicks, which is the reverse of this method's own parameter order.
     */
    suspend fun updateAggregatedValuesForImpression(data: ImpressionData, revenueSum: Double, clicks: Long, impressions: Long) {
        try {
            withContext(Dispatchers.IO) {
                updateAggregatedValuesForImpressionWork(data, revenueSum, impressions, clicks)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Sets the crash count on the first entry whose midnight equals the converted timestamp.
     * Nothing happens when the list is empty or no entry matches.
     */
    fun updateCrashesData(timeStamp: Int, sessionCount: Int) {
        if (crashesData.size == 0) return

        for (i in 0 until crashesData.size) {
            if (crashesData[i].midNightTimeStamp == MediationUtil.convertToMilliSeconds(timeStamp.toLong())) {
                crashesData[i].crashesCount = sessionCount
                break
            }
        }
    }

    /**
     * Runs the impression-level, day-level and lifetime updates in that order. Each step catches
     * its own exceptions, so a failure in one does not stop the next.
     */
    suspend fun updateForAdImpression(data: ImpressionData) {
        updateImpressionLevelData(data)
        upsertDayLevelData(data)
        upsertLifetimeData(data)
    }

    suspend fun updateImpressionLevelData(data: ImpressionData) {
        try {
            withContext(Dispatchers.IO) {
                // 500 stored impressions for ad type 2 and 100 for any other type.
                val impressionLimit = getImpressionLimitForAdType(data.adType.toInt())
                val impressionCount = database.impressionLevelDataQueries.getRecordCount(data.adType, data.gamePlacement, data.mediationSource)
                    .executeAsOneOrNull()

                // trim stored impressions once the per-type limit is exceeded
                if (impressionCount != null && impressionCount > impressionLimit) {
                    database.impressionLevelDataQueries.checkImpressionLimit(data.adType, data.gamePlacement, data.mediationSource)
                }

                // An impression with the same type, placement, source and timestamp counts as a
                // duplicate. It is reported through a debug counter and not inserted again.
                val existingImpression = database.impressionLevelDataQueries.getImpression(data.adType, data.gamePlacement, data.mediationSource, data.timeStamp)
                    .executeAsOneOrNull()
                if (existingImpression == null) {
                    database.impressionLevelDataQueries.insert(data.adType, data.gamePlacement, data.mediationSource, data.revenue, data.timeStamp, data.multiplier)
                } else {
                    AdmonMediation.instance.admonConfig.trackCounter("ad_tracking_debug", "historic_debug", "impression_already_present", data.toString(), "", "", "")
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: adsSdk: historic client: updateImpressionLevelData: Data: $data Exception: $e"))
        }
    }

    /**
     * Index 0 is the newest clear, so this marks the puzzle recorded by the latest
     * upsertPuzzleClearData.
     */
    suspend fun updateInterstitialSeenOnPuzzleClear() {
        saveDataLock.withLock {
            if (puzzleClearDetails.size >= 1) {
                puzzleClearDetails[0].isInterstitialShown = true
            }
        }
    }

    /**
     * Marks the user as a payer, adds to the lifetime sum and sets the last purchase time. The
     * subscriber and no-ads flags are only ever set to true here, never cleared.
     */
    fun updateUserPurchase(revenue: Double, isSubscriptionBuyer: Boolean, isNoAdsBuyer: Boolean) {
        userData.lastPurchaseTimeStamp = MediationUtil.getLocalTimestampMs()
        userData.isUserPayer = true
        userData.lifetimeIapRevenueSum += revenue

        // record to dayLevelIapData
        val todayData = MediationUtil.getTodayMidNightTimeStampLocalMs()
        // Sums all purchases made on the same local day: 0.99 and then 4.99 give 5.98 under
        // today's midnight key.
        userData.dayLevelIapSum[todayData] = (userData.dayLevelIapSum[todayData] ?: 0.0) + revenue

        if (isSubscriptionBuyer) {
            userData.isUserSubscriber = true
        }

        if (isNoAdsBuyer) {
            userData.isNoAdsPackageBuyer = true
        }
        Logger.d("mediation log: adsSdk: purchase: currentPurchase: LastUserPurchase time: ${userData.lastPurchaseTimeStamp} totalIapAmt: ${userData.lifetimeIapRevenueSum} currentPurchaseAmt: $revenue")
    }

    /**
     * Takes the lock before switching to IO, so ad-unit upserts run one at a time.
     */
    suspend fun upsertAdUnitData(placement: String, adType: Long, ecpmLevel: Long, mediationSource: Long) {
        try {
            adUnitDataLock.withLock {
                withContext(Dispatchers.IO) {
                    upsertAdUnitDataWork(placement, adType, ecpmLevel, mediationSource)
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: adsSdk: historic Client : upsertAdUnitData: $placement:$adType:$ecpmLevel:$mediationSource Exception: $e", e))
        }
    }

    /**
     * The in-memory list is updated under saveDataLock with the newest clear first and the same
     * 99-entry cap. The database row for today's local midnight is written after the lock is
     * released.
     */
    suspend fun upsertPuzzleClearData(newData: PuzzleClearData) {
        saveDataLock.withLock {
            puzzleClearDetails.add(0, newData)
            if (puzzleClearDetails.size >= 100) {
                puzzleClearDetails.removeLastOrNull()
            }
        }

        val puzzleTimestamp = MediationUtil.getTodayMidNightTimeStampLocalMs()
        try {
            withContext(Dispatchers.IO) {
                upsertPuzzleClearDataWork(puzzleTimestamp, newData)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * The "main" row for the timestamp is inserted with the balance, or updated with the
     * difference from the stored balance: stored 120 and new 150 pass 30.
     */
    suspend fun upsertUserWalletBalance(walletBalance: Long, timestamp: Long) {
        try {
            withContext(Dispatchers.IO) {
                val impression = database.aggregatedGameDataQueries.getData(timestamp, "main").executeAsOneOrNull()
                if (impression == null) {
                    database.aggregatedGameDataQueries.insert(timestamp, "main", 0, 0, walletBalance)
                } else {
                    database.aggregatedGameDataQueries.incrementData(0, 0, walletBalance - impression.walletBalance, timestamp, "main")
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    private fun getImpressionLimitForAdType(adType: Int): Int {
        if (adType == 2) return 500

        return 100
    }

    /**
     * Loads each stored JSON value; a missing key keeps the default. userData must be set before
     * checkAndUpdateUserInstallTime runs, because that method reads it.
     */
    init {
        // read stored data from settings
        val puzzleClearsJson = settings.getStringOrNull("PUZZLE_CLEARS_DATA_STORE")
        if (puzzleClearsJson != null) {
            puzzleClearDetails = Json.decodeFromString(ListSerializer(PuzzleClearData.serializer()), puzzleClearsJson).toMutableList()
        }

        val crashesJson = settings.getStringOrNull("CRASHES_DATA_STORE")
        if (crashesJson != null) {
            crashesData = Json.decodeFromString(ListSerializer(CrashesData.serializer()), crashesJson).toMutableList()
        }

        val userDataJson = settings.getStringOrNull("USER_DATA_STORE")
        userData = if (userDataJson != null) {
            Json.decodeFromString(UserData.serializer(), userDataJson)
        } else {
            UserData(-1L, false, false, 0.0, LinkedHashMap(), false, -1, 0, -1L)
        }

        // update install time
        checkAndUpdateUserInstallTime()

        try {
            // debug counter comparing this calendar day with the feature controller's one
            val calenderDayForUser = AdmonMediation.instance.featureController.historicClient.getCalenderDayForUser()
            AdmonMediation.instance.admonConfig.trackCounter(
                "ad_tracking_debug", "calendar_day", getCalenderDayForUser().toString(),
                calenderDayForUser.toString(), "", "", ""
            )
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }

        val adUnitDataJson = settings.getStringOrNull("AD_UNIT_DAY_DATA")
        adUnitDayData = if (adUnitDataJson != null) {
            Json.decodeFromString(AdUnitDayData.serializer(), adUnitDataJson)
        } else {
            AdUnitDayData(LinkedHashMap())
        }

        val adTypeDayJson = settings.getStringOrNull("AD_TYPE_DAY_DATA")
        adTypeDayData = if (adTypeDayJson != null) {
            Json.decodeFromString(AdTypeDayRequest.serializer(), adTypeDayJson)
        } else {
            AdTypeDayRequest(LinkedHashMap())
        }

        val gamePlacementJson = settings.getStringOrNull("GAME_REQUEST_DAY_DATA")
        gameRequestDayData = if (gamePlacementJson != null) {
            Json.decodeFromString(GameRequestDayData.serializer(), gamePlacementJson)
        } else {
            GameRequestDayData(LinkedHashMap())
        }

        val lastDauMidNightTimeStamp = settings.getStringOrNull("LAST_DAU_MIDNIGHT_TIME_STORE")
        if (lastDauMidNightTimeStamp != null) {
            // A stored midnight other than today's local midnight means a new day: the session
            // count and the three request maps are reset. When the key is missing, nothing is
            // reset.
            if (lastDauMidNightTimeStamp.toLong() != MediationUtil.getTodayMidNightTimeStampLocalMs()) {
                userData.currentDaySessionCount = 0
                adUnitDayData = AdUnitDayData(LinkedHashMap())
                adTypeDayData = AdTypeDayRequest(LinkedHashMap())
                gameRequestDayData = GameRequestDayData(LinkedHashMap())
            }
        }

        // add session count
        userData.currentDaySessionCount++
        settings.putString("LAST_DAU_MIDNIGHT_TIME_STORE", MediationUtil.getTodayMidNightTimeStampLocalMs().toString())
    }

    /**
     * checking and updating user install time
     */
    private fun checkAndUpdateUserInstallTime() {
        // A host install time of 0 counts as absent. Otherwise its midnight replaces the stored
        // install day whenever they differ.
        try {
            val gameInstallTimeFromGame = AdmonMediation.instance.admonConfig.userInstallTime

            val gameInstallMidnightTimeStamp = MediationUtil.getMidNightTimeStampMsUsingUtc(MediationUtil.convertToMilliSeconds(gameInstallTimeFromGame), false)
            if (gameInstallTimeFromGame != 0L && userData.gameInstallTimeStamp != gameInstallMidnightTimeStamp) {
                userData.gameInstallTimeStamp = gameInstallMidnightTimeStamp
            }

            // With no install time stored or supplied, today's midnight is used, so
            // getCalenderDayForUser returns 0 on that first day.
            if (userData.gameInstallTimeStamp == -1L) {
                userData.gameInstallTimeStamp = MediationUtil.getMidNightTimeStampMsUsingUtc(MediationUtil.getCurrentTimestampMs(), false)
            }

            Logger.d("mediation log: adsSdk: multiMediation: userCalenderDay: ${getCalenderDayForUser()}")
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }
}
