/*
 * Combines app, device and SDK data with optional regs; unlike the ad request, it carries no
 * session or impression.
 */
package com.evtavio.sdk.data.requests

internal data class EvtavioSessionRequest(
    val app: App,
    val device: Device,
    val sdk: Sdk,
    val regs: Regs?
)
