/*
 * Describes one row of the ImpressionEvent Room table. Price, impression latency, country and
 * creation time are plain columns. Eight embedded context objects are flattened into prefixed
 * columns in the same row.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The prefixes keep matching inner names apart, so Placement.id is stored as placement_id and
 * Session.id as session_id. The id is left at 0 so Room assigns the key on insert.
 */
@Entity(tableName = "ImpressionEvent")
class ImpressionEvent(
    @ColumnInfo(name = "priceMicroDollars")
    val priceMicroDollars: Long,

    @Embedded(prefix = "publisher_")
    val publisher: Publisher,

    @Embedded(prefix = "placement_")
    val placement: Placement,

    @Embedded(prefix = "device_")
    val device: Device,

    @Embedded(prefix = "privacy_")
    val privacy: Privacy,

    @Embedded(prefix = "sdk_")
    val sdk: Sdk,

    @Embedded(prefix = "session_")
    val session: Session,

    @Embedded(prefix = "user_")
    val user: User,

    @ColumnInfo(name = "country")
    val country: String,

    @ColumnInfo(name = "impressionLatencyMillis")
    val impressionLatencyMillis: Long,

    @Embedded(prefix = "app_")
    val app: App,

    @ColumnInfo(name = "createdUtc")
    val createdUtc: Long,

    @PrimaryKey(autoGenerate = true)
    val id: Int = 0
)
