/*
 * Handles the results of the inventory command and reports installed package names through a
 * response callback and a completion listener. onSuccess reads the Data envelope's jsonData and
 * builds ApplicationPackageListData by reflection. Each primary constructor parameter is paired
 * with a same-named property, its JSON value is read according to the property's type and optional
 * @JsonKey, and the constructor is called with the values in parameter order. Only each package's
 * packageName is kept; with the envelope's taskId and partnerMetadata it forms an
 * AppsPackagesResponse for finishWithResponse. Failure, start and scheduled results are logged and
 * passed to BaseCommand's parsers.
 */
package app.client.result

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.ApplicationPackageListData
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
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
 * The callback and logger are optional; the listener must be supplied, and handleKnownErrors is
 * forwarded to BaseCommand.
 */
class GetInventoryCommand(
    private val logger: Logger?,
    private val commandCompleteListener: ApiCommand.CommandListener,
    private val callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
    handleKnownErrors: Boolean
) : BaseCommand(handleKnownErrors) {

    override fun onFailure(result: String?) {
        logger?.info("Get inventory error $result")
        // Parsing the error text and notifying both parties are left to parseErrorResponse.
        parseErrorResponse(result, commandCompleteListener, callback)
    }

    override fun onSuccess(result: String?) {
        logger?.info("Get inventory succeeded $result")
        // When result is null, neither the callback nor the listener is told anything.
        result?.let { value ->
            val data = Data.fromJson(value)
            val jsonData = data.jsonData
            // If jsonData is not a JSON object, the JSONException thrown here propagates out of
            // onSuccess.
            val json = JSONObject(jsonData)

            val klass = ApplicationPackageListData::class
            val properties = klass.memberProperties
            val constructor = klass.primaryConstructor

            // Constructor arguments read from the JSON, keyed by @JsonKey or the property name
            val arguments = constructor?.parameters?.map { parameter ->
                val property = properties.firstOrNull { it.name == parameter.name } ?: return@map null
                val javaField = property.javaField
                // The @JsonKey lookup reads annotations from the backing field only; when there is
                // none, the key falls back to the property name.
                val jsonKey = javaField?.annotations?.filterIsInstance<JsonKey>()?.firstOrNull()
                val key = jsonKey?.value ?: property.name

                with(property) {
                    // Each non-null primitive or String type uses a strict org.json getter that
                    // throws on a missing or unconvertible value. The nullable forms are separate
                    // KTypes and go to the CommandDispatcher helpers.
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
                            // Properties whose erased class can hold a List take the list branch;
                            // any remaining type is parsed as a nested JSON object.
                            if (returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                                val type = javaGetter?.genericReturnType
                                if (type is ParameterizedType) {
                                    // The cast to Class requires the first type argument to be a
                                    // concrete class, for example String or a model type.
                                    val argType = type.actualTypeArguments.first() as Class<*>
                                    when {
                                        argType.isAssignableFrom(String::class.java) -> {
                                            CommandDispatcher.getStringList(json, key)
                                        }
                                        // The boxed Integer class is used because JVM generic
                                        // arguments cannot be primitives.
                                        argType.isAssignableFrom(Int::class.javaObjectType) -> {
                                            CommandDispatcher.getIntList(json, key)
                                        }
                                        else -> {
                                            // For model elements, each array entry is read with
                                            // getJSONObject, so a non-object entry throws.
                                            // Example: three objects give three parsed items,
                                            // while an absent key yields null rather than an empty
                                            // list.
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
                                // A missing key and a JSON null both produce a null argument. Any
                                // other value must be a JSON object and is converted by
                                // CommandDispatcher.fromJson into the property's erased class.
                                if (!json.isNull(key)) {
                                    val value = json.getJSONObject(key).toString()
                                    CommandDispatcher.fromJson(value, returnType.jvmErasure)
                                } else null
                            }
                        }
                    }
                }
            }?.toTypedArray()

            // With no primary constructor, arguments is null and the elvis branch throws
            // JSONException, which onSuccess does not catch.
            val response =
                ApplicationPackageListData::class.primaryConstructor?.call(*(arguments ?: arrayOf()))
                    ?: throw JSONException("Unable to parse json")

            val packages = response.packages

            // The response keeps only package names; a null taskId becomes an empty string, and
            // partnerMetadata is taken from the envelope, not from jsonData.
            finishWithResponse(
                AppsPackagesResponse(
                    packages = packages.map { it.packageName }, data.taskId ?: "", data.partnerMetadata
                ), callback, commandCompleteListener
            )
        }
    }

    override fun onStart(result: String?) {
        logger?.info("Get inventory started $result")
        // Only the callback reaches parseStartInfo; the listener is not passed.
        parseStartInfo(result, callback)
    }

    override fun onScheduled(result: String?) {
        logger?.info("Get inventory scheduled $result")
        // Scheduled results go to parseScheduledInfo with the callback alone.
        parseScheduledInfo(result, callback)
    }
}
