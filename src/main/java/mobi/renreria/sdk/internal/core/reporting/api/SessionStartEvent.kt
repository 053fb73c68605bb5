/*
 * Serializable session report with the same context fields as SessionEvent but without duration,
 * impression or CPM totals.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.Serializable

@Serializable
internal class SessionStartEvent(
    val event: EventType,
    val country: String,
    val device: Device,
    val publisher: Publisher,
    val sdk: Sdk,
    val session: Session,
    val user: User,
    val app: App
)
