/*
 * Implements the IIgniteService interface on top of a wrapped IgniteConnection, to which the
 * query, action, task and connection calls are forwarded unchanged. The install overloads first
 * serialize a RequestConfig into a JSON string stored under "requestConfig" in a metadata Bundle.
 * version() goes the other way, building a Version from the returned JSON by reflection and
 * turning an error payload into an Error it rethrows. Both directions resolve JSON keys the same
 * way: a JsonKey annotation on the backing field wins, otherwise the property name is used.
 * Scalars, lists and nested objects take separate branches, with nested values going through
 * CommandDispatcher. No state is held besides the connection reference.
 */
package ignite.service.impl

import android.os.Bundle
import android.util.Log
import app.update.zip.JsonKey
import app.connection.service.IgniteConnection
import app.connection.service.CommandDispatcher
import com.welsavel.ignite.cl.aidl.IIgniteService
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.Version
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import com.welsavel.ignite.cl.aidl.internal.models.Data
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class IgniteServiceImpl(@JvmField val connection: IgniteConnection) :
    IIgniteService {
    override fun connect(callback: IConnectionCallback) =
        connection.connect(callback)

    override fun disconnect(callback: IConnectionCallback?) =
        connection.disconnect(callback)

    /**
     * These overloads differ only in which of the metadata and action bundles they pass on; the
     * data string and callback are handed over untouched.
     */
    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?
    ) {
        connection.getApplicationDetails(data, callback)
    }

    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        metadata: Bundle
    ) {
        connection.getApplicationDetails(data, callback, metadata)
    }

    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        connection.getApplicationDetails(data, callback, metadata, action)
    }

    override fun getApplications(callback: IResponseCallback<AppListResponse, Error, Progress>?) {
        return connection.getApplications(callback)
    }

    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        metadata: Bundle
    ) {
        return connection.getApplications(callback, metadata)
    }

    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        return connection.getApplications(callback, metadata, action)
    }

    override fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        connection.getInventory(callback, metadata, action)
    }

    override fun getTaskInfo(
        taskId: String,
        callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        metadata: Bundle
    ) {
        // The connection takes metadata before callback here, so the argument order differs from
        // this method's own parameter order.
        connection.getTaskInfo(taskId, metadata, callback)
    }

    @Throws(JSONException::class)
    override fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        config: RequestConfig
    ) {
        // With no caller bundle, a fresh Bundle is created so the serialized config still reaches
        // the connection.
        val bundle = Bundle()
        setPublisherDataExtras(bundle, config)
        connection.install(listOf(data), callback, bundle)
    }

    @Throws(JSONException::class)
    override fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        config: RequestConfig
    ) {
        // The caller's own metadata Bundle is modified, so after this call it holds, or has
        // overwritten, a "requestConfig" entry.
        setPublisherDataExtras(metadata, config)
        connection.install(listOf(data), callback, metadata)
    }

    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        action: Bundle,
        vararg data: String,
        config: RequestConfig
    ) {
        setPublisherDataExtras(metadata, config)
        // The vararg becomes a List in the order given; an empty vararg is forwarded as an empty
        // list.
        connection.install(data.toList(), callback, metadata, action)
    }

    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        data: Array<String>,
        config: RequestConfig
    ) {
        setPublisherDataExtras(metadata, config)
        connection.install(data.toList(), callback, metadata)
    }

    @Throws(JSONException::class)
    override fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        action: Bundle,
        config: RequestConfig
    ) {
        setPublisherDataExtras(metadata, config)
        connection.install(listOf(data), callback, metadata, action)
    }

    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        data: Array<String>,
        config: RequestConfig
    ) {
        val bundle = Bundle()
        setPublisherDataExtras(bundle, config)
        connection.install(data.toList(), callback, bundle)
    }

    @Throws(JSONException::class)
    override fun install(data: String, config: RequestConfig) {
        val packageNames = listOf(data)
        val bundle = Bundle()
        setPublisherDataExtras(bundle, config)
        // Only metadata is passed by name, so connection.install uses its default for callback.
        connection.install(packageNames, metadata = bundle)
    }

    @Throws(JSONException::class)
    override fun install(data: Array<String>, config: RequestConfig) {
        val bundle = Bundle()
        setPublisherDataExtras(bundle, config)
        connection.install(data.toList(), metadata = bundle)
    }

    override fun isConnected(): Boolean = connection.isConnected()

    /**
     * Unlike isConnected, this also logs an error when the connection is down; version() relies on
     * it to return early.
     */
    fun checkConnected(): Boolean {
        val isConnected = connection.isConnected()
        if (!isConnected)
            Log.e("[Ignite Services SDK]", "Ignite Service is not connected")
        return isConnected
    }

    override fun performAction(
        packageName: String,
        actionType: String,
        metadata: Bundle,
        callback: IResponseCallback<PerformActionResponse, Error, Progress>?
    ) {
        connection.performAction(
            packageName,
            actionType,
            metadata,
            callback
        )
    }

    override fun cancelTask(taskId: String, metadata: Bundle) {
        connection.cancelTask(taskId, metadata)
    }

    @Throws(IgniteServiceSdkException::class, JSONException::class)
    override fun version(): Version? {
        // A missing connection or a null payload yields null rather than an exception.
        if (!checkConnected()) return null
        val json = connection.version() ?: return null
        val data = Data.fromJson(json)
        // Any failure while building a Version falls through to the catch: a missing key from
        // getString/getInt, a type mismatch, or a reflective constructor call rejecting a null
        // argument. The same payload is then parsed as an Error.
        return try {
            parseModel(data, Version::class) as Version
        } catch (e: Exception) {
            val error: Error = parseModel(data, Error::class) as Error
            // For example, an error with code 404 and message "Not found" gives the message "404 -
            // Not found". If Error itself cannot be parsed, parseModel's exception propagates
            // instead.
            throw IgniteServiceSdkException("${error.code} - ${error.message}")
        }
    }

    // Builds an instance of klass from the JSON payload through its primary constructor.
    private fun parseModel(data: Data, klass: KClass<*>): Any {
        val json = JSONObject(data.jsonData)
        // memberProperties includes inherited properties; each one is matched to a constructor
        // parameter purely by name.
        val properties = klass.memberProperties
        val constructor = klass.primaryConstructor
        // A parameter with no same-named property gets a null argument. A class with no primary
        // constructor leaves arguments null, which leads to the JSONException below.
        val arguments = constructor?.parameters?.map { param ->
            val property = properties.firstOrNull { it.name == param.name } ?: return@map null

            // Only annotations on the backing field are consulted, so a JsonKey placed elsewhere
            // is ignored and the property name is used.
            val key = property.javaField?.annotations
                ?.filterIsInstance<JsonKey>()
                ?.firstOrNull()
                ?.value
                ?: property.name
            val jsonValue =
                when (property.returnType) {
                    // Non-null scalar types use the strict get* calls, which throw JSONException
                    // when the key is missing or has the wrong type. Nullable types go through the
                    // CommandDispatcher helpers instead.
                    String::class.createType() -> json.getString(key)
                    String::class.createType().withNullability(true) -> CommandDispatcher.getNullableString(
                        json,
                        key
                    )

                    Int::class.createType() -> json.getInt(key)
                    Int::class.createType().withNullability(true) -> CommandDispatcher.getNullableInt(
                        json,
                        key
                    )

                    Double::class.createType() -> json.getDouble(key)
                    Double::class.createType().withNullability(true) -> CommandDispatcher.getNullableDouble(
                        json,
                        key
                    )

                    Boolean::class.createType() -> json.getBoolean(key)
                    Boolean::class.createType().withNullability(true) -> CommandDispatcher.getNullableBoolean(
                        json,
                        key
                    )

                    else -> {
                        // A List-typed property is detected by its erased class. Its element class
                        // is taken from the getter's first generic type argument; if the getter's
                        // type is not parameterized, the argument becomes null.
                        if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                            (property.javaGetter?.genericReturnType as? ParameterizedType)?.let {
                                val listType = it.actualTypeArguments.first() as Class<*>
                                when {
                                    listType.isAssignableFrom(String::class.java) -> CommandDispatcher.getStringList(
                                        json,
                                        key
                                    )

                                    // Int elements may appear as either the boxed Integer class or
                                    // the primitive int class, so both are checked.
                                    listType.isAssignableFrom(Int::class.javaObjectType) ||
                                        listType.isAssignableFrom(Int::class.javaPrimitiveType!!) -> CommandDispatcher.getIntList(
                                        json,
                                        key
                                    )

                                    else -> json.optJSONArray(key)?.let {
                                        // For any other element type, every array entry must be a
                                        // JSON object, since getJSONObject throws otherwise. Each
                                        // entry is re-serialized and converted to the element
                                        // class. A missing or non-array key gives a null argument.
                                        val items =
                                            (0 until it.length()).map { i ->
                                                val jsonObject = it.getJSONObject(i)
                                                val valueJson: String = jsonObject.toString()
                                                CommandDispatcher.fromJsonValue(
                                                    valueJson,
                                                    listType.kotlin
                                                )
                                            }
                                        items
                                    }
                                }
                            }
                        } else {
                            // isNull is true both for an absent key and for an explicit JSON null,
                            // so either case gives a null argument instead of calling
                            // getJSONObject.
                            if (!json.isNull(key)) CommandDispatcher.fromJsonValue(
                                json.getJSONObject(
                                    key
                                ).toString(), property.returnType.jvmErasure
                            ) else null
                        }
                    }
                }
            // This value becomes the argument at the parameter's position, so the array follows
            // the constructor's parameter order.
            jsonValue
        }?.toTypedArray()
        // Arguments are passed positionally; if a null ends up in a non-nullable parameter, the
        // reflective call throws rather than returning.
        return constructor?.call(*(arguments ?: emptyArray())) ?: throw JSONException(
            "Unable to parse json"
        )
    }

    // Serializes the request config to JSON and stores it in the metadata bundle.
    private fun setPublisherDataExtras(
        metadata: Bundle,
        config: RequestConfig,
    ) {
        val json = JSONObject()
        // declaredMemberProperties covers only properties declared in RequestConfig itself, unlike
        // parseModel's memberProperties. Each value is read through the property's getter.
        for (property in RequestConfig::class.declaredMemberProperties) {
            val value = property.call(config)
            val key =
                property.javaField?.annotations?.filterIsInstance<JsonKey>()?.firstOrNull()?.value
                    ?: property.name

            // Scalars are stored as is. With Android's org.json, putting a null value removes the
            // key, so null nullable scalars are left out of the JSON entirely. A NaN or infinite
            // Double makes put throw JSONException.
            when (property.returnType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> json.put(key, value)

                else -> {
                    if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                        (property.javaGetter?.genericReturnType as? ParameterizedType)?.let {
                            val listType = it.actualTypeArguments.first() as Class<*>
                            // String and Int lists are wrapped directly in a JSONArray. Other
                            // element types have each non-null item converted by
                            // CommandDispatcher.toJsonElement, while null items stay null in the
                            // array.
                            val listValue =
                                if (listType.isAssignableFrom(String::class.java) ||
                                    listType.isAssignableFrom(Int::class.javaObjectType) ||
                                    listType.isAssignableFrom(Int::class.javaPrimitiveType!!)
                                ) (value as List<*>?)?.let { JSONArray(it) } else (value as List<*>?)?.let { list ->
                                    JSONArray(list.map { item ->
                                        item?.let { v -> CommandDispatcher.toJsonElement(v, listType.kotlin) }
                                    })
                                }
                            // A null list produces a null listValue, so the key is omitted,
                            // whereas a null nested object below is written explicitly as
                            // JSONObject.NULL.
                            json.put(key, listValue)
                        }
                    } else {
                        json.put(
                            key,
                            if (value == null) JSONObject.NULL else CommandDispatcher.toJsonElement(
                                value,
                                property.returnType.jvmErasure
                            )
                        )
                    }
                }
            }
        }
        // Any earlier "requestConfig" entry in the bundle is replaced by this string.
        metadata.putString("requestConfig", json.toString())
    }
}
