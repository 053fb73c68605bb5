// Stand-in for the Odeeo audio-ad SDK (not served): only the members this project calls.
package io.odeeo.sdk.callbackData

interface AdData {
    val eCPM: Double
}
