/*
 * Gives access to four query groups over one SQLDelight database, and through Transacter to
 * transactions that span them. The companion supplies the schema and builds an instance from a
 * SqlDriver. Both work by delegating to the schema and newInstance extensions on the interface's
 * KClass.
 */
package `in`.mellavo.admon

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.mellaVo.admon.AggregatedAdUnitDataQueries
import com.mellaVo.admon.AggregatedGameDataQueries
import com.mellaVo.admon.AggregatedImpressionDataQueries
import com.mellaVo.admon.ImpressionLevelDataQueries
import `in`.mellavo.admon.admon.schema
import `in`.mellavo.admon.admon.newInstance

@Suppress("EXPERIMENTAL_API_USAGE")
interface MainAppDatabase : Transacter {
  public val aggregatedAdUnitDataQueries: AggregatedAdUnitDataQueries

  public val aggregatedGameDataQueries: AggregatedGameDataQueries

  public val aggregatedImpressionDataQueries: AggregatedImpressionDataQueries

  public val impressionLevelDataQueries: ImpressionLevelDataQueries

  public companion object {
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = MainAppDatabase::class.schema

    /**
     * The invoke operator lets callers write MainAppDatabase(driver) as if it were a constructor.
     */
    public operator fun invoke(driver: SqlDriver): MainAppDatabase =
        MainAppDatabase::class.newInstance(driver)
  }
}
