/*
 * Builds a SqlDelight database behind the MainAppDatabase interface, reached through two extension
 * members on its class object: one exposes the schema, the other wraps a SqlDriver in a new
 * instance. The implementation gives that one driver to TransacterImpl and to four query objects.
 * Schema either creates the version-3 tables directly or upgrades an older file one step at a
 * time. Between those steps it runs any AfterVersion callbacks in ascending order.
 */
package `in`.mellavo.admon.admon

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.mellaVo.admon.AggregatedAdUnitDataQueries
import com.mellaVo.admon.AggregatedGameDataQueries
import com.mellaVo.admon.AggregatedImpressionDataQueries
import com.mellaVo.admon.ImpressionLevelDataQueries
import `in`.mellavo.admon.MainAppDatabase
import kotlin.reflect.KClass

/**
 * Returns the single Schema object on every access, so the version number and the create and
 * migrate logic exist in one place.
 */
internal val KClass<MainAppDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = MainAppDatabaseImpl.Schema

internal fun KClass<MainAppDatabase>.newInstance(driver: SqlDriver): MainAppDatabase =
    MainAppDatabaseImpl(driver)

/**
 * The same driver backs TransacterImpl and each of the four query objects. Each query object is
 * created once per database instance.
 */
private class MainAppDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), MainAppDatabase {
  override val aggregatedAdUnitDataQueries: AggregatedAdUnitDataQueries =
      AggregatedAdUnitDataQueries(driver)

  override val aggregatedGameDataQueries: AggregatedGameDataQueries = AggregatedGameDataQueries(
      driver)

  override val aggregatedImpressionDataQueries: AggregatedImpressionDataQueries =
      AggregatedImpressionDataQueries(driver)

  override val impressionLevelDataQueries: ImpressionLevelDataQueries =
      ImpressionLevelDataQueries(driver)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // Version 3 matches the two upgrade steps in migrateInternal: step 1→2 rebuilds
    // AggregatedGameData, and step 2→3 adds the multiplier column.
    override val version: Long
      get() = 3

    // Builds the final layout directly, already including puzzleType and multiplier, so a fresh
    // database never runs the migration steps.
    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      driver.execute(null, """
          |CREATE TABLE AdUnitData (
          |    adUnitName TEXT NOT NULL,
          |    midNightTimeStamp INTEGER NOT NULL,
          |    requestCount INTEGER NOT NULL,
          |    loadCount INTEGER NOT NULL,
          |    loadFailCount INTEGER NOT NULL,
          |    PRIMARY KEY (adUnitName, midNightTimeStamp)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE AggregatedGameData (
          |    midNightTimeStamp INTEGER NOT NULL,
          |    puzzleType TEXT NOT NULL DEFAULT '',
          |    puzzleCount INTEGER NOT NULL,
          |    puzzleClearTime INTEGER NOT NULL,
          |    walletBalance INTEGER NOT NULL,
          |    PRIMARY KEY (midNightTimeStamp, puzzleType)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE AggregatedImpressionData (
          |    midNightTimeStamp INTEGER NOT NULL,
          |    adType INTEGER NOT NULL,
          |    gamePlacement INTEGER NOT NULL,
          |    mediationSource INTEGER NOT NULL,
          |    adUnitName TEXT NOT NULL,
          |    revenueSum REAL NOT NULL,
          |    countOfImpressions INTEGER NOT NULL,
          |    clicks INTEGER NOT NULL,
          |    PRIMARY KEY (midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName)
          |)
          """.trimMargin(), 0)
      // timeStamp defaults to the current Unix time in whole seconds. Two rows with the same
      // adType inserted within one second therefore collide on the primary key.
      driver.execute(null, """
          |CREATE TABLE ImpressionLevelData (
          |    adType INTEGER NOT NULL,
          |    gamePlacement INTEGER NOT NULL,
          |    mediationSource INTEGER NOT NULL,
          |    revenue REAL NOT NULL,
          |    timeStamp INTEGER NOT NULL DEFAULT (strftime('%s', 'now')),
          |    multiplier REAL NOT NULL DEFAULT 1.0,
          |    PRIMARY KEY(timeStamp, adType)
          |) WITHOUT ROWID
          """.trimMargin(), 0)
      driver.execute(null,
          "CREATE INDEX AggregatedImpressionData_midNightTimeStamp_idx ON AggregatedImpressionData (midNightTimeStamp DESC)",
          0)
      driver.execute(null,
          "CREATE INDEX ImpressionLevelData_timeStamp_idx ON ImpressionLevelData (timeStamp DESC)",
          0)
      return QueryResult.Unit
    }

    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> {
      var lastVersion = oldVersion
      callbacks.filter { it.afterVersion in oldVersion..< newVersion }.sortedBy { it.afterVersion }.forEach { callback ->
        migrateInternal(driver, lastVersion, callback.afterVersion + 1)
        callback.block(driver)
        lastVersion = callback.afterVersion + 1
      }

      if (lastVersion < newVersion) {
        migrateInternal(driver, lastVersion, newVersion)
      }
      return QueryResult.Unit
    }

    // Each step runs only when its boundary lies inside the requested range. A 1→3 call runs both
    // steps in order, while a 2→3 call skips the table rebuild.
    private fun migrateInternal(driver: SqlDriver, oldVersion: Long, newVersion: Long): QueryResult.Value<Unit> {
      if (oldVersion <= 1 && newVersion > 1) {
        // SQLite's ALTER TABLE cannot change a primary key. The table is therefore copied into a
        // new one keyed on puzzleType, with every old row given an empty puzzleType. The old table
        // is then dropped and the new one renamed.
        driver.execute(null, """
        |CREATE TABLE AggregatedGameData_new (
        |    midNightTimeStamp INTEGER NOT NULL,
        |    puzzleType TEXT NOT NULL DEFAULT '',
        |    puzzleCount INTEGER NOT NULL,
        |    puzzleClearTime INTEGER NOT NULL,
        |    walletBalance INTEGER NOT NULL,
        |    PRIMARY KEY (midNightTimeStamp, puzzleType)
        |)
        """.trimMargin(), 0)

        driver.execute(null, """
        |INSERT INTO AggregatedGameData_new (midNightTimeStamp, puzzleType, puzzleCount, puzzleClearTime, walletBalance)
        |SELECT midNightTimeStamp, '', puzzleCount, puzzleClearTime, walletBalance FROM AggregatedGameData
        """.trimMargin(), 0)

        driver.execute(null, "DROP TABLE AggregatedGameData", 0)

        driver.execute(null, "ALTER TABLE AggregatedGameData_new RENAME TO AggregatedGameData", 0)
      }

      if (oldVersion <= 2 && newVersion > 2) {
        // SQLite requires a default when adding a NOT NULL column, so existing rows receive
        // multiplier 1.0.
        driver.execute(null, "ALTER TABLE ImpressionLevelData ADD COLUMN multiplier REAL NOT NULL DEFAULT 1.0", 0)
      }
      return QueryResult.Unit
    }
  }
}
