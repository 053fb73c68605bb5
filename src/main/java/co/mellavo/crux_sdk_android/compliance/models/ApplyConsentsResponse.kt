package co.mellavo.crux_sdk_android.compliance.models

/*
    attributes: tcString, ucSettings, consents
 */
data class ApplyConsentsResponse (
    var tcString: String,
    var ucSettings: MutableMap<String,String>,
    var consents: MutableList<ComplianceConsents>
)
