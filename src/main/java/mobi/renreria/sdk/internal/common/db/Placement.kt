/*
 * Embeddable placement context whose optional network is nested under a second prefix.
 */
package mobi.renreria.sdk.internal.common.db

import androidx.room.ColumnInfo
import androidx.room.Embedded
import mobi.renreria.sdk.internal.core.api.config.PlacementType

/**
 * Nested prefixes combine, so inside an entity Network.version is stored as
 * placement_network_version.
 */
class Placement(
    @ColumnInfo(name = "id")
    val id: Int,

    @ColumnInfo(name = "adUnitId")
    val adUnitId: String?,

    @Embedded(prefix = "network_")
    val network: Network?,

    @ColumnInfo(name = "placementType")
    val placementType: PlacementType
) {
    /**
     * When network is null, its columns are written as null. A row whose network columns are all
     * null reads back with network null.
     */
    class Network(
        @ColumnInfo(name = "serializedName")
        val serializedName: String,

        @ColumnInfo(name = "isBidNetwork")
        val isBidNetwork: Boolean,

        @ColumnInfo(name = "version")
        val version: String
    )
}
