/*
 * Room DAO over NetworkRequestEvent with latest-row read, delete by id and insert.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface NetworkRequestEventDao {
    @Query("SELECT * FROM networkrequestevent ORDER BY id DESC LIMIT 1")
    suspend fun getLatest(): NetworkRequestEvent?

    @Query("DELETE FROM networkrequestevent WHERE id == :id")
    suspend fun delete(id: Int)

    @Insert
    suspend fun insert(networkRequestEvent: NetworkRequestEvent)
}
