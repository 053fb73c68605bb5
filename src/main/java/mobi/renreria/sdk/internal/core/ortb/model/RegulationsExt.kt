/*
 * Serializable model carrying the gdpr, consent and consented values, with all three required when
 * decoded.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.Serializable

@Serializable
internal class RegulationsExt(
    val gdpr: Int,
    val consent: String,
    val consented: Boolean
)
