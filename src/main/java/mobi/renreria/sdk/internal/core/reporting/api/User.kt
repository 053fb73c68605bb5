/*
 * Carries a set of user identifier strings for serialization, three of them written under shorter
 * keys.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class User(
    val registered: String,
    @SerialName("id") val mainUserId: String,
    val ifa: String,
    @SerialName("vuid") val publisherUserId: String,
    @SerialName("auid") val renreriaUserId: String,
    val idfv: String,
)
