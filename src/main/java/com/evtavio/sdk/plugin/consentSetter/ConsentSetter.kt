/*
 * Holds consent values in process-wide singleton fields; each setter overwrites the previous
 * value, and setGdpr updates the flag and its string together.
 */
package com.evtavio.sdk.plugin.consentSetter

object ConsentSetter {
    internal var ccpaValue: String = ""
    internal var coppaValue: Boolean = false
    internal var consent: Boolean = false
    internal var consentValue: String = ""

    internal fun setCcpa(value: String) {
        ccpaValue = value
    }

    internal fun setCoppa(value: Boolean) {
        coppaValue = value
    }

    internal fun setGdpr(consent: Boolean, value: String) {
        this.consent = consent
        consentValue = value
    }
}
