/*
 * Stores one queued URL, with an id that Room assigns on insert.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class UrlGetRequest(
    @ColumnInfo(name = "url") val url: String,
    @PrimaryKey(autoGenerate = true) val id: Int = 0
)
