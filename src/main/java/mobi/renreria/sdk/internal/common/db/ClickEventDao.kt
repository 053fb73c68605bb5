/*
 * getLatest returns the highest-id click row, or null when none exist; delete removes the row with
 * the given id.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ClickEventDao {
    @Insert
    suspend fun insert(clickEvent: ClickEvent)

    @Query("DELETE FROM clickevent WHERE id == :id")
    suspend fun delete(id: Int)

    @Query("SELECT * FROM clickevent ORDER BY id DESC LIMIT 1")
    suspend fun getLatest(): ClickEvent?
}
