/*
 * Serializable session report: duration, impression count and CPM total, plus shared device, user
 * and app context.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * durationSeconds serializes under the JSON key value.
 */
@Serializable
internal class SessionEvent(
    val event: EventType,
    @SerialName("value") val durationSeconds: Long,
    val totalImpressions: Int,
    val totalCpmMicroDollars: Long,
    val country: String,
    val device: Device,
    val publisher: Publisher,
    val sdk: Sdk,
    val session: Session,
    val user: User,
    val app: App
)
