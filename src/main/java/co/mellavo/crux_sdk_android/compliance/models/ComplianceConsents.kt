package co.mellavo.crux_sdk_android.compliance.models

/** One service's consent: its template id, name and whether the user consented. */
data class ComplianceConsents(
    var templateId: String,
    var name: String,
    var status: Boolean,
)
