/*
 * Serializable report payload for a network timeout, pairing the timeout duration and a value with
 * country, device, publisher, placement, SDK, session, user and app context.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The timeout duration is written under the JSON key latency, not networkTimeoutMillis.
 */
@Serializable
internal class NetworkTimeoutEvent(
    @SerialName("event") val event: EventType,
    val value: Long,
    @SerialName("latency") val networkTimeoutMillis: Long,
    val country: String,
    val device: Device,
    val publisher: Publisher,
    val placement: Placement,
    val sdk: Sdk,
    val session: Session,
    val user: User,
    val app: App,
)
