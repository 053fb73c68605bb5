/*
 * Turns the results of the application-list command into calls on a response callback and a
 * completion listener. onSuccess unwraps the Data envelope and parses its jsonData as a
 * JSONObject. It then builds ApplicationListData by reflection: each primary constructor parameter
 * is paired with a same-named property, the property's type picks how its JSON value is read, and
 * the values are passed to the constructor in parameter order. The parsed applications, plus the
 * envelope's partnerMetadata, become an AppListResponse given to finishWithResponse. Failure,
 * start and scheduled results are logged and passed to the matching BaseCommand parsers.
 */
package app.client.result

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationListData
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import app.commands.ApiCommand
import app.connection.service.CommandDispatcher
import app.update.zip.JsonKey
import ignite.logging.Logger
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.jvmErasure
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import org.json.JSONException
import org.json.JSONObject

/**
 * The logger and callback may be null, but the listener is required; handleKnownErrors goes
 * straight to BaseCommand.
 */
class GetApplicationsCommand(
    private val logger: Logger?,
    private val commandCompleteListener: ApiCommand.CommandListener,
    private val callback: IResponseCallback<AppListResponse, Error, Progress>?,
    handleKnownErrors: Boolean
) : BaseCommand(handleKnownErrors) {

    override fun onFailure(result: String?) {
        logger?.error("Get Applications failed for with error: $result")
        // The raw error string goes to parseErrorResponse along with both the listener and the
        // callback, so error parsing and notification happen there.
        parseErrorResponse(result, commandCompleteListener, callback)
    }

    override fun onSuccess(result: String?) {
        logger?.info("Get applications success $result")
        // A null result returns here without notifying either the callback or the listener.
        result?.let { value ->
            val data = Data.fromJson(value)
            val jsonData = data.jsonData
            // JSONObject throws JSONException if jsonData is not a JSON object, and nothing in
            // this method catches it.
            val json = JSONObject(jsonData)

            val klass = ApplicationListData::class
            val properties = klass.memberProperties
            val constructor = klass.primaryConstructor

            // Constructor arguments read from the JSON, keyed by @JsonKey or the property name
            val arguments = constructor?.parameters?.map { parameter ->
                val property = properties.firstOrNull { it.name == parameter.name } ?: return@map null
                // A parameter with no same-named property has already been given a null argument
                // by the line above.
                val javaField = property.javaField
                // Only annotations on the property's backing Java field are checked, so a property
                // without a backing field always uses its own name as the key.
                val jsonKey = javaField?.annotations?.filterIsInstance<JsonKey>()?.firstOrNull()
                // Example: a property count with no annotation reads key "count", while
                // @JsonKey("app_count") makes it read "app_count".
                val key = jsonKey?.value ?: property.name

                with(property) {
                    // KType equality keeps nullable and non-null forms of a class apart. The
                    // non-null branches use org.json getters, which throw JSONException when the
                    // key is missing or its value cannot be converted.
                    when (returnType) {
                        Boolean::class.java.kotlin.createType() -> json.getBoolean(key)
                        Int::class.java.kotlin.createType() -> json.getInt(key)
                        String::class.java.kotlin.createType() -> json.getString(key)
                        Double::class.java.kotlin.createType() -> json.getDouble(key)
                        String::class.java.kotlin.createType().withNullability(true) ->
                            CommandDispatcher.getStringOrNull(json, key)
                        Int::class.java.kotlin.createType().withNullability(true) ->
                            CommandDispatcher.getIntOrNull(json, key)
                        Double::class.java.kotlin.createType().withNullability(true) ->
                            CommandDispatcher.getDoubleOrNull(json, key)
                        Boolean::class.java.kotlin.createType().withNullability(true) ->
                            CommandDispatcher.getBooleanOrNull(json, key)
                        else -> {
                            // This path is taken when List can be assigned to the property's
                            // erased class, that is, List itself or one of its supertypes; every
                            // other type is read as a nested object.
                            if (returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                                val type = javaGetter?.genericReturnType
                                if (type is ParameterizedType) {
                                    // The first generic argument is cast to Class, so the element
                                    // type must be a plain class rather than a wildcard or another
                                    // parameterized type.
                                    val argType = type.actualTypeArguments.first() as Class<*>
                                    when {
                                        argType.isAssignableFrom(String::class.java) -> {
                                            CommandDispatcher.getStringList(json, key)
                                        }
                                        // Int is matched through its boxed class because generic
                                        // type arguments on the JVM are reference types.
                                        argType.isAssignableFrom(Int::class.javaObjectType) -> {
                                            CommandDispatcher.getIntList(json, key)
                                        }
                                        else -> {
                                            // Each array element must be a JSONObject; it is
                                            // re-serialized and passed to
                                            // CommandDispatcher.fromJson with the element class.
                                            // Example: an array of two objects gives a two-element
                                            // list, but a missing or non-array key gives null, not
                                            // an empty list.
                                            val list = ArrayList<Any?>()
                                            val jsonArray = json.optJSONArray(key)
                                            if (jsonArray != null) {
                                                for (i in 0 until jsonArray.length()) {
                                                    val value =
                                                        jsonArray.getJSONObject(i).toString()
                                                    list.add(
                                                        CommandDispatcher.fromJson(value, argType.kotlin)
                                                    )
                                                }
                                                list
                                            } else null
                                        }
                                    }
                                } else null
                            } else {
                                // isNull is true both for a missing key and for an explicit JSON
                                // null, so either case gives a null argument. Otherwise the value
                                // must be a JSON object, which is re-serialized and handed to
                                // CommandDispatcher.fromJson with the property's erased class.
                                if (!json.isNull(key)) {
                                    val value = json.getJSONObject(key).toString()
                                    CommandDispatcher.fromJson(value, returnType.jvmErasure)
                                } else null
                            }
                        }
                    }
                }
            }?.toTypedArray()

            // If there is no primary constructor, arguments is null and this throws JSONException,
            // which this method does not catch.
            val listData = ApplicationListData::class.primaryConstructor?.call(*(arguments ?: arrayOf()))
                ?: throw JSONException("Unable to parse json")

            // Only the applications property of the parsed data is carried into the response.
            val response = AppListResponse(listData.applications)
            // partnerMetadata comes from the Data envelope, not from jsonData.
            response.partnerMetadata = data.partnerMetadata
            // Delivery to the callback and the listener is left to finishWithResponse.
            finishWithResponse(response, callback, commandCompleteListener)
        }
    }

    override fun onStart(result: String?) {
        logger?.info("Get applications start $result")
        // Only the callback is passed to parseStartInfo; the listener is not given to it.
        parseStartInfo(result, callback)
    }

    override fun onScheduled(result: String?) {
        // Unlike the other handlers, this log line leaves out the result, although the result is
        // still passed to parseScheduledInfo.
        logger?.info("Get applications scheduled")
        parseScheduledInfo(result, callback)
    }
}
