/*
 * Looks up a local IPv4 address by walking the device's network interfaces.
 */
package mobi.renreria.sdk.internal.common.service

import java.net.NetworkInterface
import java.util.Collections

/**
 * [IPFetchService] implementation using Java API.
 */
internal class AndroidIPFetchService : IPFetchService {

    override suspend fun getIPv4(): String {
        // Returns the first address that toIPv4 accepts, in enumeration order, and an empty string
        // if none match or the lookup throws.
        return runCatching {
            Collections.list(NetworkInterface.getNetworkInterfaces())
                .asSequence()
                .mapNotNull { intf ->
                    intf?.inetAddresses?.let { Collections.list(it) }?.asSequence()
                }.flatMap { it }
                .firstOrNull { addr -> addr.toIPv4() != null }?.hostAddress
        }.getOrNull().orEmpty()
    }
}
