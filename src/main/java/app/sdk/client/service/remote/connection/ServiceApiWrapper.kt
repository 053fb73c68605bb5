/*
 * Forwards calls to a remote ActionConfig service, but only while its binder answers a ping.
 * Before forwarding, most Bundle-taking calls add the host app's package name to the first bundle.
 * runOrReportError is the shared gate for every override. When the binder is dead, it skips the
 * call and returns null. Instead it either sends a JSON error built by reflection to the callback
 * or writes a log line.
 */
package app.sdk.client.service.remote.connection

import android.os.Bundle
import android.util.Log
import app.connection.service.CommandDispatcher as JsonValueConverter
import app.connection.service.HostContext
import ignite.service.impl.ActionConfig
import ignite.service.impl.ResultCallback
import app.update.zip.JsonKey
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONObject

/**
 * Each override passes its arguments unchanged to the wrapped service inside runOrReportError, so
 * a dead binder never reaches the remote call.
 */
class ServiceApiWrapper(@JvmField val service: ActionConfig) : ActionConfig.BaseServiceProxy() {
    override fun dispatchIntString(code: Int, message: String?) {
        runOrReportError(null) {
            service.dispatchIntString(code, message)
        }
    }

    override fun sendBundlePair(
        bundle: Bundle?,
        extras: Bundle?,
        callback: ResultCallback?
    ) {
        // The tag is written inside the block, so the bundle is changed only when the ping
        // succeeds; it goes into the caller's own Bundle object, and a null bundle is forwarded
        // untouched.
        runOrReportError(callback) {
            // Tag the request with the host app's package name
            bundle?.putString("hostContextPackageName", HostContext.packageName)
            service.sendBundlePair(bundle, extras, callback)
        }
    }

    override fun requestBundlePair(
        bundle: Bundle?,
        extras: Bundle?,
        callback: ResultCallback?
    ) {
        runOrReportError(callback) {
            // Tag the request with the host app's package name
            bundle?.putString("hostContextPackageName", HostContext.packageName)
            service.requestBundlePair(bundle, extras, callback)
        }
    }

    override fun sendStringBundle(
        action: String?,
        bundle: Bundle?,
        callback: ResultCallback?
    ) {
        runOrReportError(callback) {
            // Tag the request with the host app's package name
            bundle?.putString("hostContextPackageName", HostContext.packageName)
            service.sendStringBundle(action, bundle, callback)
        }
    }

    override fun requestStringBundle(
        action: String?,
        bundle: Bundle?,
        callback: ResultCallback?
    ) {
        runOrReportError(callback) {
            // Tag the request with the host app's package name
            bundle?.putString("hostContextPackageName", HostContext.packageName)
            service.requestStringBundle(action, bundle, callback)
        }
    }

    override fun sendStringTwoBundles(
        action: String?,
        bundle: Bundle?,
        extras: Bundle?,
        callback: ResultCallback?
    ) {
        runOrReportError(callback) {
            // Tag the request with the host app's package name
            bundle?.putString("hostContextPackageName", HostContext.packageName)
            service.sendStringTwoBundles(action, bundle, extras, callback)
        }
    }

    override fun requestStringTwoBundles(
        action: String?,
        bundle: Bundle?,
        extras: Bundle?,
        callback: ResultCallback?
    ) {
        runOrReportError(callback) {
            // Tag the request with the host app's package name
            bundle?.putString("hostContextPackageName", HostContext.packageName)
            service.requestStringTwoBundles(action, bundle, extras, callback)
        }
    }

    override fun sendStringPairBundle(
        action: String?,
        value: String?,
        bundle: Bundle?,
        callback: ResultCallback?
    ) {
        runOrReportError(callback) {
            // Tag the request with the host app's package name
            bundle?.putString("hostContextPackageName", HostContext.packageName)
            service.sendStringPairBundle(action, value, bundle, callback)
        }
    }

    override fun requestActionWithData(
        action: String?,
        actionType: String,
        options: Bundle?,
        callback: ResultCallback?
    ) {
        runOrReportError(callback) {
            // Unlike the other bundle-taking calls, options is forwarded without the host package
            // tag.
            service.requestActionWithData(action, actionType, options, callback)
        }
    }

    /**
     * The fallback text covers both a failed ping, where runOrReportError returns null, and a null
     * answer from service.version().
     */
    override fun version(): String =
        runOrReportError(null) { service.version() } ?: "Remote Service not connected"

    /**
     * The result of block is returned as is, so a block that itself yields null cannot be told
     * apart from the not-connected case. When there is no callback, the failure is only logged.
     */
    fun <R> runOrReportError(callback: ResultCallback?, block: () -> R): R? {
        if (service.asBinder().pingBinder()) {
            return block()
        }

        if (callback != null) {
            val error = Error(
                25,
                "Ignite Service is not connected",
                null,
                null
            )
            val jsonObject = JSONObject()

            // The JSON key comes from a JsonKey annotation on the property's backing field when
            // there is one. Otherwise, including properties with no backing field, the plain
            // property name is used.
            Error::class.declaredMemberProperties.forEach { prop ->
                val value = prop.call(error)
                val key =
                    prop.javaField?.annotations?.filterIsInstance<JsonKey>()?.firstOrNull()?.value
                        ?: prop.name

                // Matching is on the exact Kotlin type. A String? property holding null goes to
                // this branch, and org.json's put with a null value drops the key rather than
                // writing JSON null.
                when (prop.returnType) {
                    Boolean::class.createType(),
                    Int::class.createType(),
                    String::class.createType(),
                    Double::class.createType(),
                    Boolean::class.createType().withNullability(true),
                    String::class.createType().withNullability(true),
                    Int::class.createType().withNullability(true),
                    Double::class.createType().withNullability(true) -> jsonObject.put(key, value)

                    else -> {
                        val classifier = prop.returnType.jvmErasure
                        // A list property whose getter has no parameterized generic return type is
                        // left out of the JSON entirely. Otherwise the list value is put under its
                        // key.
                        if (classifier.java.isAssignableFrom(MutableList::class.java)) {
                            val genericType = prop.javaGetter?.genericReturnType as? ParameterizedType
                                ?: return@forEach
                            val itemTypeClass = genericType.actualTypeArguments.first() as Class<*>
                            if (itemTypeClass.isAssignableFrom(String::class.java)
                                || itemTypeClass.isAssignableFrom(Int::class.java)
                            ) {
                                jsonObject.put(key, value)
                            } else {
                                jsonObject.put(key, value as List<*>)
                            }
                        } else {
                            // Any other type keeps its key even when null, through
                            // JSONObject.NULL. Non-null values are converted by
                            // JsonValueConverter.toJsonValue using the erased class.
                            jsonObject.put(
                                key,
                                if (value == null) JSONObject.NULL
                                else JsonValueConverter.toJsonValue(value, classifier))
                        }
                    }
                }
            }

            // The error fields are nested under "data", so the callback receives a string shaped
            // like {"data": {...}}.
            callback.onResult("{\"data\": ${jsonObject.toString()}}")
        } else {
            Log.e(TAG, "Remote Service not connected")
        }

        // Null is returned whether or not a callback was told, which gives version its fallback
        // text.
        return null // indicate failure
    }

    companion object {
        /**
         * Used only for the log line written when the binder is dead and no callback was given.
         */
        private const val TAG = "[IgniteServiceAPISafe]"
    }
}
