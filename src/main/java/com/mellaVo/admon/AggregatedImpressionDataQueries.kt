/*
 * Gives typed access to the AggregatedImpressionData table through one SqlDriver. Read methods
 * return lazy Query objects, and write methods run their statement at once and then notify
 * listeners. Each read has two forms: a generic one that passes cursor columns by position into a
 * caller's lambda, and one that uses that lambda to build AggregatedImpressionData or GetLifetime.
 * The private inner query classes hold the bound arguments, run their SQL when executed, and
 * listen under the table name, so every write here re-runs live queries. Keyed rows are created by
 * insert and grown by incrementData; lifetime totals are created by insertLifetime and grown by
 * updateLifetime.
 */
package com.mellaVo.admon

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * TransacterImpl supplies transaction and notifyQueries, so callers can group several of these
 * writes in one transaction; every statement and listener below goes through this driver.
 */
public class AggregatedImpressionDataQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads at most limit rows with no ORDER BY, so the database picks which rows are returned.
   * Columns 0 to 7 are read by index, which assumes SELECT * returns them in the mapper's order.
   * The !! calls throw a NullPointerException if a mapped column is NULL.
   */
  public fun <T : Any> get(limit: Long, mapper: (
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
  ) -> T): Query<T> = GetQuery(limit) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  /**
   * Overload that builds one AggregatedImpressionData per row by feeding the generic get's columns
   * straight into its constructor.
   */
  public fun get(limit: Long): Query<AggregatedImpressionData> = get(limit) { midNightTimeStamp,
      adType, gamePlacement, mediationSource, adUnitName, revenueSum, countOfImpressions, clicks ->
    AggregatedImpressionData(
      midNightTimeStamp,
      adType,
      gamePlacement,
      mediationSource,
      adUnitName,
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * The SUM query always returns exactly one row. When nothing matches, SQL SUM yields NULL, so
   * the mapper takes nullable values and uses no !!. For example, passing -1 as adType sums the
   * lifetime rows of every ad type for the given placement and source.
   */
  public fun <T : Any> getLifetime(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    mapper: (
      revenueSum: Double?,
      countOfImpressions: Long?,
      clicks: Long?,
    ) -> T,
  ): Query<T> = GetLifetimeQuery(adType, gamePlacement, mediationSource) { cursor ->
    mapper(
      cursor.getDouble(0),
      cursor.getLong(1),
      cursor.getLong(2)
    )
  }

  /**
   * Every GetLifetime field is null when no lifetime row matched the filters.
   */
  public fun getLifetime(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ): Query<GetLifetime> = getLifetime(adType, gamePlacement, mediationSource) { revenueSum,
      countOfImpressions, clicks ->
    GetLifetime(
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * Matches all five key columns exactly and has no -1 wildcard, so a -1 argument only matches a
   * stored -1. Returns no rows when the key is absent.
   */
  public fun <T : Any> getData(
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
    mapper: (
      midNightTimeStamp: Long,
      adType: Long,
      gamePlacement: Long,
      mediationSource: Long,
      adUnitName: String,
      revenueSum: Double,
      countOfImpressions: Long,
      clicks: Long,
    ) -> T,
  ): Query<T> = GetDataQuery(midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName)
      { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  /**
   * The trailing underscores on the lambda names keep them from shadowing this function's
   * parameters of the same names.
   */
  public fun getData(
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
  ): Query<AggregatedImpressionData> = getData(midNightTimeStamp, adType, gamePlacement,
      mediationSource, adUnitName) { midNightTimeStamp_, adType_, gamePlacement_, mediationSource_,
      adUnitName_, revenueSum, countOfImpressions, clicks ->
    AggregatedImpressionData(
      midNightTimeStamp_,
      adType_,
      gamePlacement_,
      mediationSource_,
      adUnitName_,
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * Applies the -1 wildcard to each of the three filters and keeps timestamps in the closed range
   * from midNightTimeStamp to maxMidNightTimeStamp. For example, adType -1, gamePlacement 3,
   * mediationSource -1 and a range of 1000 to 5000 returns every row with placement 3 and a
   * timestamp from 1000 through 5000. Lifetime rows are left out unless the upper bound reaches
   * their timestamp.
   */
  public fun <T : Any> getLatestNDaysData(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    midNightTimeStamp: Long,
    maxMidNightTimeStamp: Long,
    mapper: (
      midNightTimeStamp: Long,
      adType: Long,
      gamePlacement: Long,
      mediationSource: Long,
      adUnitName: String,
      revenueSum: Double,
      countOfImpressions: Long,
      clicks: Long,
    ) -> T,
  ): Query<T> = GetLatestNDaysDataQuery(adType, gamePlacement, mediationSource, midNightTimeStamp,
      maxMidNightTimeStamp) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  /**
   * maxMidNightTimeStamp is stored in the query class's midNightTimeStamp_ field, which binds the
   * upper bound.
   */
  public fun getLatestNDaysData(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    midNightTimeStamp: Long,
    maxMidNightTimeStamp: Long,
  ): Query<AggregatedImpressionData> = getLatestNDaysData(adType, gamePlacement, mediationSource,
      midNightTimeStamp, maxMidNightTimeStamp) { midNightTimeStamp_, adType_, gamePlacement_,
      mediationSource_, adUnitName_, revenueSum, countOfImpressions, clicks ->
    AggregatedImpressionData(
      midNightTimeStamp_,
      adType_,
      gamePlacement_,
      mediationSource_,
      adUnitName_,
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * The comparison is strictly less-than, so rows stamped exactly at the cutoff survive. Lifetime
   * rows survive any cutoff below their fixed timestamp.
   */
  public fun deletePreviousData(midNightTimeStamp: Long) {
    // The integer is this statement's identifier for the driver; notifyQueries below uses the same
    // value.
    driver.execute(-822880482, """
        |DELETE FROM AggregatedImpressionData
        |WHERE midNightTimeStamp < ?
        """.trimMargin(), 1) {
          bindLong(0, midNightTimeStamp)
        }
    // Emitting the table name wakes every query registered under it, even when no row was deleted.
    notifyQueries(-822880482) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  // Lifetime totals are kept in a row with an empty adUnitName and a far-future midNightTimeStamp.
  public fun insertLifetime(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ) {
    // Only six values are bound, because adUnitName and midNightTimeStamp are written as literals.
    // The new row therefore carries the exact key that getLifetime and updateLifetime filter on.
    driver.execute(436401460, """
        |INSERT INTO AggregatedImpressionData (
        |    revenueSum, countOfImpressions, clicks, adType, gamePlacement, mediationSource, adUnitName, midNightTimeStamp
        |) VALUES (?, ?, ?, ?, ?, ?, "", 253402300800000)
        """.trimMargin(), 6) {
          bindDouble(0, revenueSum)
          bindLong(1, countOfImpressions)
          bindLong(2, clicks)
          bindLong(3, adType)
          bindLong(4, gamePlacement)
          bindLong(5, mediationSource)
        }
    notifyQueries(436401460) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Adds the given deltas to the matching lifetime row. For example, a row at 1.5 revenue and 10
   * impressions, called with 0.25 and 1, becomes 1.75 and 11. If no lifetime row exists, zero rows
   * change and the deltas are lost, so insertLifetime must create the row first.
   */
  public fun updateLifetime(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ) {
    // The binding order follows the placeholders: first the three SET deltas, then the three WHERE
    // keys.
    driver.execute(-16557244, """
        |UPDATE AggregatedImpressionData
        |SET revenueSum = revenueSum + ?, countOfImpressions = countOfImpressions + ?, clicks = clicks + ?
        |WHERE midNightTimeStamp = 253402300800000 AND adType = ? AND gamePlacement = ? AND mediationSource = ?
        """.trimMargin(), 6) {
          bindDouble(0, revenueSum)
          bindLong(1, countOfImpressions)
          bindLong(2, clicks)
          bindLong(3, adType)
          bindLong(4, gamePlacement)
          bindLong(5, mediationSource)
        }
    notifyQueries(-16557244) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Creates a new row with its full key and starting totals. Binding indices follow the column
   * list in the SQL text.
   */
  public fun insert(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
  ) {
    // Eight placeholders are declared and bound, one per listed column.
    driver.execute(-901584821, """
        |INSERT INTO AggregatedImpressionData (
        |    revenueSum, countOfImpressions, clicks, midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          bindDouble(0, revenueSum)
          bindLong(1, countOfImpressions)
          bindLong(2, clicks)
          bindLong(3, midNightTimeStamp)
          bindLong(4, adType)
          bindLong(5, gamePlacement)
          bindLong(6, mediationSource)
          bindString(7, adUnitName)
        }
    notifyQueries(-901584821) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Does the same additive update as updateLifetime, but for one keyed row. driver.execute's
   * affected-row count is not returned, so a missing key changes nothing silently; getData can
   * tell whether the row exists before choosing insert.
   */
  public fun incrementData(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
  ) {
    driver.execute(1660645863, """
        |UPDATE AggregatedImpressionData
        |SET revenueSum = revenueSum + ?, countOfImpressions = countOfImpressions + ?, clicks = clicks + ?
        |WHERE midNightTimeStamp = ? AND adType = ? AND gamePlacement = ? AND mediationSource = ? AND adUnitName = ?
        """.trimMargin(), 8) {
          // Indices 0 to 2 fill the SET deltas and 3 to 7 fill the WHERE key, in the order they
          // appear in the SQL.
          bindDouble(0, revenueSum)
          bindLong(1, countOfImpressions)
          bindLong(2, clicks)
          bindLong(3, midNightTimeStamp)
          bindLong(4, adType)
          bindLong(5, gamePlacement)
          bindLong(6, mediationSource)
          bindString(7, adUnitName)
        }
    notifyQueries(1660645863) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * value holds the row limit that execute binds every time the query runs.
   */
  private inner class GetQuery<out T : Any>(
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * The listener key must match the table name that the write methods emit, or this query would
     * never refresh.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedImpressionData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedImpressionData", listener = listener)
    }

    /**
     * Runs again on each execution or notification and rebinds the same stored limit.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(69313284, """
    |SELECT * FROM AggregatedImpressionData
    |LIMIT ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, value)
    }

    override fun toString(): String = "AggregatedImpressionData.sq:get"
  }

  /**
   * Stores the three filters; any of them may be -1, meaning that filter matches every value.
   */
  private inner class GetLifetimeQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedImpressionData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedImpressionData", listener = listener)
    }

    /**
     * Each filter placeholder appears twice: once compared with the column and once compared with
     * -1. When the argument is -1 the second test is true, so the filter passes every row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1945888493, """
    |SELECT SUM(revenueSum) AS revenueSum,
    |       SUM(countOfImpressions) AS countOfImpressions,
    |       SUM(clicks) AS clicks
    |FROM AggregatedImpressionData
    |WHERE midNightTimeStamp = 253402300800000
    |      AND adUnitName = ""
    |      AND (adType = ? OR ? = -1)
    |      AND (gamePlacement = ? OR ? = -1)
    |      AND (mediationSource = ? OR ? = -1)
    """.trimMargin(), mapper, 6) {
      // Each value is bound in two slots, in pairs that match the placeholder order of the three
      // filter clauses.
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
    }

    override fun toString(): String = "AggregatedImpressionData.sq:getLifetime"
  }

  /**
   * Holds the five key values that execute binds for an exact-match lookup.
   */
  private inner class GetDataQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val adUnitName: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedImpressionData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedImpressionData", listener = listener)
    }

    /**
     * Selects every column so the cursor layout matches the mapper used by get and
     * getLatestNDaysData.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(82896078, """
    |SELECT * FROM AggregatedImpressionData
    |WHERE midNightTimeStamp = ? AND adType = ? AND gamePlacement = ? AND mediationSource = ? AND adUnitName = ?
    """.trimMargin(), mapper, 5) {
      bindLong(0, midNightTimeStamp)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, mediationSource)
      bindString(4, adUnitName)
    }

    override fun toString(): String = "AggregatedImpressionData.sq:getData"
  }

  /**
   * midNightTimeStamp is the lower bound and midNightTimeStamp_ is the upper bound of the
   * inclusive range.
   */
  private inner class GetLatestNDaysDataQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val midNightTimeStamp: Long,
    public val midNightTimeStamp_: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedImpressionData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedImpressionData", listener = listener)
    }

    /**
     * Uses the same doubled-placeholder wildcard as getLifetime, followed by an inclusive range on
     * midNightTimeStamp.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(331787204, """
    |SELECT * FROM AggregatedImpressionData
    |WHERE (adType = ? OR ? = -1)
    |      AND (gamePlacement = ? OR ? = -1)
    |      AND (mediationSource = ? OR ? = -1)
    |      AND midNightTimeStamp >= ?
    |      AND midNightTimeStamp <= ?
    """.trimMargin(), mapper, 8) {
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
      // Slot 6 takes the lower bound and slot 7 the upper bound; if the lower bound is greater, no
      // row can match.
      bindLong(6, midNightTimeStamp)
      bindLong(7, midNightTimeStamp_)
    }

    override fun toString(): String = "AggregatedImpressionData.sq:getLatestNDaysData"
  }
}
