/*
 * Reads and writes rows of the AggregatedGameData table, where each row holds a day's midnight
 * timestamp, a puzzle type and running totals for puzzle count, clear time and wallet balance.
 * Each read has a generic overload that turns cursor columns into any type through a mapper, and a
 * shorter overload that builds AggregatedGameData from the same columns. Reads return lazy Query
 * objects that only hit the driver when executed, and they register listeners under the table
 * name. Every write runs its statement and then calls notifyQueries with that name, so live
 * queries re-run.
 */
package com.mellaVo.admon

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extending TransacterImpl gives callers transaction blocks, so several writes can be grouped into
 * one transaction.
 */
public class AggregatedGameDataQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads columns 0 to 4 by position and relies on SELECT * returning them in the order of the
   * mapper's parameters; the !! calls throw if any of these columns comes back null.
   */
  public fun <T : Any> get(limit: Long, mapper: (
    midNightTimeStamp: Long,
    puzzleType: String,
    puzzleCount: Long,
    puzzleClearTime: Long,
    walletBalance: Long,
  ) -> T): Query<T> = GetQuery(limit) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Delegates to the generic overload with a mapper that packs the five values into
   * AggregatedGameData.
   */
  public fun get(limit: Long): Query<AggregatedGameData> = get(limit) { midNightTimeStamp,
      puzzleType, puzzleCount, puzzleClearTime, walletBalance ->
    AggregatedGameData(
      midNightTimeStamp,
      puzzleType,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * Matches on both day and puzzle type, so the result holds only rows for that exact pair and is
   * empty when none exist.
   */
  public fun <T : Any> getData(
    midNightTimeStamp: Long,
    puzzleType: String,
    mapper: (
      midNightTimeStamp: Long,
      puzzleType: String,
      puzzleCount: Long,
      puzzleClearTime: Long,
      walletBalance: Long,
    ) -> T
  ): Query<T> = GetDataQuery(midNightTimeStamp, puzzleType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * The trailing underscores keep the mapper's parameters from shadowing this method's own
   * arguments.
   */
  public fun getData(midNightTimeStamp: Long, puzzleType: String): Query<AggregatedGameData> =
      getData(midNightTimeStamp, puzzleType) { midNightTimeStamp_, puzzleType_, puzzleCount,
      puzzleClearTime, walletBalance ->
    AggregatedGameData(
      midNightTimeStamp_,
      puzzleType_,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * The mapper takes a nullable Long and the cursor value has no !!, because MAX over zero
   * matching rows yields NULL instead of throwing.
   */
  public fun <T : Any> getLastDauDayTimeStamp(midNightTimeStamp: Long, mapper: (MAX: Long?) -> T): Query<T> =
      GetLastDauDayTimeStampQuery(midNightTimeStamp) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  /**
   * Example: with stored days 100, 200 and 300, passing 300 gives 200, passing 400 gives 300, and
   * if only day 300 exists, passing 300 gives null.
   */
  public fun getLastDauDayTimeStamp(midNightTimeStamp: Long): Query<GetLastDauDayTimeStamp> =
      getLastDauDayTimeStamp(midNightTimeStamp) { MAX_midNightTimeStamp_ ->
    GetLastDauDayTimeStamp(
      MAX_midNightTimeStamp_
    )
  }

  /**
   * Both bounds are inclusive, so start 100 and end 300 return the rows for days 100, 200 and 300;
   * a start greater than the end returns nothing.
   */
  public fun <T : Any> getLatestNDaysData(
    startMidNightTimeStamp: Long,
    endMidNightTimeStamp: Long,
    mapper: (
      midNightTimeStamp: Long,
      puzzleType: String,
      puzzleCount: Long,
      puzzleClearTime: Long,
      walletBalance: Long,
    ) -> T
  ): Query<T> = GetLatestNDaysDataQuery(startMidNightTimeStamp, endMidNightTimeStamp) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getLatestNDaysData(startMidNightTimeStamp: Long, endMidNightTimeStamp: Long):
      Query<AggregatedGameData> = getLatestNDaysData(startMidNightTimeStamp, endMidNightTimeStamp)
      { midNightTimeStamp, puzzleType, puzzleCount, puzzleClearTime, walletBalance ->
    AggregatedGameData(
      midNightTimeStamp,
      puzzleType,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * Returns every row from the given day onward, newest day first; rows that share a day come in
   * no set order.
   */
  public fun <T : Any> getRecentData(midNightTimeStamp: Long, mapper: (
    midNightTimeStamp: Long,
    puzzleType: String,
    puzzleCount: Long,
    puzzleClearTime: Long,
    walletBalance: Long,
  ) -> T): Query<T> = GetRecentDataQuery(midNightTimeStamp) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getRecentData(midNightTimeStamp: Long): Query<AggregatedGameData> =
      getRecentData(midNightTimeStamp) { midNightTimeStamp_, puzzleType, puzzleCount,
      puzzleClearTime, walletBalance ->
    AggregatedGameData(
      midNightTimeStamp_,
      puzzleType,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * Because this query has no parameters, it is built directly from the base Query constructor
   * with the table name and SQL. It needs no inner class to hold bound values.
   */
  public fun <T : Any> getMaxTimeStamp(mapper: (MAX: Long?) -> T):
      Query<T> = Query(767667277, arrayOf("AggregatedGameData"), driver, "AggregatedGameData.sq",
      "getMaxTimeStamp", "SELECT MAX(midNightTimeStamp) FROM AggregatedGameData") { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  /**
   * The wrapped value is null when the table is empty.
   */
  public fun getMaxTimeStamp(): Query<GetMaxTimeStamp> = getMaxTimeStamp { MAX_midNightTimeStamp ->
    GetMaxTimeStamp(
      MAX_midNightTimeStamp
    )
  }

  /**
   * Adds a new row; incrementData only changes rows that already exist, so a row for a given day
   * and type must be inserted first.
   */
  public fun insert(
    midNightTimeStamp: Long,
    puzzleType: String,
    puzzleCount: Long,
    puzzleClearTime: Long,
    walletBalance: Long,
  ) {
    // The final 5 is the number of bound parameters and must match the five placeholders below.
    driver.execute(76023604, """
        |INSERT INTO AggregatedGameData (midNightTimeStamp, puzzleType, puzzleCount, puzzleClearTime, walletBalance)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindLong(0, midNightTimeStamp)
          bindString(1, puzzleType)
          bindLong(2, puzzleCount)
          bindLong(3, puzzleClearTime)
          bindLong(4, walletBalance)
        }
    // Emitting the table name alerts every query listening on AggregatedGameData, whatever its
    // filter.
    notifyQueries(76023604) { emit ->
      emit("AggregatedGameData")
    }
  }

  /**
   * The deltas come before the key arguments because the SET placeholders precede the WHERE
   * placeholders in the SQL.
   */
  public fun incrementData(
    puzzleCount: Long,
    puzzleClearTime: Long,
    walletBalance: Long,
    midNightTimeStamp: Long,
    puzzleType: String,
  ) {
    // Example: a row with count 3, clear time 120 and balance 50, updated with 1, 40 and 10,
    // becomes 4, 160 and 60. If no row matches, nothing changes, yet listeners are still notified.
    driver.execute(-263558434, """
        |UPDATE AggregatedGameData
        |SET puzzleCount = puzzleCount + ?, puzzleClearTime = puzzleClearTime + ?, walletBalance = walletBalance + ?
        |WHERE midNightTimeStamp = ? AND puzzleType = ?
        """.trimMargin(), 5) {
          bindLong(0, puzzleCount)
          bindLong(1, puzzleClearTime)
          bindLong(2, walletBalance)
          bindLong(3, midNightTimeStamp)
          bindString(4, puzzleType)
        }
    notifyQueries(-263558434) { emit ->
      emit("AggregatedGameData")
    }
  }

  /**
   * Removes rows strictly older than the given day; passing 200 deletes day 100 but keeps days 200
   * and 300.
   */
  public fun deletePreviousData(midNightTimeStamp: Long) {
    driver.execute(968679559, """
        |DELETE FROM AggregatedGameData
        |WHERE midNightTimeStamp < ?
        """.trimMargin(), 1) {
          bindLong(0, midNightTimeStamp)
        }
    notifyQueries(968679559) { emit ->
      emit("AggregatedGameData")
    }
  }

  /**
   * Holds the row limit bound into the LIMIT placeholder.
   */
  private inner class GetQuery<out T : Any>(
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listening by table name lets any write that emits AggregatedGameData trigger this query
     * again.
     */
    public override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    /**
     * The SQL has no ORDER BY, so it returns at most the limit count of rows in whatever order the
     * database yields.
     */
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1509026629, """
    |SELECT * FROM AggregatedGameData
    |LIMIT ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, value)
    }

    public override fun toString(): String = "AggregatedGameData.sq:get"
  }

  /**
   * Keeps the day and type so execute can bind them each time the query runs.
   */
  private inner class GetDataQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    public val puzzleType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    public override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    /**
     * Day binds to index 0 and type to index 1, in the order of the placeholders.
     */
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(323986181, """
    |SELECT * FROM AggregatedGameData
    |WHERE midNightTimeStamp = ? AND puzzleType = ?
    """.trimMargin(), mapper, 2) {
      bindLong(0, midNightTimeStamp)
      bindString(1, puzzleType)
    }

    public override fun toString(): String = "AggregatedGameData.sq:getData"
  }

  /**
   * Keeps the day that the MAX query must leave out.
   */
  private inner class GetLastDauDayTimeStampQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    public override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    /**
     * The != filter skips only the passed day, so any later day that is stored can still be the
     * result.
     */
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(36047425, """
    |SELECT MAX(midNightTimeStamp) FROM AggregatedGameData
    |WHERE midNightTimeStamp != ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, midNightTimeStamp)
    }

    public override fun toString(): String = "AggregatedGameData.sq:getLastDauDayTimeStamp"
  }

  /**
   * midNightTimeStamp is the lower bound and midNightTimeStamp_ is the upper bound, and they bind
   * in that order.
   */
  private inner class GetLatestNDaysDataQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    public val midNightTimeStamp_: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    public override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    /**
     * The two bounds bind to indices 0 and 1, matching the >= and <= placeholders.
     */
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2123347245, """
    |SELECT * FROM AggregatedGameData
    |WHERE midNightTimeStamp >= ?
    |      AND midNightTimeStamp <= ?
    """.trimMargin(), mapper, 2) {
      bindLong(0, midNightTimeStamp)
      bindLong(1, midNightTimeStamp_)
    }

    public override fun toString(): String = "AggregatedGameData.sq:getLatestNDaysData"
  }

  /**
   * Keeps the earliest day to include.
   */
  private inner class GetRecentDataQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    public override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    /**
     * DESC sorting puts the latest day first for callers that read from the top.
     */
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(423331776, """
    |SELECT * FROM AggregatedGameData
    |WHERE midNightTimeStamp >= ?
    |ORDER BY midNightTimeStamp DESC
    """.trimMargin(), mapper, 1) {
      bindLong(0, midNightTimeStamp)
    }

    public override fun toString(): String = "AggregatedGameData.sq:getRecentData"
  }
}
