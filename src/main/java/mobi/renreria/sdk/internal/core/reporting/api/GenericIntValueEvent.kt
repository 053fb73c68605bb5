/*
 * Holds one reported event's type, 64-bit value, country and context objects for kotlinx
 * serialization.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.Serializable

/**
 * The generated serializer encodes each property under its own name.
 */
@Serializable
internal class GenericIntValueEvent(
    val event: EventType,
    val value: Long,
    val country: String,
    val device: Device,
    val publisher: Publisher,
    val placement: Placement,
    val sdk: Sdk,
    val session: Session,
    val user: User,
    val app: App,
)
