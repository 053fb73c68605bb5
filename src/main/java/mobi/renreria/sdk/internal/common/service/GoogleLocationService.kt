/*
 * Supplies the device's last known location from the fused location provider. It wraps the
 * provider's callback-based task in a suspend call and converts the result into LocationData with
 * Float coordinates.
 */
package mobi.renreria.sdk.internal.common.service

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mobi.renreria.sdk.internal.common.AppServiceLocator
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class GoogleLocationService(
    private val context: Context = AppServiceLocator.appContext
) : LocationService {

    /**
     * Only the lint permission warning is suppressed; this method does not check location
     * permission itself.
     */
    @SuppressLint("MissingPermission")
    private suspend fun getLocation(): Location? {
        return withContext(Dispatchers.IO) {
            suspendCoroutine { cont ->
                val client = LocationServices.getFusedLocationProviderClient(context)
                // A failed task resumes with null instead of throwing. A successful task can also
                // carry no cached location.
                client.lastLocation.addOnCompleteListener { task: Task<Location> ->
                    cont.resume(task.takeIf { it.isSuccessful }?.result)
                }
            }
        }
    }

    /**
     * Narrowing the Double coordinates to Float keeps roughly seven significant digits; accuracy
     * is passed through unchanged.
     */
    override suspend fun invoke(): LocationData? = getLocation()?.let { location ->
        LocationData(
            latitude = location.latitude.toFloat(),
            longitude = location.longitude.toFloat(),
            accuracy = location.accuracy
        )
    }
}
