/*
 * Room DAO over NetworkResponseEvent that reads the newest row, deletes by id and inserts.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface NetworkResponseEventDao {
    @Query("SELECT * FROM networkresponseevent ORDER BY id DESC LIMIT 1")
    suspend fun getLatest(): NetworkResponseEvent?

    @Query("DELETE FROM networkresponseevent WHERE id == :id")
    suspend fun delete(id: Int)

    @Insert
    suspend fun insert(networkResponseEvent: NetworkResponseEvent)
}
