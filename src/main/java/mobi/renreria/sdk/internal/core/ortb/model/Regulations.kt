/*
 * Serializable regulations object: the COPPA flag is an Int under the key "coppa", beside an ext
 * object.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class Regulations(
    @SerialName("coppa")
    val isCoppa: Int,
    val ext: RegulationsExt
)
