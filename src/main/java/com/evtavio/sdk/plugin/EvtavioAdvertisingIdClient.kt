/*
 * Looks up the Google Play services advertising id and stores it in
 * EvtavioInstance.advertising_id. If the lookup throws an I/O error or a Play services
 * availability error, it stores EvtavioInstance.NOT_FOUND instead.
 */
package com.evtavio.sdk.plugin

import android.content.Context
import com.evtavio.sdk.init.EvtavioInstance
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import java.io.IOException

class EvtavioAdvertisingIdClient(val context: Context) : Thread() {

    /**
     * getAdvertisingIdInfo blocks, so run should be reached through start(). The shared field
     * keeps its old value until the lookup returns.
     */
    override fun run() {
        EvtavioInstance.advertising_id = getIdThread(context)
    }

    fun getIdThread(context: Context):String{
        var advertisingIdInfo: AdvertisingIdClient.Info? = null
        try {
            advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)

        }catch (e: IOException){
            return EvtavioInstance.NOT_FOUND
        }catch (e: GooglePlayServicesNotAvailableException) {
            // Google Play services is not available entirely.
            return EvtavioInstance.NOT_FOUND
        }catch (e: GooglePlayServicesAvailabilityException){
            return EvtavioInstance.NOT_FOUND
        }

        return advertisingIdInfo?.id!!

    }

}
