/*
 * Bundles session, app, device, impression and SDK data into one ad request; regs and
 * developerData may be null.
 */
package com.evtavio.sdk.data.requests

internal data class EvtavioAdRequest(
    val session: Session,
    val app: App,
    val device: Device,
    val impression: Impression,
    val sdk: Sdk,
    val regs: Regs?,
    val developerData: DeveloperData?
)
