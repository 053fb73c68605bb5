package ignite.service.impl

import android.os.Binder
import android.os.IBinder
import android.os.Parcel

/**
 * Callback of one request to the Ignite service (the AIDL callback interface). Each event carries the
 * service's JSON payload.
 */
interface ResultCallback {
    fun onSuccess(result: String?)
    fun onFailure(result: String?)
    fun onStart(result: String?)
    fun onScheduled(result: String?)
    fun onProgress(result: String?)
    fun onCanceled(taskId: String?)
    fun onRetry(taskId: String?)
    fun onFailed(result: String?)

    /** An error produced on the client side, e.g. when the service cannot be reached. */
    fun onResult(result: String) = onFailure(result)

    /** Carries a ResultCallback across the binder: event index and payload. */
    class Stub(private val callback: ResultCallback) : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            deliver(callback, code, data.readString())
            return true
        }
    }

    /** The service side's view of a callback handed over as a binder. */
    class Proxy(private val remote: IBinder) : ResultCallback {
        private fun send(code: Int, value: String?) {
            val data = Parcel.obtain()
            try {
                data.writeString(value)
                remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
            } finally {
                data.recycle()
            }
        }
        override fun onSuccess(result: String?) = send(1, result)
        override fun onFailure(result: String?) = send(2, result)
        override fun onStart(result: String?) = send(3, result)
        override fun onScheduled(result: String?) = send(4, result)
        override fun onProgress(result: String?) = send(5, result)
        override fun onCanceled(taskId: String?) = send(6, taskId)
        override fun onRetry(taskId: String?) = send(7, taskId)
        override fun onFailed(result: String?) = send(8, result)
    }

    companion object {
        fun deliver(callback: ResultCallback, code: Int, value: String?) = when (code) {
            1 -> callback.onSuccess(value)
            2 -> callback.onFailure(value)
            3 -> callback.onStart(value)
            4 -> callback.onScheduled(value)
            5 -> callback.onProgress(value)
            6 -> callback.onCanceled(value)
            7 -> callback.onRetry(value)
            else -> callback.onFailed(value)
        }
    }
}
