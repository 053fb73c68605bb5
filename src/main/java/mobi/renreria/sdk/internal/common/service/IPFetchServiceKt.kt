@file:JvmName("IPFetchServiceKt")

package mobi.renreria.sdk.internal.common.service

import java.net.Inet4Address
import java.net.InetAddress

// Host address of a non-loopback IPv4 address, or null otherwise.
internal fun InetAddress?.toIPv4(): String? = when {
    this == null -> null
    isLoopbackAddress -> null
    // An address with no colon is treated as IPv4 even when it is not an Inet4Address.
    this is Inet4Address || hostAddress.orEmpty().contains(':').not() -> hostAddress
    else -> null
}
