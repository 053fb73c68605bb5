/*
 * Receives the advertising id, or "NOT_FOUND", from EvtavioAdvertisingIdClient.
 */
package com.evtavio.sdk.interfaces.utility

interface IAdvertisingIdClientCallback {
    fun onAdvertisingIdRetrieve(advertisingId: String)
}
