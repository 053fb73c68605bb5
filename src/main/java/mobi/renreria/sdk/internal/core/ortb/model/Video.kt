/*
 * Serializable video sizes written under the keys w and h, both nullable, with ext defaulting to a
 * new VideoExt.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class Video(
    @SerialName("w")
    val wDp: Int? = null,
    @SerialName("h")
    val hDp: Int? = null,
    @SerialName("ext")
    val ext: VideoExt = VideoExt()
)
