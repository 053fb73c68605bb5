/*
 * Serializes the device location of an OpenRTB request; only the UTC offset is required.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Coordinates and accuracy default to null when no location is known.
 */
@Serializable
internal class Geo(
    @SerialName("lat") val latitude: Float? = null,
    @SerialName("lon") val longitude: Float? = null,
    @SerialName("accuracy") val accuracy: Int? = null,
    @SerialName("utcoffset") val utcOffset: Int,
)
