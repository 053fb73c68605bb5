/*
 * Serializable report payload for an event that carries no numeric value, only its type, a country
 * string and the shared context objects.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.Serializable

@Serializable
internal class GenericNoValueEvent(
    val event: EventType,
    val country: String,
    val device: Device,
    val publisher: Publisher,
    val placement: Placement,
    val sdk: Sdk,
    val session: Session,
    val user: User,
    val app: App
)
