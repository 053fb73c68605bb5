/*
 * Lists the event kinds; each one is serialized as its SerialName string, not its constant name,
 * so renaming a constant leaves the serialized value unchanged.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class EventType {
    @SerialName("IMPRESSION")
    Impression,

    @SerialName("ADREQUEST")
    AdRequest,

    @SerialName("ADRESPONSE")
    AdResponse,

    @SerialName("CLICK")
    Click,

    @SerialName("NETREQUEST")
    NetworkRequest,

    @SerialName("NETTIMEOUT")
    NetworkTimeout,

    @SerialName("NETRESPONSE")
    NetworkResponse,

    @SerialName("SESSION")
    Session,

    @SerialName("START")
    SessionStart,

    /**
     * Unlike the other values, this one contains lowercase letters and digits, and the match is
     * case-sensitive.
     */
    @SerialName("VIDEO100s")
    VideoCompletion
}
