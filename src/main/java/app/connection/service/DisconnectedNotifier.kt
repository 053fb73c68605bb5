/*
 * Reports a disconnect with no message to one callback, and does nothing when that callback is
 * null.
 */
package app.connection.service

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback

internal class DisconnectedNotifier(
    private val callback: IConnectionCallback?,
) : () -> Unit {
    override fun invoke() {
        callback?.onDisconnected()
    }
}
