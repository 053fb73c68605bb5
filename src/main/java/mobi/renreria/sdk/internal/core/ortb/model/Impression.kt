/*
 * Serializable impression holding an id, banner and video objects; tagId is written under the JSON
 * key "tagid".
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class Impression(
    val id: String,
    val banner: Banner,
    val video: Video,
    @SerialName("tagid")
    val tagId: String,
)
