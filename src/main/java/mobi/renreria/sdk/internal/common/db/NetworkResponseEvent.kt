/*
 * Describes one row of the NetworkResponseEvent Room table. Latency, priceMicroDollars, country
 * and creation time are plain columns, and eight embedded context objects are flattened into
 * prefixed columns.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Because of the prefixes, each embedded id lands in its own column, such as user_id or app_id.
 * The id stays 0 until Room assigns one.
 */
@Entity(tableName = "NetworkResponseEvent")
class NetworkResponseEvent(
    @ColumnInfo(name = "latencyMillis")
    val latencyMillis: Long,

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

    @Embedded(prefix = "app_")
    val app: App,

    @ColumnInfo(name = "createdUtc")
    val createdUtc: Long,

    @PrimaryKey(autoGenerate = true)
    val id: Int = 0
)
