/*
 * Stores the newest last-known fix from the enabled providers in the shared settings, but only
 * when sendGeoLocation allows it and a location permission is held; sendGeoLocation itself lives
 * in those settings, not here.
 */
package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.Manifest

/**
 * Reads the device's last known location into the settings, when the app may send it and holds a
 * location permission.
 */
class EvtavioLocationManager(private val evtavioSettings: EvtavioSettings) {
    var sendGeoLocation: Boolean
        get() = evtavioSettings.sendGeoLocation
        set(value) { evtavioSettings.sendGeoLocation = value }

    @SuppressLint("MissingPermission")
    fun getGeoLocations(context: Context) {
        if (!sendGeoLocation) return
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        // Either fine or coarse permission is enough; without one, the stored location is left as
        // it is.
        if (!granted) return
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        // Providers with no last fix are dropped and the fix with the latest time wins; when no
        // provider has one, the previous geoLocation stays.
        evtavioSettings.geoLocation = locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time } ?: evtavioSettings.geoLocation
    }
}
