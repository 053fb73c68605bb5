/*
 * Serializable publisher object whose only field is a string id.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.Serializable

@Serializable
internal class Publisher(
    val id: String
)
