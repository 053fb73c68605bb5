/*
 * Contract called like a function that suspends and returns location data, or null.
 */
package mobi.renreria.sdk.internal.common.service

interface LocationService {
    suspend operator fun invoke(): LocationData?
}
