/*
 * Carries a required id and a nullable abTestPerPlacement, serialized through
 * kotlinx.serialization.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.Serializable

@Serializable
internal class Publisher(
    val id: String,
    val abTestPerPlacement: String?
)
