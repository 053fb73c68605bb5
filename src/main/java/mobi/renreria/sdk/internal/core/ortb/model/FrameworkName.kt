/*
 * Serializable enum whose two values are written as the lowercase strings "unity" and "native".
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class FrameworkName {
    @SerialName("unity")
    Unity,
    @SerialName("native")
    Native
}
