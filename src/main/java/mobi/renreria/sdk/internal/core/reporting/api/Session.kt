/*
 * Carries two required strings, id and started, serialized through kotlinx.serialization.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.Serializable

@Serializable
internal class Session(
    val id: String,
    val started: String
)
