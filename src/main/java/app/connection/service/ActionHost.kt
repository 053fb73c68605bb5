/*
 * Turns a version response string into a ConnectionSetup. It builds an AIDLVersion from the
 * response's JSON by reflection, turns its features into status objects and lets ActionFactory
 * fill an ActionModel. It then builds one logger, one session and seven request objects from the
 * model's sections, with each section's minor and major numbers picking the constructor branch.
 * Every request object shares that one logger and that one session, so both are created first. A
 * missing or wrongly typed required JSON value ends the call with the JSONException thrown by the
 * org.json getters.
 */
package app.connection.service

import android.content.Context
import ignite.service.impl.ActionConfig
import app.update.zip.JsonKey
import ignite.applications.GetApplicationsTask
import app.connection.details.DetailsRequestImpl
import ignite.cancel.CancelTask
import ignite.logging.IgniteLogger
import app.install.request.InstallRequestHandler
import app.install.request.InstallRequestHandler2
import app.inventory.GetInventoryRequest
import ignite.performaction.PerformActionOperation
import app.connection.session.AuthenticationRequest
import app.connection.session.SessionAuthRequest
import app.connection.setup.ConnectionSetup
import ignite.taskinfo.GetTaskInfoOperation
import app.update.status.AvailableFactory
import app.update.status.CancelledFactory
import app.update.status.DownloadingFactory
import app.update.status.ErrorFactory
import app.update.status.FailedFactory
import app.update.status.InstalledFactory
import app.update.status.PausedFactory
import app.update.status.PendingFactory
import app.update.status.SdkFeature
import app.update.status.UnknownFactory
import app.connection.service.CommandDispatcher.getBooleanOrNull as optBooleanOrNull
import app.connection.service.CommandDispatcher.getDoubleOrNull as optDoubleOrNull
import app.connection.service.CommandDispatcher.getIntList as optIntList
import app.connection.service.CommandDispatcher.getIntOrNull as optIntOrNull
import app.connection.service.CommandDispatcher.getStringList as optStringList
import app.connection.service.CommandDispatcher.getStringOrNull as optStringOrNull
import app.connection.service.CommandDispatcher.parseJsonAs
import com.welsavel.ignite.cl.aidl.internal.models.AIDLVersion
import com.welsavel.ignite.cl.aidl.internal.models.Data
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

class ActionHost {

    /**
     * Parses the response in two steps, first through Data.fromJson and then as a JSONObject,
     * before any reflection runs. A JSONException can also come from a class with no primary
     * constructor.
     */
    @Throws(JSONException::class)
    fun createConnectionSetup(
        api: ActionConfig,
        versionResponseString: String,
        context: Context,
        connectCallback: AuthenticationRequest.ConnectionCallback,
        apiKey: String?,
        clientSecret: String,
    ): ConnectionSetup {
        val jsonData = Data.fromJson(versionResponseString).jsonData
        val json = JSONObject(jsonData)

        // Fills the primary constructor of AIDLVersion from the JSON object, matching
        // each parameter to the property of the same name.
        val properties = AIDLVersion::class.memberProperties
        val arguments = AIDLVersion::class.primaryConstructor?.parameters?.map { parameter ->
            val property = properties.firstOrNull { it.name == parameter.name }
            // A constructor parameter with no property of the same name is passed null.
            if (property == null) {
                null
            } else {
                // The JSON key is taken from @JsonKey when present, else from the property name.
                val name = property.javaField?.annotations?.filterIsInstance<JsonKey>()?.firstOrNull()?.value
                    ?: property.name
                // Types are compared exactly, so a non-null Int uses json.getInt, which throws
                // JSONException on a missing key, while Int? uses the optIntOrNull helper and
                // yields null instead.
                when (property.returnType) {
                    Boolean::class.createType() -> json.getBoolean(name)
                    Int::class.createType() -> json.getInt(name)
                    String::class.createType() -> json.getString(name)
                    Double::class.createType() -> json.getDouble(name)
                    String::class.createType().withNullability(true) -> json.optStringOrNull(name)
                    Int::class.createType().withNullability(true) -> json.optIntOrNull(name)
                    Double::class.createType().withNullability(true) -> json.optDoubleOrNull(name)
                    Boolean::class.createType().withNullability(true) -> json.optBooleanOrNull(name)
                    else -> when {
                        // This branch handles types other than the eight scalar cases. The test is
                        // true when the erased property type is List or one of its supertypes,
                        // such as Collection or Any.
                        property.returnType.jvmErasure.java.isAssignableFrom(List::class.java) -> {
                            val genericType = property.javaGetter?.genericReturnType
                            if (genericType is ParameterizedType) {
                                // Only the first type argument is read, and it is cast to a plain
                                // Class.
                                val itemClass = genericType.actualTypeArguments.first() as Class<*>
                                when {
                                    itemClass.isAssignableFrom(String::class.java) -> json.optStringList(name)
                                    // Int::class.javaObjectType is java.lang.Integer, the boxed
                                    // form that generic type arguments carry.
                                    itemClass.isAssignableFrom(Int::class.javaObjectType) -> json.optIntList(name)
                                    else -> {
                                        val items = ArrayList<Any?>()
                                        // For other element types, each array element is
                                        // re-serialized to a string and parsed with parseJsonAs
                                        // into the element class. A missing array gives null, not
                                        // an empty list.
                                        val array = json.optJSONArray(name)
                                        if (array == null) {
                                            null
                                        } else {
                                            for (i in 0 until array.length()) {
                                                items.add(array.getJSONObject(i).toString().parseJsonAs(itemClass.kotlin))
                                            }
                                            items
                                        }
                                    }
                                }
                            } else {
                                // A List type without readable generic information is passed null.
                                null
                            }
                        }
                        // Any other type is treated as a nested object, re-serialized and parsed
                        // as the property's erased class. isNull is true for both an absent key
                        // and a JSON null, so both give null.
                        !json.isNull(name) -> json.getJSONObject(name).toString().parseJsonAs(property.returnType.jvmErasure)
                        else -> null
                    }
                }
            }
        }?.toTypedArray()

        // A null argument array becomes an empty one, but that happens only when
        // primaryConstructor is null, and then the elvis throws JSONException.
        val version = AIDLVersion::class.primaryConstructor?.call(*(arguments ?: arrayOf()))
            ?: throw JSONException("Unable to parse json")

        // Features of an unknown type are skipped.
        val statuses = version.features?.mapNotNull { feature ->
            val sdkFeature = try {
                // valueOf needs the exact constant name, so a type string in different letter case
                // is also skipped. If version.features is null, statuses is null as well.
                SdkFeature.valueOf(feature.type)
            } catch (e: IllegalArgumentException) {
                null
            }
            if (sdkFeature == null) {
                null
            } else {
                // The factory is chosen by the constant's declaration position, not by its name,
                // so reordering SdkFeature's constants changes which factory each type gets. For
                // example, the constant at ordinal 3 gets PendingFactory. A tenth constant would
                // reach the throwing else branch.
                val factory = when (sdkFeature.ordinal) {
                    0 -> InstalledFactory.instance
                    1 -> FailedFactory.instance
                    2 -> CancelledFactory.instance
                    3 -> PendingFactory.instance
                    4 -> PausedFactory.instance
                    5 -> DownloadingFactory.instance
                    6 -> UnknownFactory.instance
                    7 -> AvailableFactory.instance
                    8 -> ErrorFactory.instance
                    else -> throw NoWhenBranchMatchedException()
                }
                // Each factory is called with the feature's versionCode and description and yields
                // one status entry.
                factory(feature.versionCode, feature.description)
            }
        }

        val model = ConnectionSetup.ActionModel()
        // The model's sections are read only after this call, which receives this host, the parsed
        // statuses, and the caller's config, context, callback and credentials.
        ActionFactory(this, statuses, api, context, connectCallback, apiKey, clientSecret).invoke(model)

        // All request objects below share this single logger and the session built next.
        val state = model.state
        // Both branches build the logger from state.config alone.
        val logger = if (state.minor > 1 && state.major > 1) {
            IgniteLogger(state.config)
        } else {
            IgniteLogger(state.config)
        }

        val view = model.view
        // The context and callback are held through WeakReference, so the session does not by
        // itself keep them from being garbage collected.
        val session = if (view.minor > 1 && view.major > 1) {
            SessionAuthRequest(
                logger,
                view.config,
                WeakReference(view.context),
                WeakReference(view.connectCallback),
                view.apiKey,
                view.clientSecret,
            )
        } else {
            SessionAuthRequest(
                logger,
                view.config,
                WeakReference(view.context),
                WeakReference(view.connectCallback),
                view.apiKey,
                view.clientSecret,
            )
        }

        // Applications, inventory, cancel, perform action and task info each take the config of
        // their own section (header, footer, status, toolbar, menu) together with the shared
        // logger and session.
        val header = model.header
        val applications = if (header.minor > 1 && header.major > 1) {
            GetApplicationsTask(header.config, logger, session)
        } else {
            GetApplicationsTask(header.config, logger, session)
        }

        val footer = model.footer
        val inventory = if (footer.minor > 1 && footer.major > 1) {
            GetInventoryRequest(footer.config, logger, session)
        } else {
            GetInventoryRequest(footer.config, logger, session)
        }

        val status = model.status
        val cancel = if (status.minor > 1 && status.major > 1) {
            CancelTask(status.config, logger, session)
        } else {
            CancelTask(status.config, logger, session)
        }

        val toolbar = model.toolbar
        val performAction = if (toolbar.minor > 1 && toolbar.major > 1) {
            PerformActionOperation(toolbar.config, logger, session)
        } else {
            PerformActionOperation(toolbar.config, logger, session)
        }

        val menu = model.menu
        val taskInfo = if (menu.minor > 1 && menu.major > 1) {
            GetTaskInfoOperation(menu.config, logger, session)
        } else {
            GetTaskInfoOperation(menu.config, logger, session)
        }

        val dialog = model.dialog
        // Only a dialog version with both minor and major at least 2, such as 2.2 or 3.5, gets
        // InstallRequestHandler2. A version such as 2.1 or 1.3 fails the outer test and gets
        // InstallRequestHandler. The declared type accepts either handler.
        val install: InstallRequestHandler = if (dialog.minor > 1 && dialog.major > 1) {
            if (dialog.minor >= 2 && dialog.major >= 2) {
                InstallRequestHandler2(dialog.config, logger, session)
            } else {
                InstallRequestHandler(dialog.config, logger, session)
            }
        } else {
            InstallRequestHandler(dialog.config, logger, session)
        }

        val list = model.list
        // The details request gets no config and no session only when both minor and major are below 1,
        // for example 0.0. A version such as 0.1 or 1.0 gets the full details request.
        val appDetails = if (list.minor < 1 && list.major < 1) {
            DetailsRequestImpl(null, logger, null)
        } else {
            DetailsRequestImpl(list.config, logger, session)
        }

        // The result bundles the shared logger and session with the seven request objects, passed
        // in this constructor order.
        return ConnectionSetup(
            logger,
            session,
            applications,
            inventory,
            cancel,
            performAction,
            taskInfo,
            install,
            appDetails,
        )
    }
}
