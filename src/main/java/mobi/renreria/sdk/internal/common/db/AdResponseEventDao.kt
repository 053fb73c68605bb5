/*
 * Inserts ad response rows and deletes them by id, where no match deletes nothing. getLatest
 * returns the highest-id row, or null if there is none.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AdResponseEventDao {
    @Insert
    suspend fun insert(adResponseEvent: AdResponseEvent)

    @Query("DELETE FROM adresponseevent WHERE id == :id")
    suspend fun delete(id: Int)

    @Query("SELECT * FROM adresponseevent ORDER BY id DESC LIMIT 1")
    suspend fun getLatest(): AdResponseEvent?
}
