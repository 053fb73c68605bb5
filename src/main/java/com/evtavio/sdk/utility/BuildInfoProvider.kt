/*
 * Exposes the device model, which may be null.
 */
package com.evtavio.sdk.utility

interface BuildInfoProvider {
    val model: String?
}
