/*
 * Carries a session, event type and EventDevice for an event request, in mutable properties.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class EvtavioEventRequest(
  @SerializedName("session") var session: Session,
  @SerializedName("type") var type: String,
  @SerializedName("device") var device: EventDevice
)
