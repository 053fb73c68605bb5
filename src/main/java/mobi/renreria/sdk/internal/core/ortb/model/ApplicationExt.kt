/*
 * Extra app data for an ad request, serialized under short keys such as "devuserid", "fmwname" and
 * "apilevel"; both A/B test fields may be null.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Suppress("MemberVisibilityCanBePrivate", "PropertyName")
@Serializable
internal class ApplicationExt(
    @SerialName("devuserid") val devUserId: String,
    @SerialName("fmwname") val frameworkName: FrameworkName,
    @SerialName("apilevel") val apiLevel: Int,
    val abTestId: Long?,
    val abTestGroup: String?,
)
