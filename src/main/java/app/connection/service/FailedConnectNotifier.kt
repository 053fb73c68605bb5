/*
 * Reports a failed connection to a single callback through its onDisconnected method, using a
 * fixed message.
 */
package app.connection.service

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback

internal class FailedConnectNotifier(
    private val callback: IConnectionCallback,
) : () -> Unit {
    override fun invoke() {
        callback.onDisconnected("Connection failed to unknown reason.")
    }
}
