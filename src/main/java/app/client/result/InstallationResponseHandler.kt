/*
 * Turns the JSON payloads of installation task events into client model objects and hands them to
 * a client callback and a command listener. The failure, success and progress handlers share one
 * sequence. Each unwraps a Data envelope with Data.fromJson and reads its jsonData as a
 * JSONObject. It then builds AIDLInstallationError, Application or InstallationProgressData by
 * reflection: each primary constructor parameter is matched by name to a member property, and that
 * property's type picks the JSON reader. A failure goes to handleError with two status actions, a
 * success is wrapped in an InstallationResponse for finishWithResponse, and progress is sent to
 * the callback through dispatch. Start and scheduled events go straight to parseStartInfo and
 * parseScheduledInfo.
 */
package app.client.result

import app.commands.ApiCommand
import app.update.zip.JsonKey
import app.connection.service.CommandDispatcher.dispatch
import app.connection.service.CommandDispatcher.getBooleanOrNull
import app.connection.service.CommandDispatcher.getDoubleOrNull
import app.connection.service.CommandDispatcher.getIntList
import app.connection.service.CommandDispatcher.getIntOrNull
import app.connection.service.CommandDispatcher.getStringList
import app.connection.service.CommandDispatcher.getStringOrNull
import app.connection.service.CommandDispatcher.parseObject
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgressData
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.logging.Logger
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * handleKnownErrors goes only to BaseCommand. logger and callback may be null, in which case
 * logging and client notification are skipped, while commandCompleteListener is required.
 */
class InstallationResponseHandler(
    val logger: Logger?,
    val commandCompleteListener: ApiCommand.CommandListener,
    val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
    handleKnownErrors: Boolean
) : BaseCommand(handleKnownErrors) {
    /**
     * A null errorData is logged and then ignored, so no status reaches commandCompleteListener.
     * Otherwise any exception from Data.fromJson, JSONObject or the reflective reads propagates to
     * the caller.
     */
    override fun onFailure(errorData: String?) {
        logger?.error("Installation failed for with error: $errorData")
        errorData?.let { error ->
            val data = Data.fromJson(error)
            val json = JSONObject(data.jsonData)
            // Indexing properties by name lets each constructor parameter find its property. A
            // parameter with no same-named property gets a null argument.
            val propsByName = AIDLInstallationError::class.memberProperties.associateBy { it.name }
            // Reads each constructor parameter from the JSON according to its property type
            val args = AIDLInstallationError::class.primaryConstructor?.let { ctor ->
                ctor.parameters.map { param ->
                    val prop = propsByName[param.name] ?: return@map null
                    // A JsonKey annotation on the backing field overrides the key. A property
                    // without the annotation, or without a backing field (javaField null), is read
                    // under its own name; for example, a property named code reads the key "code".
                    val jsonKey = prop.javaField?.annotations
                        ?.filterIsInstance<JsonKey>()
                        ?.firstOrNull()
                        ?.value ?: prop.name

                    // Types are compared by exact equality. Non-nullable scalars use the throwing
                    // getters, which raise JSONException on a missing key or wrong type, while
                    // nullable ones use the OrNull helpers. Any other type, including one with
                    // type arguments, falls to the else branch.
                    when (prop.returnType) {
                        Boolean::class.createType() -> json.getBoolean(jsonKey)
                        Int::class.createType() -> json.getInt(jsonKey)
                        String::class.createType() -> json.getString(jsonKey)
                        Double::class.createType() -> json.getDouble(jsonKey)
                        String::class.createType().withNullability(true) ->
                            json.getStringOrNull(jsonKey)
                        Int::class.createType().withNullability(true) ->
                            json.getIntOrNull(jsonKey)
                        Double::class.createType().withNullability(true) ->
                            json.getDoubleOrNull(jsonKey)
                        Boolean::class.createType().withNullability(true) ->
                            json.getBooleanOrNull(jsonKey)
                        else -> {
                            // isAssignableFrom(List) is true when the erased class is List itself
                            // or a supertype of it, such as Collection or Any, so all of these
                            // take the list path.
                            val isList = prop.returnType.jvmErasure.java.isAssignableFrom(List::class.java)
                            if (isList) {
                                // The getter's generic return type keeps the element type that
                                // jvmErasure dropped. A raw, non-parameterized return type yields
                                // a null argument.
                                val returnTypeGeneric = prop.javaGetter?.genericReturnType
                                if (returnTypeGeneric is ParameterizedType) {
                                    // The cast assumes the first type argument is a plain class. A
                                    // wildcard or nested generic argument would throw
                                    // ClassCastException here.
                                    val genericClazz = returnTypeGeneric.actualTypeArguments.first() as Class<*>
                                    when {
                                        // The String check comes first and also matches supertypes
                                        // of String. For example, an element type of Any takes
                                        // this branch rather than the object branch.
                                        genericClazz.isAssignableFrom(String::class.java) ->
                                            json.getStringList(jsonKey)

                                        // javaObjectType is java.lang.Integer, which matches the
                                        // boxed element type of a List. Int::class.java is the
                                        // primitive int and would never match.
                                        genericClazz.isAssignableFrom(Int::class.javaObjectType) ->
                                            json.getIntList(jsonKey)

                                        else -> {
                                            // optJSONArray yields null for a missing or non-array
                                            // value, so the argument becomes null instead of
                                            // throwing. Every element must be a JSON object,
                                            // because getJSONObject throws otherwise. Each element
                                            // is re-serialized and parsed into the element class.
                                            val jsonArray: JSONArray? = json.optJSONArray(jsonKey)
                                            jsonArray?.let { array ->
                                                (0 until array.length()).map { index ->
                                                    val jsonObj = array.getJSONObject(index)
                                                    parseObject(jsonObj.toString(), genericClazz.kotlin)
                                                }
                                            }
                                        }
                                    }
                                } else null
                            } else if (!json.isNull(jsonKey)) {
                                // Reached only for a present, non-null value. getJSONObject throws
                                // JSONException if that value is not an object, and a missing key
                                // or a JSON null gives a null argument.
                                val nestedJson = json.getJSONObject(jsonKey)
                                parseObject(nestedJson.toString(), prop.returnType.jvmErasure)
                            } else null
                        }
                    }
                }
            }

            // Arguments are passed positionally in parameter order, and call does not apply
            // default values, so every parameter needs an entry. JSONException is thrown only when
            // the class has no primary constructor.
            val error = AIDLInstallationError::class.primaryConstructor?.let { ctor ->
                ctor.call(*(args?.toTypedArray() ?: emptyArray()))
            } ?: throw JSONException("Unable to parse json")
            // taskId comes from the envelope rather than from jsonData, so it is assigned after
            // construction.
            error.taskId = data.taskId
            // The first action reports ERROR and forwards the parsed error to the callback. The
            // second reports only PERFORM_NEXT and does not notify the callback.
            handleError(
                error,
                {
                    commandCompleteListener.onStatus(ApiCommand.Status.ERROR)
                    // The callback is captured before dispatch, so a null callback skips the
                    // dispatch entirely.
                    callback?.let { dispatch { it.onError(error) } }
                },
                { commandCompleteListener.onStatus(ApiCommand.Status.PERFORM_NEXT) }
            )
        }
    }

    /**
     * Uses the same envelope and reflective read as onFailure, here for Application. A null data
     * string is logged and nothing else happens.
     */
    override fun onSuccess(data: String?) {
        logger?.info("Installation successful for $data")
        data?.let { data ->
            val dataModel = Data.fromJson(data)
            val json = JSONObject(dataModel.jsonData)
            val propsByName = Application::class.memberProperties.associateBy { it.name }
            // Reads each constructor parameter from the JSON according to its property type
            val args = Application::class.primaryConstructor?.let { ctor ->
                ctor.parameters.map { param ->
                    val prop = propsByName[param.name] ?: return@map null
                    val jsonKey = prop.javaField?.annotations
                        ?.filterIsInstance<JsonKey>()
                        ?.firstOrNull()
                        ?.value ?: prop.name

                    when (prop.returnType) {
                        Boolean::class.createType() -> json.getBoolean(jsonKey)
                        Int::class.createType() -> json.getInt(jsonKey)
                        String::class.createType() -> json.getString(jsonKey)
                        Double::class.createType() -> json.getDouble(jsonKey)
                        String::class.createType().withNullability(true) ->
                            json.getStringOrNull(jsonKey)
                        Int::class.createType().withNullability(true) ->
                            json.getIntOrNull(jsonKey)
                        Double::class.createType().withNullability(true) ->
                            json.getDoubleOrNull(jsonKey)
                        Boolean::class.createType().withNullability(true) ->
                            json.getBooleanOrNull(jsonKey)
                        else -> {
                            val isList = prop.returnType.jvmErasure.java.isAssignableFrom(List::class.java)
                            if (isList) {
                                val returnTypeGeneric = prop.javaGetter?.genericReturnType
                                if (returnTypeGeneric is ParameterizedType) {
                                    val genericClazz = returnTypeGeneric.actualTypeArguments.first() as Class<*>
                                    when {
                                        genericClazz.isAssignableFrom(String::class.java) ->
                                            json.getStringList(jsonKey)

                                        genericClazz.isAssignableFrom(Int::class.javaObjectType) ->
                                            json.getIntList(jsonKey)

                                        else -> {
                                            val jsonArray = json.optJSONArray(jsonKey)
                                            jsonArray?.let { array ->
                                                (0 until array.length()).map { index ->
                                                    val jsonObj = array.getJSONObject(index)
                                                    parseObject(jsonObj.toString(), genericClazz.kotlin)
                                                }
                                            }
                                        }
                                    }
                                } else null
                            } else if (!json.isNull(jsonKey)) {
                                val nestedJson = json.getJSONObject(jsonKey)
                                parseObject(nestedJson.toString(), prop.returnType.jvmErasure)
                            } else null
                        }
                    }
                }
            }

            val application = Application::class.primaryConstructor?.let { ctor ->
                ctor.call(*(args?.toTypedArray() ?: emptyArray()))
            } ?: throw JSONException("Unable to parse json")
            val response = InstallationResponse(
                taskId = dataModel.taskId!!,
                result = application,
                partnerMetadata = dataModel.partnerMetadata
            )

            // Both callback and listener go to finishWithResponse, so the command's completion is
            // left to that call.
            finishWithResponse(response, callback, commandCompleteListener)
        }
    }

    /**
     * Progress updates reach only the callback. commandCompleteListener gets no status here, so
     * the command stays in progress.
     */
    override fun onProgress(data: String?) {
        logger?.info("data=$data")
        data?.let { data ->
            val dataModel = Data.fromJson(data)
            val json = JSONObject(dataModel.jsonData)
            val propsByName = InstallationProgressData::class.memberProperties.associateBy { it.name }
            // Reads each constructor parameter from the JSON according to its property type
            val args = InstallationProgressData::class.primaryConstructor?.let { ctor ->
                ctor.parameters.map { param ->
                    val prop = propsByName[param.name] ?: return@map null
                    val jsonKey = prop.javaField?.annotations
                        ?.filterIsInstance<JsonKey>()
                        ?.firstOrNull()
                        ?.value ?: prop.name

                    when (prop.returnType) {
                        Boolean::class.createType() -> json.getBoolean(jsonKey)
                        Int::class.createType() -> json.getInt(jsonKey)
                        String::class.createType() -> json.getString(jsonKey)
                        Double::class.createType() -> json.getDouble(jsonKey)
                        String::class.createType().withNullability(true) ->
                            json.getStringOrNull(jsonKey)
                        Int::class.createType().withNullability(true) ->
                            json.getIntOrNull(jsonKey)
                        Double::class.createType().withNullability(true) ->
                            json.getDoubleOrNull(jsonKey)
                        Boolean::class.createType().withNullability(true) ->
                            json.getBooleanOrNull(jsonKey)
                        else -> {
                            val isList = prop.returnType.jvmErasure.java.isAssignableFrom(List::class.java)
                            if (isList) {
                                val returnTypeGeneric = prop.javaGetter?.genericReturnType
                                if (returnTypeGeneric is ParameterizedType) {
                                    val genericClazz = returnTypeGeneric.actualTypeArguments.first() as Class<*>
                                    when {
                                        genericClazz.isAssignableFrom(String::class.java) ->
                                            json.getStringList(jsonKey)

                                        genericClazz.isAssignableFrom(Int::class.javaObjectType) ->
                                            json.getIntList(jsonKey)

                                        else -> {
                                            val jsonArray = json.optJSONArray(jsonKey)
                                            jsonArray?.let { array ->
                                                (0 until array.length()).map { index ->
                                                    val jsonObj = array.getJSONObject(index)
                                                    parseObject(jsonObj.toString(), genericClazz.kotlin)
                                                }
                                            }
                                        }
                                    }
                                } else null
                            } else if (!json.isNull(jsonKey)) {
                                val nestedJson = json.getJSONObject(jsonKey)
                                parseObject(nestedJson.toString(), prop.returnType.jvmErasure)
                            } else null
                        }
                    }
                }
            }

            // As in the other handlers, a missing primary constructor becomes a JSONException,
            // while parse errors in args have already been thrown.
            val progressData =
                InstallationProgressData::class.primaryConstructor?.let { ctor ->
                    ctor.call(*(args?.toTypedArray() ?: emptyArray()))
                } ?: throw JSONException("Unable to parse json")

            // The nested progress object is flattened into value and action, next to the
            // application and the envelope's partnerMetadata. The taskId!! is evaluated inside the
            // dispatched block, so a missing taskId throws wherever dispatch runs that block.
            dispatch {
                callback?.onProgress(
                    InstallationProgress(
                        taskId = dataModel.taskId!!,
                        progress = progressData.progress.value,
                        action = progressData.progress.action,
                        partnerMetadata = dataModel.partnerMetadata,
                        application = progressData.application
                    )
                )
            }
        }
    }

    /**
     * Unlike the other handlers, the raw data string is passed on without a null check here.
     */
    override fun onStart(data: String?) {
        logger?.info("Installation started for $data")
        parseStartInfo(data, callback)
    }

    /**
     * The data is not logged, only forwarded to parseScheduledInfo along with the callback.
     */
    override fun onScheduled(data: String?) {
        logger?.info("Installation scheduled")
        parseScheduledInfo(data, callback)
    }
}
