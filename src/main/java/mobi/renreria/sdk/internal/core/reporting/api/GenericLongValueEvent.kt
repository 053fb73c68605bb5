/*
 * Bundles an event type with a Long value, country and context objects as one serializable report
 * record.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.Serializable

/**
 * Every property is a required constructor parameter with no default.
 */
@Serializable
internal class GenericLongValueEvent(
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
