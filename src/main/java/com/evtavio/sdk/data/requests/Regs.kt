/*
 * Carries privacy flags and strings; every field is nullable, so any may be absent.
 */
package com.evtavio.sdk.data.requests

internal data class Regs(
    val gdprApplies: Boolean?,
    val coppaApplies: Boolean?,
    val gpp: String?,
    val tc: String?,
    val usPrivacy: String?,
)
