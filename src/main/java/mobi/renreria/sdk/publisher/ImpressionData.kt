/*
 * Holds one ad impression's placement, network and revenue details as an immutable value that
 * implements RenreriaImpressionData, and turns itself into JSON text on demand through
 * kotlinx.serialization.
 */
package mobi.renreria.sdk.publisher

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The serialization plugin builds the serializer that encodeToString needs, and with the default
 * Json settings the nullable fields, such as publisherRevenue and abTestGroup, are written as JSON
 * null.
 */
@Serializable
data class ImpressionData(
    override val impressionId: String,
    override val placementId: String,
    override val placementName: String,
    override val adFormatId: String,
    override val adFormatName: String,
    override val currency: String,
    override val publisherRevenue: Double?,
    override val networkName: String,
    override val networkAdUnitId: String,
    override val networkAdUnitName: String,
    override val appVersion: String,
    override val adUnitPriority: Int,
    override val country: String,
    override val networkType: String,
    override val networkSdkVersion: String,
    override val renreriaSdkVersion: String,
    override val timestamp: String,
    override val precision: String,
    override val lat: Boolean,
    override val abTestId: String?,
    override val abTestGroup: String?
) : RenreriaImpressionData {
    /**
     * A getter with no backing field, so every read encodes the whole object again.
     */
    override val jsonRepresentation: String get() = Json.encodeToString(this)
}
