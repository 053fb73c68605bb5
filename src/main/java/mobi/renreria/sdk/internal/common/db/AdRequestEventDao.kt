/*
 * Stores ad request rows, deletes one by id, and reads back the highest-id row, which is null when
 * the table is empty.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AdRequestEventDao {
    @Insert
    suspend fun insert(adRequestEvent: AdRequestEvent)

    @Query("DELETE FROM adrequestevent WHERE id == :id")
    suspend fun delete(id: Int)

    @Query("SELECT * FROM adrequestevent ORDER BY id DESC LIMIT 1")
    suspend fun getLatest(): AdRequestEvent?
}
