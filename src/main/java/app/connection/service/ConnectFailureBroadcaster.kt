/*
 * Tells each callback registered on the given HostContext that connecting failed, using a fixed
 * message.
 */
package app.connection.service

internal class ConnectFailureBroadcaster(
    private val owner: HostContext,
) : () -> Unit {
    override fun invoke() {
        for (it in owner.callbacks) {
            it.onDisconnected("Connection failed to unknown reason.")
        }
    }
}
