/*
 * Defines a kotlinx-serializable record of one network response that combines the event type,
 * latency, price and country with nested device, publisher, placement, SDK, session, user and app
 * objects.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class NetworkResponseEvent(

    @SerialName("event")
    val event: EventType,

    @SerialName("value")
    val latencyMillis: Long,

    @SerialName("price")
    val priceMicroDollars: Long,

    @SerialName("country")
    val country: String,

    @SerialName("device")
    val device: Device,

    @SerialName("publisher")
    val publisher: Publisher,

    @SerialName("placement")
    val placement: Placement,

    @SerialName("sdk")
    val sdk: Sdk,

    @SerialName("session")
    val session: Session,

    @SerialName("user")
    val user: User,

    @SerialName("app")
    val app: App,

    )
