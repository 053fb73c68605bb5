// Stand-in for the DraraTix ad SDK (an ad network, not served): only the members the project calls.
package com.draratix.android.sdk.core

import android.content.Context
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.utility.DraraTixLog

enum class DraraTixErrors { NOT_INITIALIZED, AD_NOT_AVAILABLE }

class InitResult(private val success: Boolean, val message: String?) {
    fun isSuccess() = success
}

interface DraraTixIf {
    interface DraraTixInitializationListener {
        fun onInitialized(result: InitResult)
    }
}

object DraraTix {
    var consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN
        private set
    private var distributorId: String? = null
    private val placements = HashMap<String, Placement>()

    fun isInitialized() = distributorId != null

    fun setConsentStatus(status: ConsentStatus) {
        consentStatus = status
    }

    fun setMediationProvider(name: String, version: String, adapterVersion: String) {}

    /** Succeeds for a numeric distributor id. */
    fun initialize(context: Context, distributorId: String, listener: DraraTixIf.DraraTixInitializationListener) {
        val valid = distributorId.isNotEmpty() && distributorId.all { it.isDigit() }
        if (valid) this.distributorId = distributorId
        DraraTixLog.d("initialize($distributorId): $valid")
        listener.onInitialized(InitResult(valid, if (valid) null else "Invalid distributor id $distributorId"))
    }

    fun getPlacement(name: String): Placement = placements.getOrPut(name) { Placement(name) }

    /** Forgets the initialization and placements (a new process). */
    fun reset() {
        distributorId = null
        placements.clear()
        consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN
    }
}
