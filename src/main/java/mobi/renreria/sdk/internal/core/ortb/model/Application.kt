/*
 * Serializable description of the app in an ad request; the version is written under the key
 * "ver", and every field is required.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Suppress("MemberVisibilityCanBePrivate", "PropertyName")
@Serializable
internal class Application(
    val bundle: String,
    @SerialName("ver") val version: String,
    val publisher: Publisher,
    val ext: ApplicationExt,
)
