package app.connection

import android.content.Context
import android.os.Bundle
import app.connection.service.CommandDispatcher
import com.welsavel.ignite.cl.aidl.client.models.Application
import org.json.JSONObject

/** Turns the caller's app ids into the service's request data. */
class RequestDataHelper {
    /** How the data string of a request is read: an application id, or an application's JSON. */
    enum class RequestParams { APPLICATION_ID, DATA_CONTAINER }

    /** The application for data (an id, or {"applicationId"..} JSON), null when data is not valid. */
    fun createApplication(
        data: String,
        metadata: Bundle,
        context: Context?,
        params: RequestParams = RequestParams.APPLICATION_ID,
    ): Application? {
        if (data.isBlank()) return null
        if (data.trimStart().startsWith("{")) {
            return try {
                (CommandDispatcher.parseObject(data, Application::class) as Application)
                    .takeIf { !it.applicationId.isNullOrBlank() || !it.packageName.isNullOrBlank() }
            } catch (e: Exception) {
                null
            }
        }
        return Application(
            data,
            metadata.getString("initialFileUri"),
            metadata.getString("application_to_install_package_name"),
        )
    }

    fun getApplication(data: String, metadata: Bundle, context: Context?) = createApplication(data, metadata, context)

    /** The request data: {"data": application}. */
    fun toJson(application: Application): String =
        JSONObject().put("data", CommandDispatcher.toJsonElement(application, Application::class)).toString()

    fun toRequestData(application: Application) = toJson(application)
}
