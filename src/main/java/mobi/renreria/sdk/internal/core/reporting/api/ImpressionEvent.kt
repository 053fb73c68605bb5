/*
 * Serializable report payload with the same country and context fields as GenericNoValueEvent,
 * plus a numeric value and an impression latency in milliseconds.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The latency property is written under the key latency rather than its Kotlin property name.
 */
@Serializable
internal class ImpressionEvent(
    val event: EventType,
    val value: Long,

    @SerialName("latency") val impressionLatencyMillis: Long,
    val country: String,
    val device: Device,
    val publisher: Publisher,
    val placement: Placement,
    val sdk: Sdk,
    val session: Session,
    val user: User,
    val app: App
)
