/*
 * Tracks the active network as ConnectionInfo. read() classifies the active network by type and
 * mobile subtype. The default-network callback and each currentConnectionInfo() call push fresh
 * reads into a StateFlow, and awaitConnection() waits on that flow.
 */
package mobi.renreria.sdk.internal.common.service

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/**
 * read() maps mobile subtypes to the 2g, 3g and 4g values; other mobile subtypes become
 * MobileUnknown, and types other than wifi, ethernet and mobile become Unknown.
 */
enum class ConnectionType { Mobile2g, Mobile3g, Mobile4g, MobileUnknown, WIFI, Ethernet, Unknown }

data class ConnectionInfo(val type: ConnectionType, val isMetered: Boolean)

/** The current network: null while there is none. */
internal interface ConnectionStatusService {
    /**
     * Holds null while there is no connected network.
     */
    val currentConnectionInfoEvent: StateFlow<ConnectionInfo?>
    /**
     * Reads the network now and also pushes the result into currentConnectionInfoEvent.
     */
    fun currentConnectionInfo(): ConnectionInfo?
    suspend fun awaitConnection()
}

internal class ConnectionStatusServiceImpl(private val context: Context) : ConnectionStatusService {
    /**
     * Declared before info, whose initializer calls read(), so read() already sees it. When the
     * service is missing, read() returns null, so the connection is always reported as none.
     */
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    private val info = MutableStateFlow(read())
    override val currentConnectionInfoEvent: StateFlow<ConnectionInfo?> = info

    init {
        // A failure while registering is swallowed; the flow then changes only through
        // currentConnectionInfo().
        runCatching {
            connectivityManager?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                // Each callback re-reads the whole active-network state rather than using the
                // network it is given.
                override fun onAvailable(network: Network) { info.value = read() }
                override fun onLost(network: Network) { info.value = read() }
                override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) { info.value = read() }
            })
        }
    }

    override fun currentConnectionInfo(): ConnectionInfo? = read().also { info.value = it }

    override suspend fun awaitConnection() {
        // Returns at once if a network is already connected.
        info.first { it != null }
    }

    @SuppressLint("MissingPermission")
    private fun read(): ConnectionInfo? {
        val cm = connectivityManager ?: return null
        // No active network, or an exception while reading it, counts as no connection.
        val active = runCatching { cm.activeNetworkInfo }.getOrNull() ?: return null
        // An active network that is not yet connected also counts as none.
        if (!active.isConnected) return null
        val type = when (active.type) {
            ConnectivityManager.TYPE_WIFI -> ConnectionType.WIFI
            ConnectivityManager.TYPE_ETHERNET -> ConnectionType.Ethernet
            // Example: TYPE_MOBILE with subtype NETWORK_TYPE_HSPA gives Mobile3g; NETWORK_TYPE_NR
            // is not listed, so it gives MobileUnknown.
            ConnectivityManager.TYPE_MOBILE -> when (active.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT -> ConnectionType.Mobile2g
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A -> ConnectionType.Mobile3g
                TelephonyManager.NETWORK_TYPE_LTE -> ConnectionType.Mobile4g
                else -> ConnectionType.MobileUnknown
            }
            else -> ConnectionType.Unknown
        }
        // The metered flag is false when the query fails.
        return ConnectionInfo(type, runCatching { cm.isActiveNetworkMetered }.getOrDefault(false))
    }
}
