package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * OpenRTB video extension.
 *
 * @param isRewarded Rewarded campaign flag.
 */
@Serializable
internal class VideoExt(@SerialName("rewarded") val isRewarded: Int? = null)
