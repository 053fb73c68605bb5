package com.welsavel.ignite.cl.aidl.internal.models

import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import org.json.JSONObject

/**
 * The envelope of every payload exchanged with the service: {"data": {...}, "taskId": .., "partnerMetadata": ..}.
 * jsonData is the "data" object as a JSON string.
 */
class Data(val jsonData: String, val taskId: String?, val partnerMetadata: String?) {
    fun toJson(): String = JSONObject()
        .put("data", JSONObject(jsonData))
        .put("taskId", taskId)
        .put("partnerMetadata", partnerMetadata)
        .toString()

    companion object {
        @JvmStatic
        fun fromJson(json: String): Data {
            val o = JSONObject(json)
            return Data(
                o.opt("data")?.toString() ?: "{}",
                if (o.isNull("taskId")) null else o.getString("taskId"),
                if (o.isNull("partnerMetadata")) null else o.getString("partnerMetadata"),
            )
        }
    }
}

data class AIDLFeature(val type: String, val versionCode: Int, val description: String)

/** The service's version() answer: its version and the features (with their version) it supports. */
data class AIDLVersion(val versionName: String, val versionCode: Int, val features: List<AIDLFeature>?)

typealias AIDLInstallationError = InstallationError

data class AnalyticsEvent(val eventType: Int, val packageName: String, val payload: String? = null)

data class InstallByFileInfo(val initialFileUri: String?, val packageName: String?)
