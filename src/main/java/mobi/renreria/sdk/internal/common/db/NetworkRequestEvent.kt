/*
 * Describes one row of the NetworkRequestEvent Room table. It holds only context: eight embedded
 * objects, country and creation time, with no price or latency columns.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The prefixes flatten each embedded object's columns, so Publisher.id becomes publisher_id. The
 * default id of 0 lets Room generate the key on insert.
 */
@Entity(tableName = "NetworkRequestEvent")
class NetworkRequestEvent(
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
