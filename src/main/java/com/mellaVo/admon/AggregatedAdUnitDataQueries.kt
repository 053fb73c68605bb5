/*
 * Reads and updates per-day ad unit counters in the AdUnitData table through a SqlDriver. Each
 * public read returns a Query built on a private inner class: it binds the arguments, runs its
 * SELECT and hands each cursor row to a mapper. The overloads without a mapper simply build
 * AdUnitData from the row. The three write methods run their statement and then notify listeners
 * registered under "AdUnitData". Every Query from this class listens on that same name, so live
 * queries re-run after any write. Rows are matched by ad unit name plus midnight timestamp, so
 * incrementData only changes a row that an earlier insert created.
 */
package com.mellaVo.admon

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * Extends TransacterImpl, so callers can group several of these statements in a transaction on the
 * same driver.
 */
class AggregatedAdUnitDataQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun get(limit: Long): Query<AdUnitData> = get(limit) { adUnitName, midNightTimeStamp,
      requestCount, loadCount, loadFailCount ->
    AdUnitData(
      adUnitName,
      midNightTimeStamp,
      requestCount,
      loadCount,
      loadFailCount
    )
  }

  /**
   * Every mapper lambda here reads columns 0 to 4 by position from SELECT *. It therefore depends
   * on the table's column order being name, midnight timestamp, request count, load count and fail
   * count. A NULL in any column throws at the !! instead of reaching the mapper.
   */
  public fun <T : Any> get(limit: Long, mapper: (
    adUnitName: String,
    midNightTimeStamp: Long,
    requestCount: Long,
    loadCount: Long,
    loadFailCount: Long,
  ) -> T): Query<T> = GetQuery(limit) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Runs the same SQL as selectByAdUnitAndDay, filtering on both name and day.
   */
  public fun getData(adUnitName: String, midNightTimeStamp: Long): Query<AdUnitData> =
      getData(adUnitName, midNightTimeStamp) { adUnitName_, midNightTimeStamp_, requestCount,
      loadCount, loadFailCount ->
    AdUnitData(
      adUnitName_,
      midNightTimeStamp_,
      requestCount,
      loadCount,
      loadFailCount
    )
  }

  public fun <T : Any> getData(
    adUnitName: String,
    midNightTimeStamp: Long,
    mapper: (
      adUnitName: String,
      midNightTimeStamp: Long,
      requestCount: Long,
      loadCount: Long,
      loadFailCount: Long,
    ) -> T,
  ): Query<T> = GetDataQuery(adUnitName, midNightTimeStamp) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Returns every stored day for one ad unit, with no ordering applied.
   */
  public fun selectByAdUnit(adUnitName: String): Query<AdUnitData> = selectByAdUnit(adUnitName) {
      adUnitName, midNightTimeStamp, requestCount, loadCount, loadFailCount ->
    AdUnitData(
      adUnitName,
      midNightTimeStamp,
      requestCount,
      loadCount,
      loadFailCount
    )
  }

  public fun <T : Any> selectByAdUnit(adUnitName: String, mapper: (
    adUnitName: String,
    midNightTimeStamp: Long,
    requestCount: Long,
    loadCount: Long,
    loadFailCount: Long,
  ) -> T): Query<T> = SelectByAdUnitQuery(adUnitName) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun selectByAdUnitAndDay(adUnitName: String, midNightTimeStamp: Long):
      Query<AdUnitData> = selectByAdUnitAndDay(adUnitName, midNightTimeStamp) { adUnitName_,
      midNightTimeStamp_, requestCount, loadCount, loadFailCount ->
    AdUnitData(
      adUnitName_,
      midNightTimeStamp_,
      requestCount,
      loadCount,
      loadFailCount
    )
  }

  public fun <T : Any> selectByAdUnitAndDay(
    adUnitName: String,
    midNightTimeStamp: Long,
    mapper: (
      adUnitName: String,
      midNightTimeStamp: Long,
      requestCount: Long,
      loadCount: Long,
      loadFailCount: Long,
    ) -> T,
  ): Query<T> = SelectByAdUnitAndDayQuery(adUnitName, midNightTimeStamp) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun selectByDateRange(startMidNightTimeStamp: Long, endMidNightTimeStamp: Long):
      Query<AdUnitData> = selectByDateRange(startMidNightTimeStamp, endMidNightTimeStamp) {
      adUnitName, midNightTimeStamp, requestCount, loadCount, loadFailCount ->
    AdUnitData(
      adUnitName,
      midNightTimeStamp,
      requestCount,
      loadCount,
      loadFailCount
    )
  }

  /**
   * Both bounds are inclusive, because the query uses >= and <=. With start 100 and end 200, rows
   * at 100 and 200 both match. If start is greater than end, the result is empty.
   */
  public fun <T : Any> selectByDateRange(
    startMidNightTimeStamp: Long,
    endMidNightTimeStamp: Long,
    mapper: (
      adUnitName: String,
      midNightTimeStamp: Long,
      requestCount: Long,
      loadCount: Long,
      loadFailCount: Long,
    ) -> T,
  ): Query<T> = SelectByDateRangeQuery(startMidNightTimeStamp, endMidNightTimeStamp) {
      cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun deletePreviousData(midNightTimeStamp: Long) {
    // The comparison is strict. Passing 1000 removes a row stamped 999 but keeps rows stamped
    // exactly 1000, so the given day survives.
    driver.execute(
      identifier = -961596324,
      sql = """
          |DELETE FROM AdUnitData
          |WHERE midNightTimeStamp < ?
          """.trimMargin(),
      parameters = 1
    ) {
      bindLong(0, midNightTimeStamp)
    }
    notifyQueries(-961596324) { emit ->
      emit("AdUnitData")
    }
  }

  public fun incrementData(
    requestCount: Long,
    loadCount: Long,
    loadFailCount: Long,
    adUnitName: String,
    midNightTimeStamp: Long,
  ) {
    // Adds the deltas to the existing counters rather than overwriting them. With deltas 1, 0, 1
    // on a row holding 5, 3, 2, the row becomes 6, 3, 3. If no row matches the name and day,
    // nothing changes and no error is raised; the affected-row result from execute is not read
    // here.
    driver.execute(
      identifier = -716290583,
      sql = """
          |UPDATE AdUnitData
          |SET 
          |    requestCount = requestCount + ?,
          |    loadCount = loadCount + ?,
          |    loadFailCount = loadFailCount + ?
          |WHERE adUnitName = ?
          |AND midNightTimeStamp = ?
          """.trimMargin(),
      parameters = 5
    ) {
      // Bind indexes follow the placeholder order in the SQL: the three SET deltas first, then the
      // two WHERE keys. This differs from the order of the function's parameters.
      bindLong(0, requestCount)
      bindLong(1, loadCount)
      bindLong(2, loadFailCount)
      bindString(3, adUnitName)
      bindLong(4, midNightTimeStamp)
    }
    notifyQueries(-716290583) { emit ->
      emit("AdUnitData")
    }
  }

  public fun insert(
    adUnitName: String,
    requestCount: Long,
    loadCount: Long,
    loadFailCount: Long,
    midNightTimeStamp: Long,
  ) {
    // The INSERT has no column list, so values are bound by position in the table's column order.
    driver.execute(
      identifier = 2015474313,
      sql = """
          |INSERT INTO AdUnitData
          |VALUES (?, ?, ?, ?, ?)
          """.trimMargin(),
      parameters = 5
    ) {
      bindString(0, adUnitName)
      // midNightTimeStamp is bound second even though it is the last function parameter, to match
      // the table's column order.
      bindLong(1, midNightTimeStamp)
      bindLong(2, requestCount)
      bindLong(3, loadCount)
      bindLong(4, loadFailCount)
    }
    notifyQueries(2015474313) { emit ->
      emit("AdUnitData")
    }
  }

  /**
   * value holds the row limit bound into LIMIT ?.
   */
  private inner class GetQuery<out T : Any>(
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on the table name used by notifyQueries in the write methods, so this query is
     * told to re-run after them.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    /**
     * There is no ORDER BY, so which rows fall inside the limit is not defined. A limit of 0
     * returns nothing, and in SQLite a negative limit means no limit.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = -2039795322,
      sql = """
          |SELECT * FROM AdUnitData
          |LIMIT ?
          """.trimMargin(),
      mapper = mapper,
      parameters = 1
    ) {
      bindLong(0, value)
    }

    override fun toString(): String = "AggregatedAdUnitData.sq:get"
  }

  /**
   * Same listener wiring as GetQuery; only the SQL and the bound keys differ.
   */
  private inner class GetDataQuery<out T : Any>(
    public val adUnitName: String,
    public val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = 317416016,
      sql = """
          |SELECT *
          |FROM AdUnitData
          |WHERE adUnitName = ?
          |AND midNightTimeStamp = ?
          """.trimMargin(),
      mapper = mapper,
      parameters = 2
    ) {
      bindString(0, adUnitName)
      bindLong(1, midNightTimeStamp)
    }

    override fun toString(): String = "AggregatedAdUnitData.sq:getData"
  }

  /**
   * Filters on name alone, so a single Query can return many day rows.
   */
  private inner class SelectByAdUnitQuery<out T : Any>(
    public val adUnitName: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = -599218070,
      sql = """
          |SELECT *
          |FROM AdUnitData
          |WHERE adUnitName = ?
          """.trimMargin(),
      mapper = mapper,
      parameters = 1
    ) {
      bindString(0, adUnitName)
    }

    override fun toString(): String = "AggregatedAdUnitData.sq:selectByAdUnit"
  }

  /**
   * Same SQL as GetDataQuery.
   */
  private inner class SelectByAdUnitAndDayQuery<out T : Any>(
    public val adUnitName: String,
    public val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = -106509489,
      sql = """
          |SELECT *
          |FROM AdUnitData
          |WHERE adUnitName = ?
          |AND midNightTimeStamp = ?
          """.trimMargin(),
      mapper = mapper,
      parameters = 2
    ) {
      bindString(0, adUnitName)
      bindLong(1, midNightTimeStamp)
    }

    override fun toString(): String = "AggregatedAdUnitData.sq:selectByAdUnitAndDay"
  }

  /**
   * midNightTimeStamp holds the range start and midNightTimeStamp_ holds the range end, both
   * passed in from selectByDateRange.
   */
  private inner class SelectByDateRangeQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    public val midNightTimeStamp_: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      identifier = -2018851028,
      sql = """
          |SELECT *
          |FROM AdUnitData
          |WHERE midNightTimeStamp >= ?
          |AND midNightTimeStamp <= ?
          """.trimMargin(),
      mapper = mapper,
      parameters = 2
    ) {
      // The start is bound to the >= placeholder and the end to the <= placeholder; swapping them
      // would turn a valid range into an empty one.
      bindLong(0, midNightTimeStamp)
      bindLong(1, midNightTimeStamp_)
    }

    override fun toString(): String = "AggregatedAdUnitData.sq:selectByDateRange"
  }
}
