/*
 * Stores and reads ad impression rows in the ImpressionLevelData table through a SqlDriver, in the
 * generated-query style of SQLDelight. Writes (insert and checkImpressionLimit) run SQL directly
 * and then call notifyQueries for the table name. Reads return lazy Query objects built from
 * private inner classes, which keep the bound arguments and run their SELECT only when executed.
 * Each query class subscribes to the same table name, so any write makes live listeners re-query.
 * Most filters treat -1 as "match any" for adType, gamePlacement and mediationSource, and each
 * read comes as a generic overload taking a row mapper plus a convenience overload that builds the
 * default row type.
 */
package com.mellaVo.admon

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class ImpressionLevelDataQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Removes rows at the oldest timestamp recorded for the given adType, gamePlacement and
   * mediationSource. The subquery finds MIN(timeStamp) among matching rows, while the outer
   * condition tests only timeStamp, so every row in the table carrying that timestamp is deleted
   * whatever its keys. With no matching rows, MIN is NULL, the equality never holds and nothing is
   * deleted. Unlike the read queries, -1 here is compared literally and is not a wildcard.
   */
  public fun checkImpressionLimit(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ) {
    driver.execute(1098713169, """
        |DELETE FROM ImpressionLevelData
        |WHERE timeStamp = (
        |    SELECT MIN(timeStamp) FROM ImpressionLevelData
        |    WHERE adType = ? AND gamePlacement = ? AND mediationSource = ?
        |    LIMIT 1
        |)
        """.trimMargin(), 3) {
          bindLong(0, adType)
          bindLong(1, gamePlacement)
          bindLong(2, mediationSource)
        }
    // Signals listeners registered on "ImpressionLevelData" so queries built by this class re-run
    // after the delete; the identifier matches the one passed to execute above.
    notifyQueries(1098713169) { emit ->
      emit("ImpressionLevelData")
    }
  }

  /**
   * Returns the newest `value` rows across all keys, ordered by timeStamp descending. The `!!`
   * calls rely on every column in the table being non-null, and the column positions 0 to 5 follow
   * the table's column order because the SQL uses SELECT *.
   */
  public fun <T : Any> get(value: Long, mapper: (
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    revenue: Double,
    timeStamp: Long,
    multiplier: Double,
  ) -> T): Query<T> = GetQuery(value) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getDouble(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)!!
    )
  }

  /**
   * Same as the generic overload, mapping each row straight into ImpressionLevelData.
   */
  public fun get(value: Long): Query<ImpressionLevelData> = get(value) { adType, gamePlacement,
      mediationSource, revenue, timeStamp, multiplier ->
    ImpressionLevelData(
      adType,
      gamePlacement,
      mediationSource,
      revenue,
      timeStamp,
      multiplier
    )
  }

  /**
   * Looks up one row by exact adType, gamePlacement, mediationSource and timeStamp. LIMIT 1 caps
   * the result at one row even when duplicates share all four values, and -1 gets no wildcard
   * meaning here.
   */
  public fun <T : Any> getImpression(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    timeStamp: Long,
    mapper: (
      adType: Long,
      gamePlacement: Long,
      mediationSource: Long,
      revenue: Double,
      timeStamp: Long,
      multiplier: Double,
    ) -> T,
  ): Query<T> = GetImpressionQuery(adType, gamePlacement, mediationSource, timeStamp) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getDouble(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)!!
    )
  }

  /**
   * Parameters are renamed with a trailing underscore inside the lambda only to avoid shadowing
   * the outer arguments.
   */
  public fun getImpression(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    timeStamp: Long,
  ): Query<ImpressionLevelData> = getImpression(adType, gamePlacement, mediationSource, timeStamp)
      { adType_, gamePlacement_, mediationSource_, revenue, timeStamp_, multiplier ->
    ImpressionLevelData(
      adType_,
      gamePlacement_,
      mediationSource_,
      revenue,
      timeStamp_,
      multiplier
    )
  }

  /**
   * Counts rows at or after `timeStamp`, with -1 acting as a wildcard on each key. COUNT always
   * yields one row, so the `!!` holds even for an empty table.
   */
  public fun getImpsCountSinceTimeStamp(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    timeStamp: Long,
  ): Query<Long> = GetImpsCountSinceTimeStampQuery(adType, gamePlacement, mediationSource,
      timeStamp) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * The mapper takes Double? because AVG over zero rows gives NULL, which is passed through
   * instead of being forced non-null.
   */
  public fun <T : Any> getNImpressionRevenueAverage(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    value: Long,
    mapper: (Double?) -> T,
  ): Query<T> = GetNImpressionRevenueAverageQuery(adType, gamePlacement, mediationSource, value) {
      cursor ->
    mapper(
      cursor.getDouble(0)
    )
  }

  /**
   * Wraps the nullable average in GetNImpressionRevenueAverage, so an empty match set yields an
   * object holding null rather than no result.
   */
  public fun getNImpressionRevenueAverage(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    value: Long,
  ): Query<GetNImpressionRevenueAverage> = getNImpressionRevenueAverage(adType, gamePlacement,
      mediationSource, value)
      { average_revenue ->
    GetNImpressionRevenueAverage(
      average_revenue
    )
  }

  /**
   * Returns up to `value` newest rows for the filtered keys, where -1 on any key widens the match
   * to all values of that column.
   */
  public fun <T : Any> getNImpressionsOfType(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    value: Long,
    mapper: (
      adType: Long,
      gamePlacement: Long,
      mediationSource: Long,
      revenue: Double,
      timeStamp: Long,
      multiplier: Double,
    ) -> T,
  ): Query<T> = GetNImpressionsOfTypeQuery(adType, gamePlacement, mediationSource, value) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getDouble(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)!!
    )
  }

  public fun getNImpressionsOfType(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    value: Long,
  ): Query<ImpressionLevelData> = getNImpressionsOfType(adType, gamePlacement, mediationSource,
      value)
      { adType_, gamePlacement_, mediationSource_, revenue, timeStamp, multiplier ->
    ImpressionLevelData(
      adType_,
      gamePlacement_,
      mediationSource_,
      revenue,
      timeStamp,
      multiplier
    )
  }

  /**
   * Averages the newest `limit` filtered rows, or returns 0.0 when fewer than `minImps` rows
   * qualify. `useMultiplier` equal to 1 averages revenue times multiplier, and any other value
   * averages raw revenue. COALESCE makes the result non-null, which the `!!` below depends on.
   */
  public fun getParameterizedAverageRevenue(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    limit: Long,
    minImps: Long,
    useMultiplier: Long,
  ): Query<Double> = GetParameterizedAverageRevenueQuery(adType, gamePlacement, mediationSource,
      limit, minImps, useMultiplier) { cursor ->
    cursor.getDouble(0)!!
  }

  /**
   * Counts rows matching the filter, with -1 as a wildcard on each key, so passing -1 three times
   * counts the whole table.
   */
  public fun getRecordCount(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ): Query<Long> = GetRecordCountQuery(adType, gamePlacement, mediationSource) { cursor ->
    cursor.getLong(0)!!
  }

  public fun insert(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    revenue: Double,
    timeStamp: Long,
    multiplier: Double,
  ) {
    // Inserts one row with all six columns bound in declaration order. The statement identifier is
    // reused by notifyQueries below so the driver links the write to this statement.
    driver.execute(363280960, """
        |INSERT INTO ImpressionLevelData (adType, gamePlacement, mediationSource, revenue, timeStamp, multiplier)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6, {
      bindLong(0, adType)
      bindLong(1, gamePlacement)
      bindLong(2, mediationSource)
      bindDouble(3, revenue)
      bindLong(4, timeStamp)
      bindDouble(5, multiplier)
    })
    notifyQueries(363280960) { emit ->
      emit("ImpressionLevelData")
    }
  }

  /**
   * Backs getImpression and keeps the four lookup values so each execute binds the same arguments
   * again.
   */
  private inner class GetImpressionQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val timeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Subscribes to the table name, not to a row, so any insert or delete on ImpressionLevelData
     * notifies this query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(68525208, """
    |SELECT * FROM ImpressionLevelData
    |WHERE adType = ? AND gamePlacement = ? AND mediationSource = ? AND timeStamp = ? LIMIT 1
    """.trimMargin(), mapper, 4) {
      bindLong(0, adType)
      bindLong(1, gamePlacement)
      bindLong(2, mediationSource)
      bindLong(3, timeStamp)
    }

    override fun toString(): String = "ImpressionLevelData.sq:getImpression"
  }

  private inner class GetImpsCountSinceTimeStampQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val timeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    /**
     * Each key is bound twice, once for the equality and once for the -1 test. For example, adType
     * = -1 turns "(adType = -1 OR -1 = -1)" true for every row, while adType = 3 leaves only
     * "adType = 3" effective.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1440260597, """
    |SELECT COUNT(*) FROM ImpressionLevelData
    |WHERE (adType = ? OR ? = -1)
    |      AND (gamePlacement = ? OR ? = -1)
    |      AND (mediationSource = ? OR ? = -1)
    |      AND timeStamp >= ?
    """.trimMargin(), mapper, 7) {
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
      bindLong(6, timeStamp)
    }

    override fun toString(): String = "ImpressionLevelData.sq:getImpsCountSinceTimeStamp"
  }

  /**
   * Backs getNImpressionRevenueAverage, and the placeholder order in its SQL fixes the bind
   * indices below.
   */
  private inner class GetNImpressionRevenueAverageQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    /**
     * The inner SELECT keeps only the newest `value` revenues before AVG runs. For example, with
     * value 3 and revenues 1.0, 2.0, 3.0, 9.0 from newest to oldest, the result is (1.0 + 2.0 +
     * 3.0) / 3 = 2.0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1412819735, """
    |SELECT AVG(revenue) AS average_revenue
    |FROM (
    |    SELECT revenue
    |    FROM ImpressionLevelData
    |    WHERE (adType = ? OR ? = -1)
    |      AND (gamePlacement = ? OR ? = -1)
    |      AND (mediationSource = ? OR ? = -1)
    |    ORDER BY timeStamp DESC
    |    LIMIT ?
    |)
    """.trimMargin(), mapper, 7) {
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
      bindLong(6, value)
    }

    override fun toString(): String = "ImpressionLevelData.sq:getNImpressionRevenueAverage"
  }

  /**
   * Backs getNImpressionsOfType with the same wildcard filter, followed by ordering and a row
   * limit.
   */
  private inner class GetNImpressionsOfTypeQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(221974172, """
    |SELECT * FROM ImpressionLevelData
    |    WHERE (adType = ? OR ? = -1)
    |    AND (gamePlacement = ? OR ? = -1)
    |    AND (mediationSource = ? OR ? = -1)
    |ORDER BY timeStamp DESC
    |LIMIT ?
    """.trimMargin(), mapper, 7) {
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
      bindLong(6, value)
    }

    override fun toString(): String = "ImpressionLevelData.sq:getNImpressionsOfType"
  }

  private inner class GetParameterizedAverageRevenueQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val limit: Long,
    public val minImps: Long,
    public val useMultiplier: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    /**
     * filtered_data holds the newest `limit` rows after the wildcard filter. For example, with
     * limit 10 and minImps 5, three matching rows give 0.0. Six rows with useMultiplier 1 give the
     * mean of revenue × multiplier over those six. The "* 1.0" terms keep the result a floating
     * value.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1686681001, """
    |WITH filtered_data AS (
    |    SELECT revenue, multiplier
    |    FROM ImpressionLevelData
    |    WHERE (adType = ? OR ? = -1)
    |      AND (gamePlacement = ? OR ? = -1)
    |      AND (mediationSource = ? OR ? = -1)
    |    ORDER BY timeStamp DESC
    |    LIMIT ?
    |)
    |SELECT
    |    COALESCE(
    |        (
    |            CASE
    |                WHEN (SELECT COUNT(*) FROM filtered_data) < ? THEN 0.0 * 1.0
    |                ELSE (
    |                    SELECT AVG(
    |                        CASE WHEN ? = 1
    |                             THEN revenue * multiplier
    |                             ELSE revenue
    |                        END
    |                    ) * 1.0
    |                    FROM filtered_data
    |                )
    |            END
    |        ), 0.0 * 1.0
    |    ) AS average_revenue
    """.trimMargin(), mapper, 9) {
      // Bind indices follow the placeholders in textual order: the three key pairs, then LIMIT,
      // then the minImps threshold, then the multiplier switch. Reordering either the SQL or the
      // binds breaks the query.
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
      bindLong(6, limit)
      bindLong(7, minImps)
      bindLong(8, useMultiplier)
    }

    override fun toString(): String = "ImpressionLevelData.sq:getParameterizedAverageRevenue"
  }

  /**
   * Backs get; `value` is the only argument and feeds LIMIT, with no key filtering.
   */
  private inner class GetQuery<out T : Any>(
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1777769775, """
    |SELECT * FROM ImpressionLevelData
    |ORDER BY timeStamp DESC
    |LIMIT ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, value)
    }

    override fun toString(): String = "ImpressionLevelData.sq:get"
  }

  /**
   * Backs getRecordCount; the COUNT(*) result is aliased but read by position 0.
   */
  private inner class GetRecordCountQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-323598705, """
    |SELECT COUNT(*) AS record_count
    |FROM ImpressionLevelData
    |    WHERE (adType = ? OR ? = -1)
    |    AND (gamePlacement = ? OR ? = -1)
    |    AND (mediationSource = ? OR ? = -1)
    """.trimMargin(), mapper, 6) {
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
    }

    override fun toString(): String = "ImpressionLevelData.sq:getRecordCount"
  }
}
