/*
 * Banner size in dp, serialized as "w" and "h"; both default to null, so Banner() carries no size.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Suppress("MemberVisibilityCanBePrivate", "PropertyName")
@Serializable
internal class Banner(
    @SerialName("w") val wDp: Int? = null,
    @SerialName("h") val hDp: Int? = null,
)
