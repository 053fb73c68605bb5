/*
 * Turns a map of coded values into InMobi publisher signals, using only the keys named in an
 * underscore-separated key string, and sends them only when the InMobi SDK reports it is
 * initialized. Three-part values are "@"-separated banner, interstitial and rewarded fields, each
 * parsed to Double or Int and stored under a prefixed key. Empty fields are skipped.
 */
package `in`.mellavo.admon.features.inAppDataSharing

import com.inmobi.sdk.InMobiSdk

import `in`.mellavo.admon.util.Logger

private inline fun <T> addToSignalsIfNotEmpty(key: String, signals: MutableMap<String, Any>, keyToUse: String, convertData: (String) -> T) {
    if (key.isNotEmpty()) {
        signals[keyToUse] = convertData(key) as Any
    }
}

private fun processImpressionData(key: String, signals: MutableMap<String, Any>, prefix: String) {
    val values = key.split("@")
    if (values.size == 3) {
        addToSignalsIfNotEmpty(values[0], signals, "${prefix}_ban") { it.toDouble() }
        addToSignalsIfNotEmpty(values[1], signals, "${prefix}_int") { it.toDouble() }
        addToSignalsIfNotEmpty(values[2], signals, "${prefix}_rew") { it.toDouble() }
    }
}

/**
 * Same three-part split as processImpressionData, but each field is parsed as an Int.
 */
private fun processImpressionCounts(key: String, signals: MutableMap<String, Any>, prefix: String) {
    val values = key.split("@")
    if (values.size == 3) {
        addToSignalsIfNotEmpty(values[0], signals, "${prefix}_ban") { it.toInt() }
        addToSignalsIfNotEmpty(values[1], signals, "${prefix}_int") { it.toInt() }
        addToSignalsIfNotEmpty(values[2], signals, "${prefix}_rew") { it.toInt() }
    }
}

private fun processCtr(key: String, signals: MutableMap<String, Any>) {
    val values = key.split("@")
    if (values.size == 3) {
        addToSignalsIfNotEmpty(values[0], signals, "ctr_ban") { it.toDouble() }
        addToSignalsIfNotEmpty(values[1], signals, "ctr_int") { it.toDouble() }
        addToSignalsIfNotEmpty(values[2], signals, "ctr_rew") { it.toDouble() }
    }
}

fun setDataToInmobiSdk(inmobiData: Map<String, String>, inmobiKeys: String) {
    if (!InMobiSdk.isSDKInitialized()) {
        return
    }

    // Example: "im1_im5" selects im1 and im5. Listed keys that are missing from inmobiData are
    // skipped.
    val keys = inmobiKeys.split("_")
    val signals = mutableMapOf<String, Any>()
    for (key in keys) {
        val value = inmobiData[key] ?: continue

        // im1 becomes true only for the exact value "1". im9 is dropped when empty, while im5 and
        // im10 are stored even when empty. Unknown keys add nothing.
        when (key) {
            "im1" -> signals["iap"] = value == "1"
            "im2" -> processImpressionData(value, signals, "abp")
            "im3" -> processImpressionData(value, signals, "abp_5")
            "im4" -> processImpressionData(value, signals, "abp_10")
            "im5" -> signals["ua_type"] = value
            "im6" -> processImpressionCounts(value, signals, "s_dep")
            "im7" -> processImpressionCounts(value, signals, "i_dep")
            "im8" -> processCtr(value, signals)
            "im9" -> if (value != "") signals["iap_type"] = value
            "im10" -> signals["iaa_type"] = value
        }
    }

    Logger.d("mediation log: adsSdk: Inmobi: Final Data Being send to inmobi sdk: $signals")
    // Nothing is sent when none of the listed keys produced a signal.
    if (signals.isNotEmpty()) {
        InMobiSdk.PublisherSignals.putPublisherSignals(signals)
    }
}
