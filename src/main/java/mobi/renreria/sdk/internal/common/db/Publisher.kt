/*
 * Embeddable publisher context stored as prefixed columns inside event rows.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.ColumnInfo

class Publisher(
    @ColumnInfo(name = "id")
    val id: String,

    @ColumnInfo(name = "abTestPerPlacement")
    val abTestPerPlacement: String?
)
