/*
 * Extends the install request handler so that install requests go out as one JSON array of
 * applications, errors carry file details kept in the metadata bundle, and the outgoing flags
 * carry feature version 2. sendAll turns each input string into an Application, drops the ones
 * that fail validation, dispatches the rest in one request and then starts the command processor.
 * InstallErrorCallback receives a re-authentication failure for that request and reports one error
 * per application. Both error paths look up InstallByFileInfo JSON stored in the metadata under
 * the application's uri, and typed objects are rebuilt from JSON by the reflective buildFrom and
 * readWith pair at the end of the file.
 */
package app.install.request

import android.content.Context
import android.os.Bundle
import app.connection.ActionBase
import app.connection.RequestDataHelper
import app.connection.service.CommandDispatcher
import app.connection.session.AuthenticationRequest
import app.update.zip.JsonKey
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import com.welsavel.ignite.cl.aidl.internal.models.InstallByFileInfo
import ignite.logging.Logger
import ignite.service.impl.ActionConfig
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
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

open class InstallRequestHandler2(
    config: ActionConfig?,
    logger: Logger?,
    authRequest: AuthenticationRequest?
) : InstallRequestHandler(config, logger, authRequest) {
    /**
     * Sent as sdkFeatureVersionCode by withResourceFlags.
     */
    @JvmField
    val sdkFeatureVersion = 2

    override fun createError(
        errorCode: Int,
        message: String,
        metadata: Bundle,
        app: Application?,
        errorData: InstallationError.ErrorData?
    ): InstallationError {
        // When the metadata holds a string under the application's uri, it is read as
        // InstallByFileInfo, and the error names only that file's initial uri and package name;
        // errorData is not used on this path. With no such entry the base class builds the error,
        // while a malformed entry throws from JSONObject or buildFrom instead of falling back.
        return metadata.getString(app?.uri)?.let { json ->
            JSONObject(json).buildFrom<InstallByFileInfo>()
        }?.let { byFileInfo ->
            InstallationError(
                code = errorCode,
                message = message,
                partnerMetadata = metadata.getString("partnerMetadata"),
                application = Application(
                    initialFileUri = byFileInfo.initialFileUri,
                    packageName = byFileInfo.packageName
                ),
            )
        } ?: super.createError(errorCode, message, metadata, app, errorData)
    }

    override fun sendAll(
        data: List<String>,
        metadata: Bundle,
        params: InstallOperation.Params,
        isValid: Boolean,
        isMetadataInvalid: Boolean
    ) {
        // Each string becomes an Application built in DATA_CONTAINER mode; entries for which
        // validateAndReport returns false map to null and are left out, so only accepted
        // applications reach the request.
        val requestsJson = data.mapNotNull {
            val app: Application? = requestDataHelper.createApplication(
                it, metadata, params.context,
                RequestDataHelper.RequestParams.DATA_CONTAINER
            )

            if (!validateAndReport(
                    isValid, isMetadataInvalid, app, metadata, it, params.callback
                )
            ) {
                return@mapNotNull null
            }
            // Reached only after validateAndReport returned true for this app; the !! still throws
            // if app is null here.
            requestDataHelper.toJson(app!!)
        }

        // With nothing left, no request is dispatched, the processor is not started and nothing is
        // tracked.
        if (requestsJson.isEmpty()) return

        // The list's string form is both the request payload and the text InstallErrorCallback
        // later parses with JSONArray, so the two must stay in a matching format.
        requestsJson.toString().run {
            dispatchRequest(
                applicationRequestData = this,
                callback = params.callback,
                metadata = metadata,
                action = params.action,
                reAuthErrorAdapter = InstallErrorCallback(params.callback, this, metadata),
            )
        }
        // Started only after dispatchRequest has been handed the request.
        apiCommandProcessor.start()

        InstallTracker.track()
    }

    override fun withResourceFlags(context: Context?, metadata: Bundle) =
        super.withResourceFlags(context, metadata).also {
            // The base call's Bundle is returned, with the feature version added to it.
            it.putInt("sdkFeatureVersionCode", sdkFeatureVersion)
        }

    /**
     * Reports the received error to [callback] once for every application of the request.
     */
    class InstallErrorCallback(
        @JvmField val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        @JvmField val applicationsRequestData: String,
        @JvmField val metadata: Bundle
    ) : ActionBase.CommandCallback {
        /**
         * value is the JSON text of a Data whose jsonData should hold an InstallationError; it is
         * decoded again for every application.
         */
        override fun handleResponse(value: String) {
            try {
                // If the stored request text cannot be parsed, the exception is swallowed and the
                // callback gets no error at all.
                JsonArrayParser(JSONArray(applicationsRequestData)).parse()
                    .toList()
                    .map { request -> request.data }
            } catch (e: Exception) {
                null
            }?.forEach { app ->
                app.run err@{
                    return@err when {
                        // Applications with a uri take their file details from the metadata, as
                        // createError does; a missing or unreadable entry leaves byFileInfo null,
                        // so both Application fields are null.
                        uri != null -> {
                            val byFileInfo = metadata.getString(uri)?.let { json ->
                                try {
                                    CommandDispatcher.fromJson(
                                        json,
                                        InstallByFileInfo::class
                                    ) as InstallByFileInfo?
                                } catch (e: Exception) {
                                    null
                                }
                            }
                            // Data.fromJson is outside any try, so a malformed value escapes
                            // handleResponse and stops reporting for the remaining applications.
                            Data.fromJson(value).run {
                                (try {
                                    JSONObject(jsonData).buildFrom<InstallationError>()
                                } catch (e: Exception) {
                                    // When jsonData does not build into an InstallationError, a
                                    // code 14 error carrying the response's partnerMetadata is
                                    // used instead.
                                    InstallationError(14, "Authorisation failed", null, partnerMetadata)
                                }).apply {
                                    taskId = this@run.taskId
                                    application = Application(
                                        initialFileUri = byFileInfo?.initialFileUri,
                                        packageName = byFileInfo?.packageName,
                                    )
                                }
                            }
                        }

                        else -> Data.fromJson(value).let { data ->
                            (try {
                                // Applications without a uri are attached exactly as parsed from
                                // the request, with no metadata lookup.
                                JSONObject(data.jsonData).buildFrom<InstallationError>()
                            } catch (e: Exception) {
                                InstallationError(14, "Authorisation failed", null, data.partnerMetadata)
                            }).apply {
                                application = app
                                taskId = data.taskId
                            }
                        }
                    }
                }.also { error ->
                    CommandDispatcher.runOnCallbackThread {
                        // Each application produces its own onError call, posted separately to the
                        // callback thread; a null callback makes these calls no-ops.
                        callback?.onError(error)
                    }
                }
            }
        }
    }
}

/**
 * Creates an instance of [kClass] by passing each primary constructor parameter
 * the JSON value of the member property with the same name.
 */
private fun <T : Any> JSONObject.buildFrom(kClass: KClass<T>): T {
    // Arguments are collected in constructor order. A parameter with no property of the same name
    // gets null, and any exception from readWith, such as a missing key for a non-null type,
    // propagates. A class with no primary constructor ends in JSONException.
    return kClass.primaryConstructor?.parameters?.map { constructorParam ->
        kClass.memberProperties.firstOrNull { member -> member.name == constructorParam.name }
            ?.readWith(this@buildFrom)
    }?.toTypedArray()?.let { params ->
        kClass.primaryConstructor?.call(*params)
    } ?: throw JSONException("Unable to parse json")
}

/**
 * Reified shorthand, so callers can write buildFrom<InstallationError>().
 */
private inline fun <reified T : Any> JSONObject.buildFrom(): T = buildFrom(T::class)

/**
 * Reads this property's value from [json], under the [JsonKey] name if present, else under the property name.
 */
private fun <T : Any> KProperty1<T, *>.readWith(json: JSONObject): Any? {
    // The annotation is read from the backing field, so a property without one always uses its own
    // name.
    val jsonKey = javaField?.getAnnotation(JsonKey::class.java)?.value ?: name

    return when {
        // Non-null scalar types use the throwing getters, so a missing key or an unconvertible
        // value fails the whole build.
        returnType == Boolean::class.createType() -> json.getBoolean(jsonKey)

        returnType == Int::class.createType() -> json.getInt(jsonKey)

        returnType == String::class.createType() -> json.getString(jsonKey)

        returnType == Double::class.createType() -> json.getDouble(jsonKey)
        // Nullable scalar types are handed to CommandDispatcher's nullable readers instead of the
        // throwing getters.
        returnType == String::class.createType().withNullability(true) ->
            CommandDispatcher.getNullableString(json, jsonKey)

        returnType == Int::class.createType().withNullability(true) ->
            CommandDispatcher.getNullableInt(json, jsonKey)

        returnType == Double::class.createType().withNullability(true) ->
            CommandDispatcher.getNullableDouble(json, jsonKey)

        returnType == Boolean::class.createType().withNullability(true) ->
            CommandDispatcher.getNullableBoolean(json, jsonKey)

        // This test holds when the erased type is List or one of its supertypes. The element type
        // then comes from the getter's generic return type, and with no getter or no type
        // arguments the result is null.
        returnType.jvmErasure.java.isAssignableFrom(kotlin.collections.List::class.java) ->
            (javaGetter?.genericReturnType as? ParameterizedType)?.run {
                (actualTypeArguments.first() as Class<*>).run {
                    when {
                        // The element class is tested against String and boxed Integer, because
                        // generic arguments are always boxed; Int::class.javaObjectType is
                        // java.lang.Integer.
                        isAssignableFrom(String::class.java) ->
                            CommandDispatcher.getStringList(json, jsonKey)

                        isAssignableFrom(Int::class.javaObjectType) ->
                            CommandDispatcher.getIntList(json, jsonKey)

                        else -> json.optJSONArray(jsonKey)?.let { array ->
                            val list = ArrayList<Any?>()
                            // Any other element type must be a JSON object; each one is
                            // re-serialised and decoded as the element's KClass, and an absent
                            // array gives null.
                            for (i in 0 until array.length()) {
                                list.add(
                                    CommandDispatcher.fromJson(
                                        array.getJSONObject(i).toString(),
                                        clazz = kotlin
                                    )
                                )
                            }
                            list
                        }
                    }
                }
            }

        // isNull is true both for a missing key and for an explicit null, so both give null. Any
        // other value must be a JSON object, which is decoded as the property's erased class, and
        // anything else makes getJSONObject throw.
        json.isNull(jsonKey).not() ->
            CommandDispatcher.fromJson(
                json.getJSONObject(jsonKey).toString(),
                returnType.jvmErasure
            )
        else -> null
    }
}
