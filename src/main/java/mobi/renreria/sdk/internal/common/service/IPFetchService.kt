/*
 * Contract for a suspending lookup of an IPv4 address string, returning null when unavailable.
 */
package mobi.renreria.sdk.internal.common.service

interface IPFetchService {
    suspend fun getIPv4(): String?
}
