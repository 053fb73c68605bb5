package com.welsavel.ignite.cl.aidl.client.callbacks

/** Notified of the connection state of the Ignite platform service, on the main thread. */
interface IConnectionCallback {
    fun onConnected()

    fun onDisconnected(message: String? = null)
}
