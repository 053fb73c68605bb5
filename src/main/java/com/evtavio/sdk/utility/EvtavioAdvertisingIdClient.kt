package com.evtavio.sdk.utility

import android.content.Context
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdClientCallback
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Reads the advertising id on its own thread (the lookup blocks) and hands it to each subscriber;
 * "NOT_FOUND" when it can't be read or the user limited ad tracking.
 */
class EvtavioAdvertisingIdClient(
    private val context: Context,
    private val amDebug: IAMDebug
) : Thread() {
    private val callbacks = mutableListOf<IAdvertisingIdClientCallback>()

    fun subscribeAdvertisingIdClient(callback: IAdvertisingIdClientCallback) {
        callbacks.add(callback)
    }

    override fun run() {
        val advertisingId = try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (info.isLimitAdTrackingEnabled) NOT_FOUND else info.id ?: NOT_FOUND
        } catch (e: Exception) {
            amDebug.log("Failed to retrieve the advertising id: ${e.message}")
            NOT_FOUND
        }
        callbacks.forEach { it.onAdvertisingIdRetrieve(advertisingId) }
    }

    companion object {
        const val NOT_FOUND = "NOT_FOUND"
    }
}
