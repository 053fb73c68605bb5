/*
 * Turns result strings from a task service into typed objects and callback calls for commands
 * built on CommandBase. Each parser builds its object by reflection: it walks the target class's
 * primary constructor parameters and finds the property with the same name. It then reads a JSON
 * value under that property's JsonKey or its name, and calls the constructor with the values it
 * collected. Error results arrive wrapped in a Data envelope and also set the command's status,
 * ERROR or PERFORM_NEXT, through handleError. Start and scheduled results are parsed directly as
 * TaskInfo. Listener statuses are set by direct calls, callbacks only inside
 * CommandDispatcher.dispatch, and a null result string makes every parser do nothing.
 */
package app.client.result

import app.connection.service.CommandDispatcher
import app.connection.service.CommandDispatcher.getIntList
import app.connection.service.CommandDispatcher.getNullableBoolean
import app.connection.service.CommandDispatcher.getNullableDouble
import app.connection.service.CommandDispatcher.getNullableInt
import app.connection.service.CommandDispatcher.getNullableString
import app.connection.service.CommandDispatcher.getStringList
import app.connection.service.CommandDispatcher.parseObject
import app.commands.CommandBase
import app.commands.ApiCommand.CommandListener
import app.commands.ApiCommand.Status
import app.update.zip.JsonKey
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

/**
 * handleKnownErrors chooses whether error code 14 advances the command (PERFORM_NEXT) or is sent
 * to the callback.
 */
abstract class BaseCommand(private val handleKnownErrors: Boolean) : CommandBase() {
    /**
     * These lifecycle hooks are no-ops here, so a subclass overrides only the ones it reacts to;
     * otherwise a cancel, progress, retry or failure report produces no status and no callback
     * from this class.
     */
    override fun onCanceled(taskId: String?) = Unit
    override fun onProgress(result: String?) = Unit

    override fun onRetry(taskId: String?) = Unit

    override fun onFailed(result: String?) = Unit

    // Error code 14 takes the handled path when known errors are handled
    fun handleError(
        error: Error,
        usualAction: () -> Unit,
        handledAction: () -> Unit
    ) {
        // Exactly one of the two lambdas runs, once. Example: handleKnownErrors true with code 14
        // runs handledAction; true with code 13, or false with code 14, runs usualAction. This
        // method is public, so public inline functions such as parseErrorResponse can reach the
        // private flag through it.
        if (handleKnownErrors && error.code == 14) {
            handledAction()
        } else {
            usualAction()
        }
    }
    /**
     * The response is passed along as given; R and E only tie the response to the callback's type
     * parameters, so callers need no cast.
     */
    inline fun <R : Response, E : Error> finishWithResponse(
        response: R,
        callback: IResponseCallback<R, E, *>?,
        commandCompleteListener: CommandListener
    ) {
        // FINISH is reported synchronously, before onSuccess is dispatched, and it is reported
        // even when callback is null.
        commandCompleteListener.onStatus(Status.FINISH)
        // With a null callback the dispatched block does nothing, but FINISH has already been
        // reported.
        CommandDispatcher.dispatch {
            callback?.onSuccess(response)
        }
    }
    inline fun parseErrorResponse(
        result: String?,
        commandCompleteListener: CommandListener,
        callback: IResponseCallback<*, Error, *>?
    ) {
        // A null result returns without setting any status, so the listener hears neither ERROR
        // nor PERFORM_NEXT for that call.
        result?.let {
            // The result is an envelope: jsonData holds the error's own JSON, and taskId is read
            // separately to be copied onto the error below.
            val data = Data.fromJson(it)
            val json = JSONObject(data.jsonData)
            // Fills the primary constructor's parameters from the JSON, keyed by @JsonKey or the property name
            val error = Error::class.let { clazz ->
                val properties = clazz.memberProperties
                // Only the primary constructor is used, so values reach the object solely through
                // its parameters; a property outside it is never filled from the JSON.
                val constructor = clazz.primaryConstructor
                val params = constructor?.parameters?.map { param ->
                    val property = properties.firstOrNull { it.name == param.name } ?: return@map null
                    // The key is the value of a JsonKey annotation on the backing field, else the
                    // property name; e.g. a property taskCode annotated JsonKey("code") is read
                    // from "code", and without the annotation from "taskCode".
                    val key = property.javaField?.annotations
                        ?.filterIsInstance<JsonKey>()
                        ?.firstOrNull()?.value ?: property.name
                    // Types are matched exactly, nullability included: a String property uses
                    // getString, which throws JSONException when the key is missing, while a
                    // String? property goes through getNullableString.
                    when (property.returnType) {
                        Boolean::class.createType() -> json.getBoolean(key)
                        // getInt accepts numeric strings too, so {"code": "14"} yields 14; a
                        // missing or non-numeric value throws JSONException.
                        Int::class.createType() -> json.getInt(key)
                        String::class.createType() -> json.getString(key)
                        Double::class.createType() -> json.getDouble(key)
                        String::class.createType().withNullability(true) -> json.getNullableString(key)
                        Int::class.createType().withNullability(true) -> json.getNullableInt(key)
                        Double::class.createType().withNullability(true) -> json.getNullableDouble(key)
                        Boolean::class.createType().withNullability(true) -> json.getNullableBoolean(key)
                        else -> when {
                            // Any type outside the eight scalar cases lands here; list handling
                            // needs the Java getter's generic return type, because the erased
                            // Kotlin class carries no item type.
                            property.returnType.jvmErasure.java.isAssignableFrom(List::class.java) -> {
                                when (val type = property.javaGetter?.genericReturnType) {
                                    is ParameterizedType -> {
                                        // The first type argument decides how items are read:
                                        // string items through getStringList, Int items (boxed as
                                        // Integer, hence javaObjectType) through getIntList, and
                                        // any other type as an array of JSON objects, each given
                                        // to parseObject.
                                        val itemClass = type.actualTypeArguments.first() as Class<*>
                                        when {
                                            itemClass.isAssignableFrom(String::class.java) ->
                                                json.getStringList(key)
                                            itemClass.isAssignableFrom(Int::class.javaObjectType) ->
                                                json.getIntList(key)
                                            else -> json.optJSONArray(key)?.let { list ->
                                                (0 until list.length()).map {
                                                    // optJSONArray gives null for a missing or non-array
                                                    // key, so such a list property becomes null rather
                                                    // than empty; each element must be a JSON object, or
                                                    // getJSONObject throws.
                                                    parseObject(
                                                        list.getJSONObject(it).toString(),
                                                        itemClass.kotlin
                                                    )
                                                }
                                            }
                                        }
                                    }
                                    else -> null
                                }
                            }
                            else -> {
                                when {
                                    // isNull is true both for an absent key and for JSON null, so
                                    // either yields null; any other value must be a JSON object,
                                    // which parseObject turns into the property's erased class.
                                    json.isNull(key) -> null
                                    else -> parseObject(
                                        json.getJSONObject(key).toString(),
                                        property.returnType.jvmErasure
                                    )
                                }
                            }
                        }
                    }
                }
                // A class with no primary constructor makes this null, and the elvis below turns
                // that into a JSONException.
                constructor?.call(*params?.toTypedArray() ?: emptyArray())
            } ?: throw JSONException("Unable to parse json")
            // taskId is set after construction, so it comes from the envelope, not from the error
            // JSON.
            error.taskId = data.taskId
            // On the usual path the listener gets ERROR, which ends the command's queue. The error
            // reaches the caller only through ErrorNotification, and only when a callback is present.
            handleError(error, {
                commandCompleteListener.onStatus(Status.ERROR)
                callback?.let {
                    CommandDispatcher.dispatch(ErrorNotification(callback, error))
                }
            }, {
                // On the handled path the callback is never told about the error. The
                // command just moves on.
                commandCompleteListener.onStatus(Status.PERFORM_NEXT)
            })
        }
    }
    /**
     * Unlike parseErrorResponse, the result is plain TaskInfo JSON with no Data envelope, and no
     * listener is involved, so no status is set; only onStart is dispatched.
     */
    inline fun <E : Error> parseStartInfo(
        result: String?,
        callback: IResponseCallback<*, E, *>?
    ) {
        // A malformed result throws JSONException on the calling thread before anything is
        // dispatched.
        result?.let {
            val json = JSONObject(it)
            // Fills the primary constructor's parameters from the JSON, keyed by @JsonKey or the property name
            val response = TaskInfo::class.let { clazz ->
                val properties = clazz.memberProperties
                val constructor = clazz.primaryConstructor
                // This mapping repeats the one in parseErrorResponse and parseScheduledInfo, so a
                // change to how a type is read must be made in all three copies to keep Error and
                // TaskInfo parsing alike.
                val params = constructor?.parameters?.map { param ->
                    val property = properties.firstOrNull { it.name == param.name } ?: return@map null
                    val key = property.javaField?.annotations
                        ?.filterIsInstance<JsonKey>()
                        ?.firstOrNull()?.value ?: property.name
                    when (property.returnType) {
                        Boolean::class.createType() -> json.getBoolean(key)
                        Int::class.createType() -> json.getInt(key)
                        String::class.createType() -> json.getString(key)
                        Double::class.createType() -> json.getDouble(key)
                        String::class.createType().withNullability(true) -> json.getNullableString(key)
                        Int::class.createType().withNullability(true) -> json.getNullableInt(key)
                        Double::class.createType().withNullability(true) -> json.getNullableDouble(key)
                        Boolean::class.createType().withNullability(true) -> json.getNullableBoolean(key)
                        else -> when {
                            property.returnType.jvmErasure.java.isAssignableFrom(List::class.java) -> {
                                when (val type = property.javaGetter?.genericReturnType) {
                                    is ParameterizedType -> {
                                        val itemClass = type.actualTypeArguments.first() as Class<*>
                                        when {
                                            itemClass.isAssignableFrom(String::class.java) ->
                                                json.getStringList(key)
                                            itemClass.isAssignableFrom(Int::class.javaObjectType) ->
                                                json.getIntList(key)
                                            else -> json.optJSONArray(key)?.let { list ->
                                                (0 until list.length()).map {
                                                    parseObject(
                                                        list.getJSONObject(it).toString(),
                                                        itemClass.kotlin
                                                    )
                                                }
                                            }
                                        }
                                    }
                                    else -> null
                                }
                            }
                            else -> {
                                when {
                                    json.isNull(key) -> null
                                    else -> parseObject(
                                        json.getJSONObject(key).toString(),
                                        property.returnType.jvmErasure
                                    )
                                }
                            }
                        }
                    }
                }
                // A missing primary constructor ends in the JSONException below, as in the error
                // parser.
                constructor?.call(*params?.toTypedArray() ?: emptyArray())
            } ?: throw JSONException("Unable to parse json")
            // onStart receives the TaskInfo just built; with a null callback the block does
            // nothing.
            CommandDispatcher.dispatch {
                callback?.onStart(response)
            }
        }
    }
    /**
     * Works as parseStartInfo does, with the same JSON shape, except that the TaskInfo goes to
     * onScheduled.
     */
    inline fun <E : Error> parseScheduledInfo(
        result: String?,
        callback: IResponseCallback<*, E, *>?
    ) {
        result?.let {
            val json = JSONObject(it)
            // Fills the primary constructor's parameters from the JSON, keyed by @JsonKey or the property name
            val response = TaskInfo::class.let { clazz ->
                val properties = clazz.memberProperties
                val constructor = clazz.primaryConstructor
                // An absent key for a non-null scalar property throws JSONException here, so
                // onScheduled is never dispatched for that result.
                val params = constructor?.parameters?.map { param ->
                    val property = properties.firstOrNull { it.name == param.name } ?: return@map null
                    val key = property.javaField?.annotations
                        ?.filterIsInstance<JsonKey>()
                        ?.firstOrNull()?.value ?: property.name
                    when (property.returnType) {
                        Boolean::class.createType() -> json.getBoolean(key)
                        Int::class.createType() -> json.getInt(key)
                        String::class.createType() -> json.getString(key)
                        Double::class.createType() -> json.getDouble(key)
                        String::class.createType().withNullability(true) -> json.getNullableString(key)
                        Int::class.createType().withNullability(true) -> json.getNullableInt(key)
                        Double::class.createType().withNullability(true) -> json.getNullableDouble(key)
                        Boolean::class.createType().withNullability(true) -> json.getNullableBoolean(key)
                        else -> when {
                            property.returnType.jvmErasure.java.isAssignableFrom(List::class.java) -> {
                                when (val type = property.javaGetter?.genericReturnType) {
                                    is ParameterizedType -> {
                                        val itemClass = type.actualTypeArguments.first() as Class<*>
                                        when {
                                            itemClass.isAssignableFrom(String::class.java) ->
                                                json.getStringList(key)
                                            itemClass.isAssignableFrom(Int::class.javaObjectType) ->
                                                json.getIntList(key)
                                            else -> json.optJSONArray(key)?.let { list ->
                                                (0 until list.length()).map {
                                                    parseObject(
                                                        list.getJSONObject(it).toString(),
                                                        itemClass.kotlin
                                                    )
                                                }
                                            }
                                        }
                                    }
                                    else -> null
                                }
                            }
                            else -> {
                                when {
                                    json.isNull(key) -> null
                                    else -> parseObject(
                                        json.getJSONObject(key).toString(),
                                        property.returnType.jvmErasure
                                    )
                                }
                            }
                        }
                    }
                }
                constructor?.call(*params?.toTypedArray() ?: emptyArray())
            } ?: throw JSONException("Unable to parse json")
            // No listener is passed in, so a scheduled result leaves the command's status
            // untouched.
            CommandDispatcher.dispatch {
                callback?.onScheduled(response)
            }
        }
    }
}
