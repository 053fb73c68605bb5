/*
 * Defines a ten-transaction binder contract and both of its ends. BaseServiceProxy unpacks
 * incoming parcels and dispatches them by code, and RemoteApiProxy packs the same layout on the
 * client side. Every transaction carries the same five slots in the same order: two strings, two
 * bundles and a callback binder, with unused slots left null. Both ends must keep that order in
 * step. The default methods are the named requests, which only reorder their arguments onto a
 * transaction. Events return to the caller through ResultCallback's Stub and Proxy.
 */
package ignite.service.impl

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

/**
 * The Ignite service's binder interface (descriptor com.welsavel.ignite.cl.aidl.IIgniteServiceAPI). The
 * ten transactions are the abstract members; the named requests the client makes map onto them.
 */
interface ActionConfig : IInterface {
    /**
     * This is transaction 1. The proxy sends code as a decimal string in the first string slot and
     * the service parses it back, so a level of 2 travels as "2".
     */
    fun dispatchIntString(code: Int, message: String?)
    fun sendBundlePair(bundle: Bundle?, extras: Bundle?, callback: ResultCallback?)
    fun requestBundlePair(bundle: Bundle?, extras: Bundle?, callback: ResultCallback?)
    fun sendStringBundle(action: String?, bundle: Bundle?, callback: ResultCallback?)
    fun requestStringBundle(action: String?, bundle: Bundle?, callback: ResultCallback?)
    fun sendStringTwoBundles(action: String?, bundle: Bundle?, extras: Bundle?, callback: ResultCallback?)
    fun requestStringTwoBundles(action: String?, bundle: Bundle?, extras: Bundle?, callback: ResultCallback?)
    fun sendStringPairBundle(action: String?, value: String?, bundle: Bundle?, callback: ResultCallback?)
    fun requestActionWithData(action: String?, actionType: String, options: Bundle?, callback: ResultCallback?)
    fun version(): String?

    fun log(level: Int, message: String) = dispatchIntString(level, message)
    fun requestAppsPackages(metadata: Bundle, action: Bundle, callback: ResultCallback?) =
        sendBundlePair(metadata, action, callback)
    fun requestAppList(metadata: Bundle, action: Bundle, callback: ResultCallback?) =
        requestBundlePair(metadata, action, callback)
    fun startTask(taskId: String, metadata: Bundle, callback: ResultCallback?) =
        sendStringBundle(taskId, metadata, callback)
    fun requestTaskInfo(taskId: String, metadata: Bundle, callback: ResultCallback?) =
        requestStringBundle(taskId, metadata, callback)
    fun sendData(data: String, metadata: Bundle, action: Bundle, callback: ResultCallback?) =
        sendStringTwoBundles(data, metadata, action, callback)
    fun install(data: String, metadata: Bundle, action: Bundle, callback: ResultCallback?) =
        requestStringTwoBundles(data, metadata, action, callback)
    /**
     * clientId and clientSecret ride in the two string slots of transaction 8, in that order, so
     * swapping them here would swap them at the service.
     */
    fun authorize(clientId: String?, clientSecret: String, metadata: Bundle, callback: ResultCallback?) =
        sendStringPairBundle(clientId, clientSecret, metadata, callback)
    fun performAction(packageName: String, actionType: String, options: Bundle, callback: ResultCallback?) =
        requestActionWithData(packageName, actionType, options, callback)

    /** The binder side (stub): a service implements the transactions and returns this from onBind. */
    abstract class BaseServiceProxy : Binder(), ActionConfig {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code !in 1..10) return super.onTransact(code, data, reply, flags)
            // Rejects a parcel whose leading token is not DESCRIPTOR. The token must be read
            // before the payload because the proxy writes it first.
            data.enforceInterface(DESCRIPTOR)
            val s1 = data.readString()
            val s2 = data.readString()
            // Bundles are unmarshalled with this class's loader so that any Parcelable values
            // inside them can be resolved.
            val b1 = data.readBundle(javaClass.classLoader)
            val b2 = data.readBundle(javaClass.classLoader)
            // A non-null binder is wrapped, so the implementation's callback calls go back to the
            // caller as one-way transactions.
            val cb = data.readStrongBinder()?.let { ResultCallback.Proxy(it) }
            var result: String? = null
            when (code) {
                // A missing or unparsable level falls back to 0.
                1 -> dispatchIntString(s1?.toIntOrNull() ?: 0, s2)
                2 -> sendBundlePair(b1, b2, cb)
                3 -> requestBundlePair(b1, b2, cb)
                4 -> sendStringBundle(s1, b1, cb)
                5 -> requestStringBundle(s1, b1, cb)
                6 -> sendStringTwoBundles(s1, b1, b2, cb)
                7 -> requestStringTwoBundles(s1, b1, b2, cb)
                8 -> sendStringPairBundle(s1, s2, b1, cb)
                9 -> requestActionWithData(s1, s2 ?: "", b1, cb)
                // Only version returns a value; for every other code the reply string is null.
                10 -> result = version()
            }
            // writeNoException followed by the string is the layout that the proxy's readException
            // and readString expect. The reply is null for one-way calls.
            reply?.writeNoException()
            reply?.writeString(result)
            return true
        }

        /** The client side of a service in another process. */
        class RemoteApiProxy(private val remote: IBinder) : ActionConfig {
            override fun asBinder(): IBinder = remote

            /**
             * Every slot is written whether it is used or not, so a call for code 4 still sends
             * null for the second string and the second bundle.
             */
            private fun call(
                code: Int, s1: String? = null, s2: String? = null, b1: Bundle? = null, b2: Bundle? = null,
                callback: ResultCallback? = null,
            ): String? {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.writeString(s1)
                    data.writeString(s2)
                    data.writeBundle(b1)
                    data.writeBundle(b2)
                    // The caller's callback is wrapped in a local binder that the service can call
                    // back into. A null callback is sent as a null binder.
                    data.writeStrongBinder(callback?.let { ResultCallback.Stub(it) })
                    remote.transact(code, data, reply, 0)
                    // Rethrows, on this thread, an exception that the service side wrote into the
                    // reply.
                    reply.readException()
                    return reply.readString()
                } finally {
                    // Both parcels come from the shared pool and are returned here even when
                    // transact or readException throws.
                    data.recycle()
                    reply.recycle()
                }
            }

            override fun dispatchIntString(code: Int, message: String?) { call(1, code.toString(), message) }
            override fun sendBundlePair(bundle: Bundle?, extras: Bundle?, callback: ResultCallback?) { call(2, b1 = bundle, b2 = extras, callback = callback) }
            override fun requestBundlePair(bundle: Bundle?, extras: Bundle?, callback: ResultCallback?) { call(3, b1 = bundle, b2 = extras, callback = callback) }
            override fun sendStringBundle(action: String?, bundle: Bundle?, callback: ResultCallback?) { call(4, action, b1 = bundle, callback = callback) }
            override fun requestStringBundle(action: String?, bundle: Bundle?, callback: ResultCallback?) { call(5, action, b1 = bundle, callback = callback) }
            override fun sendStringTwoBundles(action: String?, bundle: Bundle?, extras: Bundle?, callback: ResultCallback?) { call(6, action, null, bundle, extras, callback) }
            override fun requestStringTwoBundles(action: String?, bundle: Bundle?, extras: Bundle?, callback: ResultCallback?) { call(7, action, null, bundle, extras, callback) }
            override fun sendStringPairBundle(action: String?, value: String?, bundle: Bundle?, callback: ResultCallback?) { call(8, action, value, bundle, callback = callback) }
            override fun requestActionWithData(action: String?, actionType: String, options: Bundle?, callback: ResultCallback?) { call(9, action, actionType, options, callback = callback) }
            override fun version(): String? = call(10)
        }
    }

    companion object {
        const val DESCRIPTOR = "com.welsavel.ignite.cl.aidl.IIgniteServiceAPI"
    }
}
