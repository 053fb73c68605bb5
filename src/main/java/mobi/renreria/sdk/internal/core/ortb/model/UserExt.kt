/*
 * Holds per-user session and ad-interaction metrics as a kotlinx.serialization model, mapping each
 * property to a lowercase JSON key through @SerialName; orientation has no annotation, so its key
 * is the property name itself.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding throws when any key is absent; isLastClick and isLastSkip
 * are carried as Int values, not Boolean.
 */
@Serializable
internal class UserExt(
    /*
    Session Metrics
     */
    @SerialName("impdepth")
    val impDepth: Int,
    @SerialName("sessionduration")
    val sessionDuration: Long,
    @SerialName("lastbundle")
    val lastBundle: String,
    @SerialName("lastdomain")
    val lastDomain: String,
    @SerialName("clickrate")
    val clickRate: Int,


    @SerialName("lastclick")
    val isLastClick: Int,
    @SerialName("lastskip")
    val isLastSkip: Int,
    @SerialName("lastclicktype")
    val lastClickType: Int,
    @SerialName("completionrate")
    val completionRate: Int,
    @SerialName("numberofsessions")
    val numberOfSessions: Int,

    val orientation: String,

    /*
    UserCentric Unit
     */
    @SerialName("adunitsperplacement")
    val adUnitsPerPlacement: Int,
    @SerialName("adunitsperplacementtype")
    val adUnitsPerAdType: Int,
    @SerialName("winnerofpreviousauction")
    val winnerOfPrevAuction: String,
)
