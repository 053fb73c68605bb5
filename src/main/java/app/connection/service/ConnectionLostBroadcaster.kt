/*
 * Passes a disconnect with the given message, which may be null, to each callback registered on
 * the HostContext.
 */
package app.connection.service

internal class ConnectionLostBroadcaster(
    private val owner: HostContext,
    private val message: String?,
) : () -> Unit {
    override fun invoke() {
        for (it in owner.callbacks) {
            it.onDisconnected(message)
        }
    }
}
