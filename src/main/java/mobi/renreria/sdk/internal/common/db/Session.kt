/*
 * Embeddable session context stored as prefixed columns inside event rows.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.ColumnInfo

class Session(
    @ColumnInfo(name = "id")
    val id: String,

    @ColumnInfo(name = "startedUtcMillis")
    val startedUtcMillis: Long
)
